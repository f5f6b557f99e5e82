/*
 * Draws a line of text as sticker content, with black at 36sp as the defaults. Its box is measured
 * from the current paint on every call, so a change of text, size or font resizes the frame and
 * the handles.
 */
package com.tallavex.artselfiecamera.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;

/** A text sticker, in its colour and font family, that can be dragged, scaled, rotated and deleted. */
public class TextStickerView extends BaseStickerView {
    private String text = "";
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextStickerView(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
        // Converts 36sp to pixels using this screen's display metrics.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 36,
                getResources().getDisplayMetrics()));
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setTextFamily(String family) {
        // Takes a family name, such as the font label returned by TextFormatActivity.
        paint.setTypeface(Typeface.create(family, Typeface.NORMAL));
        invalidate();
    }

    @Override
    protected float getContentWidth() {
        // The width follows the text, so empty text gives a box 0 wide.
        return paint.measureText(text);
    }

    @Override
    protected float getContentHeight() {
        // ascent is negative, so descent − ascent is the full line height.
        return paint.descent() - paint.ascent();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // The baseline is placed at −ascent, so the tops of the letters sit at y = 0, matching the
        // content box.
        canvas.drawText(text, 0, -paint.ascent(), paint);
    }
}
