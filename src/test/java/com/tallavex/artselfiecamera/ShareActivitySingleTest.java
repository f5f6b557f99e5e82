/*
 * Checks under Robolectric that the share screen's share button hands a saved JPEG to the system
 * chooser. A small JPEG goes into the app's files folder and its absolute path goes in as the
 * "ImagePath" extra. After the button is clicked, the recorded chooser intent is unwrapped to its
 * inner send intent, whose action, type and stream are checked.
 */
package com.tallavex.artselfiecamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareActivitySingleTest {

    @Test
    public void shareSendsTheSavedFile() throws Exception {
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "saved.jpeg");
        FileOutputStream out = new FileOutputStream(saved);
        // A 4 x 4 bitmap is enough: the assertions compare only the intent's action, type and Uri,
        // so all the file needs is to exist as a JPEG at that path.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivitySingle.class);
        intent.putExtra("ImagePath", saved.getAbsolutePath());
        // setup() runs the activity through create, start and resume, so the layout and its share
        // button exist before the click.
        ShareActivitySingle activity = Robolectric.buildActivity(ShareActivitySingle.class, intent).setup().get();

        activity.findViewById(R.id.ShareButton).performClick();

        // getNextStartedActivity removes and returns the earliest recorded start, so the chooser
        // must be the first activity this screen started.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The expected stream is a file: Uri of the same path, so this passes only if the screen
        // shares a file Uri.
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
