package license;

/**
 * Receives the answer of a licence check. Reason and error codes are those of the licensing
 * server.
 */
public interface LicenseCallback {
    void onLicensed(int reason);

    void onLicenseError(int errorCode);

    void onNotLicensed(int reason);
}
