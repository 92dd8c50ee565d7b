/*
 * Two constants, one for each sort direction of a search.
 */
package com.brisatia.enumerator;

/**
 * Sort direction of a my-products search.
 */
public enum SearchParamOrderAscendingTypeEnum {
    ASCENDING,
    DESCENDING,
    ;
}
