package org.cocos2dx.cpp;

import app.lifecycle.LifecycleApplication;

/**
 * The game's Application: everything it does at start is in {@link LifecycleApplication}.
 */
public class GameApplication extends LifecycleApplication {
}
