/*
 * Declares the string key-value operations the core calls for storage; a subclass supplies the
 * backing, and has lets a caller tell a missing key apart from one stored with the default value.
 */
package com.brisatia.data;

/**
 * Platform key-value storage for the core; the core keeps every value as a string under its key.
 */
public abstract class SharedDataPlatformService {

    public abstract String getString(String key, String defaultValue);

    public abstract void setString(String key, String value);

    public abstract void remove(String key);

    public abstract boolean has(String key);

}
