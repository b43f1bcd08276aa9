// Replacement for the EasyPermissions library: asks for runtime permissions through AndroidX.
package com.marcoscg.easypermissions;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public final class EasyPermissions {
    private EasyPermissions() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
