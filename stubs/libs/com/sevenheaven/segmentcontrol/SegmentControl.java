/*
 * Stand-in for the SegmentControl library (com.sevenheaven.segmentcontrol), written for this app:
 * a row of segments, one of them selected (highlighted), that reports a tap on a segment to its
 * OnSegmentControlClickListener with the segment's index. The app only finds it in a layout and
 * sets the listener.
 *
 * The segments are real child views, so they can be tapped one by one. A layout gives them
 * either as child TextViews of the SegmentControl element, or as its android:text with the
 * segment texts separated by '|' (a stand-in has no attributes of its own), e.g.
 * android:text="处理中|已完成", sized by its android:textSize. The first segment starts selected.
 */
package com.sevenheaven.segmentcontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SegmentControl extends LinearLayout {

    private static final int COLOR_SELECTED = 0xFFF85959;
    private static final int COLOR_NORMAL = Color.WHITE;

    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }

    private OnSegmentControlClickListener mListener;
    private int mSelectedIndex;

    public SegmentControl(Context context) {
        this(context, null);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        CharSequence texts = null;
        int textSize = 0;
        if (attrs != null) {
            // Ids in ascending order, as obtainStyledAttributes needs them.
            TypedArray a = context.obtainStyledAttributes(attrs,
                    new int[]{android.R.attr.textSize, android.R.attr.text});
            textSize = a.getDimensionPixelSize(0, 0);
            texts = a.getText(1);
            a.recycle();
        }
        if (!TextUtils.isEmpty(texts)) {
            for (String text : texts.toString().split("\\|")) {
                TextView segment = new TextView(context);
                segment.setText(text.trim());
                if (textSize > 0) {
                    segment.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
                addView(segment);
            }
            setUpSegments();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setUpSegments();
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        mListener = listener;
    }

    /** Makes every child a tappable segment of equal width and shows the selection. */
    private void setUpSegments() {
        int padding = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
        for (int i = 0; i < getChildCount(); i++) {
            final View segment = getChildAt(i);
            LayoutParams params = (LayoutParams) segment.getLayoutParams();
            params.width = 0;
            params.height = LayoutParams.MATCH_PARENT;
            params.weight = 1;
            segment.setLayoutParams(params);
            if (segment instanceof TextView) {
                ((TextView) segment).setGravity(Gravity.CENTER);
                segment.setPadding(padding, padding, padding, padding);
            }
            segment.setClickable(true);
            segment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = indexOfChild(v);
                    select(index);
                    if (mListener != null) {
                        mListener.onSegmentControlClick(index);
                    }
                }
            });
        }
        select(Math.min(mSelectedIndex, Math.max(0, getChildCount() - 1)));
    }

    private void select(int index) {
        mSelectedIndex = index;
        float radius = 4 * getResources().getDisplayMetrics().density;
        int stroke = Math.max(1, (int) getResources().getDisplayMetrics().density);
        for (int i = 0; i < getChildCount(); i++) {
            View segment = getChildAt(i);
            boolean selected = i == index;
            segment.setSelected(selected);
            GradientDrawable background = new GradientDrawable();
            background.setColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            background.setStroke(stroke, COLOR_SELECTED);
            background.setCornerRadius(radius);
            segment.setBackgroundDrawable(background);
            if (segment instanceof TextView) {
                ((TextView) segment).setTextColor(selected ? COLOR_NORMAL : COLOR_SELECTED);
            }
        }
    }
}
