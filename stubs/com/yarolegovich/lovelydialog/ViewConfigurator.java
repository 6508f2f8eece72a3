// Stand-in for LovelyDialog (com.yarolegovich.lovelydialog), which no registry here serves:
// lets a caller adjust one of the dialog's views, e.g. the title's text size.
package com.yarolegovich.lovelydialog;

import android.view.View;

public interface ViewConfigurator<T extends View> {

    void configureView(T view);
}
