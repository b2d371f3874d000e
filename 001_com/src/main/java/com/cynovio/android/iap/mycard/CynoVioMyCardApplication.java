/*
 * Lets the MyCard SDK load its package through LoadApk while the rest of the app keeps the class
 * loader, assets, resources and theme it had before. LoadApk records the four values from the
 * superclass and then delegates. RemoveApk clears them and then delegates. Between those calls,
 * each getter returns the recorded value unless a class from either SDK package prefix is anywhere
 * on the current call stack; SDK code gets whatever the superclass now returns.
 */
package com.cynovio.android.iap.mycard;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import tw.com.beltetia.sdk.libs.PSDKApplication;

/**
 * MyCard 결제를 진행하기 위한 베이스 응용프로그램 클래스이다.
 */
public class CynoVioMyCardApplication extends PSDKApplication {

    /**
     * The four recorded fields are null before LoadApk and after RemoveApk, and null makes each
     * getter fall back to the superclass.
     */
    @Nullable
    private ClassLoader mOriginalClassLoader;
    @Nullable
    private AssetManager mOriginalAssetManager;
    @Nullable
    private Resources mOriginalResources;
    @Nullable
    private Resources.Theme mOriginalTheme;

    // 호출 스택에 MyCard SDK 클래스가 있는지 확인한다.
    private boolean isMyCardCaller() {
        // The whole thread stack is captured on every getter call, and a match at any depth
        // counts, not only the direct caller.
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            String className = element.getClassName();
            if (className.startsWith("soft_world.mycard") || className.startsWith("tw.com.beltetia")) {
                return true;
            }
        }

        return false;
    }

    @CallSuper
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @CallSuper
    @Override
    public synchronized void onCreate() {
        super.onCreate();
    }

    @CallSuper
    @Override
    public void onConfigurationChanged(Configuration paramConfiguration) {
        super.onConfigurationChanged(paramConfiguration);
    }

    @CallSuper
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @CallSuper
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public final String getPackageName() {
        return super.getPackageName();
    }

    @CallSuper
    @Override
    public void LoadApk() {
        // The values are read through super, not through this class's getters, so a set recorded
        // by an earlier LoadApk can't be copied again. They are recorded before super.LoadApk
        // runs, so they hold the values from before the load.
        mOriginalClassLoader = super.getClassLoader();
        mOriginalAssetManager = super.getAssets();
        mOriginalResources = super.getResources();
        mOriginalTheme = super.getTheme();

        super.LoadApk();
    }

    @CallSuper
    @Override
    public void RemoveApk() {
        // Clearing happens before super.RemoveApk, so any getter called during removal already
        // returns the superclass value.
        mOriginalClassLoader = null;
        mOriginalAssetManager = null;
        mOriginalResources = null;
        mOriginalTheme = null;

        super.RemoveApk();
    }

    @Override
    public final ClassLoader getClassLoader() {
        // For example, a call from app code after LoadApk returns the recorded loader, while the
        // same call made from inside an SDK class returns super.getClassLoader().
        if (mOriginalClassLoader == null || isMyCardCaller()) {
            return super.getClassLoader();
        } else {
            return mOriginalClassLoader;
        }
    }

    @Override
    public final AssetManager getAssets() {
        if (mOriginalAssetManager == null || isMyCardCaller()) {
            return super.getAssets();
        } else {
            return mOriginalAssetManager;
        }
    }

    @Override
    public final Resources getResources() {
        if (mOriginalResources == null || isMyCardCaller()) {
            return super.getResources();
        } else {
            return mOriginalResources;
        }
    }

    @Override
    public final Resources.Theme getTheme() {
        if (mOriginalTheme == null || isMyCardCaller()) {
            return super.getTheme();
        } else {
            return mOriginalTheme;
        }
    }
}
