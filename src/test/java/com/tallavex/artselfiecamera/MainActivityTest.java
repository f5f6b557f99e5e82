/*
 * Runs MainActivity under Robolectric, taps row 13, picks the first photo in the picker and checks
 * the collage intent that follows. It checks the label, the screen class, the Position extra and
 * the single-path array for that row.
 */
package com.tallavex.artselfiecamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.finalteam.galleryfinal.PhotoPickerActivity;

import com.tallavex.artselfiecamera.collage.TwoCollageFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void aRowPicksAPhotoAndOpensItsFrame() throws Exception {
        // Writes a real 8 × 8 JPEG into DCIM, so the picker has a photo to list.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "a.jpg");
        photo.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdapterView<?> list = (AdapterView<?>) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        // Row 13 is the sixth two-photo frame: 13 / 8 + 1 = 2 and 13 % 8 + 1 = 6.
        assertEquals("2 photos, frame 6", list.getItemAtPosition(13));

        // The tap initialises GalleryFinal and starts the picker. Its intent is then read from the
        // application's shadow.
        list.performItemClick(null, 13, 13);
        Intent pickerIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pickerIntent).setup().get();
        AdapterView<?> grid = (AdapterView<?>) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Tapping grid position 0 picks the photo written above, and this calls the success
        // callback.
        grid.performItemClick(null, 0, 0);

        Intent frame = shadowOf(main).getNextStartedActivity();
        assertEquals(TwoCollageFrame.class.getName(), frame.getComponent().getClassName());
        // The expected value is 13 % 8 = 5.
        assertEquals(5, frame.getIntExtra("Position", -1));
        // Row 13 is not one of rows 0–7, so the path arrives as a one-element String array.
        assertArrayEquals(new String[]{photo.getPath()}, frame.getStringArrayExtra("Path"));
    }
}
