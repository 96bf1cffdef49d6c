/*
 * A dialog with its own look, inflated from defined_custom_dialog. The Builder collects a title, a
 * message and up to two buttons with their listeners. create then builds a new dialog and hides
 * every part that has no content. The divider between the buttons shows only when both buttons do.
 * One flag in create sets both back-key and outside-touch cancelling.
 */
package com.obnelia.neighborhoodapp.defined;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obnelia.neighborhoodapp.R;

/**
 * Dialog of the app's own look (layout defined_custom_dialog): optional title, a message and up
 * to two buttons. Build it with CustomDialog.Builder.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Each setter returns the builder for chaining. Any value never set stays null and is hidden
     * by create. Every create call makes a new dialog, so one builder can produce several.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * @param withTitle  whether the title row is shown
         * @param cancelable whether the back key (and a touch outside) closes the dialog
         */
        public CustomDialog create(boolean withTitle, boolean cancelable) {
            final CustomDialog dialog = new CustomDialog(context);
            // This must come before setContentView, or the dialog throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = LayoutInflater.from(context).inflate(R.layout.defined_custom_dialog, null);
            dialog.setContentView(layout);
            if (dialog.getWindow() != null) {
                // The transparent window background removes the default dialog frame, so only the
                // layout's own background shows.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            TextView tvTitle = (TextView) layout.findViewById(R.id.dialog_title);
            // The title shows only if both withTitle is true and a title was set. Either one
            // missing hides the row with GONE.
            if (withTitle && title != null) {
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setVisibility(View.GONE);
            }

            TextView tvMessage = (TextView) layout.findViewById(R.id.dialog_message);
            // A null message removes the message view entirely. An empty string still shows it.
            if (message != null) {
                tvMessage.setText(message);
                tvMessage.setVisibility(View.VISIBLE);
            } else {
                tvMessage.setVisibility(View.GONE);
            }

            Button btnPositive = (Button) layout.findViewById(R.id.dialog_positive);
            Button btnNegative = (Button) layout.findViewById(R.id.dialog_negative);
            View divider = layout.findViewById(R.id.dialog_button_divider);
            bindButton(dialog, btnPositive, positiveButtonText, positiveButtonClickListener,
                    DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, btnNegative, negativeButtonText, negativeButtonClickListener,
                    DialogInterface.BUTTON_NEGATIVE);
            // the divider only separates two shown buttons
            if (btnPositive.getVisibility() != View.VISIBLE || btnNegative.getVisibility() != View.VISIBLE) {
                // Example: only setPositiveButton was called, so the negative button is GONE and
                // the divider is hidden too.
                divider.setVisibility(View.GONE);
            }

            dialog.setCancelable(cancelable);
            // Both behaviours use the same flag, so they cannot be set apart here.
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }

        /**
         * A button without text is hidden. A click hands (dialog, which) to the listener, or just
         * closes the dialog when there is no listener.
         */
        private void bindButton(final CustomDialog dialog, Button button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            // Only null hides the button. An empty string shows a blank button.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setVisibility(View.VISIBLE);
            // With a listener, the click does not close the dialog, so the listener must call
            // dismiss itself.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener can serve
                        // both buttons.
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
