/*
 * Reports an outcome as a success flag together with a result object of type T.
 */
package com.calvovio.tccall.message.data;

public interface ResultCallbackData<T> {
    public void onCallback(boolean success, T obj);
}
