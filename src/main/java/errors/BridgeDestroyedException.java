/*
 * Checked exception with a fixed message for use after the bridge is destroyed.
 */
package errors;

public final class BridgeDestroyedException extends Exception {
    public BridgeDestroyedException() {
        super("Bridge was destroyed, " +
                "create new instance of TelnetroReadingSystemView in order to use the reader!");
    }
}
