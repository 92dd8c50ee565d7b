/*
 * Checked exception with a fixed message for a request that could not be handled.
 */
package errors;

public final class RequestFailedException extends Exception {

    public RequestFailedException() {
        super("failed to handle request");
    }
}
