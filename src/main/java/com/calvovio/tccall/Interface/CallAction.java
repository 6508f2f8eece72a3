package com.calvovio.tccall.Interface;

/**
 * <pre>
 * 외부 activity 액션 처리를 위한 Callback 인터페이스
 * </pre>
 *
 */
public interface CallAction {
    /**
     * Takes no arguments; the implementer decides what the action does.
     */
    void onAction();
}
