// Stand-in for the Google Mobile Ads SDK interface RewardItem: lets the project's code run
// (no real ads). The project only passes it along.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
