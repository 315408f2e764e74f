/*
 * Builds a non-cancelable dialog from dialog_custom. setMessage and the two button setters only
 * store values. create inflates the layout, applies those values and wires the clicks. The builder
 * keeps the last dialog it created so that Builder.dismiss can close it.
 */
package com.example.sgvisioncheck.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jmwyw.sgvisioncheckks.R;

/**
 * Message dialog with a confirm button and an optional cancel button. An empty button text keeps
 * the layout's label.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Set by create and handed to the listeners as their DialogInterface. It stays null until
         * create runs, which Builder.dismiss checks for.
         */
        private CustomDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            // Each create makes a new dialog and replaces the stored one, so Builder.dismiss
            // reaches only the latest.
            dialog = new CustomDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
            ((TextView) view.findViewById(R.id.tv_message)).setText(message);
            Button positive = view.findViewById(R.id.btn_positive);
            Button negative = view.findViewById(R.id.btn_negative);
            if (!TextUtils.isEmpty(positiveText)) {
                positive.setText(positiveText);
            }
            // With no positive listener, the button just closes the dialog. With a listener,
            // closing the dialog is left to that listener.
            positive.setOnClickListener(v -> {
                if (positiveListener != null) {
                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                } else {
                    dialog.dismiss();
                }
            });
            // The cancel button shows only when it has a listener. Text set without a listener
            // still leaves it hidden.
            if (negativeListener != null) {
                if (!TextUtils.isEmpty(negativeText)) {
                    negative.setText(negativeText);
                }
                negative.setOnClickListener(v -> negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
            } else {
                negative.setVisibility(View.GONE);
            }
            dialog.setContentView(view);
            // Back presses and outside taps do not close it, so the user leaves through a button.
            dialog.setCancelable(false);
            return dialog;
        }

        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
