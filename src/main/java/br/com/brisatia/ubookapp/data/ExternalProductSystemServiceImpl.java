package br.com.brisatia.ubookapp.data;

import com.brisatia.core.ExternalProductSystemService;

/**
 * The app's side of the core's external-product platform service, handed to the core at start-up
 * (Application.initializeExternalData). The core declares no member for it yet, so it has none.
 */
public class ExternalProductSystemServiceImpl extends ExternalProductSystemService {
}
