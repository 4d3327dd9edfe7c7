// Stand-in for AppLovin MAX (com.applovin.mediation): the reward a user earned.
package com.applovin.mediation;

/**
 * Has no label or amount, unlike the SDK's MaxReward.
 */
public class MaxReward {
}
