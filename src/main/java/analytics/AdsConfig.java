/*
 * Holds the ad settings: a mutable Builder with public, defaulted fields and chained setters,
 * wrapped by AdsConfig, which only keeps a reference to that builder. Callers set what they need
 * and call build(), which fills every null per-format config with a new default instance and turns
 * a negative retry delay into 3000 before wrapping the builder. Because the builder is shared
 * rather than copied, later writes to it, such as AdsManager and the remote-config callbacks
 * setting the timeout and sample rate at run time, change the live settings that getSettings()
 * returns.
 */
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

/**
 * Thin wrapper returned by Builder.build(); all reads go through the builder it holds.
 */
public class AdsConfig {

    /**
     * Public and reassignable, so code holding an AdsConfig can swap the whole settings object
     * after build().
     */
    public Builder settings;

    public AdsConfig(Builder settings) {
        this.settings = settings;
    }

    public Builder getSettings() {
        return settings;
    }

    /**
     * Fields are public, so they can be read or written directly as well as through the setters;
     * each setter returns this for chaining.
     */
    public static class Builder {

        public final String tag = Builder.class.getSimpleName();
        /**
         * Default timeout of 6000 ms; AdsManager replaces it with a stored value on start and
         * TimestampCallback with the remote value.
         */
        public long timeoutMillis = 6000L;
        public boolean underAgeTagged = false, testMode = false;
        /**
         * -1 marks the delay as unset: build() treats any negative value this way and substitutes
         * 3000, while 0 is kept as given.
         */
        public int retryDelay = -1;
        /**
         * timeoutKey names both the preference and the remote-config entry for the timeout;
         * sampleKey names the remote sample-rate entry and prefixes the preference keys built in
         * AdsManager.applySampling.
         */
        public String timeoutKey = BytesConverter.convert(new byte[]{}, new byte[]{}), sampleKey = BytesConverter.convert(new byte[]{}, new byte[]{});
        /**
         * A rate of 1 puts every install in the sample; AdsManager only stores a random draw when
         * the rate is below 1.0.
         */
        public float sampleRate = 1f;
        public String remoteKeyA = BytesConverter.convert(new byte[]{}, new byte[]{}), remoteKeyB = BytesConverter.convert(new byte[]{}, new byte[]{}), remoteKeyC = BytesConverter.convert(new byte[]{}, new byte[]{});
        /**
         * 60 * 1000 gives 60000 ms, one minute.
         */
        public long cacheDurationMillis = 60 * 1000L;
        public int maxRetries = 2;
        /**
         * This and the following format configs stay null until build() fills the missing ones
         * with defaults.
         */
        public AnalyticsConfig analyticsConfig = null;
        public InterstitialConfig interstitialConfig = null;
        public AppOpenConfig openAdConfig = null;
        public AdConfigBuilder rewardedConfig = null;
        public DefaultAdConfig rewardedInterstitialConfig = null;
        public banner.AdsConfig bannerConfig = null;
        public LoaderConfig nativeConfig = null;
        public BannerHelper bannerHelper = null;
        /**
         * Left null by build(); AdsManager.isAdsAllowed reads a null listener as allowing ads.
         */
        public FrameworkListener frameworkListener = null;
        public boolean autoLoad = true;
        public boolean debugMode = false;
        public String testDeviceId = "";

        public Builder setCacheDuration(long cacheDurationMillis) {
            this.cacheDurationMillis = cacheDurationMillis;
            return this;
        }

        public Builder setUnderAgeTagged(boolean underAgeTagged) {
            this.underAgeTagged = underAgeTagged;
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

        public Builder setInterstitialConfig(InterstitialConfig interstitialConfig) {
            this.interstitialConfig = interstitialConfig;
            return this;
        }

        /**
         * The defaults are written into this builder itself, so after build() the eight per-format
         * getters return non-null values. Calling build() twice yields two AdsConfig objects
         * sharing one builder.
         */
        public AdsConfig build() {
            if (interstitialConfig == null) interstitialConfig = new InterstitialConfig();
            if (analyticsConfig == null) analyticsConfig = new AnalyticsConfig();
            if (openAdConfig == null) openAdConfig = new AppOpenConfig();
            if (rewardedConfig == null) rewardedConfig = new AdConfigBuilder();
            if (rewardedInterstitialConfig == null) rewardedInterstitialConfig = new DefaultAdConfig();
            if (bannerConfig == null) bannerConfig = new banner.AdsConfig();
            if (nativeConfig == null) nativeConfig = new LoaderConfig();
            if (bannerHelper == null) bannerHelper = new BannerHelper();
            // Example: retryDelay -1 logs an error and becomes 3000, while 500 passes unchanged;
            // AdsManager.runAdLoop hands this value to ScheduleHelper.schedule.
            if (getRetryDelay() < 0) {
                Logger.error(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                setRetryDelay(3000);
            }
            return new AdsConfig(this);
        }

        public Builder setBannerConfig(banner.AdsConfig bannerConfig) {
            this.bannerConfig = bannerConfig;
            return this;
        }

        public Builder setRewardedConfig(AdConfigBuilder rewardedConfig) {
            this.rewardedConfig = rewardedConfig;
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

        public AppOpenConfig getOpenAdConfig() {
            return openAdConfig;
        }

        public banner.AdsConfig getBannerConfig() {
            return bannerConfig;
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

        public InterstitialConfig getInterstitialConfig() {
            return interstitialConfig;
        }

        public String getTimeoutKey() {
            return timeoutKey;
        }

        public LoaderConfig getNativeConfig() {
            return nativeConfig;
        }

        public FrameworkListener getFrameworkListener() {
            return frameworkListener;
        }

        public BannerHelper getBannerHelper() {
            return bannerHelper;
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

        public AdConfigBuilder getRewardedConfig() {
            return rewardedConfig;
        }

        public DefaultAdConfig getRewardedInterstitialConfig() {
            return rewardedInterstitialConfig;
        }

        public long getTimeoutMillis() {
            return timeoutMillis;
        }

        /**
         * AdsManager still reads this flag to stop loadIfNeeded early and to switch requestConsent
         * to consent debug settings.
         */
        @SuppressWarnings("BooleanMethodIsAlwaysInverted")
        @Deprecated
        public boolean isDebugMode() {
            return debugMode;
        }

        public boolean isTestMode() {
            return testMode;
        }

        public boolean isAutoLoad() {
            return autoLoad;
        }

        public boolean isUnderAgeTagged() {
            return underAgeTagged;
        }

        /**
         * Used only on the debug consent path, as both the ads test device id and the hashed
         * consent test device id.
         */
        @Deprecated
        public String getTestDeviceId() {
            return testDeviceId;
        }
    }


}
