/*
 * Declares a logging contract: a group setter and five single-message methods that subclasses
 * route to a logging backend.
 */
package com.brisatia.util;

public abstract class LoggerPlatformService {

    public abstract void setGroup(String group);

    @SuppressWarnings("WeakerAccess")
    public abstract void v(String message);

    public abstract void d(String message);

    public abstract void i(String message);

    public abstract void w(String message);

    public abstract void e(String message);

}
