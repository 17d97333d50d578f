/*
 * Initialises the shared Utils helper with the application context and installs a default Picasso
 * loader as the process-wide singleton at startup.
 */
package com.free.base;

import android.app.Application;

import com.free.base.helper.util.Utils;
import com.squareup.picasso.Picasso;


public class BaseApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        Picasso.setSingletonInstance(new Picasso.Builder(this)
                .build());
    }
}
