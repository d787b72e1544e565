package com.xiaomi.billingclient;

public final class R {

    private R() {}
}
