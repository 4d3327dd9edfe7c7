/*
 * Holds one user's social-network profile and builds it from that network's JSON. Each static
 * parse method creates a new instance, keeps the source JSONObject as originalJSON, and copies
 * fields with optString, so a missing key becomes an empty string rather than an exception. The
 * parsers differ in which keys they read and in how they derive gender, avatar and ID. Only
 * parseFacebookProfile fills country and email, and only parseKakaoProfile calls empty() first. No
 * parser sets inGame, canBeInvited, isTemporaryUserID, trackingID or inviteID, so callers must use
 * the setters for those.
 */
package com.ralvanex.acountry.socnetapi;

import com.ralvanex.acountry.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile
{
    /**
     * Fields are package-private, so code in this package can read or write them without the
     * setters; string fields stay null until a setter, a parser or empty() assigns them.
     */
    String              userID;
    String              userFirstName;
    String              userLastName;
    String              userAlias;
    String              gender;
    String              avatar;
    String              country;
    String              email;
    String              trackingID;
    String              inviteID;
    /**
     * Only parseFacebookProfile sets this to true, and only when the picture is not a silhouette
     * but its url is empty; a silhouette picture leaves it false with an empty avatar.
     */
    boolean             isDefaultAvatar = false;
    boolean             inGame          = false;
    boolean             isTemporaryUserID    = false;
    /**
     * Defaults to true, unlike the other flags; no parser changes it.
     */
    boolean             canBeInvited    = true;

    /**
     * The exact JSONObject passed to a parser, stored by reference; empty() clears it to null.
     */
    JSONObject originalJSON;

    public JSONObject getOriginalJSON() { return originalJSON; }
    public String getUserFirstName() {
        return userFirstName;
    }
    public void setUserFirstName(String firstName) { userFirstName = firstName; }

    public String getUserLastName() {
        return userLastName;
    }
    public void setUserLastName(String lastName) {
        userLastName = lastName;
    }

    public String getUserAlias() {
        return userAlias;
    }
    public void setUserAlias(String alias) {
        userAlias = alias;
    }

    public String getGender() {
        return gender;
    }

    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isDefaultAvatar() {
        return isDefaultAvatar;
    }
    public void setIsDefaultAvatar(boolean v) { isDefaultAvatar = v; }

    public String getUserID() {
        return userID;
    }
    public void setUserID(String userID) {
        this.userID = userID;
    }

    public boolean isInGame() {
        return inGame;
    }
    public void setInGame (boolean inGame) {
        this.inGame = inGame;
    }

    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }

    public String getTrackingID() { return trackingID; }
    public void setTrackingID(String trackingID) { this.trackingID = trackingID; }

    public String getInviteID() { return inviteID; }
    public void setInviteID(String inviteID) { this.inviteID = inviteID; }

    public boolean isTemporaryUserID() { return isTemporaryUserID; }
    public void setTemporaryUserID(boolean isTemporaryUserID) { this.isTemporaryUserID = isTemporaryUserID; }

    public boolean getCanBeInvited() { return canBeInvited; }
    public void setCanBeInvited(boolean canBeInvited) { this.canBeInvited = canBeInvited; }

    /**
     * Reads id, first_name, last_name, name (as alias) and gender directly, then derives avatar,
     * country and email from nested or optional keys, and logs each input at verbose level.
     */
    static public UserProfile parseFacebookProfile(JSONObject jobj)
    {
        Logger.verbose("[UserProfile] parseFacebookProfile Inner JSON: " + jobj.toString());

        UserProfile profile = new UserProfile();

        profile.originalJSON = jobj;

        profile.setUserID(jobj.optString("id"));
        profile.setUserFirstName(jobj.optString("first_name"));
        profile.setUserLastName(jobj.optString("last_name"));
        profile.setUserAlias(jobj.optString("name"));
        profile.setGender(jobj.optString("gender"));
        // Avatar starts empty, so it is never null even when picture is absent or fails to parse.
        profile.setAvatar("");

        // optString turns a nested picture object into its JSON text, which is parsed again below;
        // a missing key gives an empty string and skips the block.
        String avatar = jobj.optString("picture");
        if (avatar.length() != 0) {
            try {
                JSONObject jpicture = new JSONObject(avatar);
                JSONObject jdata = jpicture.getJSONObject("data");

                // getBoolean and getString throw JSONException when data, is_silhouette or url is
                // missing, which lands in the catch and leaves avatar empty. Example: data
                // {is_silhouette:false, url:""} sets isDefaultAvatar true, while is_silhouette
                // true keeps avatar empty and the flag false.
                boolean is_silhouette = jdata.getBoolean("is_silhouette");

                if (!is_silhouette) {

                    String url = jdata.getString("url");

                    if (url.length() != 0) {
                        profile.setAvatar(url);
                    } else {
                        profile.setIsDefaultAvatar(true);
                    }
                }
            } catch (JSONException e) {
                Logger.error("[FACEBOOK] can't get avatar url: " + e.getMessage());
            }
        }

        // Country also starts empty; a location with a blank name, or one that fails to parse,
        // leaves it empty.
        profile.setCountry("");

        String location = jobj.optString("location");

        try
        {
            if (location.length() != 0) {
                JSONObject locationJSON = new JSONObject(location);

                String countryName = locationJSON.optString("name");

                if (countryName.length() != 0) {
                    profile.setCountry(countryName);
                }
            }
        } catch (JSONException e) {
                        Logger.error("[FACEBOOK] can't get country name: " + e.getMessage());
        }

        // Only a non-empty email is stored; otherwise the field stays null, not empty.
        String email = jobj.optString("email");

        if (email.length() != 0) {
            profile.setEmail(email);
            Logger.verbose("[FACEBOOK] email: " + profile.getEmail());
        }

        Logger.verbose("[FACEBOOK] avatar url: " + profile.getAvatar());

        Logger.verbose("[FACEBOOK] parseFacebookProfile id: " + jobj.optString("id"));
        Logger.verbose("[FACEBOOK] parseFacebookProfile first_name: " + jobj.optString("first_name"));
        Logger.verbose("[FACEBOOK] parseFacebookProfile last_name: " + jobj.optString("last_name"));
        // username is logged but not copied into the profile.
        Logger.verbose("[FACEBOOK] parseFacebookProfile username: " + jobj.optString("username"));
        Logger.verbose("[FACEBOOK] parseFacebookProfile gender: " + jobj.optString("gender"));
        Logger.verbose("[FACEBOOK] parseFacebookProfile name: " + jobj.optString("name"));
        Logger.verbose("[FACEBOOK] parseFacebookProfile picture: " + jobj.optString("picture"));
        Logger.verbose("[FACEBOOK] parseFacebookProfile location: " + jobj.optString("location"));

        return profile;
    }

    /**
     * Uses nickname as the alias and photo_max as the avatar; country and email stay null.
     */
    static public UserProfile parseVkontakteProfile(JSONObject jobj)
    {
        UserProfile profile = new UserProfile();

        profile.originalJSON = jobj;

        profile.setUserID(jobj.optString("id"));
        profile.setUserFirstName(jobj.optString("first_name"));
        profile.setUserLastName(jobj.optString("last_name"));
        profile.setUserAlias(jobj.optString("nickname"));
        String sex = jobj.optString("sex");
        // Only the string "2" maps to male; any other value, including a missing key (empty
        // string), maps to female.
        sex = (sex.compareTo("2") == 0) ? "male" : "female";
        profile.setGender(sex);
        profile.setAvatar(jobj.optString("photo_max"));

        return profile;
    }

    static public UserProfile parseMoiMirProfile(JSONObject jobj)
    {
        UserProfile profile = new UserProfile();

        profile.originalJSON = jobj;

        // The ID comes from uid here, not id.
        profile.setUserID(jobj.optString("uid"));
        profile.setUserFirstName(jobj.optString("first_name"));
        profile.setUserLastName(jobj.optString("last_name"));
        String sex = jobj.optString("sex");
        // Only "0" maps to male; any other value, including a missing sex, becomes female.
        sex = (sex.compareTo("0") == 0) ? "male" : "female";
        profile.setGender(sex);
        profile.setAvatar(jobj.optString("pic_big"));
        profile.setUserAlias(jobj.optString("nick"));

        Logger.verbose("[MOIMIR] parseMoiMirProfile id: " + jobj.optString("uid"));
        Logger.verbose("[MOIMIR] parseMoiMirProfile first_name: " + jobj.optString("first_name"));
        Logger.verbose("[MOIMIR] parseMoiMirProfile last_name: " + jobj.optString("last_name"));
        Logger.verbose("[MOIMIR] parseMoiMirProfile sex: " + jobj.optString("sex"));
        Logger.verbose("[MOIMIR] parseMoiMirProfile pic_big: " + jobj.optString("pic_big"));
        Logger.verbose("[MOIMIR] parseMoiMirProfile nick: " + jobj.optString("nick"));

        return profile;
    }

    static public UserProfile parseOdnoklassnikiProfile(JSONObject jobj)
    {
        UserProfile profile = new UserProfile();

        profile.originalJSON = jobj;

        String uid = jobj.optString("uid");
        // The prefix is added only to a non-empty uid, so uid 123 becomes -OD-123 while a missing
        // uid stays empty.
        if (!uid.isEmpty()) {
            uid = "-OD-" + uid;
        }
        profile.setUserID(uid);
        profile.setUserFirstName(jobj.optString("first_name"));
        profile.setUserLastName(jobj.optString("last_name"));
        profile.setUserAlias(jobj.optString("nickname"));
        profile.setGender(jobj.optString("gender"));
        String pic_3 = jobj.optString("pic_3");
        // Falls back to pic_2 only when pic_3 is missing or empty; pic_2 may itself be empty.
        profile.setAvatar(pic_3.isEmpty() ? jobj.optString("pic_2") : pic_3);

        return profile;
    }

    static public UserProfile parseKakaoProfile(JSONObject jobj)
    {
        UserProfile profile = new UserProfile();
        // Resets all string fields first, so the unread last name, alias, gender, country and
        // email are empty rather than null. originalJSON must be assigned after this call because
        // empty() sets it to null.
        profile.empty();

        profile.originalJSON = jobj;

        profile.setUserID(jobj.optString("user_id"));
        // nickname fills the first name, not the alias.
        profile.setUserFirstName(jobj.optString("nickname"));
        profile.setAvatar(jobj.optString("profile_image_url"));

        return profile;
    }

    /**
     * Omits trackingID, inviteID and the boolean flags; null fields print as null.
     */
    @Override
    public String toString()
    {
        return "Original json: "+originalJSON +  "\n Id: " + userID + "\n First name: " + userFirstName + "\n Last name: " + userLastName +
           "\n User alias: " + userAlias + "\n Gender: " + gender + "\n avatar: " + avatar + "\n country: " + country + "\n email: " + email;
    }

    /**
     * Sets every string field except trackingID and inviteID to empty and drops originalJSON; the
     * boolean flags keep their values.
     */
    public void empty()
    {
        setUserID("");
        setUserFirstName("");
        setUserLastName("");
        setUserAlias("");
        setGender("");
        setAvatar("");
        setCountry("");
        setEmail("");
        originalJSON = null;
    }
}
