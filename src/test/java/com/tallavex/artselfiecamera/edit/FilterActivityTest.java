/*
 * Runs FilterActivity's static filter on a solid red 2x2 bitmap, under Robolectric's native
 * graphics, and checks one pixel of each result. ORIGINAL must keep the pixel unchanged, GRAYSCALE
 * must give one exact grey, SEPIA must give channels that fall from red to blue, and INVERT must
 * give cyan.
 */
package com.tallavex.artselfiecamera.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterActivityTest {

    @Test
    public void eachFilterChangesARedPixelAsItShould() {
        Bitmap red = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);

        assertEquals(Color.RED, FilterActivity.filter(red, FilterActivity.ORIGINAL).getPixel(1, 1));

        int grey = FilterActivity.filter(red, FilterActivity.GRAYSCALE).getPixel(1, 1);
        assertEquals(Color.rgb(76, 76, 76), grey);

        int sepia = FilterActivity.filter(red, FilterActivity.SEPIA).getPixel(1, 1);
        assertTrue(Color.red(sepia) >= Color.green(sepia) && Color.green(sepia) >= Color.blue(sepia));
        assertTrue(Color.red(sepia) > Color.blue(sepia));

        // Inverting each channel of red, 255,0,0, gives 0,255,255, which is Color.CYAN with its
        // full alpha kept.
        assertEquals(Color.CYAN, FilterActivity.filter(red, FilterActivity.INVERT).getPixel(1, 1));
    }
}
