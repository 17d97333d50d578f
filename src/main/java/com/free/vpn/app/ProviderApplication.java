package com.free.vpn.app;

import com.free.base.BaseApplication;

import crypto.CryptoProvider;

import java.security.Security;

public abstract class ProviderApplication extends BaseApplication {
    static {
        Security.addProvider(new CryptoProvider());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
