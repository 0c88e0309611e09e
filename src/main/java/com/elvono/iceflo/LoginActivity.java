/*
 * Signs a user in against a server address passed by the launching intent. onCreate shows the
 * username from the "username" extra and offers a button back to UsernameEntryActivity. It also
 * wires the sign-in button. An empty password raises a dialog, and a missing podLocationUrl extra
 * shows a toast. Otherwise the handler stores the secure base URL in the Globals singleton and,
 * when a network is active, sends a GET to the Index endpoint with an HTTP Basic header. A "1"
 * body stores the credentials in Globals and the username in shared preferences, then opens
 * MainActivity. A "0" body or an authentication failure shows a wrong-credentials dialog, and an
 * HTML body opens outOfService.
 */
package com.elvono.iceflo;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

public class LoginActivity extends AppCompatActivity  {

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PREF_USERNAME, null);
        Log.d("chicken", "hihihihihhiihhihiih");
        // Both extras come from the launching intent. podLocationUrl stays null when its extra is
        // absent, and the sign-in handler checks that before sending anything.
        intentUsername = getIntent().getStringExtra("username");
        podLocationUrl = getIntent().getStringExtra("podLocationUrl");

        mUsernameTextView = (TextView) findViewById(R.id.usernameEntryTextView);
        String receivedUsername = getIntent().getStringExtra("username");
        // The username shown is exactly the intent extra; later steps read it back from this view,
        // not from the extra.
        mUsernameTextView.setText(receivedUsername);

        mChangeUsername = (Button) findViewById(R.id.changeUsernameButton);
        mChangeUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username entry screen is started without finishing this one, so pressing
                // back returns here.
                Intent myIntent = new Intent(getApplicationContext(), UsernameEntryActivity.class);
                startActivity(myIntent);
            }
        });

        mPasswordView = (EditText) findViewById(R.id.etPassword);
        Button emailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        emailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Only an empty password stops the request. The dialog's OK handler is empty and
                // simply dismisses the dialog.
                if (mPasswordView.getText().toString().equals("")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle("No Password Entered");
                    builder.setMessage("Please enter a valid password");
                    builder.setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // getButton returns a button only after show(), so this line must come after
                    // show().
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
                } else {
                    Globals globals = Globals.getInstance();

                        System.out.println("TILLY " + globals.getUrl());
                        if(podLocationUrl == null) {
                            Toast toast = Toast.makeText(getApplicationContext(), "Url not found", Toast.LENGTH_LONG);
                            toast.show();
                        } else {
                            // The "/secure" URL is stored before the network check, so Globals
                            // changes even when no request is sent. For example, a base "B" gives
                            // "B/secure" in Globals and a request to "B/Index?phoneid=notoken".
                            globals.setUrl(podLocationUrl + "/secure");
                            String url = podLocationUrl + "/Index?phoneid=notoken";
                            System.out.println("herow url " + url);
                            RequestQueue queue = Globals.getInstance().getRequestQueue(getApplicationContext());

                            // Without an active network, no request is built and the no-connection
                            // dialog below appears instead.
                            if (checkInternetConnection()) {
                                StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {

                                        Log.d("resp", response);
                                        // An HTML page means the service is unavailable
                                        if (response.contains("<head>"))
                                        {
                                            Intent intent = new Intent(getApplicationContext(), outOfService.class);
                                            startActivity(intent);
                                        }
                                        // The body is compared exactly. An HTML body has already
                                        // started outOfService above and matches neither "1" nor
                                        // "0", so nothing more happens for it.
                                        if (response.equals("1")) {
                                            Globals globals = Globals.getInstance();
                                            // The email is stored lowercased, just as the
                                            // Authorization header sends it. The preference
                                            // written below keeps the username as typed.
                                            Globals.setEmail(mUsernameTextView.getText().toString().toLowerCase());
                                            Globals.setPass(mPasswordView.getText().toString());
                                            System.out.println("RETY " + globals.getUrl());

                                            SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            // The username is saved under the same key onCreate
                                            // reads. apply() writes it in the background.
                                            editor.putString(PREF_USERNAME, mUsernameTextView.getText().toString()).apply();

                                            Intent i = new Intent(view.getContext(), MainActivity.class);
                                            startActivity(i);

                                            // finish() removes the login screen, so pressing back
                                            // in MainActivity does not return here.
                                            finish();
                                        }
                                        else if (response.equals("0")) {
                                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LoginActivity.this);
                                            builder.setTitle("Wrong Username or Password");
                                            builder.setMessage("Please check your credentials and try again");
                                            builder.setPositiveButton(
                                                    "OK",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                        }
                                                    });
                                            android.app.AlertDialog alert = builder.create();
                                            alert.show();
                                            alert.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
                                        }

                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.d("asda", "sdf");
                                        // Only a refusal of the credentials says they are wrong
                                        if (!(error instanceof AuthFailureError)) {
                                            // Failures other than authentication, such as a
                                            // timeout or a refused connection, show this toast and
                                            // return before the dialog is built.
                                            Toast.makeText(getApplicationContext(), "Unable to connect, please try again", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LoginActivity.this);
                                        builder.setTitle("Wrong Username or Password");
                                        builder.setMessage("Please check your credentials and try again");
                                        builder.setPositiveButton(
                                                "OK",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                });
                                        android.app.AlertDialog alert = builder.create();
                                        alert.show();
                                        alert.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        // No form parameters are sent. In Volley these only form a
                                        // request body, and this GET has none.
                                        HashMap<String, String> params = new HashMap<String, String>();
                                        return params;
                                    }

                                    @Override
                                    public Map<String, String> getHeaders() throws AuthFailureError {
                                        HashMap<String, String> headers = new HashMap<String, String>();
                                        // The header value is "Basic " followed by Base64 of
                                        // "user:password". For example, username "U" and password
                                        // "p" encode "u:p". NO_WRAP keeps the value on one line,
                                        // because a line break would end the header.
                                        String auth = "Basic " + Base64.encodeToString(
                                                (mUsernameTextView.getText().toString().toLowerCase() + ":" + mPasswordView.getText().toString()).getBytes(),
                                                Base64.NO_WRAP);
                                        try {
                                            headers.put("Authorization", auth);
                                        } catch (UnsupportedOperationException n) {

                                        }
                                        return headers;
                                    }

                                };
                                // The timeout is 10000 ms with zero retries, so a server that does
                                // not answer fails once after ten seconds and reaches the error
                                // listener. The backoff multiplier only affects retries, so it
                                // changes nothing here.
                                request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                // The request runs asynchronously. Volley delivers both listeners
                                // on the main thread, which is why they can show dialogs and start
                                // activities directly.
                                queue.add(request);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                builder.setTitle("No Internet Connection");
                                builder.setMessage("Please connect your device to the internet and try again");
                                builder.setPositiveButton(
                                        "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                            }
                                        });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
                            }
                        }


                }
            }
        });


    }

    /**
     * The name matches IssueListUserAdapter.PREFS_NAME, so the username written here shares that
     * store.
     */
    public static final String PREFS_NAME = "IcefloPrefs";
    /**
     * This is the key under which a successful sign-in saves the username.
     */
    private static final String PREF_USERNAME = "username";
    private static final String PREF_FINGERPRINT_USERNAME = "fingerprintUsername";
    private static final String PREF_FINGERPRINT_BOOL = "fingerprintBool";

    private String intentUsername;
    private EditText mPasswordView;
    private String mPassText = "";

    /**
     * The server base address from the launching intent, or null when that extra is absent.
     */
    private String podLocationUrl;

    private TextView mUsernameTextView;
    private Button mChangeUsername;

    private View mProgressView;
    private View mLoginFormView;

    /**
     * The result only reports whether some network is connected or connecting. The server itself
     * is not contacted, so a true result can still end in the error listener.
     */
    private boolean checkInternetConnection() {
        // get Connectivity Manager object to check connection
        ConnectivityManager connec = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connec.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    private static final String KEY_NAME = "yourKey";
    private Cipher cipher;
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;
    private FingerprintManager.CryptoObject cryptoObject;

}
