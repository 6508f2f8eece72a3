// Stand-in for CustomToggleButton (me.rishabhkhanna.customtogglebutton), which no registry here
// serves: Android's own ToggleButton, inflated from layouts. Its labels come from android:textOn
// and android:textOff, its state colours from its background.
package me.rishabhkhanna.customtogglebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class CustomToggleButton extends ToggleButton {

    public CustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
