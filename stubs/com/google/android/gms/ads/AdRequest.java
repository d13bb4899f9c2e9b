// Stand-in for the Google Mobile Ads SDK class AdRequest: lets the project's code run (no real ads).
package com.google.android.gms.ads;

public class AdRequest {

    /**
     * Stored but never read; the real SDK applies this timeout.
     */
    private final int httpTimeoutMillis;

    private AdRequest(Builder builder) {
        this.httpTimeoutMillis = builder.httpTimeoutMillis;
    }

    public static class Builder {

        private int httpTimeoutMillis;

        public Builder setHttpTimeoutMillis(int millis) {
            this.httpTimeoutMillis = millis;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
