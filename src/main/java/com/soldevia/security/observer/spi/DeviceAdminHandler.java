package com.soldevia.security.observer.spi;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * This class checks whether the device admin component of the activation app is active.
 */
public class DeviceAdminHandler {

    /**
     * Checks whether the device admin component of the activation app is active.
     *
     * @param context               Context Object of Current Screen
     * @param activationAppPackageName Package Name of Activation App
     * @return true if the device admin component is active
     */
    public static boolean isDeviceAdminActive(Context context, String activationAppPackageName) {
        // The receiver class name is fixed and only the package varies, so the activation app must
        // declare its device admin receiver under exactly this class name to be reported as
        // active.
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName component = new ComponentName(activationAppPackageName,
                "com.soldevia.security.DeviceAdmin.DeviceAdmin");
        return devicePolicyManager.isAdminActive(component);
    }
}
