// Stand-in for Google App Indexing (play-services-appindexing), which no registry here serves.
// GoogleApiClient itself is in play-services-base, but it only accepts Google's own Api objects and
// connects to Google Play services, which no machine here has. This plain stand-in does nothing
// and holds only what the app calls, so every screen can pass through onStart and onStop.
package com.google.android.gms.common.api;

/**
 * An API a GoogleApiClient can be built with (here only AppIndex.API).
 */
public final class Api {
}
