/*
 * Starts the Adjust SDK once and forwards pause and resume to it. onCreate reads the app token
 * from AdvertisingKeys and picks the sandbox or production environment from an optional
 * settings.ini in the document directory. It can also attach an app secret made of five numeric
 * key entries. It then calls Adjust.onCreate and sets createApi. onPause and onResume forward to
 * Adjust only after that flag is set, so a failed setup never reaches the SDK for them.
 */
package com.ralvanex.acountry.advertising.services;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.ApplicationActivityDirectory;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.advertising.AdvertisingKeys;
import com.ralvanex.acountry.advertising.AdvertisingService;

import java.io.FileReader;

import org.ini4j.Ini;
import org.ini4j.Profile;

public class AdjustService extends AdvertisingService {
    private static final String SERVICE_NAME = "Adjust";
    /**
     * This flag is set only after Adjust.onCreate returns. It makes repeated onCreate calls return
     * early, and it gates the forwarding of pause and resume.
     */
    private boolean createApi = false;

    public AdjustService(ACountry app) {
        super(app, SERVICE_NAME);
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();

            if (createApi) {
                Logger.verbose("[" + SERVICE_NAME + "] onCreate: already created");
                return;
            }
            AdvertisingKeys.Entry entry = AdvertisingKeys.getKeys(SERVICE_NAME);
            AdvertisingKeys.verifyKeys(entry);
            String appToken = entry.key_0;

            // Production is the default. A missing file, a missing adjust section or use_sandbox
            // key, or any read error is caught below and leaves this false. Sandbox is chosen only
            // when the value is exactly the string 1, so values such as true or 01 select
            // production.
            boolean useSandbox = false;
            try {
                ApplicationActivityDirectory aad = new ApplicationActivityDirectory(country.getSharedPrefs(), country);
                String basePath = aad.getDocumentDirectory();
                String filePath = basePath + "/settings.ini";
                Ini ini;
                // The reader is closed even if the Ini parser throws.
                try (FileReader reader = new FileReader(filePath)) {
                    ini = new Ini(reader);
                }
                Profile.Section s = ini.get("adjust");
                useSandbox = s.get("use_sandbox").equals("1");
            }
            catch (Exception e) {
            }

            String environment = useSandbox ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;

            AdjustConfig config = new AdjustConfig(country, appToken, environment);

            // Verbose SDK logging is turned on only together with the sandbox environment.
            if (useSandbox)
                config.setLogLevel(LogLevel.VERBOSE);

            config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution attribution) {
                    Logger.verbose("[" + SERVICE_NAME + "] onAttributionChanged: " + attribution.toString());
                }
            });

            // The secret and its four info values are all-or-nothing. setSignature becomes true
            // only if all five entries are found, pass verifyKeys and parse as longs. Any failure
            // leaves the config without an app secret, and these zero initial values are then
            // never passed to the SDK.
            long secretId = 0;
            long info1 = 0;
            long info2 = 0;
            long info3 = 0;
            long info4 = 0;
            boolean setSignature = false;
            try {
                AdvertisingKeys.Entry secretEntry = AdvertisingKeys.getKeys(SERVICE_NAME, "app_secret");
                AdvertisingKeys.Entry info1Entry = AdvertisingKeys.getKeys(SERVICE_NAME, "app_secret_info1");
                AdvertisingKeys.Entry info2Entry = AdvertisingKeys.getKeys(SERVICE_NAME, "app_secret_info2");
                AdvertisingKeys.Entry info3Entry = AdvertisingKeys.getKeys(SERVICE_NAME, "app_secret_info3");
                AdvertisingKeys.Entry info4Entry = AdvertisingKeys.getKeys(SERVICE_NAME, "app_secret_info4");
                AdvertisingKeys.verifyKeys(secretEntry);
                AdvertisingKeys.verifyKeys(info1Entry);
                AdvertisingKeys.verifyKeys(info2Entry);
                AdvertisingKeys.verifyKeys(info3Entry);
                AdvertisingKeys.verifyKeys(info4Entry);
                secretId = Long.parseLong(secretEntry.key_0);
                info1 = Long.parseLong(info1Entry.key_0);
                info2 = Long.parseLong(info2Entry.key_0);
                info3 = Long.parseLong(info3Entry.key_0);
                info4 = Long.parseLong(info4Entry.key_0);
                setSignature = true;
            }
            catch (Exception e) {
                Logger.info("[" + SERVICE_NAME + "] adjust secret key is not provided");
            }

            if (setSignature) {
                config.setAppSecret(secretId, info1, info2, info3, info4);
            }

            // createApi is set after this call. If Adjust.onCreate throws, the flag stays false
            // and a later onCreate tries the setup again.
            Adjust.onCreate(config);
            createApi = true;

            Logger.info("[" + SERVICE_NAME + "] adjust init success. key: " + appToken + ", environment: " + (useSandbox ? "sandbox" : "production")
                    + ", app_secret:" + (setSignature ? "set" : "not set"));
        }
        catch (Exception e) {
            Logger.error("[" + SERVICE_NAME + "] onCreate: exception " + e.toString());
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();

            if (createApi)
                Adjust.onPause();
        }
        catch (Exception e) {
            Logger.error("[" + SERVICE_NAME + "] onPause: exception " + e.toString());
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            if (createApi)
                Adjust.onResume();
        }
        catch (Exception e) {
            Logger.error("[" + SERVICE_NAME + "] onResume: exception " + e.toString());
        }
    }

}
