/*
 * Delivers a list of T results, with no success flag or error text.
 */
package com.calvovio.tccall.message.data;

import java.util.List;

public interface ResultCallbackList<T> {
    public void onCallback(List<T> list);
}
