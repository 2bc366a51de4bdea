// Stand-in for the StyleableToast library (not served): a Toast whose view is a TextView with the
// background colour, text colour and bold text the Builder asked for.
package com.muddzdev.styleabletoastlibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

public class StyleableToast {
    private final Toast toast;

    private StyleableToast(Builder b) {
        TextView view = new TextView(b.context);
        view.setText(b.text);
        view.setTextColor(b.textColor);
        view.setBackgroundColor(b.backgroundColor);
        if (b.bold) view.setTypeface(view.getTypeface(), Typeface.BOLD);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, b.context.getResources().getDisplayMetrics());
        view.setPadding(pad, pad / 2, pad, pad / 2);
        toast = new Toast(b.context);
        // Always Toast.LENGTH_SHORT in this stub, whereas the library's Builder also lets callers
        // choose the toast's length.
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
    }

    public void show() {
        toast.show();
    }

    public static class Builder {
        private final Context context;
        private final String text;
        private int backgroundColor = Color.DKGRAY;
        private int textColor = Color.WHITE;
        private boolean bold;

        public Builder(Context context, String text) {
            this.context = context;
            this.text = text;
        }

        public Builder withBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder withTextColor(int color) {
            textColor = color;
            return this;
        }

        public Builder withBoldText() {
            bold = true;
            return this;
        }

        public StyleableToast build() {
            return new StyleableToast(this);
        }
    }
}
