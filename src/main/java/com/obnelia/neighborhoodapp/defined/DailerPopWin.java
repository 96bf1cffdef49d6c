package com.obnelia.neighborhoodapp.defined;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.obnelia.neighborhoodapp.R;

/**
 * Popup offering a phone number to dial (layout defined_dailer_popwin). The caller sets the number
 * as the text of btn_pick_photo and gets its click through the listener given to the constructor;
 * btn_cancel closes the popup. ll_title holds the title button btn_title.
 */
public class DailerPopWin extends PopupWindow {

    public LinearLayout ll_title;
    public Button btn_title;
    public Button btn_pick_photo;
    public Button btn_cancel;

    public DailerPopWin(Context context, final View.OnClickListener itemsOnClick) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.defined_dailer_popwin, null);
        ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
        btn_title = (Button) view.findViewById(R.id.btn_title);
        btn_pick_photo = (Button) view.findViewById(R.id.btn_pick_photo);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

        btn_pick_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemsOnClick != null) {
                    itemsOnClick.onClick(v);
                }
                dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // a background is needed for a touch outside to close the popup
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
