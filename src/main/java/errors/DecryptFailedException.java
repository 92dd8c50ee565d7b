/*
 * Checked exception carrying a fixed message for a failed decryption.
 */
package errors;

public final class DecryptFailedException extends Exception {

    public DecryptFailedException() {
        super("failed to decrypt data");
    }
}
