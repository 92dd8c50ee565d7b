/*
 * Three load states, from not loaded through loading to loaded.
 */
package com.brisatia.enumerator;

/**
 * Load progress of a screen's data.
 */
public enum LoadStateEnum {
    NOT_LOADED,
    LOADING,
    LOADED,
    ;
}
