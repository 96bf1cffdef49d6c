/*
 * Stand-in for the PhotoView library's PhotoView (com.bm.library.PhotoView), written for this app:
 * an ImageView that, once enable() is called, shows its picture fitted to the view and lets the
 * user zoom it with two fingers (1x to 4x around the fingers), drag it while zoomed, and
 * double-tap to zoom in to 2x or back to the fitted size. Before enable() it is a plain ImageView.
 */
package com.bm.library;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Draws the picture through one image matrix built from two parts: mBaseMatrix, which fitPicture
 * rebuilds to centre and fit the drawable when the drawable or view size changes, and mZoomMatrix,
 * which collects pinch, drag and double-tap changes on top of it. mScale tracks the zoom and stays
 * between 1 and 4; fitPicture and any return to 1 clear the zoom. The matrices and detectors stay
 * null until enable() runs, so every override checks mEnabled first.
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private boolean mEnabled;
    private Matrix mBaseMatrix;
    private Matrix mZoomMatrix;
    private float mScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Turns on zooming and dragging. */
    public void enable() {
        if (mEnabled) {
            return;
        }
        mEnabled = true;
        mBaseMatrix = new Matrix();
        mZoomMatrix = new Matrix();
        mScaleDetector = new ScaleGestureDetector(getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScale > 1f) {
                    mZoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mScale > 1f) {
                    mZoomMatrix.reset();
                    mScale = 1f;
                    applyMatrix();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }
        });
        setScaleType(ScaleType.MATRIX);
        fitPicture();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called by the super constructor too, before the fields exist.
        if (mEnabled) {
            fitPicture();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mEnabled) {
            fitPicture();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnabled) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        if (mScale > 1f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    /** Centres the picture, scaled to fit the view, and drops any zoom. */
    private void fitPicture() {
        mBaseMatrix.reset();
        mZoomMatrix.reset();
        mScale = 1f;
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
        float applied = target / mScale;
        mScale = target;
        mZoomMatrix.postScale(applied, applied, focusX, focusY);
        if (mScale == 1f) {
            mZoomMatrix.reset();
        }
        applyMatrix();
    }

    private void applyMatrix() {
        Matrix matrix = new Matrix(mBaseMatrix);
        matrix.postConcat(mZoomMatrix);
        setImageMatrix(matrix);
    }
}
