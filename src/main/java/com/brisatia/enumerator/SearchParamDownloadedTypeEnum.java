/*
 * Two constants a search uses to set its download filter.
 */
package com.brisatia.enumerator;

/**
 * Download filter of a my-products search: only downloaded items, or no filter.
 */
public enum SearchParamDownloadedTypeEnum {
    DOWNLOADED,
    IGNORE,
    ;
}
