/*
 * Base for message-list rows that holds a category key, default -1, and a selection flag. Because
 * it is Serializable, each subclass is serializable too.
 */
package com.calvovio.tccall.message.data;

import java.io.Serializable;

public class MessageBasic implements Serializable {
    private int categoryKey = -1;
    private boolean selected = false;

    public int getCategoryKey() {
        return categoryKey;
    }

    public void setCategoryKey(int categoryKey) {
        this.categoryKey = categoryKey;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
