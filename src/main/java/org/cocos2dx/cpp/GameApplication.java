/*
 * Application subclass whose onCreate builds the ads settings from string resources and hands them
 * to AdsManager.init.
 */
package org.cocos2dx.cpp;

import ads.rewarded.AdConfigBuilder;
import ads.rewarded.DefaultAdConfig;

import analytics.AdUnit;
import analytics.AdsConfig;
import analytics.AdsManager;

import app.ads.interstitial.InterstitialConfig;
import app.lifecycle.LifecycleApplication;

import openad.AppOpenConfig;

import warriors.idle.games.thelastofclans.battles.age.adventure.R;

/**
 * The game's Application: everything it does at start is in {@link LifecycleApplication}, then it
 * starts the ads layer with the game's ad units.
 */
public class GameApplication extends LifecycleApplication {

    @Override
    public void onCreate() {
        // super.onCreate runs first, so the base application's start-up is done before the ads
        // layer starts.
        super.onCreate();
        AdsConfig.Builder settings = new AdsConfig.Builder()
                .setInterstitialConfig(new InterstitialConfig().setPrimaryAd(new AdUnit(getString(R.string.ad_unit_interstitial))))
                .setRewardedConfig(new AdConfigBuilder().setPlacement(new AdUnit(getString(R.string.ad_unit_rewarded))).setCacheEnabled(true));
        // The app-open and rewarded-interstitial configs are set as builder fields rather than
        // through setters, and must be complete before build is called.
        settings.openAdConfig = new AppOpenConfig();
        settings.openAdConfig.adUnit = new AdUnit(getString(R.string.ad_unit_app_open));
        settings.rewardedInterstitialConfig = new DefaultAdConfig();
        settings.rewardedInterstitialConfig.placement = new AdUnit(getString(R.string.ad_unit_rewarded_interstitial));
        settings.rewardedInterstitialConfig.cacheEnabled = true;
        // init is called last, so every config is filled in before build runs.
        AdsManager.getInstance().init(this, settings.build());
    }
}
