/*
 * Keeps a single static int index shared across callers, starting at zero.
 */
package app.renlenex;

public final class Index {

    public static int index;

    public static final int getIndex() {
        return index;
    }

    public static final void setIndex(int index) {
        Index.index = index;
    }

}
