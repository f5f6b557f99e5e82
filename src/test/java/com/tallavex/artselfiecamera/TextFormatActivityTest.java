/*
 * Checks that pressing Done on the text screen with no text entered returns no OK result and shows
 * the "Enter some text" toast.
 */
package com.tallavex.artselfiecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextFormatActivityTest {

    @Test
    public void doneWithEmptyTextGivesNoResult() {
        TextFormatActivity activity = Robolectric.buildActivity(TextFormatActivity.class).setup().get();

        activity.findViewById(R.id.DoneButton).performClick();

        // assertNotEquals lets any code other than RESULT_OK pass, including none being set at
        // all.
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Enter some text", ShadowToast.getTextOfLatestToast());
    }
}
