// Stand-in for AppLovin MAX (com.applovin.mediation): an ad of one ad unit.
package com.applovin.mediation;

/**
 * A class with a public constructor, where in the SDK MaxAd is an interface.
 */
public class MaxAd {
    private final String mAdUnitId;

    public MaxAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }
}
