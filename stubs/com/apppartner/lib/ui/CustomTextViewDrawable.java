// Stand-in for the AppPartner library's CustomTextViewDrawable (outside code no registry serves): a text view with compound drawables.
package com.apppartner.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextViewDrawable extends TextView {

    public CustomTextViewDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
