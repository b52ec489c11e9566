package license;

/**
 * Ties the stored licence answer to this app and device: the salt, the package name and the
 * device id.
 */
public class LicenseObfuscator {
    private final byte[] salt;
    private final String packageName;
    private final String deviceId;

    public LicenseObfuscator(byte[] salt, String packageName, String deviceId) {
        this.salt = salt;
        this.packageName = packageName;
        this.deviceId = deviceId;
    }
}
