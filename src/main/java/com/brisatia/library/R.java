package com.brisatia.library;

public final class R {

    private R() {
    }

}
