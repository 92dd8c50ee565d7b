/*
 * Exposes one public static int offset, zero until some code assigns it.
 */
package app.renlenex;

public final class OffsetHolder {

    public static int offset;

}
