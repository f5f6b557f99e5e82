/*
 * Tests StickerView inside a 400-pixel FrameLayout by sending MotionEvents through the layer's
 * dispatchTouchEvent and by drawing the layer into a bitmap. setUp lays out the layer and works
 * out where the content sits by decoding the same drawable and centring its size, so that each
 * test can aim at the content, its corners or the space outside it. The tests cover a tap versus a
 * drag, the top-left corner, which deletes the sticker only while the controls show, scaling by
 * the bottom-right corner, and what hidden controls leave drawn.
 */
package com.tallavex.artselfiecamera.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tallavex.artselfiecamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Touch and drawing rules of a sticker on its layer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {
    /**
     * The layer is measured and laid out at this width and height, so 200,200 is its centre.
     */
    private static final int SIZE = 400;

    private FrameLayout layer;
    private StickerView sticker;
    /**
     * The view last passed to the sticker's click listener; null means no click has arrived since
     * it was last cleared.
     */
    private View clicked;
    /**
     * The content's edges, assuming it is centred unscaled in the layer; for a 200x100 picture
     * they are 100, 150, 300 and 250.
     */
    private float left;
    private float top;
    private float right;
    private float bottom;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        layer = new FrameLayout(context);
        sticker = new StickerView(context);
        sticker.setImageResource(R.drawable.sticker_second_1);
        sticker.setOnStickerClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = v;
            }
        });
        layer.addView(sticker);
        // Touch dispatch and drawing use the laid-out bounds, so the layer must be measured and
        // laid out before any event is sent.
        int spec = View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY);
        layer.measure(spec, spec);
        layer.layout(0, 0, SIZE, SIZE);
        Bitmap picture = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.sticker_second_1);
        left = (SIZE - picture.getWidth()) / 2f;
        top = (SIZE - picture.getHeight()) / 2f;
        right = left + picture.getWidth();
        bottom = top + picture.getHeight();
    }

    @Test
    public void dragMovesStickerAndTapWithoutDragReachesListener() {
        sticker.setControlItemsHidden(true);
        // Half of left and top lies outside the content, so the layer reports the DOWN as
        // unhandled and no click arrives.
        assertFalse(tap(left / 2, top / 2));
        assertNull(clicked);

        assertTrue(tap(200, 200));
        assertSame(sticker, clicked);

        clicked = null;
        // The drag moves the sticker by 100,120 in two steps, and because it moved, the UP gives
        // no click.
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_MOVE, 250, 260);
        touch(MotionEvent.ACTION_MOVE, 300, 320);
        touch(MotionEvent.ACTION_UP, 300, 320);
        assertNull(clicked);
        // the content now starts 100, 120 further on: the old top-left area is free
        assertFalse(tap(left + 20, top + 20));
        // The moved content now ends at right+100 and bottom+120, so this point lies 20 pixels
        // inside it on each axis.
        assertTrue(tap(right + 80, bottom + 100));
        assertSame(sticker, clicked);
    }

    @Test
    public void deleteHandleRemovesStickerOnlyWhileControlsShow() {
        sticker.setControlItemsHidden(true);
        // With the controls hidden, a tap on the corner lands on the content and reaches the
        // listener instead of deleting the sticker.
        tap(left, top);
        assertSame(layer, sticker.getParent());
        assertSame(sticker, clicked);

        sticker.setControlItemsHidden(false);
        tap(left, top);
        assertNull(sticker.getParent());
        assertEquals(0, layer.getChildCount());
    }

    @Test
    public void cornerHandleScalesStickerAboutItsCentre() {
        float outside = left - 30;
        assertFalse(tap(outside, 200));

        touch(MotionEvent.ACTION_DOWN, right, bottom);
        // Dragging the corner from right,bottom to 2*right-200, 2*bottom-200 doubles its distance
        // from the centre 200,200. With left at 100, the content then starts at 0, so the point at
        // left-30 lies inside it.
        touch(MotionEvent.ACTION_MOVE, 2 * right - 200, 2 * bottom - 200);
        touch(MotionEvent.ACTION_UP, 2 * right - 200, 2 * bottom - 200);
        assertNull(clicked);

        // twice as large: the content now reaches past the point
        assertTrue(tap(outside, 200));
        assertSame(sticker, clicked);
    }

    @Test
    public void hiddenControlsDrawNothingButTheContent() {
        // Controls show by default and are drawn outside the content's bounds.
        assertTrue(sticker.isControlItemsVisible());
        assertTrue(pixelsOutsideContent() > 0);

        sticker.setControlItemsHidden(true);
        assertFalse(sticker.isControlItemsVisible());
        assertEquals(0, pixelsOutsideContent());
        Bitmap drawn = draw();
        // The centre pixel is still opaque, so the content itself is drawn with its controls
        // hidden.
        assertEquals(255, Color.alpha(drawn.getPixel(200, 200)));
    }

    private boolean touch(int action, float x, float y) {
        // Down time and event time are both 0 and the meta state is 0, which is enough for a
        // single dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        boolean handled = layer.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    private boolean tap(float x, float y) {
        // Only whether the DOWN was handled is returned; the result of the UP is ignored.
        boolean handled = touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        return handled;
    }

    private Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        layer.draw(new Canvas(bitmap));
        return bitmap;
    }

    private int pixelsOutsideContent() {
        Bitmap drawn = draw();
        int count = 0;
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // left and top end in .5 when the picture's width or height is odd, for example
                // 99.5 for 201, so the pixel just before them is counted as content.
                boolean inside = x >= left - 1 && x <= right && y >= top - 1 && y <= bottom;
                if (!inside && Color.alpha(drawn.getPixel(x, y)) != 0) {
                    count++;
                }
            }
        }
        return count;
    }
}
