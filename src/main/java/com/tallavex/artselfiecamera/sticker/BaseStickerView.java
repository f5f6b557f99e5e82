/*
 * Gives subclasses a movable, scalable, rotatable sticker. Subclasses supply only the content size
 * and drawing. A single Matrix maps content coordinates to view coordinates and is used for
 * drawing, for the frame and handle positions, and for hit tests. A touch gesture picks a mode on
 * ACTION_DOWN and snapshots the matrix. Each move then rebuilds the matrix from that snapshot, and
 * ACTION_UP either deletes the view or reports a tap.
 */
package com.tallavex.artselfiecamera.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A sticker covering its layer that draws its content through a Matrix: a finger drags it, a tap
 * reaches the click listener and, while the controls show, the top-left handle deletes it and the
 * bottom-right handle scales and rotates it about the content centre.
 */
public abstract class BaseStickerView extends View {
    /**
     * The gesture mode, chosen once on ACTION_DOWN and reset on up or cancel.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int DELETE = 2;
    private static final int SCALE = 3;

    private Matrix matrix = new Matrix();
    /**
     * The matrix as it was on ACTION_DOWN. Moves are applied to this copy, so small errors do not
     * build up from one move to the next.
     */
    private Matrix downMatrix = new Matrix();
    private boolean controlsVisible = true;
    private View.OnClickListener stickerClickListener;
    private int mode = NONE;
    /**
     * Becomes true once the finger has travelled past touchSlop. It tells a tap apart from a drag.
     */
    private boolean moved;
    private float downX;
    private float downY;
    /**
     * A handle is drawn 12dp wide in radius. near accepts touches within twice that distance.
     */
    private float handleRadius;
    private int touchSlop;
    private Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected BaseStickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        scalePaint.setColor(Color.BLUE);
        crossPaint.setColor(Color.WHITE);
        crossPaint.setStrokeWidth(2 * density);
    }

    /** Width of the content in its own coordinates. */
    protected abstract float getContentWidth();

    /** Height of the content in its own coordinates. */
    protected abstract float getContentHeight();

    /** Draws the content with its top-left corner at 0,0. */
    protected abstract void drawContent(Canvas canvas);

    public void setControlItemsHidden(boolean hidden) {
        controlsVisible = !hidden;
        invalidate();
    }

    public boolean isControlItemsVisible() {
        return controlsVisible;
    }

    public void setOnStickerClickListener(View.OnClickListener listener) {
        stickerClickListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Content is centred only on the first layout. For example, a 400 × 300 view with 100 × 50
        // content translates by (150, 125). Later size changes keep the user's placement. The
        // content size must already be known at this point.
        if (oldw == 0 && oldh == 0) {
            matrix.setTranslate((w - getContentWidth()) / 2, (h - getContentHeight()) / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the content is drawn through the matrix. The frame and handles are drawn in view
        // coordinates, so they keep their size at any scale.
        canvas.save();
        canvas.concat(matrix);
        drawContent(canvas);
        canvas.restore();
        if (controlsVisible) {
            float[] c = corners();
            Path frame = new Path();
            frame.moveTo(c[0], c[1]);
            frame.lineTo(c[2], c[3]);
            frame.lineTo(c[4], c[5]);
            frame.lineTo(c[6], c[7]);
            frame.close();
            canvas.drawPath(frame, framePaint);
            float d = handleRadius / 2;
            // The red delete handle, with a white cross, sits on the top-left corner. The blue
            // scale handle sits on the bottom-right corner.
            canvas.drawCircle(c[0], c[1], handleRadius, deletePaint);
            canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, crossPaint);
            canvas.drawLine(c[0] - d, c[1] + d, c[0] + d, c[1] - d, crossPaint);
            canvas.drawCircle(c[4], c[5], handleRadius, scalePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // The delete handle is tested first, then the scale handle, then the content. A
                // touch near both handles therefore deletes. Handles count only while the controls
                // are visible.
                if (controlsVisible && near(x, y, c[0], c[1])) {
                    mode = DELETE;
                } else if (controlsVisible && near(x, y, c[4], c[5])) {
                    mode = SCALE;
                } else if (onContent(x, y)) {
                    mode = DRAG;
                } else {
                    mode = NONE;
                    // Returning false skips the rest of this gesture, so the touch can reach a
                    // view underneath, such as another sticker.
                    return false;
                }
                downX = x;
                downY = y;
                downMatrix.set(matrix);
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once set, moved stays true for the whole gesture, even if the finger comes back.
                if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                }
                if (mode == DRAG && moved) {
                    matrix.set(downMatrix);
                    // The translation is measured from the down point, not from the last move.
                    matrix.postTranslate(x - downX, y - downY);
                    invalidate();
                } else if (mode == SCALE) {
                    float[] centre = {getContentWidth() / 2, getContentHeight() / 2};
                    // The centre is mapped through the snapshot, so the pivot stays still while
                    // the gesture goes on.
                    downMatrix.mapPoints(centre);
                    float startX = downX - centre[0];
                    float startY = downY - centre[1];
                    float nowX = x - centre[0];
                    float nowY = y - centre[1];
                    // The scale is the ratio of the finger's distances from the centre. For
                    // example, starting 100px away and moving to 150px gives 1.5. The angle is the
                    // change in direction around the centre, in degrees.
                    float scale = (float) (Math.hypot(nowX, nowY) / Math.hypot(startX, startY));
                    float angle = (float) Math.toDegrees(Math.atan2(nowY, nowX)
                            - Math.atan2(startY, startX));
                    matrix.set(downMatrix);
                    matrix.postScale(scale, scale, centre[0], centre[1]);
                    matrix.postRotate(angle, centre[0], centre[1]);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A delete happens when the finger lifts on the handle, not when it touches down.
                // It needs the parent to be a ViewGroup.
                if (mode == DELETE) {
                    ((ViewGroup) getParent()).removeView(this);
                } else if (mode == DRAG && !moved) {
                    // A tap on the content with no movement calls the click listener, so
                    // setOnStickerClickListener must have been called first.
                    stickerClickListener.onClick(this);
                }
                mode = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
        }
        // Other actions, such as extra pointers, are consumed without effect.
        return true;
    }

    /** The content's corners in view coordinates: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        float w = getContentWidth();
        float h = getContentHeight();
        // x,y pairs for the content box: (0,0), (w,0), (w,h), (0,h). onDraw and onTouchEvent index
        // them as c[0..7].
        float[] points = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(points);
        return points;
    }

    private boolean near(float x, float y, float handleX, float handleY) {
        // The hit radius is 24dp, so a handle is easier to touch than it looks.
        return Math.hypot(x - handleX, y - handleY) <= 2 * handleRadius;
    }

    private boolean onContent(float x, float y) {
        Matrix inverse = new Matrix();
        // The touch is mapped back into content coordinates, so the box test works after rotation
        // and scaling as well.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getContentWidth()
                && point[1] >= 0 && point[1] <= getContentHeight();
    }
}
