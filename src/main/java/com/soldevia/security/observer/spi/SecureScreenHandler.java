package com.soldevia.security.observer.spi;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Secure Screen Handler For Disable The Screen Capturing.
 */
public class SecureScreenHandler {
    public static void disableScreenCapture(Activity context) {
        // Passing FLAG_SECURE as both value and mask sets just this flag and leaves the other
        // window flags as they are.
        context.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }
}
