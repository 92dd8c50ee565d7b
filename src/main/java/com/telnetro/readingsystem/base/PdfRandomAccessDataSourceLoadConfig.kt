/*
 * Bundles what loading a PDF publication from a random-access data source takes: the source,
 * reading session options, and reader and publication options, both of which default to their
 * no-argument instances.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.publication.pdf.PdfPublicationOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions

public class PdfRandomAccessDataSourceLoadConfig(
  public val publicationDataSource: RandomAccessDataSource,
  public val readingSessionOptions: ReadingSessionOptions,
  public val readerPublicationOptions: PdfReaderPublicationOptions = PdfReaderPublicationOptions(),
  public val publicationOptions: PdfPublicationOptions = PdfPublicationOptions(),
)
