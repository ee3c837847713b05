// Stand-in for the AppPartner library's CustomImageButton (outside code no registry serves): an image button.
package com.apppartner.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class CustomImageButton extends ImageButton {

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
