/*
 * Schedules local notifications as one-shot AlarmManager alarms aimed at LocalNotificationReceiver
 * and later cancels them. schedule parses a JSON list and passes each entry to initService.
 * initService builds the broadcast Intent with text, title, badge, sound flag and custom data, and
 * wraps it in a PendingIntent keyed by a running request code. It then sets the alarm and persists
 * the codes through StoreToPrefs. clearBackgroundNotifications reads the codes back from
 * preferences, so alarms set by an earlier process can be cancelled, and then empties both the
 * stored string and the in-memory list.
 */
package com.ralvanex.acountry;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotifications {

	/**
	 * Request codes of the alarms scheduled through this instance since the last clear, in
	 * scheduling order; StoreToPrefs writes exactly this list.
	 */
	private ArrayList<Integer> m_listNotify = new ArrayList<Integer>();
	private ACountry country;

	public LocalNotifications(ACountry a_country) {
        country = a_country;
    }

    public void clearBackgroundNotifications() {
		Logger.verbose("[LOCAL NOTIFICATIONS] clear background notifications");
        
        // The cancel intent carries no extras. A PendingIntent is matched on action, data, type,
        // class, categories and request code, not on extras, so this bare intent plus a stored
        // code finds the alarm that initService set with full extras.
        Intent i = new Intent(country, LocalNotificationReceiver.class);

        Preferences prefs = country.getSharedPrefs();
        String ids = prefs.getString(Globals.LOCAL_NOTIFY_PREF, Globals.LOCAL_NOTIFY_IDS, "");
        // With nothing stored, the method returns here before m_listNotify is cleared.
        if (ids.length() == 0)
        {
            Logger.verbose("[LOCAL NOTIFICATIONS] nothing to clean");
            return;
        }
        
        AlarmManager alarmManager = (AlarmManager) country.getSystemService(Context.ALARM_SERVICE);
        
        Logger.verbose("[LOCAL NOTIFICATIONS] Tokenize string:" + ids);
        // The default tokenizer delimiters include the single spaces StoreToPrefs inserts, so "12
        // 13 14" yields the three tokens 12, 13 and 14.
        StringTokenizer st = new StringTokenizer(ids);
        while (st.hasMoreTokens())
        {
            String tokenStr = st.nextToken();
            Logger.verbose("[LOCAL NOTIFICATIONS] Token value string:" + tokenStr);
            // A token that is not a decimal int makes parseInt throw NumberFormatException. It is
            // not caught here and ends the method before the preference is cleared.
            int tokenValue = Integer.parseInt(tokenStr);
            Logger.verbose("[LOCAL NOTIFICATIONS] Token value int:" + tokenValue);
            if (tokenValue == -1) continue;
            // With flags 0 this returns the PendingIntent already registered for this request code
            // and intent, which is what cancel then matches against the pending alarm.
            PendingIntent pintent = PendingIntent.getBroadcast(country, tokenValue, i, 0);
            Logger.verbose("[LOCAL NOTIFICATIONS] cancel notify:" + ids);
            alarmManager.cancel(pintent);
        }
        
        Logger.verbose("[LOCAL NOTIFICATIONS] clear notifications prefs");
        // Both the stored string and the in-memory list are emptied, so the next StoreToPrefs
        // starts from an empty list.
        prefs.setString(Globals.LOCAL_NOTIFY_PREF, Globals.LOCAL_NOTIFY_IDS, "");
        m_listNotify.clear();
    }

    /**
     * Next request code, shared by all instances. It is seeded from the low 32 bits of the current
     * time in milliseconds, so the cast can yield a negative start, and is incremented once per
     * scheduled alarm.
     */
    static int mLocalNotifyId = (int) System.currentTimeMillis();

    /**
     * Expects a JSON array of objects with "text", "time" (seconds from now), "bage_count" and
     * "custom_data", an array of one-key objects. Missing text or numbers become "" or 0. A
     * missing custom_data array or an empty object in it throws, which is logged and stops the
     * loop. Entries before it stay scheduled. Always returns 0.
     */
    public long schedule(String schedule_as_json) {
        try {
            JSONArray arr = new JSONArray(schedule_as_json);
            int len = arr.length();
            HashMap<String, String> custom_data;
            Logger.info("[LOCAL NOTIFICATIONS] schedule notifications count: " + len);
            for (int i = 0; i < len; ++i) {
                JSONObject obj = arr.getJSONObject(i);
                String text = obj.optString("text");
                int time = obj.optInt("time");
                int badge = obj.optInt("bage_count");
                
                JSONArray jsonArray = obj.getJSONArray("custom_data");
                int len_custom_data = jsonArray.length();
        		// A fresh map per entry, because initService puts this map object itself into that
        		// entry's intent.
        		custom_data = new HashMap<String, String>();
                for (int j = 0; j < len_custom_data; ++j) {
                	JSONObject o = jsonArray.getJSONObject(j);
                	// Only the first key of each object is read and the rest of that object is
                	// ignored. A key repeated in a later object overwrites the earlier value in
                	// the map.
                	String key = o.keys().next();
                	custom_data.put(key, o.optString(key));
                }                
                // The return value is ignored. Failures inside initService are logged there, and
                // the loop continues with the next entry.
                initService(time, text, badge, custom_data);
            }
        } catch (JSONException | NoSuchElementException e) {
            Logger.error("[LOCAL NOTIFICATIONS] exception:" + e.getMessage());
        }
        return 0;
    }

    /**
     * Schedules one alarm that delivers the notification at_time seconds from now, and records its
     * request code. Failures after the title lookup are logged and swallowed, and the method
     * returns 0 whether or not the alarm was set.
     */
    public long initService(final int at_time, final String alert_body, final int badge_num,
    		HashMap<String, String> custom_data)
    {
        String alert_title = "";
        // The title is the application label from the package manager, with getApplicationName as
        // the fallback if that lookup throws.
        try {
            alert_title = country.getPackageManager().getApplicationLabel(country.getApplicationInfo()).toString();
        } catch (Exception e) {
            alert_title = country.getApplicationName();
        }

        try
        {
            Logger.verbose("[LOCAL NOTIFICATIONS] initService"); 
            Logger.verbose("[LOCAL NOTIFICATIONS] at_time: " + at_time); 
            Logger.verbose("[LOCAL NOTIFICATIONS] alert_body: " + alert_body); 
            Logger.verbose("[LOCAL NOTIFICATIONS] badge_num: " + badge_num); 
            Logger.verbose("[LOCAL NOTIFICATIONS] alert_title: " + alert_title); 
            Calendar calendar = Calendar.getInstance();
            // The trigger time is now plus at_time seconds: 90 gives now plus one minute thirty. A
            // zero or negative value gives a time at or before now, which AlarmManager delivers
            // right away.
            calendar.add(Calendar.SECOND, at_time);

            // alarm intent
            Intent intent = new Intent(country,LocalNotificationReceiver.class);
            intent.putExtra(Globals.LOCAL_NOTIFY_TEXT_TAG, alert_body);
            intent.putExtra(Globals.LOCAL_NOTIFY_TITLE_TAG, alert_title);       
            intent.putExtra(Globals.LOCAL_NOTIFY_BADGE_NUM_TAG, badge_num);
            
            Preferences prefs = country.getSharedPrefs();
            final int soundMode = prefs.getInt(Globals.APPLICATION_SETTINGS_KEY,
    		Globals.APPLICATION_SETTINGS_SILENT_PUSH_MODE_KEY,
            Globals.APPLICATION_SETTINGS_SILENT_PUSH_MODE_DEFAULT_VALUE);

            // Only a stored mode of 1 turns sound on; any other value stores false.
            if (soundMode == 1) {
            	intent.putExtra(Globals.LOCAL_NOTIFY_SOUND_ON, true);
            } else {
            	 intent.putExtra(Globals.LOCAL_NOTIFY_SOUND_ON, false);
            }
            
        	// Entries are logged and counted from a shallow clone and removed from that clone as
        	// the loop goes, so the map placed in the intent keeps all its entries.
        	HashMap<String, String> custom_data_clone = 
        			(HashMap<String, String>) custom_data.clone(); 
        	Iterator<Map.Entry<String, String>> iterator = 
        			custom_data_clone.entrySet().iterator();
        	
            // The HashMap is stored as a Serializable extra.
            intent.putExtra(Globals.LOCAL_NOTIFY_CUSTOM_DATA, custom_data);
            
            int i = 0;
            while (iterator.hasNext())
        	{
        		Map.Entry<String, String> entry = iterator.next();
        		Logger.verbose("[LOCAL NOTIFICATIONS] data custom key: " + entry.getKey()); 
        		Logger.verbose("[LOCAL NOTIFICATIONS] data custom value: " + entry.getValue()); 
        	    i++;
        	    iterator.remove();
        	}

            // Each alarm uses the current static id as its request code, so its PendingIntent
            // differs from earlier ones. Reusing a code with flags 0 would return the existing
            // PendingIntent with its old extras, and the new alarm would replace the old one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(country, mLocalNotifyId, intent,0);
            Logger.verbose("[LOCAL NOTIFICATIONS] notify alarm manager id: " + mLocalNotifyId + " entry count: " + i); 
            // The code is recorded before the increment, so the list holds the value actually used
            // for this alarm.
            m_listNotify.add(mLocalNotifyId);
            mLocalNotifyId++;

            AlarmManager alarmManager = (AlarmManager) country.getSystemService(Context.ALARM_SERVICE);
            // Below API 23 plain set is used. From 23 on, setAndAllowWhileIdle lets the RTC_WAKEUP
            // alarm fire even while the device is in Doze idle mode.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
            // Persisting after every alarm keeps the stored codes current for a later
            // clearBackgroundNotifications, even one made by a new process.
            StoreToPrefs();

        } catch (Exception e) {
            Logger.error("[LOCAL NOTIFICATIONS] initService failed: " + e.getMessage()); 
        }

        return 0;
    }

    /**
     * Replaces the stored string rather than appending to it. m_listNotify is joined with single
     * spaces and no trailing space: [12, 13, 14] becomes "12 13 14", and an empty list becomes the
     * empty string.
     */
    void StoreToPrefs() {
        Preferences prefs = country.getSharedPrefs();
        String liststring = "";
        for(int i= 0; i< m_listNotify.size(); i++) 
        {
            liststring += Integer.toString(m_listNotify.get(i));
            if (i < m_listNotify.size() - 1) {
                liststring += " ";
            }
        }
        Logger.verbose("[LOCAL NOTIFICATIONS] store ids notifications in prefs: \"" + liststring + "\"" );
        prefs.setString(Globals.LOCAL_NOTIFY_PREF, Globals.LOCAL_NOTIFY_IDS, liststring);
    }

    public void setupCustomData() {}

}
