/*
 * Stand-in for the Play licensing library's LicenseChecker. It stands in for a licensing server
 * that always refuses: every check answers "not licensed" (561), whatever the key or policy.
 */
package com.google.android.vending.licensing;

import android.content.Context;

import license.LicenseCallback;
import license.LicensePolicy;

public class LicenseChecker {
    private static final int NOT_LICENSED = 561;

    public LicenseChecker(Context context, LicensePolicy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCallback callback) {
        callback.onNotLicensed(NOT_LICENSED);
    }

    public void onDestroy() {
    }
}
