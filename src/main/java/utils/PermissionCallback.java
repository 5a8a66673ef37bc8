/*
 * The lists are raw ArrayLists. PermissionHelper fills both with permission name strings.
 */
package utils;

import java.util.ArrayList;

/**
 * Told how a permission request of PermissionHelper ended.
 */
public interface PermissionCallback {
    void onResult(boolean allGranted, int requestCode, ArrayList grantedPermissions, ArrayList deniedPermissions);
}
