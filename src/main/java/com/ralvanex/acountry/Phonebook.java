/*
 * Wraps the device's mail and SMS apps and the contacts provider. sendEmail and sendSms build a
 * prefilled intent and hand it to start(), which launches it and logs when no app handles it;
 * canSendEmail and canSendSms ask the package manager beforehand. getJSONContacts reads phone and
 * email rows from the Data table and groups them per contact into a JSON string.
 */
package com.ralvanex.acountry;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * Mail, SMS and the address book, through the apps and providers of the device.
 */
public class Phonebook {

    /**
     * Opens the mail app with the message filled in. There is no extra for the sender, so "from"
     * is only logged. An attachment goes with ACTION_SEND and read permission on its Uri.
     */
    public static void sendEmail(Context context, String from, String to, String body, String subject, Uri attachment) {
        Logger.info("[Phonebook] sendEmail from: " + from + " to: " + to + " attachment: " + attachment);
        Intent intent;
        // With an attachment, ACTION_SEND is used because SENDTO carries no stream; the rfc822
        // type steers the chooser toward mail apps.
        if (attachment != null) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_STREAM, attachment);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // The bare mailto: Uri limits the choice to mail apps; the address goes in
            // EXTRA_EMAIL.
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        }
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        start(context, intent);
    }

    /**
     * Opens the SMS app with the text filled in; the user sends it. The callback is only logged:
     * no result comes back from the SMS app.
     */
    public static void sendSms(Context context, String number, String text, String callback) {
        Logger.info("[Phonebook] sendSms to: " + number + " callback: " + callback);
        // A null number opens the SMS app with no recipient. Uri.encode keeps characters such as +
        // or # from breaking the Uri.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number != null ? Uri.encode(number) : "")));
        intent.putExtra("sms_body", text);
        start(context, intent);
    }

    public static boolean canSendSms(Context context) {
        // Both the telephony feature and an app for smsto: are required, so a device without
        // telephony reports false even if it has a messaging app.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
                && canStart(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")));
    }

    public static boolean canSendEmail(Context context) {
        return canStart(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
    }

    /**
     * The contacts as a JSON array: [{"name":..,"phones":[..],"emails":[..]}, ...]. Without the
     * READ_CONTACTS permission the array is empty.
     */
    public static String getJSONContacts(Context context) {
        // Keyed by contact id, so the rows of one contact merge into one object. Insertion order
        // keeps the display-name sort of the query.
        LinkedHashMap<Long, JSONObject> contacts = new LinkedHashMap<Long, JSONObject>();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[] { ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
                            ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1 },
                    ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=?",
                    new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE },
                    ContactsContract.Data.DISPLAY_NAME);
            // Each row holds one phone or one email. For example, a phone row and an email row
            // with the same contact id merge into one object with one entry in each array.
            while (c != null && c.moveToNext()) {
                JSONObject contact = contacts.get(c.getLong(0));
                if (contact == null) {
                    contact = new JSONObject();
                    contact.put("name", c.isNull(1) ? "" : c.getString(1));
                    contact.put("phones", new JSONArray());
                    contact.put("emails", new JSONArray());
                    contacts.put(c.getLong(0), contact);
                }
                // The query asks only for phone and email types, so any row that is not a phone is
                // an email.
                boolean phone = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(c.getString(2));
                if (!c.isNull(3))
                    contact.getJSONArray(phone ? "phones" : "emails").put(c.getString(3));
            }
        } catch (SecurityException e) {
            Logger.error("[Phonebook] no permission to read contacts");
        } catch (JSONException e) {
            Logger.error("[Phonebook] getJSONContacts: " + e.getMessage());
        } finally {
            if (c != null)
                c.close();
        }
        return new JSONArray(contacts.values()).toString();
    }

    private static boolean canStart(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("[Phonebook] no app for " + intent.getAction());
        }
    }
}
