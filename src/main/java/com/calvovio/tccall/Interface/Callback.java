package com.calvovio.tccall.Interface;

/**
 * <pre>
 * 외부 요청을 위한 Callback 인터페이스
 * </pre>
 *
 */
public interface Callback {
    void onSuccess();
    /**
     * Implementations must override this exact method name. Receives the text describing the
     * failure.
     */
    void onFailture(String message);
}
