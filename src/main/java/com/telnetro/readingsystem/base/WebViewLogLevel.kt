/*
 * Constants are declared from least to most severe, so their order gives the comparison that the
 * forwarding rule needs.
 */
package com.telnetro.readingsystem.base

/**
 * Level of the reading system's WebView console messages that are forwarded to the log; a message
 * is forwarded when the framework's level is at or below the message's level.
 */
public enum class WebViewLogLevel {
    DEBUG,
    INFO,
    WARNING,
    ERROR
}
