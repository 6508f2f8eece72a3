// Stand-in for SimpleArcLoader (com.leo.simplearcloader), which no registry here serves:
// the spinning loader, here Android's own indeterminate circular ProgressBar.
package com.leo.simplearcloader;

import android.content.Context;
import android.widget.ProgressBar;

public class SimpleArcLoader extends ProgressBar {

    public enum STYLE {
        SIMPLE_ARC
    }

    /**
     * No XML constructor here, unlike the library's view.
     */
    public SimpleArcLoader(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
