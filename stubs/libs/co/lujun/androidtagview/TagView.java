/*
 * Stand-in for the AndroidTagView library's TagView (co.lujun.androidtagview), written for this
 * app: one tag of a TagContainerLayout, a text with a rounded, bordered background. The app sets
 * its text colour, corner radius and background colour (setBackgroundColor keeps the rounded
 * shape and border), and implements the nested OnTagClickListener.
 */
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class TagView extends TextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);
    }

    private static final int BORDER_COLOR = 0xFF999999;

    private GradientDrawable mBackground;

    public TagView(Context context, String text) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mBackground = new GradientDrawable();
        mBackground.setColor(0x00000000);
        mBackground.setStroke(Math.max(1, (int) density), BORDER_COLOR);
        mBackground.setCornerRadius(15 * density);
        setBackgroundDrawable(mBackground);
        setText(text);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTextColor(0xFF333333);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        int h = (int) (10 * density + 0.5f);
        int v = (int) (5 * density + 0.5f);
        setPadding(h, v, h, v);
        setClickable(true);
    }

    public void setTagTextColor(int color) {
        setTextColor(color);
    }

    /** Corner radius of the tag, in pixels. */
    public void setBorderRadius(float radius) {
        mBackground.setCornerRadius(radius);
        invalidate();
    }

    /** Fills the tag's rounded shape with the colour. */
    @Override
    public void setBackgroundColor(int color) {
        if (mBackground == null) {
            super.setBackgroundColor(color);
            return;
        }
        mBackground.setColor(color);
        invalidate();
    }
}
