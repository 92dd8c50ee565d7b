package app.renlenex

/**
 * A resource of a loaded publication that the page addresses by a numeric id (ReaderStorage.resources).
 */
interface ContentResource
