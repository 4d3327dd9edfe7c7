// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.rewarded): the reward a user earned.
package com.google.android.gms.ads.rewarded;

/**
 * Has no reward type or amount here, unlike the SDK's RewardItem.
 */
public class RewardItem {
}
