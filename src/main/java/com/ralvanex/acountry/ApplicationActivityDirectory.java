/*
 * Resolves the app's storage paths from the Context and logs them. Only the shared log folder is
 * created on demand; the other paths are returned whether or not they exist.
 */
package com.ralvanex.acountry;

import android.content.Context;

import java.io.File;

/**
 * The app's folders as String paths: documents and shared logs under the files dir, the cache dir
 * (which "Manage space" empties) and the apk.
 */
public class ApplicationActivityDirectory
{
    private final Context mContext;

    public ApplicationActivityDirectory(Preferences prefs, Context context)
    {
        mContext = context;
    }

    public String getApkDirectory()
    {
        return mContext.getApplicationInfo().sourceDir;
    }

    public String getDocumentDirectory()
    {
        // The documents folder is not created here, so callers must create it before writing into
        // it.
        return new File(mContext.getFilesDir(), "documents").getAbsolutePath();
    }

    public String getCacheDirectory()
    {
        return mContext.getCacheDir().getAbsolutePath();
    }

    // Made here, since files for the mail attachment are written into it directly.
    public String getSharedLogDirectory()
    {
        File dir = new File(mContext.getFilesDir(), "logs");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public void dump()
    {
        Logger.info("[DIRS] apk: " + getApkDirectory());
        Logger.info("[DIRS] documents: " + getDocumentDirectory());
        Logger.info("[DIRS] cache: " + getCacheDirectory());
        Logger.info("[DIRS] shared log: " + getSharedLogDirectory());
    }

    // Free bytes on the volume that holds the app's files.
    public long getStorageFreeSpace()
    {
        // getUsableSpace gives the bytes this app may use on that volume, or 0 if the path is
        // unavailable.
        return mContext.getFilesDir().getUsableSpace();
    }
}
