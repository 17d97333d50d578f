/*
 * Registers the Bouncy Castle security provider once, when the class loads, so it exists before
 * any subclass's onCreate runs.
 */
package com.free.vpn.app;

import com.free.base.BaseApplication;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.Security;

public abstract class ProviderApplication extends BaseApplication {
    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
