/*
 * Wraps one SharedPreferences file, named by GameConfig, with typed getters and setters that
 * address each value by a tag and a key. Every accessor folds the pair into one stored name
 * through formatKeyName, so the same tag and key always reach the same entry. Getters fall back to
 * the caller's default when reading throws, and setters write through apply and report only
 * whether the change was queued. dump logs every entry and clear empties the file.
 */
package com.ralvanex.acountry;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class Preferences
{

	static final String TAG = "[PREFS]";


    private SharedPreferences prefs = null;

    public Preferences(Context context)
    {
    	Logger.error(TAG + " context instance: " + context);
        String preferencesName = GameConfig.getPreferencesName();
        // The file is opened with MODE_MULTI_PROCESS, and this one object is reused by every
        // accessor of the instance.
        prefs = context.getSharedPreferences(preferencesName, Context.MODE_MULTI_PROCESS);
    }
    
    // log all stored prefs
    public void dump()
    {
        Logger.info(TAG + "====== Dumping shared preferences...======");
        
        try
        {
        	Map<String, ?> list = prefs.getAll();
        	
            for (Map.Entry<String, ?> entry : list.entrySet())
            {
                Object val = entry.getValue();
                if (val != null)
                {
                    // Each line shows key, value and runtime type name, for example "volume = 3
                    // (Integer)".
                    Logger.info(String.format("%s = %s (%s)%n", entry.getKey(), String.valueOf(val), val.getClass().getSimpleName()));                
                }
                else
                {
                	Logger.info(String.format("%s = <null>%n", entry.getKey()));
                }
            }
            
        }
        catch(Exception e)
        {
        	Logger.error(TAG + "Error dump shared preferences: " + e.getMessage());
        }
        
        Logger.info(TAG + "====== Dump complete ======");
    }

    public boolean contains(String tag, String key)
    {
        String name = formatKeyName(tag, key);
        
        try
        {
        	// The lookup uses the combined name, so it finds only values written under the same
        	// tag and key.
        	return prefs.contains(name);
        }
        catch(Exception e)
        {
        	Logger.error(TAG + " 'contains' error: " + e.getMessage());
        }
        
        return false;
    }
    
    /**
     * Returns def when the name is missing and also when reading throws, for example a
     * ClassCastException because the name holds a String. getInt, getLong and getString follow the
     * same pattern.
     */
    public boolean getBool(String tag, String key, boolean def)
    {
        boolean result = false;
        
        String name = formatKeyName(tag, key);

        try
        {
            result = prefs.getBoolean(name, def);            
        }
        catch(Exception e)
        {
        	Logger.error(TAG + " getBool error: " + e.getMessage());
        	result = def;
        }
        
        return result;
    }
    
    public int getInt(String tag, String key, int def)
    {
    	int result = 0;
        
        String name = formatKeyName(tag, key);
        try
        {
            result = prefs.getInt(name, def);
        }
        catch(Exception e)
        {
        	Logger.error(TAG + " getInt error: " + e.getMessage());
        	result = def;
        }
        
        return result;
    }

    public long getLong(String tag, String key, long def)
    {
        long result = 0;
        
        String name = formatKeyName(tag, key);
        try
        {
            result = prefs.getLong(name, def);            
        }
        catch(Exception e)
        {
        	Logger.error(TAG + " getLong error: " + e.getMessage());
        	result = def;
        }
        
        return result;
    }
    
    public String getString(String tag, String key, String def)
    {
        String result = null;        
        String name = formatKeyName(tag, key);
        try
        {
            result = prefs.getString(name,def);
        }
        catch(Exception e)
        {
        	Logger.error(TAG + " getString error: " + e.getMessage());
        	result = def;
        }
        
        return result;
    }    

    
    /**
     * Each setter opens its own editor and commits one value with apply, which updates memory at
     * once and writes the file in the background. So true means the change was queued, not that
     * the disk write succeeded; setInt, setLong and setString work the same way.
     */
    public boolean setBool(String tag, String key, boolean value)
    {
        boolean result = false;
        
        try
        {
            SharedPreferences.Editor sharedPrefsEditor = prefs.edit();
            String name = formatKeyName(tag, key);
            sharedPrefsEditor.putBoolean(name, value);
            sharedPrefsEditor.apply();
            result = true;
        }
        catch(Exception e)
        {
        	Logger.error(TAG + " setBool error: " + e.getMessage());
        }
        
        return result;
    }
    
    public boolean setInt(String tag, String key, int value)
    {
    	boolean result = false;
        
        try
        {
            SharedPreferences.Editor sharedPrefsEditor = prefs.edit();
            String name = formatKeyName(tag, key);
            sharedPrefsEditor.putInt(name, value);
            sharedPrefsEditor.apply();
            result = true;
        }
        catch(Exception e)
        {
        	Logger.error(TAG + " setInt error: " + e.getMessage());
        }
        
        return result;
    }
    
    public boolean setLong(String tag, String key, long value)
    {
    	boolean result = false;
        
        try
        {
            SharedPreferences.Editor sharedPrefsEditor = prefs.edit();
            String name = formatKeyName(tag, key);
            sharedPrefsEditor.putLong(name, value);
            sharedPrefsEditor.apply();
            result = true;
        }
        catch(Exception e)
        {
        	Logger.error(TAG + " setLong error: " + e.getMessage());
        }
        
        return result;
    }

    public boolean setString(String tag, String key, String value)
    {
        boolean result = false;
        
        try
        {
            SharedPreferences.Editor sharedPrefsEditor = prefs.edit();
            String name = formatKeyName(tag, key);
            // Putting a null value removes the entry, so a later getString returns its def.
            sharedPrefsEditor.putString(name, value);
            sharedPrefsEditor.apply();
            result = true;
        }
        catch(Exception e)
        {
        	Logger.error(TAG + " setString error: " + e.getMessage());
        }
        
        return result;
    }
    
    /**
     * Joins tag and key around "_@_": tag "app" and key "volume" give "app_@_volume". A null key
     * becomes the text "null", so a null key and the key "null" share one entry; a null tag is
     * concatenated the same way.
     */
    private String formatKeyName(String tag, String key)
    {
        if (key == null) key = "null";
        return tag + "_" + "@" + "_" + key;
    }

    /**
     * Removes every entry in the file regardless of tag; apply makes the disk write asynchronous.
     */
    public void clear() 
    {
        prefs.edit().clear().apply();
    }

}
