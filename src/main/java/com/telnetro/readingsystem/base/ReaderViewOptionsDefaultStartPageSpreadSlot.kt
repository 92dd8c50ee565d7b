package com.telnetro.readingsystem.base

import com.telnetro.core.publication.base.PageSpreadSlot

/**
 * Where the first page of a spread goes unless the publication says: one of the page spread slots.
 */
typealias ReaderViewOptionsDefaultStartPageSpreadSlot = PageSpreadSlot
