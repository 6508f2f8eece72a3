// Stand-in for TedPermission 2.x (com.gun0912.tedpermission), which no registry here serves:
// the callback that TedPermission.Builder.check() reports to.
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
