// Stand-in for the GMO SMAAD conversion SDK (jp.gmotech.smaad): keeps and logs the conversion call.
package jp.gmotech.smaad;

import android.content.Context;
import android.util.Log;

public class AdvSmaad {
    public boolean checkMobileIdentity;
    private final String mPackageName;
    private boolean mCheck;

    public AdvSmaad(Context context) {
        mPackageName = context.getPackageName();
    }

    public void setCheck(boolean check) {
        mCheck = check;
    }

    public void doConvNetwork() {
        Log.i("AdvSmaad", "doConvNetwork " + mPackageName + " check=" + mCheck + " checkMobileIdentity=" + checkMobileIdentity);
    }
}
