// Stand-in for Google Play Games (com.google.android.gms.games.multiplayer.Invitation): a multiplayer invitation.
package com.google.android.gms.games.multiplayer;

import android.os.Parcelable;

public interface Invitation extends Parcelable {
    String getInvitationId();
}
