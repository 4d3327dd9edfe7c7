/*
 * Maps a game locale string to the language code sent to Helpshift.
 */
package com.ralvanex.acountry.support;

import java.util.Locale;

/**
 * The game's locale ("en", "pt_BR", "zh-Hans", "zh_TW_#Hant"...) as a Helpshift language code:
 * the language alone, except Chinese, which is "zh_CN" (simplified) or "zh_TW" (traditional).
 */
public class HelpshiftSupportDelegate
{
    public static String getLocale(String gameLocale)
    {
        // Null and "" come back unchanged.
        if (gameLocale == null || gameLocale.length() == 0)
            return gameLocale;
        // Uppercasing lets the script and region checks below match any case, e.g. "zh-Hans"
        // becomes "ZH_HANS" and "pt_BR" becomes "PT_BR"; Locale lowercases the language again, so
        // "PT" gives "pt".
        String code = gameLocale.replace('-', '_').toUpperCase(Locale.US);
        // The language tag also turns the old codes "in", "iw" and "ji" into "id", "he" and "yi".
        String language = new Locale(code.split("_")[0]).toLanguageTag();
        if (!language.equals("zh"))
            return language;
        // "ZH_TW_#HANT" matches "HANT" and gives "zh_TW"; "ZH_HANS" matches none and gives
        // "zh_CN", as does a bare "zh".
        return code.contains("HANT") || code.contains("_TW") || code.contains("_HK") || code.contains("_MO") ? "zh_TW" : "zh_CN";
    }
}
