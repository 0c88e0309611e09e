// Stand-in for Google App Indexing (play-services-appindexing), which no registry here serves.
// GoogleApiClient itself is in play-services-base, but it only accepts Google's own Api objects and
// connects to Google Play services, which no machine here has. This plain stand-in does nothing
// and holds only what the app calls, so every screen can pass through onStart and onStop.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

    public static final Api API = new Api();

    private AppIndex() {
    }

    /**
     * Reports the start and end of a user's view. Both do nothing here.
     */
    public static final class AppIndexApi {

        private AppIndexApi() {
        }

        public static void start(GoogleApiClient client, Action action) {
        }

        public static void end(GoogleApiClient client, Action action) {
        }
    }
}
