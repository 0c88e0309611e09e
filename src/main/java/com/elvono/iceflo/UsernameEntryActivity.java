/*
 * Takes a username, finds which server location serves that user, and passes both on to
 * LoginActivity. onCreate starts a background request for a service location URL, taken from
 * preferences or a built-in default. It stores the answer in mobileLocationUrl and sets
 * urlRetrieved. The sign-in button needs that URL first. When it has it, the button asks the
 * podLocation endpoint about the username, parses the reply for a validity word and a pod URL,
 * saves the username and starts LoginActivity with the result. Without the URL, it recreates the
 * activity so the lookup runs again. An HTML reply sends the user to outOfService instead.
 */
package com.elvono.iceflo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UsernameEntryActivity extends AppCompatActivity {

    private EditText mEmailView;
    public  static final String PREFS_NAME = "IcefloPrefs";
    /**
     * Preference key for a flag that this screen resets to false.
     */
    private static final String PREF_DATADICDOWNLOADED = "dataDicDownloaded";
    private static final String PREF_USERNAME = "username";
    private static final String PREF_SERVICELOCATION = "serviceLocation";
    /**
     * Sent to LoginActivity as the "userValid" extra. It is set only once a podLocation reply has
     * been parsed.
     */
    private Boolean userValidBool;
    /**
     * A field, so it keeps its value between button presses.
     */
    private String podLocationUrl;
    private String mobileLocationUrl;
    private View mProgressView;
    private View mLoginFormView;
    /**
     * Gates the sign-in path. It is set only by a successful service location reply.
     */
    private Boolean urlRetrieved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_username_entry);

        Globals.getInstance();

        // Restore preferences
        SharedPreferences icefloShared = getSharedPreferences(PREFS_NAME, 0);
        String username = icefloShared.getString(PREF_USERNAME, null);
        // Reset every time this screen is created, before any sign-in attempt.
        icefloShared.edit().putBoolean(PREF_DATADICDOWNLOADED, false).apply();


        mEmailView = (EditText) findViewById(R.id.email);

        if (username != null) {
            mEmailView.setText(username);
        }

        if (checkInternetConnection()) {

            // The thread only builds and enqueues the request. The network call and its callbacks
            // are handled by the Volley queue.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The app's RequestQueue.
                    RequestQueue queue = Globals.getInstance().getRequestQueue(getApplicationContext());

                    // A stored service location takes precedence over the built-in default.
                    String url = icefloShared.getString(PREF_SERVICELOCATION, "https://app.service.example/servicelocation/redirect");

                    // Request a string response from the provided URL.
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // All whitespace is removed, trailing newlines included, so that paths
                            // can later be appended by plain string concatenation.
                            mobileLocationUrl = response.replaceAll("\\s+", "");
                            Log.d("Bobby", mobileLocationUrl);
                            urlRetrieved = true;
                        }

                    }, new Response.ErrorListener() {
                        // On failure nothing is set. urlRetrieved stays false, and pressing the
                        // button then takes the recreate path.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
                    )

                    {
                        @Override
                        protected Map<String, String> getParams()
                        {
                            Map<String, String>  params = new HashMap<String, String>();


                            return params;
                        }

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            return headers;
                        }
                    };

                    // A 10 second timeout, zero retries and a backoff multiplier of 1 make a
                    // single attempt that gives up after ten seconds without a reply.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                            10000,
                            0,
                            1));

                    // Add the request to the RequestQueue.
                    queue.add(stringRequest);

                }
            }).start();
        }

        else {


            // no internet
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("No Internet Connection");
            builder.setMessage("Please connect your device to the internet and try again");

            // Add the buttons
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User clicked OK button

                }
            });

            AlertDialog error = builder.create();
            error.show();
            // The button is only fetched after show(), because the dialog's buttons exist only
            // once it is shown.
            error.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);

        }


        Button mEmailSignInButton = (Button) findViewById(R.id.usernameEntryButton);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Lowercased before use, so the value that is sent, saved and passed on is
                // lowercase. Whitespace is not trimmed, so a lone space is not treated as empty.
                String username = mEmailView.getText().toString().toLowerCase();

                if (username.equals("")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(UsernameEntryActivity.this);

                    builder.setTitle("No Username Entered");
                    builder.setMessage("Please enter a valid username and try again");

                    // Add the buttons
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked OK button
                        }

                    });

                    AlertDialog error = builder.create();
                    error.show();
                    error.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);
                }

                else if (urlRetrieved && checkInternetConnection()) {

                    System.out.println("TWENY " + mobileLocationUrl);
                    String podLocationRequestUrl = mobileLocationUrl.replace("/secure","")
                            + "/podLocation?username=" + Uri.encode(username);
                    System.out.println("TWENY " + podLocationRequestUrl);

                    // The app's RequestQueue.
                    RequestQueue queue = Globals.getInstance().getRequestQueue(getApplicationContext());

                    // Request a string response from the provided URL.
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, podLocationRequestUrl,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {

                                    Log.d("resp",response);

                                    // An HTML page as the reply means no username is saved and no
                                    // login starts.
                                    if (response.contains("<head>")) {
                                        Intent intent = new Intent(getApplicationContext(), outOfService.class);
                                        startActivity(intent);
                                        return;

                                    }
                                    ArrayList<String> responseList = new ArrayList<String>();

                                    // Collects every double-quoted substring in order. For
                                    // {"status":"valid","url":"X"} this gives [status, valid, url,
                                    // X]: index 1 must be "valid" and index 3 is the pod URL.
                                    // A reply without those four values is taken as not valid.
                                    Pattern p = Pattern.compile("\"([^\"]*)\"");
                                    Matcher m = p.matcher(response);
                                    while (m.find()) {
                                        System.out.println(m.group(1));
                                        responseList.add(m.group(1));
                                    }

                                    if (responseList.size() > 3 && responseList.get(1).equals("valid")) {
                                        System.out.println("12345");

                                        userValidBool = true;
                                        // When the user is not valid, this field keeps the value
                                        // from an earlier valid reply, or null if there was none.
                                        podLocationUrl = responseList.get(3);

                                    } else {
                                        System.out.println("678910");
                                        userValidBool = false;
                                    }

                                    //Put username into shared preferences for later, and fetch the
                                    //data dictionary again, as this user's may differ
                                    icefloShared.edit().putString(PREF_USERNAME, username).putBoolean(PREF_DATADICDOWNLOADED, false).apply();

                                    // LoginActivity starts for valid and invalid users alike, and
                                    // the userValid extra tells them apart.
                                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                    intent.putExtra("username", username);
                                    intent.putExtra("podLocationUrl", podLocationUrl);
                                    System.out.println("HELLO " + podLocationUrl);
                                    intent.putExtra("userValid", userValidBool);
                                    startActivity(intent);


                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed lookup only shows a toast, and the user can press the
                            // button again.
                            Toast.makeText(UsernameEntryActivity.this, "Unable to connect, please try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                    )

                    {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            HashMap<String, String> params = new HashMap<String, String>();


                            return params;
                        }

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            return headers;
                        }
                    };

                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                            10000,
                            0,
                            1));

                    // Add the request to the RequestQueue.
                    queue.add(stringRequest);


                }

                else if (!urlRetrieved && checkInternetConnection()) {

                    Toast.makeText(UsernameEntryActivity.this, "Please wait, loading", Toast.LENGTH_SHORT).show();
                    // Recreating reruns onCreate, which starts the service location request again
                    // and resets the data dictionary flag.
                    recreate();

                }

                else {

                    //no internet
                    AlertDialog.Builder builder = new AlertDialog.Builder(UsernameEntryActivity.this);

                    builder.setTitle("No Internet Connection");
                    builder.setMessage("Please connect your device to the internet and try again");

                    // Add the buttons
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        // OK recreates the activity, so both the connectivity check and the
                        // location request run again.
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked OK button
                            recreate();
                        }
                    });

                    AlertDialog error = builder.create();
                    error.show();
                    error.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);
                }


            }
        });

    }

    // method to check internet connection
    private boolean checkInternetConnection() {

        boolean isConnected = false;

        ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Returns null when no network is active.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        //if internet available
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            isConnected = true;
        } else {
            isConnected = false;
        }

        return isConnected;
    }

}
