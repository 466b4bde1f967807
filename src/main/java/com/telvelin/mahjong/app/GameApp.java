/*
 * Lazily creates each ad manager on first request and caches it on the application object, so
 * later calls get the same instance.
 */
package com.telvelin.mahjong.app;

import android.app.Application;

import com.telvelin.mahjong.utils.AdManager;
import com.telvelin.mahjong.utils.CustomAdManager;
import com.telvelin.mahjong.utils.Settings;

public class GameApp extends Application {
    private  AdManager           mAdManager;
    private  CustomAdManager     mCustomAdManager;

    public AdManager getAdManager() {
        // The ad manager is built only if one of the three ad flags is on; otherwise callers get
        // null.
        if (mAdManager == null)
            if (Settings.SHOW_GRID_ADS || Settings.SHOW_GAME_ADS || Settings.SHOW_INGAME_ADS)
                mAdManager = new AdManager(this);
        return mAdManager;
    }

    public CustomAdManager getCustomAdManager() {
        if (mCustomAdManager == null)
            mCustomAdManager = new CustomAdManager();
        return mCustomAdManager;
    }
}
