package com.calvovio.tccall.Interface;

/**
 * <pre>
 * 페이지 처리를 위한 Callback 인터페이스
 * </pre>
 *
 */
public interface PaginationCallback {
    /**
     * There is no page argument, so the implementer keeps track of which page comes next.
     */
    void loadNextPage();
}
