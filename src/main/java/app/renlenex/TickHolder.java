/*
 * Exposes one public static long ticks value, zero until code assigns it.
 */
package app.renlenex;

public final class TickHolder {

    public static long ticks;

}
