package com.brisatia.core;

/**
 * Platform service for products handled outside the core, implemented in Java and handed to the
 * core through ApplicationCore.setExternalProductSystemService. No member of it is called in the
 * visible code, so it declares none yet.
 */
public abstract class ExternalProductSystemService {
}
