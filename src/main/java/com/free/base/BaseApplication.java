package com.free.base;

import com.free.base.helper.util.Utils;

import unnamed.AppSingleton;
import unnamed.ApplicationBase;

public class BaseApplication extends ApplicationBase {


    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process start. Utils is initialised first because settings helpers read
        // their context from it.
        Utils.init(this);
        AppSingleton.setSingletonInstance(new AppSingleton.Builder(this)
                .build());
    }
}
