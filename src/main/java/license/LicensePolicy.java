package license;

import android.content.Context;

/**
 * The policy the licence checker applies to the server's answers, with the obfuscator that
 * protects what it keeps.
 */
public class LicensePolicy {
    private final Context context;
    private final LicenseObfuscator obfuscator;

    public LicensePolicy(Context context, LicenseObfuscator obfuscator) {
        this.context = context;
        this.obfuscator = obfuscator;
    }
}
