/*
 * Draws a decoded drawable resource as sticker content, and sizes the content box from the
 * bitmap's pixel size.
 */
package com.tallavex.artselfiecamera.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

/** A picture sticker that can be dragged, scaled, rotated and deleted on its layer. */
public class StickerView extends BaseStickerView {
    private Bitmap bitmap;
    /**
     * Bitmap filtering smooths the picture when the matrix scales or rotates it.
     */
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public StickerView(Context context) {
        super(context);
    }

    public void setImageResource(int resId) {
        // Must be called before the view is first sized, because onSizeChanged reads the bitmap's
        // width to centre it.
        bitmap = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }

    @Override
    protected float getContentWidth() {
        // The size is the decoded bitmap's own pixel size. The user's scaling is applied
        // separately by the matrix.
        return bitmap.getWidth();
    }

    @Override
    protected float getContentHeight() {
        return bitmap.getHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }
}
