package com.elvono.iceflo;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The signed-in session, shared by every screen. The service URL lives on the single instance,
 * while the credentials are static. Some callers still read them through the instance, which
 * Java allows for static members.
 */
public class Globals {
    private static Globals instance;

    // Basic authorization credentials, set by LoginActivity after a good sign-in
    private static String email;
    private static String pass;

    // Base of every service request: "<pod>/secure" once signed in, null before
    private String url;
    private String test;
    // One request queue for the whole app, so that no screen or press starts dispatcher threads
    // that are never stopped
    private RequestQueue requestQueue;

    private Globals() {
    }

    /**
     * The first call creates the instance and every later call returns the same one. Volley also
     * builds headers on its network threads, hence the lock.
     */
    public static synchronized Globals getInstance() {
        if (instance == null) {
            instance = new Globals();
        }
        return instance;
    }

    /** The app's request queue, made from the application context on first use. */
    public synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public static String getEmail() {
        return email;
    }

    public static void setEmail(String email) {
        Globals.email = email;
    }

    public static String getPass() {
        return pass;
    }

    public static void setPass(String pass) {
        Globals.pass = pass;
    }

    // taskListActivity stores a test address here. Nothing reads it back.
    public void setTest(String test) {
        this.test = test;
    }
}
