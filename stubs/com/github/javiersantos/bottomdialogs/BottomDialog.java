/*
 * Stand-in for the BottomDialogs library (com.github.javiersantos.bottomdialogs): a dialog at the
 * bottom of the screen with a title, a text and one button that calls back.
 */
package com.github.javiersantos.bottomdialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;

public class BottomDialog {
    private AlertDialog dialog;

    public interface ButtonCallback {
        void onClick(BottomDialog dialog);
    }

    public static class Builder {
        private final AlertDialog.Builder builder;
        private CharSequence positiveText;
        private ButtonCallback onPositive;

        public Builder(Activity activity) { builder = new AlertDialog.Builder(activity); }

        public Builder setTitle(CharSequence title) { builder.setTitle(title); return this; }

        public Builder setContent(CharSequence content) { builder.setMessage(content); return this; }

        public Builder setPositiveText(CharSequence text) { positiveText = text; return this; }

        public Builder onPositive(ButtonCallback callback) { onPositive = callback; return this; }

        public BottomDialog show() {
            final BottomDialog d = new BottomDialog();
            d.dialog = builder.setPositiveButton(positiveText, (x, which) -> {
                if (onPositive != null) onPositive.onClick(d);
            }).create();
            // The stub shows a platform AlertDialog moved to the bottom; the library draws its own
            // bottom-sheet layout instead.
            d.dialog.getWindow().setGravity(Gravity.BOTTOM);
            d.dialog.show();
            return d;
        }
    }
}
