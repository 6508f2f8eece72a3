/*
 * Single-method callback reporting whether a member download succeeded, along with the Member.
 */
package com.calvovio.tccall.models;

public interface MemberRequestCallback {

    void onDownloaded(boolean success, Member member);
}
