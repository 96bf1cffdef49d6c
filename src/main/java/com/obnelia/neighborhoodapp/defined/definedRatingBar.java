/*
 * Builds five star ImageViews in code and adds them as children; each star's click listener first
 * calls setStarNum and then the OnStarChecked listener, if one is set. setStarNum is the only
 * place that changes the count and redraws, so clicks and calls from outside render the same way.
 * The star images are vector paths built by createStar, not resources.
 */
package com.obnelia.neighborhoodapp.defined;

import android.content.Context;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of five stars. Clicking star i checks stars 0..i and reports i + 1 through
 * OnStarChecked.getStarNum(num, this bar). Checked stars are gold, the others grey; a checked star
 * view is also in the selected state.
 */
public class definedRatingBar extends LinearLayout {

    private static final String TAG = "definedRatingBar";
    private static final int STAR_COUNT = 5;
    private static final int COLOR_CHECKED = 0xFFFFB400;
    private static final int COLOR_UNCHECKED = 0xFFD8D8D8;

    public interface OnStarChecked {
        void getStarNum(int num, View bar);
    }

    /**
     * Index i here is also child i of the layout, since the stars are added in array order.
     */
    private final ImageView[] mStars = new ImageView[STAR_COUNT];
    private int mStarNum;
    private OnStarChecked mOnStarChecked;

    public definedRatingBar(Context context) {
        super(context);
        init(context);
    }

    public definedRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // Dips to pixels with rounding: at density 2.0 a star is 48 px square with an 8 px right
        // margin; at 1.5 it is 36 px with 6 px.
        int size = (int) (24 * density + 0.5f);
        int margin = (int) (4 * density + 0.5f);
        for (int i = 0; i < STAR_COUNT; i++) {
            ImageView star = new ImageView(context);
            LayoutParams lp = new LayoutParams(size, size);
            lp.rightMargin = margin;
            star.setLayoutParams(lp);
            star.setClickable(true);
            // The loop variable is copied into a final local so each anonymous listener keeps its
            // own index.
            final int index = i;
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setStarNum(index + 1);
                    if (mOnStarChecked != null) {
                        mOnStarChecked.getStarNum(index + 1, definedRatingBar.this);
                    }
                }
            });
            mStars[i] = star;
            addView(star);
        }
        // Starts with all five grey; the listener is not called here.
        setStarNum(0);
    }

    public void setOnStarChecked(OnStarChecked onStarChecked) {
        this.mOnStarChecked = onStarChecked;
    }

    /**
     * Checks the first num stars (0..5) without reporting it to the listener.
     */
    public void setStarNum(int num) {
        // Clamped to 0..5, so -3 gives 0 and 9 gives 5.
        mStarNum = Math.max(0, Math.min(STAR_COUNT, num));
        for (int i = 0; i < STAR_COUNT; i++) {
            boolean checked = i < mStarNum;
            mStars[i].setSelected(checked);
            mStars[i].setImageDrawable(createStar(checked ? COLOR_CHECKED : COLOR_UNCHECKED));
        }
    }

    /**
     * Logs the number of checked stars (a debugging aid).
     */
    public void logStarNum() {
        Log.d(TAG, "id " + getId() + ": " + mStarNum + " of " + STAR_COUNT + " stars checked");
    }

    private static ShapeDrawable createStar(int color) {
        // five-pointed star in a 100 x 100 box
        Path path = new Path();
        double outer = 50;
        double inner = 20;
        // Ten vertices alternate outer points (even k, radius 50) and inner points (odd k, radius
        // 20), 36 degrees apart starting at -90 degrees, so k = 0 is the top tip at (50, 2) and k
        // = 1 is about (61.8, 35.8).
        for (int k = 0; k < 10; k++) {
            double r = (k % 2 == 0) ? outer : inner;
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float x = (float) (50 + r * Math.cos(angle));
            float y = (float) (52 + r * Math.sin(angle));
            if (k == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        // PathShape maps the 100 x 100 box onto the drawable's bounds, so the star scales to the
        // view size.
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, 100, 100));
        drawable.getPaint().setColor(color);
        return drawable;
    }
}
