// Stand-in for Google App Indexing (play-services-appindexing), which no registry here serves.
// GoogleApiClient itself is in play-services-base, but it only accepts Google's own Api objects and
// connects to Google Play services, which no machine here has. This plain stand-in does nothing
// and holds only what the app calls, so every screen can pass through onStart and onStop.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private Action() {
    }

    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        return new Action();
    }
}
