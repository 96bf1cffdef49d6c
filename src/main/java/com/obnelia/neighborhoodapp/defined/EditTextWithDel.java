/*
 * An EditText that draws its own clear button as the right compound drawable. A text watcher and
 * the focus callback both call updateDelDrawable, which shows the button only when the field is
 * focused and not empty, and keeps the other compound drawables. onTouchEvent checks whether a
 * finger lifts inside the button's horizontal strip. If so it empties the field, which makes the
 * watcher hide the button again.
 */
package com.obnelia.neighborhoodapp.defined;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear button ("×") on the right. The button shows while the field has focus
 * and text; touching it empties the field.
 */
public class EditTextWithDel extends EditText {

    /**
     * One instance is created per field. Later code checks whether the button is showing by
     * comparing references with this instance.
     */
    private Drawable mDelDrawable;

    public EditTextWithDel(Context context) {
        super(context);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // This converts 18dp to pixels, rounded. At density 3.0 it gives 18 * 3 + 0.5 = 54.5,
        // truncated to 54 px.
        int size = (int) (18 * getResources().getDisplayMetrics().density + 0.5f);
        mDelDrawable = new ClearDrawable();
        // setCompoundDrawables uses the bounds as they are set, so without this call the drawable
        // would be empty.
        mDelDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateDelDrawable();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // This sets the starting state. A new field is normally unfocused, so no button shows yet.
        updateDelDrawable();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateDelDrawable();
    }

    /**
     * Shows the clear button when the field has focus and text, keeping the other compound
     * drawables (for example a search icon on the left).
     */
    private void updateDelDrawable() {
        // This covers calls that arrive before init has assigned the drawable.
        if (mDelDrawable == null) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        // Example: a focused field holding "ab" shows the button. The same field without focus, or
        // an empty field, shows none.
        Drawable right = (isFocused() && length() > 0) ? mDelDrawable : null;
        // Calling setCompoundDrawables only when the right drawable changes avoids resetting the
        // drawables on every keystroke.
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This acts only on finger lift, and only while the clear button is actually showing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == mDelDrawable
                && mDelDrawable != null) {
            int right = getWidth() - getPaddingRight();
            // The hit area is a strip the drawable's width, ending at the right padding. Example:
            // width 600, paddingRight 20 and size 54 give x from 526 to 580. The vertical position
            // is not checked.
            int left = right - mDelDrawable.getBounds().width();
            if (event.getX() >= left && event.getX() <= right) {
                // Emptying the text fires onTextChanged, which hides the button.
                setText("");
                // Returning true consumes the lift, so EditText does not also handle it as a tap,
                // for example to move the cursor.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * A grey circle with a white cross.
     */
    private static class ClearDrawable extends Drawable {
        /**
         * The circle is filled grey and the cross is drawn as white round-capped strokes.
         */
        private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mCrossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ClearDrawable() {
            mCirclePaint.setColor(0xFFBBBBBB);
            mCrossPaint.setColor(0xFFFFFFFF);
            mCrossPaint.setStyle(Paint.Style.STROKE);
            mCrossPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float cx = b.exactCenterX();
            float cy = b.exactCenterY();
            // The radius is half the smaller side. For 54x54 bounds, r is 27, the cross arm
            // half-length d is 10.8 and the stroke is 27 * 0.18 = 4.86 px. The stroke is never
            // below 1 px.
            float r = Math.min(b.width(), b.height()) / 2f;
            canvas.drawCircle(cx, cy, r, mCirclePaint);
            float d = r * 0.4f;
            mCrossPaint.setStrokeWidth(Math.max(1f, r * 0.18f));
            canvas.drawLine(cx - d, cy - d, cx + d, cy + d, mCrossPaint);
            canvas.drawLine(cx - d, cy + d, cx + d, cy - d, mCrossPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mCirclePaint.setAlpha(alpha);
            mCrossPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mCirclePaint.setColorFilter(colorFilter);
            mCrossPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT because the corners outside the circle are transparent.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public int getIntrinsicWidth() {
            // Intrinsic size equals the bounds set in init, so setBounds must run first or this
            // returns 0.
            return getBounds().width();
        }

        @Override
        public int getIntrinsicHeight() {
            return getBounds().height();
        }
    }
}
