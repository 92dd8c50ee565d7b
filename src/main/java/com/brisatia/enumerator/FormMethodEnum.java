/*
 * Two-value switch between creating and updating a record.
 */
package com.brisatia.enumerator;

/**
 * Whether a form creates a new record or updates an existing one.
 */
public enum FormMethodEnum {
    CREATE,
    UPDATE,
    ;
}
