/*
 * Checked exception with a fixed message for a failed data fetch.
 */
package errors;

public final class FetchFailedException extends Exception {

    public FetchFailedException() {
        super("failed to fetch data");
    }
}
