package analytics;

import app.ads.interstitial.InterstitialConfig;
import app.ads.nativead.LoaderConfig;
import openad.AppOpenConfig;
import ads.rewarded.AdConfigBuilder;
import ads.rewarded.DefaultAdConfig;
import display.BannerHelper;

import flow.AnalyticsConfig;

import callbacks.FrameworkListener;

import util2.Logger;

public class AdsConfig {

    public Builder settings;

    public AdsConfig(Builder settings) {
        this.settings = settings;
    }

    public Builder getSettings() {
        return settings;
    }

    public static class Builder {

        public final String tag = Builder.class.getSimpleName();
        public long timeoutMillis = 6000L;
        public boolean preloadEnabled = false, testMode = false;
        public int retryDelay = -1;
        public String timeoutKey = BytesConverter.convert(new byte[]{}, new byte[]{}), sampleKey = BytesConverter.convert(new byte[]{}, new byte[]{});
        public float sampleRate = 1f;
        public String remoteKeyA = BytesConverter.convert(new byte[]{}, new byte[]{}), remoteKeyB = BytesConverter.convert(new byte[]{}, new byte[]{}), remoteKeyC = BytesConverter.convert(new byte[]{}, new byte[]{});
        public long cacheDurationMillis = 60 * 1000L;
        public int maxRetries = 2;
        public AnalyticsConfig analyticsConfig = null;
        public InterstitialConfig openAdConfig = null;
        public AppOpenConfig flowConfig = null;
        public AdConfigBuilder interstitialHelper = null;
        public DefaultAdConfig rewardedConfig = null;
        public banner.AdsConfig interstitialConfig = null;
        public LoaderConfig bannerConfig = null;
        public BannerHelper analyticsHelper = null;
        public FrameworkListener frameworkListener = null;
        public boolean autoLoad = true;
        public boolean debugLogging = false;
        public String legacyKey = "";

        public Builder setCacheDuration(long cacheDurationMillis) {
            this.cacheDurationMillis = cacheDurationMillis;
            return this;
        }

        public Builder setPreloadEnabled(boolean preloadEnabled) {
            this.preloadEnabled = preloadEnabled;
            return this;
        }

        public Builder setRetryDelay(int retryDelay) {
            this.retryDelay = retryDelay;
            return this;
        }

        public Builder setTimeoutMillis(long timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public Builder setOpenAdConfig(InterstitialConfig openAdConfig) {
            this.openAdConfig = openAdConfig;
            return this;
        }

        public AdsConfig build() {
            if (openAdConfig == null) openAdConfig = new InterstitialConfig();
            if (analyticsConfig == null) analyticsConfig = new AnalyticsConfig();
            if (flowConfig == null) flowConfig = new AppOpenConfig();
            if (interstitialHelper == null) interstitialHelper = new AdConfigBuilder();
            if (rewardedConfig == null) rewardedConfig = new DefaultAdConfig();
            if (interstitialConfig == null) interstitialConfig = new banner.AdsConfig();
            if (bannerConfig == null) bannerConfig = new LoaderConfig();
            if (analyticsHelper == null) analyticsHelper = new BannerHelper();
            if (getRetryDelay() < 0) {
                Logger.error(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                setRetryDelay(3000);
            }
            return new AdsConfig(this);
        }

        public Builder setInterstitialConfig(banner.AdsConfig interstitialConfig) {
            this.interstitialConfig = interstitialConfig;
            return this;
        }

        public Builder setInterstitialHelper(AdConfigBuilder interstitialHelper) {
            this.interstitialHelper = interstitialHelper;
            return this;
        }

        public Builder setSampleRate(float sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public float getSampleRate() {
            return sampleRate;
        }

        public String getSampleKey() {
            return sampleKey;
        }

        public AppOpenConfig getFlowConfig() {
            return flowConfig;
        }

        public banner.AdsConfig getInterstitialConfig() {
            return interstitialConfig;
        }

        public long getCacheDuration() {
            return cacheDurationMillis;
        }

        public String getRemoteKeyA() {
            return remoteKeyA;
        }

        public AnalyticsConfig getAnalyticsConfig() {
            return analyticsConfig;
        }

        public InterstitialConfig getOpenAdConfig() {
            return openAdConfig;
        }

        public String getTimeoutKey() {
            return timeoutKey;
        }

        public LoaderConfig getBannerConfig() {
            return bannerConfig;
        }

        public FrameworkListener getFrameworkListener() {
            return frameworkListener;
        }

        public BannerHelper getAnalyticsHelper() {
            return analyticsHelper;
        }

        public int getRetryDelay() {
            return retryDelay;
        }

        public String getRemoteKeyC() {
            return remoteKeyC;
        }

        public String getRemoteKeyB() {
            return remoteKeyB;
        }

        public Builder setFrameworkListener(FrameworkListener frameworkListener) {
            this.frameworkListener = frameworkListener;
            return this;
        }

        public int getMaxRetries() {
            return maxRetries;
        }

        public AdConfigBuilder getInterstitialHelper() {
            return interstitialHelper;
        }

        public DefaultAdConfig getRewardedConfig() {
            return rewardedConfig;
        }

        public long getTimeoutMillis() {
            return timeoutMillis;
        }

        @SuppressWarnings("BooleanMethodIsAlwaysInverted")
        @Deprecated
        public boolean isDebugLogging() {
            return debugLogging;
        }

        public boolean isTestMode() {
            return testMode;
        }

        public boolean isAutoLoad() {
            return autoLoad;
        }

        public boolean isPreloadEnabled() {
            return preloadEnabled;
        }

        @Deprecated
        public String getLegacyKey() {
            return legacyKey;
        }
    }


}
