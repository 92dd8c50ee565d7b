/*
 * Read by Logger.setLevel; declaration order sets each ordinal, from VERBOSE at 0 to ERROR at 4.
 */
package com.brisatia.util;

/**
 * Log levels in increasing order of severity; a logger set to a level drops the levels below it.
 */
public enum LoggerLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARNING,
    ERROR,
    ;
}
