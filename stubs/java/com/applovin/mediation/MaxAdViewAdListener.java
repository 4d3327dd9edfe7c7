// Stand-in for AppLovin MAX (com.applovin.mediation): callbacks of a banner or MREC ad view.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
