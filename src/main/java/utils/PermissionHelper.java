/*
 * State is static, so one table of pending callbacks serves every activity in the process.
 * request() filters out permissions already held. If nothing is missing, it answers at once with
 * request code 0 and every permission granted, without asking. Otherwise only the missing
 * permissions are requested, and the later answer lists just those.
 */
package utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Permission helper. request() asks for the permissions that are not granted yet and keeps the
 * callback under the request code; onRequestPermissionsResult(), called from the activity's
 * method of that name, hands the answer to it.
 */
public class PermissionHelper {
    private static final Map<Integer, PermissionCallback> callbacks = new HashMap<>();
    /**
     * Starts at 1, so a real request never shares the 0 used for immediate answers.
     */
    private static int nextRequestCode = 1;

    public static void request(Activity activity, String[] permissions, PermissionCallback callback) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onResult(true, 0, new ArrayList<>(Arrays.asList(permissions)), new ArrayList<String>());
            return;
        }
        int requestCode = nextRequestCode++;
        callbacks.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Removed on use, so an unknown or already answered code is ignored.
        PermissionCallback callback = callbacks.remove(requestCode);
        if (callback == null) {
            return;
        }
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no result entry counts as denied. For example, two permissions
            // with results [GRANTED] put the second one in denied.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        callback.onResult(denied.isEmpty(), requestCode, granted, denied);
    }
}
