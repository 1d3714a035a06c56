/*
 * Stand-in for the byakugallery library: an ImageView whose picture fits the view and can be
 * zoomed up to setMaxScale times (pinch, or double tap to toggle) and moved while zoomed. A
 * single tap fires the click listener.
 */
package com.diegocarloslima.byakugallery.lib;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

    private float maxScale = 3f;
    /** Zoom relative to the fitted picture, 1 to maxScale. */
    private float scale = 1f;
    /** Left and top of the drawn picture in the view. */
    private float left;
    private float top;
    private Matrix drawMatrix;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        drawMatrix = new Matrix();
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(scale > 1f ? 1f : maxScale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale <= 1f) {
                    return false;
                }
                left -= distanceX;
                top -= distanceY;
                updateMatrix();
                return true;
            }
        });
        resetZoom();
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
        if (scale > maxScale) {
            zoomTo(maxScale, getWidth() / 2f, getHeight() / 2f);
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // the picture is always placed by the zoom matrix
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawMatrix != null) {
            resetZoom();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (drawMatrix != null) {
            resetZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (scale <= 1f || getDrawable() == null) {
            return false;
        }
        if (direction > 0) {
            return left + pictureWidth() > getWidth() + 0.5f;
        }
        return left < -0.5f;
    }

    private void resetZoom() {
        scale = 1f;
        left = Float.NaN;
        top = Float.NaN;
        updateMatrix();
    }

    private void zoomTo(float newScale, float focusX, float focusY) {
        newScale = Math.max(1f, Math.min(maxScale, newScale));
        float ratio = newScale / scale;
        left = focusX - (focusX - left) * ratio;
        top = focusY - (focusY - top) * ratio;
        scale = newScale;
        updateMatrix();
    }

    private float fitScale() {
        Drawable d = getDrawable();
        return Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
    }

    private float pictureWidth() {
        return getDrawable().getIntrinsicWidth() * fitScale() * scale;
    }

    private float pictureHeight() {
        return getDrawable().getIntrinsicHeight() * fitScale() * scale;
    }

    /** Keeps the picture centred where it is smaller than the view, else covering the view. */
    private void updateMatrix() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
                || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float width = pictureWidth();
        float height = pictureHeight();
        left = width <= getWidth() || Float.isNaN(left)
                ? (getWidth() - width) / 2f : Math.max(getWidth() - width, Math.min(0f, left));
        top = height <= getHeight() || Float.isNaN(top)
                ? (getHeight() - height) / 2f : Math.max(getHeight() - height, Math.min(0f, top));
        float s = fitScale() * scale;
        drawMatrix.setScale(s, s);
        drawMatrix.postTranslate(left, top);
        setImageMatrix(drawMatrix);
    }
}
