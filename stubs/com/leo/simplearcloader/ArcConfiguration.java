// Stand-in for SimpleArcLoader (com.leo.simplearcloader), which no registry here serves:
// what SimpleArcDialog shows, its loader style and its text.
package com.leo.simplearcloader;

import android.content.Context;

public class ArcConfiguration {
    private SimpleArcLoader.STYLE mLoaderStyle = SimpleArcLoader.STYLE.SIMPLE_ARC;
    private String mText;

    public ArcConfiguration(Context context) {
    }

    /**
     * The style is kept but nothing here reads it; the library's loader draws by it.
     */
    public void setLoaderStyle(SimpleArcLoader.STYLE style) {
        this.mLoaderStyle = style;
    }

    public void setText(String text) {
        this.mText = text;
    }

    String getText() {
        return mText;
    }
}
