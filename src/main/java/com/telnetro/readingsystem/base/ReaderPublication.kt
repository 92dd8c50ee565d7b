package com.telnetro.readingsystem.base

/** A publication the engine has loaded, by the id the page gave it. */
class ReaderPublication(val publicationId: Int)
