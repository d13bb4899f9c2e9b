package org.cocos2dx.cpp;

import androidx.appcompat.app.AppCompatActivity;

import analytics.PreloadActivity;

/**
 * The game's launcher activity; the engine draws into it.
 */
public class AppActivity extends AppCompatActivity implements PreloadActivity {
    @Override
    public void toPreload() {
    }
}
