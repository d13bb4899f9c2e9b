/*
 * Launcher activity that, when told to preload, starts AdsManager's ad loop with a null callback.
 */
package org.cocos2dx.cpp;

import androidx.appcompat.app.AppCompatActivity;

import analytics.AdsManager;
import analytics.PreloadActivity;

/**
 * The game's launcher activity; the engine draws into it. Once drawn it runs the splash ad loop.
 */
public class AppActivity extends AppCompatActivity implements PreloadActivity {
    @Override
    public void toPreload() {
        AdsManager.getInstance().runAdLoop(null);
    }
}
