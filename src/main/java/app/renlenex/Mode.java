/*
 * Stores one shared static int mode, which starts at 1 until it is reassigned.
 */
package app.renlenex;

public final class Mode {

    public static int mode = 1;

    public static final int getMode() {
        return mode;
    }

    public static final void setMode(int mode) {
        Mode.mode = mode;
    }
}
