/*
 * Checked exception whose fixed message says a license key must be set through the options call.
 */
package errors;

public final class LicenseKeyMissingException extends Exception {
    public LicenseKeyMissingException() {
        super("Telnetro License API key needs to set using TelnetroReaderFramework.setLicenseOptions()!");
    }
}
