/*
 * Checked exception whose fixed message reports that the license key was already set.
 */
package errors;

public final class LicenseKeyAlreadySetException extends Exception {

    public LicenseKeyAlreadySetException() {
        super("Telnetro License API key was already set!");
    }
}
