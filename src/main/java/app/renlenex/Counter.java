/*
 * Holds one process-wide mutable int count, read and written through static accessors.
 */
package app.renlenex;

public final class Counter {

    public static int count;

    public static final int getCount() {
        return count;
    }

    public static final void setCount(int count) {
        Counter.count = count;
    }

}
