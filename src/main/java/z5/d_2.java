package z5;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Permission helper. e() asks for the permissions that are not granted yet and keeps the callback
 * under the request code; d(), called from onRequestPermissionsResult, hands the answer to it.
 */
public class d_2 {
    private static final Map<Integer, a_2> callbacks = new HashMap<>();
    private static int nextRequestCode = 1;

    public static void e(Activity activity, String[] permissions, a_2 callback) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.a(true, 0, new ArrayList<>(Arrays.asList(permissions)), new ArrayList<String>());
            return;
        }
        int requestCode = nextRequestCode++;
        callbacks.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    public static void d(int requestCode, String[] permissions, int[] grantResults) {
        a_2 callback = callbacks.remove(requestCode);
        if (callback == null) {
            return;
        }
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        callback.a(denied.isEmpty(), requestCode, granted, denied);
    }
}
