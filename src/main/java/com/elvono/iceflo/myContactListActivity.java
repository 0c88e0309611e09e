/*
 * Shows a searchable list of contacts fetched from the server, inside a navigation drawer shared
 * with the app's other list screens. onCreate builds the toolbar, search bar, drawer and account
 * header, then sends one authenticated GET for all contacts if a network is available. The
 * response listener turns each JSON object into a Contact and, once the last object is read,
 * attaches a ContactListAdapter that the search bar filters as the user types. Pull-to-refresh
 * restarts the activity, and onStart/onStop open and close an App Indexing view action on the
 * client built at the end of onCreate.
 */
package com.elvono.iceflo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as its own swipe-refresh listener, so onRefresh below is called when the user pulls down on
 * the contact list.
 */
public class myContactListActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    private ListView lvContacts;                   // List view in main layout
    /**
     * Filled in server order by the response listener; the adapter is handed this same list once
     * all items are added.
     */
    private List<Contact> mContactList;        // List of contacts
    private JSONArray mResponse;            // Server Response
    private GoogleApiClient client;
    /**
     * Stays null until the server response has been handled, and also when the response is empty,
     * so anything using it must check for null first.
     */
    private ContactListAdapter adapter;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Public name of the preferences file; here it is only read, to label drawer items with their
     * configured names.
     */
    public static final String PREFS_NAME = "IcefloPrefs";
    private static final String PREF_DATADICSTPS = "dataDicSTPs";
    private static final String PREF_DATADICSTP = "dataDicSTP";
    private static final String PREF_DATADICISSUE = "dataDicIssue";
    private static final String PREF_DATADICISSUES = "dataDicIssues";
    private static final String PREF_DATADICDOWNLOADED = "dataDicDownloaded";
    private static final String PREF_USERNAME = "username";
    /**
     * Assigned in onCreate before the drawer items are built, because their labels are read from
     * it.
     */
    private SharedPreferences sharedPreferences;
    private EditText searchBar;

    /**
     * Refreshes by finishing this activity and starting it again with its own intent, so onCreate
     * repeats and refetches the contacts into a new list instead of changing the current one.
     */
    @Override
    public void onRefresh() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
        // Zero enter and exit animations make the restart look like an in-place reload rather than
        // a screen change.
        overridePendingTransition(0, 0);

        // Clears the spinner on the old instance; the new instance starts with its own layout in
        // the not-refreshing state.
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
        toolbar.setTitle("Contacts");
        getIntent().getStringExtra("STPID");
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.contactlistswipe);
        swipeLayout.setOnRefreshListener(this);
        searchBar = (EditText) findViewById(R.id.ContactSearchBar);
        // Load shared preferences
        sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        Button contactSearchHelp = (Button) findViewById(R.id.contactsearchhelp);
        contactSearchHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(myContactListActivity.this)
                        .setTitle("Contact Search Help")
                        .setMessage("The Contact search allows you to search for a contact by their name, role or team")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        });
        // Filters the list on every change to the search text; text typed before the response
        // arrives filters nothing, because the adapter does not exist yet.
        searchBar.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                System.out.println("Text [" + cs + "]");

                if (adapter != null) {
                    adapter.getFilter().filter(cs.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // Builds the drawer header with one fixed profile; its profile-change listener does
        // nothing and returns false.
        new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.headermd2)
                .addProfiles(
                        new ProfileDrawerItem().withName("Sample User").withEmail("sample.user@mail.example").withIcon(getResources().getDrawable(R.drawable.yogi))
                )
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean currentProfile) {

                        return false;
                    }
                })
                .build();

        // Labels fall back to the given defaults when the preference is missing; for example, if
        // dataDicSTPs holds "Plans" the item reads "My Plans", otherwise "My STPS".
        PrimaryDrawerItem mySTPsItem = new SecondaryDrawerItem().withName("My " + sharedPreferences.getString(PREF_DATADICSTPS, "STPS")).withIcon(R.drawable.stps);
        PrimaryDrawerItem myTasksItem = new SecondaryDrawerItem().withName("My Tasks").withIcon(R.drawable.tasksteamtasks);
        PrimaryDrawerItem myTeamTasksItem = new SecondaryDrawerItem().withName("My Team Tasks").withIcon(R.drawable.tasksteamtasks);
        PrimaryDrawerItem myIssuesItem = new SecondaryDrawerItem().withName("My " + sharedPreferences.getString(PREF_DATADICISSUES, "Issues")).withIcon(R.drawable.issues);
        PrimaryDrawerItem myContactsItem = new PrimaryDrawerItem().withName("Contacts").withIcon(R.drawable.contacts);
        PrimaryDrawerItem signOutItem = new SecondaryDrawerItem().withName("Sign Out").withIcon(R.drawable.signout);

        new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withSelectedItem(3L)
                .addDrawerItems(
                        mySTPsItem,
                        new DividerDrawerItem(),
                        myTasksItem,
                        new DividerDrawerItem(),
                        myTeamTasksItem,
                        new DividerDrawerItem(),
                        myIssuesItem,
                        new DividerDrawerItem(),
                        myContactsItem,
                        new DividerDrawerItem(),
                        signOutItem
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    // Positions count the dividers too, so the six items are at 0, 2, 4, 6, 8 and
                    // 10 and any odd position matches no case; returning true reports the click as
                    // handled.
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Handle drawer item selection
                        switch (position) {
                            case 0:
                                Intent intent = new Intent(myContactListActivity.this.getApplicationContext(), MainActivity.class);
                                startActivity(intent);
                                break;
                            case 2:
                                Intent intentTasks = new Intent(myContactListActivity.this.getApplicationContext(), myTaskListActivity.class);
                                startActivity(intentTasks);
                                break;
                            case 4:
                                Intent intentTeamTasks = new Intent(myContactListActivity.this.getApplicationContext(), myTeamTaskListActivity.class);
                                startActivity(intentTeamTasks);
                                break;
                            case 6:
                                Intent intentIssues = new Intent(myContactListActivity.this.getApplicationContext(), myIssueListActivity.class);
                                startActivity(intentIssues);
                                break;
                            // Starts a new contact list on top of this one, so this screen stays
                            // on the back stack.
                            case 8:
                                Intent intentContact = new Intent(myContactListActivity.this.getApplicationContext(), myContactListActivity.class);
                                startActivity(intentContact);
                                break;
                            // Sign out goes to username entry and finishes this activity so Back
                            // does not return to the contact list.
                            case 10:
                                Intent intentSignOut = new Intent(myContactListActivity.this.getApplicationContext(), UsernameEntryActivity.class);
                                startActivity(intentSignOut);
                                finish();
                                break;
                        }
                        return true;
                    }
                })
                .withStickyHeader(R.layout.drawer_header)
                .build();

        final TextView mTextView = (TextView) findViewById(R.id.text);
        String url;

        // The same Globals instance supplies the server base URL, the shared request queue and the
        // credentials used in getHeaders.
        Globals globals = Globals.getInstance();

        // The app's RequestQueue.
        RequestQueue queue = Globals.getInstance().getRequestQueue(this);
        url = globals.getUrl() + "/GetAllComms";


        // When no network is reported, no request is sent and only a dialog appears, so the list
        // stays empty until a refresh.
        if (checkInternetConnection()) {
            // Request a JSONArray response from the URL.
            JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {
                // Volley calls this on the main thread, so the toast, the list view and the
                // adapter can be changed here directly.
                @Override
                public void onResponse(JSONArray response) {

                    // Show a different message if the logged in user doesn't have any contacts.
                    if(response.length() == 0){
                        Log.d("WHIPPY", "hi");
                        Toast.makeText(myContactListActivity.this.getApplicationContext(), "You currently have no contacts", Toast.LENGTH_LONG).show();
                    }

                    // Populate the ListView with the contact's details
                    for(int i = 0; i < response.length(); i++){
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
                            // Only true on the last index: with 3 items the test is i > 1, which
                            // holds just for i = 2, so one adapter is built after every contact is
                            // in the list. It sits outside the try, so it still runs when the last
                            // object failed to parse.
                            if (i > response.length()-2) {
                                adapter = new ContactListAdapter(getApplicationContext(), mContactList, myContactListActivity.this);

                                // Add the adapter for the created list view to list in the
                                // main activity.
                                lvContacts.setAdapter(adapter);
                            }

                    }

                }

            }, new Response.ErrorListener() {

                // Any failure, including a timeout after the 10 seconds set below, ends up here; a
                // response text containing the phrase switches to the out-of-service screen, and
                // anything else gives a short toast.
                @Override
                public void onErrorResponse(VolleyError error) {

                    // If the HTML page being returned contains the PHRASE listed below, then switch
                    // activity into a preset 'out of service' screen
                    if (error.toString().contains("!DOCTYPE of")) {
                        Intent intent = new Intent(myContactListActivity.this.getApplicationContext(), outOfService.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "Unable to connect, please try again", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            ) {
                /** No request parameters
                 * @throws AuthFailureError */
                @Override
                protected Map<String, String> getParams() throws AuthFailureError
                {
                    return new HashMap<String, String>();
                }

                // Adds HTTP Basic authentication built from the stored email and password joined
                // by a colon.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();

                    // NO_WRAP stops Base64 from adding line breaks, which would otherwise end up
                    // in the header value.
                    String auth = "Basic "
                            + Base64.encodeToString((Globals.getEmail()+":"+Globals.getPass()).getBytes(),
                            Base64.NO_WRAP);

                    try {
                        headers.put("Authorization", auth);
                    }
                    catch (UnsupportedOperationException e){
                    }

                    return headers;
                }
            };


            // 10 second timeout, no retries
            request.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The request runs on the queue and returns at once; the listeners above run later, so
            // onCreate finishes before any contact is shown.
            queue.add(request);
        }

        // If there is no internet connection, show a popup dialog for the user
        else{
            // The OK button's listener is empty; pressing it only closes the dialog.
            AlertDialog.Builder alertbox = new AlertDialog.Builder(myContactListActivity.this);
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
            // getButton returns the button only after the dialog is created and shown, which is
            // why this comes after show().
            okButton.setAllCaps(true);
        }


        // App Indexing API client
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    }

    @Override
    public void onStart() {
        // client is built at the end of onCreate, which always runs before onStart, so it is
        // non-null here whether or not the network check passed.
        super.onStart();

        client.connect();
        // Describes the page being viewed for App Indexing; onStop builds a matching action so
        // that end pairs with this start.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "IssueList Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.elvono.iceflo/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The same title and URIs as in onStart, so end closes the action that start opened.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "IssueList Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.elvono.iceflo/http/host/path")
        );
        // Ends the indexing action before disconnecting, because the end call is made through the
        // client.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }


    /**
     * Checks only whether the device reports a network, not whether the server can be reached; a
     * false result leads to the dialog branch in onCreate.
     */
    private boolean checkInternetConnection() {

        ConnectivityManager cm =
                (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null when there is no default network, for example in airplane mode, which the null
        // check below turns into false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A connection that is still being set up also counts as connected, so the request may be
        // sent and then fail through the error listener.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }
}
