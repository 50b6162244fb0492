package com.lorrolor.xnchatcore;

public final class R {
    private R() {
    }
}
