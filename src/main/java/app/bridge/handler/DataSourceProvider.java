/*
 * Resolves an integer source id to a RandomAccessDataSource for reading.
 */
package app.bridge.handler;

import com.telnetro.core.io.RandomAccessDataSource;

public interface DataSourceProvider {
    RandomAccessDataSource getDataSource(int sourceId);
}
