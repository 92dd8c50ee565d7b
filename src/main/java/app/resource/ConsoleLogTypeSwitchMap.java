/*
 * Maps each ConsoleNotificationLogType ordinal to a small case number, ERROR to 1 up through DEBUG
 * to 6, for switch dispatch.
 */
package app.resource;

import com.telnetro.nativebridge.message.console.ConsoleNotificationLogType;

public final class ConsoleLogTypeSwitchMap {
    public static final int[] consoleNotificationLogTypeOrdinals;

    static {
        // Sized from values(), so any constant's ordinal indexes in range; constants not listed
        // below keep the default 0.
        int[] ordinals = new int[ConsoleNotificationLogType.values().length];
        consoleNotificationLogTypeOrdinals = ordinals;
        ordinals[ConsoleNotificationLogType.ERROR.ordinal()] = 1;
        ordinals[ConsoleNotificationLogType.ONERROR.ordinal()] = 2;
        ordinals[ConsoleNotificationLogType.WARN.ordinal()] = 3;
        ordinals[ConsoleNotificationLogType.INFO.ordinal()] = 4;
        ordinals[ConsoleNotificationLogType.LOG.ordinal()] = 5;
        ordinals[ConsoleNotificationLogType.DEBUG.ordinal()] = 6;
    }
}
