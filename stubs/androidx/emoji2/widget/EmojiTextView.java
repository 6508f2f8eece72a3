// Stand-in for EmojiTextView of androidx emoji2-views, which no registry here serves: a TextView
// that lets the served EmojiTextViewHelper (emoji2-views-helper) draw emoji through EmojiCompat,
// and shows the plain text while EmojiCompat is not set up.
package androidx.emoji2.widget;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.emoji2.viewsintegration.EmojiTextViewHelper;

public class EmojiTextView extends TextView {
    private EmojiTextViewHelper mHelper;

    /**
     * Only the XML constructor is given here; the library's EmojiTextView can also be built from a
     * Context alone.
     */
    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHelper().updateTransformationMethod();
    }

    // TextView's constructor already calls the overrides below, before the fields are set.
    private EmojiTextViewHelper getHelper() {
        if (mHelper == null) {
            mHelper = new EmojiTextViewHelper(this, false);
        }
        return mHelper;
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        super.setFilters(getHelper().getFilters(filters));
    }

    @Override
    public void setAllCaps(boolean allCaps) {
        super.setAllCaps(allCaps);
        getHelper().setAllCaps(allCaps);
    }
}
