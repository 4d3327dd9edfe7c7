// Stand-in for the Bolts library (bolts.AppLinks): reads an inbound App Link's target URL.
package bolts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class AppLinks {
    // The target_url of the intent's "al_applink_data" bundle, or null when it has none.
    public static Uri getTargetUrlFromInboundIntent(Context context, Intent intent) {
        Bundle appLinkData = intent.getBundleExtra("al_applink_data");
        String targetUrl = appLinkData == null ? null : appLinkData.getString("target_url");
        return targetUrl == null ? null : Uri.parse(targetUrl);
    }
}
