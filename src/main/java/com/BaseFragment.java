package com;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Fragment that asks for runtime permissions and reports the answer through a PermissionCallback.
 */
public class BaseFragment extends Fragment {

    private static final int PERMISSION_REQUEST = 7;
    private PermissionCallback pendingCallback;

    public interface PermissionCallback {
        void onGranted();

        void onDenied();

        /**
         * Denied with "don't ask again": only the app's settings can grant it now.
         */
        void onPermanentlyDenied();
    }

    public void checkPermissions(String[] permissions, PermissionCallback callback) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                pendingCallback = callback;
                requestPermissions(permissions, PERMISSION_REQUEST);
                return;
            }
        }
        callback.onGranted();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionCallback callback = pendingCallback;
        if (requestCode != PERMISSION_REQUEST || callback == null) return;
        pendingCallback = null;
        boolean granted = grantResults.length > 0;
        boolean permanently = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // No rationale to show after a denial means the user chose "don't ask again".
                if (!shouldShowRequestPermissionRationale(permissions[i])) permanently = true;
            }
        }
        if (granted) {
            callback.onGranted();
        } else if (permanently) {
            callback.onPermanentlyDenied();
        } else {
            callback.onDenied();
        }
    }
}
