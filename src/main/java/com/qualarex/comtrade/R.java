package com.qualarex.comtrade;

public final class R {
    private R() {}
}
