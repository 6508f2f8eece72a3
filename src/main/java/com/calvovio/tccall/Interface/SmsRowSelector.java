package com.calvovio.tccall.Interface;

import android.view.View;

/**
 * <pre>
 * 리스트 선택 처리를 위한 Callback 인터페이스
 * </pre>
 *
 */
public interface SmsRowSelector {
    /**
     * Passes the tapped row view together with its position in the list.
     */
    void doSelect(View view, int position);
}
