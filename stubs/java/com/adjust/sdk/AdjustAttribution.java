// Stand-in for the Adjust SDK's AdjustAttribution (com.adjust.sdk): the attribution text it was made from.
package com.adjust.sdk;

public class AdjustAttribution {
    private final String mText;

    AdjustAttribution(String text) {
        mText = text;
    }

    @Override
    public String toString() {
        return mText;
    }
}
