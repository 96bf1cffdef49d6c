/*
 * Stand-in for the SimpleArcLoader library's SimpleArcDialog (com.leo.simplearcloader), written
 * for this app: a progress dialog with a spinning arc (an indeterminate ProgressBar) and the text
 * of its ArcConfiguration. Built in code, as a stand-in has no resources.
 */
package com.leo.simplearcloader;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SimpleArcDialog extends Dialog {

    private final TextView mTextView;

    public SimpleArcDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (24 * density + 0.5f);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);

        ProgressBar arc = new ProgressBar(context);
        arc.setIndeterminate(true);
        content.addView(arc, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setPadding(0, padding / 2, 0, 0);
        content.addView(mTextView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(content);
    }

    /** Shows the configuration's text under the arc. */
    public void setConfiguration(ArcConfiguration configuration) {
        mTextView.setText(configuration.getText());
    }
}
