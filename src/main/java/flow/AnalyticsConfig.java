package flow;

/**
 * Kept by the ads settings and handed out by AdsManager.getAnalyticsConfig(); it holds no values.
 */
public class AnalyticsConfig {
}
