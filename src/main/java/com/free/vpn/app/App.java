/*
 * Sets up the app process when it is created. Above KitKat it relaxes the main-thread StrictMode
 * policy, then silences all logging and sets the language. It then loads the server configuration
 * from the bundled "server" asset and calls CipherClient.ini last.
 */
package com.free.vpn.app;

import android.os.Build;
import android.os.StrictMode;

import app.log.LogPrinterAdapter;
import app.log.Logger;

import com.free.allconnect.ConfigManager;
import com.free.base.AppSettings;
import com.free.base.utils.AssetReader;

import net.idik.lib.cipher.so.CipherClient;

public class App extends ProviderApplication {
    public int sdkInt = Build.VERSION.SDK_INT;

    public String iniApplication() {
       return CipherClient.ini();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (sdkInt > Build.VERSION_CODES.KITKAT) {
            // permitAll lets disk and network work run on the main thread, such as the asset read
            // below.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        }

        Logger.setPrinter(new SilentLogPrinter());
        AppSettings.initLanguage();
        ConfigManager.getInstance().initServerConfig(false, AssetReader.readAsset("server"));
        iniApplication();
    }

    /**
     * Logger printer that refuses every level and tag, so nothing is printed.
     */
    public class SilentLogPrinter extends LogPrinterAdapter {
        @Override
        public boolean isLoggable(int level, String tag) {
            return false;
        }
    }

}
