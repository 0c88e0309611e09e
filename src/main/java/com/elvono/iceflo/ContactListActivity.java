package com.elvono.iceflo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the team members of one STP (extra "STPID"), with text filtering and swipe-to-refresh.
 * The screen is shaped like myContactListActivity, without the drawer. Subclasses change only the
 * request, through getRequestUrl.
 */
public class ContactListActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    private ListView lvContacts;            // List view in main layout
    private List<Contact> mContactList;     // List of contacts
    private ContactListAdapter adapter;
    private SwipeRefreshLayout swipeLayout;
    private EditText searchBar;

    /**
     * The service URL this screen loads its contacts from.
     */
    protected String getRequestUrl() {
        return Globals.getInstance().getUrl() + "/GetCommsForSTP?stpid=" + getIntent().getStringExtra("STPID");
    }

    @Override
    public void onRefresh() {
        // A refresh relaunches this activity with its original intent, so the list is fetched
        // again from scratch, without a visible transition.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
        overridePendingTransition(0, 0);

        swipeLayout.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact_list);

        // Basic initialisation
        lvContacts = (ListView) findViewById(R.id.listview_Contact);
        mContactList = new ArrayList<Contact>();
        Toolbar toolbar = (Toolbar) findViewById(R.id.contactListToolbar);
        toolbar.setTitle("Team Members");
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.contactlistswipe);
        swipeLayout.setOnRefreshListener(this);
        searchBar = (EditText) findViewById(R.id.ContactSearchBar);
        Button contactSearchHelp = (Button) findViewById(R.id.contactsearchhelp);
        // This shows a static explanation of what the search bar matches against
        contactSearchHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ContactListActivity.this)
                        .setTitle("Contact Search Help")
                        .setMessage("The Contact search allows you to search for a contact by their name, role or team")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        });
        searchBar.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // The adapter is null until a response has been processed
                if (adapter != null) {
                    adapter.getFilter().filter(cs.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        if (checkInternetConnection()) {
            RequestQueue queue = Globals.getInstance().getRequestQueue(this);

            // Request a JSONArray response from the URL.
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, getRequestUrl(), new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {

                    if (response.length() == 0) {
                        Toast.makeText(ContactListActivity.this.getApplicationContext(), "There are currently no team members", Toast.LENGTH_LONG).show();
                    }

                    // A contact missing any field is skipped, and the rest are still listed
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            String surname = response.getJSONObject(i).getString("SURNAME");
                            String teamName = response.getJSONObject(i).getString("TEAM_NAME");
                            String forename = response.getJSONObject(i).getString("FORENAME");
                            String roleName = response.getJSONObject(i).getString("ROLE_NAME");
                            String email = response.getJSONObject(i).getString("EMAIL");
                            String mobile = response.getJSONObject(i).getString("MOBILE");

                            mContactList.add(new Contact(surname, teamName, forename, roleName, email, mobile));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    adapter = new ContactListAdapter(getApplicationContext(), mContactList, ContactListActivity.this);
                    lvContacts.setAdapter(adapter);

                    // Text typed before the response arrived still applies
                    if (searchBar.getText().length() > 0) {
                        adapter.getFilter().filter(searchBar.getText().toString());
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // If the HTML page being returned contains the PHRASE listed below, then switch
                    // activity into a preset 'out of service' screen
                    if (error.toString().contains("!DOCTYPE of")) {
                        Intent intent = new Intent(ContactListActivity.this.getApplicationContext(), outOfService.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "Unable to connect, please try again", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            ) {
                // Volley calls this when the request is sent, so the credentials are read from
                // Globals at send time. NO_WRAP keeps the Base64 value on one line.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();

                    String auth = "Basic "
                            + Base64.encodeToString((Globals.getEmail()+":"+Globals.getPass()).getBytes(),
                            Base64.NO_WRAP);
                    headers.put("Authorization", auth);

                    return headers;
                }
            };

            // 10 second timeout, no retries
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonArrayRequest);
        }

        // If there is no internet connection, show a popup dialog for the user
        else {
            AlertDialog.Builder alertbox = new AlertDialog.Builder(ContactListActivity.this);
            alertbox.setTitle("No Internet Connection");
            alertbox.setMessage("Please connect your device to the internet and try again");

            alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            AlertDialog alertDialog = alertbox.create();
            alertDialog.show();

            // Capitalise all of the letters in the button
            Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            okButton.setAllCaps(true);
        }
    }

    /**
     * Checks the device state only. It does not prove the server is reachable.
     */
    private boolean checkInternetConnection() {

        ConnectivityManager cm =
                (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }
}
