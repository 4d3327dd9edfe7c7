// Stand-in for the Helpshift support SDK's ApiConfig (com.helpshift.support): options of a support screen.
package com.helpshift.support;

public class ApiConfig {
    public final Metadata customMetadata;
    public final boolean showConversationInfoScreen;
    public final Integer enableContactUs;

    private ApiConfig(Metadata metadata, boolean infoScreen, Integer contactUs) {
        customMetadata = metadata;
        showConversationInfoScreen = infoScreen;
        enableContactUs = contactUs;
    }

    @Override
    public String toString() { return "metadata=" + customMetadata + " infoScreen=" + showConversationInfoScreen + " contactUs=" + enableContactUs; }

    public static class Builder {
        private Metadata mMetadata;
        private boolean mInfoScreen;
        private Integer mContactUs;

        public Builder setCustomMetadata(Metadata metadata) { mMetadata = metadata; return this; }
        public Builder setShowConversationInfoScreen(boolean show) { mInfoScreen = show; return this; }
        public Builder setEnableContactUs(Integer mode) { mContactUs = mode; return this; }

        public ApiConfig build() { return new ApiConfig(mMetadata, mInfoScreen, mContactUs); }
    }
}
