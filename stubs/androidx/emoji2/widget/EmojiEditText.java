// Stand-in for EmojiEditText of androidx emoji2-views, which no registry here serves: an EditText
// that lets the served EmojiEditTextHelper (emoji2-views-helper) turn typed emoji into EmojiCompat
// spans, and edits plain text while EmojiCompat is not set up.
package androidx.emoji2.widget;

import android.content.Context;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.emoji2.viewsintegration.EmojiEditTextHelper;

public class EmojiEditText extends EditText {
    private EmojiEditTextHelper mHelper;

    /**
     * Only the attribute-set constructor exists here. The library class also has constructors that
     * take just a Context, or a Context, attributes and a default style attribute.
     */
    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        int inputType = getInputType();
        setKeyListener(getKeyListener());
        setRawInputType(inputType); // setKeyListener takes the input type from the listener
    }

    // TextView's constructor may already call the overrides below, before the fields are set.
    private EmojiEditTextHelper getHelper() {
        if (mHelper == null) {
            mHelper = new EmojiEditTextHelper(this, false);
        }
        return mHelper;
    }

    @Override
    public void setKeyListener(KeyListener keyListener) {
        super.setKeyListener(getHelper().getKeyListener(keyListener));
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        return connection == null ? null : getHelper().onCreateInputConnection(connection, outAttrs);
    }
}
