package z5;

import java.util.ArrayList;

/**
 * Told how a permission request of d_2 ended.
 */
public interface a_2 {
    void a(boolean allGranted, int requestCode, ArrayList grantedPermissions, ArrayList deniedPermissions);
}
