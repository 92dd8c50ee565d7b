/*
 * Seven download states; declaration order fixes ordinal() and values(), so reordering changes
 * both.
 */
package com.brisatia.enumerator;

/**
 * State of a download queue item, or NOT_ON_QUEUE when the item is not queued.
 */
public enum DownloadStateEnum {
    NOT_ON_QUEUE,
    ON_QUEUE,
    PROCESSING,
    DOWNLOADING,
    DOWNLOADED,
    DOWNLOADED_PARTIAL,
    ERROR,
    ;
}
