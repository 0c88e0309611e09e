/*
 * Shows the signed-in user's STP list, fetched as a JSON array from the service and displayed
 * through STPListAdapter, with a text filter, swipe-to-refresh and a navigation drawer leading to
 * the other screens. onCreate builds the views. When a network is present, it queues an
 * authenticated GET for the list. On the first launch only, it also queues a GET for the data
 * dictionary, whose substitute terms are stored in SharedPreferences and read back as the labels
 * for STP and Issue. The list response places Dormant entries last, then attaches the adapter and
 * an item click handler that opens STPActivity. A refresh, and every resume after the first,
 * restarts the activity so that onCreate fetches again.
 */
package com.elvono.iceflo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
 * Acts as its own swipe-refresh listener, so onRefresh below runs when the user pulls the list
 * down.
 */
public class MainActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Opened in onCreate with PREFS_NAME. Holds the data dictionary terms and the flag saying
     * whether they were fetched; every read supplies a built-in default for when a term is
     * missing.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Public, so other classes can open the same preferences file by this name.
     */
    public static final String PREFS_NAME = "IcefloPrefs";

    /**
     * Declared alongside the other keys but not read or written in this class.
     */
    private static final String PREF_USERNAME = "username";
    /**
     * Keys for the singular and plural substitute terms for STP and Issue. The dictionary response
     * writes them, and readers fall back to defaults such as "STP" or "Issues".
     */
    private static final String PREF_DATADICSTP = "dataDicSTP";
    private static final String PREF_DATADICSTPS = "dataDicSTPs";
    private static final String PREF_DATADICISSUE = "dataDicIssue";
    private static final String PREF_DATADICISSUES = "dataDicIssues";
    /**
     * Becomes true once a data dictionary response has been processed. While it is false, every
     * onCreate queues the dictionary request again.
     */
    private static final String PREF_DATADICDOWNLOADED = "dataDicDownloaded";



    private STPListAdapter adapter;
    private ListView lvSTPS;
    private JSONArray mResponse;

    private List<STP> mSTPListOrdered;
    /**
     * Filled by the list response in display order, with non-Dormant entries ahead of Dormant
     * ones. It is handed to the adapter once the last element has been read.
     */
    private List<STP> mSTPList;


    /**
     * Scratch values for the current data dictionary element, overwritten on each pass of the
     * dictionary loop.
     */
    private String dataDicItem,
            dataDicSub;

    private SwipeRefreshLayout swipeLayout;
    private Toolbar myToolbar;
    /**
     * False during the first onResume after onCreate, so only later resumes, such as returning
     * from another screen, restart the activity.
     */
    boolean shouldExecuteOnResume;


    @Override
    public void onResume() {

        super.onResume();
        // Restarting with the same intent rebuilds the screen and fetches the list again.
        // overridePendingTransition(0, 0) suppresses the switch animation so the restart does not
        // look like a new screen.
        if (shouldExecuteOnResume) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
            overridePendingTransition(0, 0);
        } else
            shouldExecuteOnResume = true;
    }

    //Refreshes the Page
    @Override
    public void onRefresh() {
        Log.d("Refresh", "Refresh");
        // Starts a fresh MainActivity and finishes this one, so onCreate runs again and refetches.
        // setRefreshing(false) stops the spinner on the layout being left.
        Intent intent = new Intent(this, MainActivity.class);
        finish();
        startActivity(intent);
        overridePendingTransition(0, 0);
        swipeLayout.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // Cleared here so the onResume that follows creation does not restart the activity again,
        // which would loop.
        shouldExecuteOnResume = false;
        // Mode 0 is Context.MODE_PRIVATE.
        sharedPreferences = getSharedPreferences(PREFS_NAME, 0);


        lvSTPS = (ListView) findViewById(R.id.listview_STPS);
        EditText searchBar = (EditText) findViewById(R.id.STPSearchBar);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.stplistswipe);
        swipeLayout.setOnRefreshListener(this);
        myToolbar = (Toolbar) findViewById(R.id.StpListToolbar);
        // The title uses the stored plural term. On the first launch this is still the default,
        // because the dictionary response arrives only after onCreate has set the title.
        myToolbar.setTitle("My " + sharedPreferences.getString(PREF_DATADICSTPS, "STPs"));

        Log.d("RITA", sharedPreferences.getString(PREF_DATADICSTP, "STP ***"));


//              Help button assigned to an alert which displays helpful information to the user
        Button btnSearchHelp = (Button) findViewById(R.id.stpsearchhelp);
        // The dialog text is built at click time, so it shows whatever singular term is stored at
        // that moment, including one saved after onCreate.
        btnSearchHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(MainActivity.this)

                        .setTitle(sharedPreferences.getString(PREF_DATADICSTP, "STP") + " Search Help")
                        .setMessage("The " + sharedPreferences.getString(PREF_DATADICSTP, "STP") +
                                " search allows you to search for an " + sharedPreferences.getString(PREF_DATADICSTP, "STP") +
                                " by its name, state and implementation manager")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // Empty handler: the OK button only dismisses the dialog.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });

        //        STP search bar along with a listener to filter through the search the STP's
        searchBar.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
                // When user changed the Text
                if (adapter != null)
                    adapter.getFilter().filter(cs.toString());
            }
        });
        // Created before any request is queued, because the response listener inserts into it.
        mSTPList = new ArrayList<STP>();


        //Navigation Drawer - Responsible for sliding menu - Functional links are implemented on the Drawer Item Click Listener
        AccountHeader headerResult = new AccountHeaderBuilder()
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

        // Labels come from the stored terms at creation time. Dividers also count as drawer
        // positions, so these six items sit at positions 0, 2, 4, 6, 8 and 10 in the click
        // listener.
        PrimaryDrawerItem stpsItem = new PrimaryDrawerItem().withName("My "+sharedPreferences.getString(PREF_DATADICSTPS, "STPS")).withIcon(R.drawable.stps);
        PrimaryDrawerItem tasksItem = new SecondaryDrawerItem().withName("My Tasks").withIcon(R.drawable.tasksteamtasks);
        PrimaryDrawerItem teamTasksItem = new SecondaryDrawerItem().withName("My Team Tasks").withIcon(R.drawable.tasksteamtasks);
        PrimaryDrawerItem issuesItem = new SecondaryDrawerItem().withName("My "+sharedPreferences.getString(PREF_DATADICISSUES, "Issues")).withIcon(R.drawable.issues);
        PrimaryDrawerItem contactsItem = new SecondaryDrawerItem().withName("Contacts").withIcon(R.drawable.contacts);
        PrimaryDrawerItem signOutItem = new SecondaryDrawerItem().withName("Sign Out").withIcon(R.drawable.signout);
        Drawer resultBuilder = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(myToolbar)
                .withSelectedItem(1)
                .addDrawerItems(
                        stpsItem,
                        new DividerDrawerItem(),
                        tasksItem,
                        new DividerDrawerItem(),
                        teamTasksItem,
                        new DividerDrawerItem(),
                        issuesItem,
                        new DividerDrawerItem(),
                        contactsItem,
                        new DividerDrawerItem(),
                        signOutItem
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem iDrawerItem) {

                        // Positions follow drawer order including dividers, and divider positions
                        // match no case. Adding or removing an item shifts every later position
                        // and the cases must move with them.
                        switch (position) {
                            case 0: {
                                // Starts a new MainActivity on top of this one without finishing
                                // this one.
                                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(i);
                                break;
                            }
                            case 2: {
                                Intent i = new Intent(getApplicationContext(), myTaskListActivity.class);
                                startActivity(i);
                                break;
                            }
                            case 4: {
                                Intent i = new Intent(getApplicationContext(), myTeamTaskListActivity.class);
                                startActivity(i);
                                break;
                            }
                            case 6: {
                                Intent i = new Intent(getApplicationContext(), myIssueListActivity.class);
                                startActivity(i);
                                break;
                            }
                            case 8: {
                                Intent i = new Intent(getApplicationContext(), myContactListActivity.class);
                                startActivity(i);
                                break;
                            }
                            case 10: {
                                // Sign Out opens the username entry screen and finishes this
                                // activity, so Back does not return to it.
                                Intent i = new Intent(getApplicationContext(), UsernameEntryActivity.class);
                                startActivity(i);
                                finish();
                                break;
                            }
                        }
                        return true;
                    }
                })
                .withSelectedItem(1)
                .withStickyHeader(R.layout.drawer_header)
                .build();




//STPS retrieving info from API
        Globals globals = Globals.getInstance();
        // Both requests share the request queue from the Globals singleton, and the base URL also
        // comes from Globals.
        RequestQueue queue = Globals.getInstance().getRequestQueue(this);
        String url = globals.getUrl() + "/GetSTPSForUser";
        System.out.println("WAMMY " + url);
        // Without a network neither request is queued and only the alert below is shown, so the
        // list stays empty and the dictionary is not fetched.
        if (checkInternetConnection()) {
            // Volley parses the body as a JSON array. A body that is not an array goes to the
            // error listener below instead of onResponse.
            JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {

                            Log.d("resp", response.toString());
                            int count = 0;
                            Globals globals = Globals.getInstance();
                            // An empty array shows a toast using the plural term. The loop then
                            // does not run, so no adapter is attached and the search filter stays
                            // inactive.
                            if(response.length()==0)
                            {
                                Log.d("WHIPPY","hi");
                                Toast.makeText(getApplicationContext(), "You currently have no assigned "+sharedPreferences.getString(PREF_DATADICSTPS, "STPs"), Toast.LENGTH_LONG).show();

                            }
// For loop for retrieval of specific information to be cast into the mSTPList array
                            for (int i = 0; i < response.length(); i++) {
                                String stpID, stpState, stpStateName, stpImpl, stpName, stpClass,
                                        stpEmail, stpHasBackout, stpWorkPhone, stpRagCode, stpBackoutTextNow, stpBackoutRagCode,
                                        iaLow,iaMed,iaHigh;
//                                Putting the extracted information into string format
                                try {
                                    // getString throws JSONException when a key is absent. That
                                    // drops only this entry and the loop continues with the next
                                    // one.
                                    stpID = response.getJSONObject(i).getString("STP_ID");
                                    stpName = response.getJSONObject(i).getString("SOE_NAME");
                                    stpState = response.getJSONObject(i).getString("STATE_CODE");
                                    Log.d("STATECODE", "code " + stpState);
                                    // stpImpl and stpStateName carry display prefixes, so the
                                    // Dormant test below compares against the prefixed text
                                    // "State: Dormant".
                                    stpImpl = "Imp Manager: " + response.getJSONObject(i).getString("IMP_FORENAME") + " "
                                            + response.getJSONObject(i).getString("IMP_SURNAME");
                                    stpStateName = "State: " + response.getJSONObject(i).getString("STATE_NAME");
                                    Log.d("STATECODE", "name " + stpStateName);
                                    stpClass = response.getJSONObject(i).getString("CLASS_CODE");
                                    stpEmail = response.getJSONObject(i).getString("EMAIL");
                                    stpHasBackout = response.getJSONObject(i).getString("STP_HAS_BACKOUT");
                                    stpWorkPhone = response.getJSONObject(i).getString("IMP_WORKPHONE");
                                    stpRagCode = response.getJSONObject(i).getString("RAG_CODE");
                                    stpBackoutRagCode = response.getJSONObject(i).getString("BACKOUT_RAG_CODE");
                                    stpBackoutTextNow = response.getJSONObject(i).getString("BO_NOW_TEXT");
                                    String issue = response.getJSONObject(i).getString("DASHBOARD_ISSUES");
                                    Log.d("TRACER","issue: "+issue);
                                    // Fields 3, 4 and 5 of the comma-separated text are passed to
                                    // STP as its low, medium and high open issue counts, kept as
                                    // strings. For example, "a,b,c,1,0,2" gives low "1", medium
                                    // "0" and high "2".
                                    String issueArray[] = issue.split(",");

                                    // A shorter string throws ArrayIndexOutOfBoundsException,
                                    // and the handler below skips that entry.
                                    iaLow=issueArray[3];
                                    iaMed=issueArray[4];
                                    iaHigh=issueArray[5];


//                                    STPs that are not Dormant go in front of the Dormant ones
                                    if (!stpStateName.equals("State: Dormant")) {
                                        // count is the number of Dormant entries appended so far,
                                        // so size - count is the index of the first Dormant entry,
                                        // and inserting there keeps non-Dormant entries in
                                        // response order ahead of them. Example: active A, Dormant
                                        // B, active C gives [A], then [A, B] with count 1, then C
                                        // inserted at 2 - 1 = 1, giving [A, C, B].
                                        mSTPList.add(mSTPList.size() - count, new STP(stpID, stpName, stpState, stpImpl, stpStateName, stpClass, stpEmail, stpHasBackout, stpWorkPhone, stpRagCode, stpBackoutRagCode, stpBackoutTextNow,iaLow,iaMed,iaHigh));
                                    }//Dormant STP's are appended at the end of the list
                                    else {
                                        // Dormant entries are appended in response order, and
                                        // count grows so later non-Dormant inserts land before
                                        // them.
                                        mSTPList.add(new STP(stpID, stpName, stpState, stpImpl, stpStateName, stpClass, stpEmail, stpHasBackout, stpWorkPhone, stpRagCode, stpBackoutRagCode, stpBackoutTextNow,iaLow,iaMed,iaHigh));
                                        count++;

                                    }
                                } catch (JSONException | ArrayIndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                }

//                                    Once the last element has been read, attach the STPListAdapter to the list
                                    if (i > response.length()-2) {
                                        // Built once, after every entry has been added to
                                        // mSTPList.
                                        adapter = new STPListAdapter(getApplicationContext(), mSTPList);

                                        lvSTPS.setAdapter(adapter);
//                                        onClickListener used to cast the item into a new STPActivity passing through STP_ID as an intent
                                        lvSTPS.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                                Intent intent = new Intent(view.getContext(), STPActivity.class);
                                                // Concatenating with "" turns the clicked row view's
                                                // tag into the string sent as the STPID extra.
                                                intent.putExtra("STPID", "" + view.getTag());
                                                startActivity(intent);
                                            }
                                        });

                                    }


                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.d("ERROR", error.toString());
                    // A page of HTML in place of the JSON array fails to parse with text
                    // containing "!DOCTYPE of". That case is treated as the service being down.
                    // Other errors say that the call failed.
                    if (error.toString().contains("!DOCTYPE of"))

                    {
                        Intent intent = new Intent(getApplicationContext(), outOfService.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "Unable to connect, please try again", Toast.LENGTH_SHORT).show();
                    }

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Supplies no body parameters.
                    Map<String, String> params = new HashMap<>();

                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    Globals globals = Globals.getInstance();
                    // Credentials are read from Globals each time Volley asks for the headers,
                    // joined as email:password for HTTP Basic authentication. NO_WRAP keeps the
                    // Base64 text on one line, as a header value requires.
                    String credentials = globals.getEmail() + ":" + globals.getPass();
                    String auth = "Basic "
                            + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);

                    try {
                        headers.put("Authorization", auth);
                    } catch (UnsupportedOperationException e) {
                        //Do nothing
                    }


                    return headers;
                }
            };
            // 10-second timeout, no retries and a backoff multiplier of 1, so each request is
            // tried once and reports an error after 10 seconds without a response.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    0,
                    1f
            ));


            //Retrieves Data Dictionary for when the user logs in for the first time.
            if (sharedPreferences.getBoolean(PREF_DATADICDOWNLOADED, false) == false) {
                String urlDataDic = globals.getUrl() + "/GetUserDataDictionary";
                JsonArrayRequest requestDataDic = new JsonArrayRequest(Request.Method.GET, urlDataDic,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {

                                Log.d("WACKA ", response.toString());


                                // Defaults are written first, so any term the dictionary leaves
                                // out falls back to the built-in word.
                                sharedPreferences.edit().putString(PREF_DATADICSTP, "STP").apply();
                                sharedPreferences.edit().putString(PREF_DATADICSTPS, "STPs").apply();
                                sharedPreferences.edit().putString(PREF_DATADICISSUE, "Issue").apply();
                                sharedPreferences.edit().putString(PREF_DATADICISSUES, "Issues").apply();




                                // Elements are read in order. A missing field skips the element
                                // through the continue below, leaving earlier values in place.
                                for (int i = 0; i < response.length(); i++) {

                                    //Putting the extracted information into string format
                                    try {


                                        // An element missing either field is skipped.
                                        dataDicSub = response.getJSONObject(i).getString("SUBSTITUTION");

                                        dataDicItem = response.getJSONObject(i).getString("DATAITEM");


                                    } catch (JSONException e) {
                                        Log.d("ERA", "JSON was not retrieved " + e);
                                        continue;
                                    }

                                    // Only these four DATAITEM values are stored and any other
                                    // item is ignored. If an item appears twice, the later
                                    // element's substitution wins.
                                    switch (dataDicItem) {
                                        case "STP":
                                            sharedPreferences.edit().putString(PREF_DATADICSTP, dataDicSub).apply();
                                            break;
                                        case "STPs":
                                            sharedPreferences.edit().putString(PREF_DATADICSTPS, dataDicSub).apply();
                                            break;
                                        case "Issue":
                                            sharedPreferences.edit().putString(PREF_DATADICISSUE, dataDicSub).apply();
                                            break;
                                        case "Issues":
                                            sharedPreferences.edit().putString(PREF_DATADICISSUES, dataDicSub).apply();
                                            break;


                                    }

                                }
                                // Set after the loop even when every element was skipped, so an
                                // array with no usable items still stops later dictionary fetches.
                                sharedPreferences.edit().putBoolean(PREF_DATADICDOWNLOADED, true).apply();

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The flag stays false, so the next onCreate queues this request again.
                        Log.d("WACKA ", "Error has occured " + error.toString());
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();


                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Builds the same Basic authentication header as the list request, from
                        // the same Globals credentials.
                        HashMap<String, String> headers = new HashMap<String, String>();
                        Globals globals = Globals.getInstance();
                        String credentials = globals.getEmail() + ":" + globals.getPass();
                        String auth = "Basic "
                                + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);

                        try {
                            headers.put("Authorization", auth);
                        } catch (UnsupportedOperationException e) {
                            //Do nothing
                        }


                        return headers;
                    }
                };

                // Same single-attempt, 10-second policy as the list request.
                requestDataDic.setRetryPolicy(new DefaultRetryPolicy(
                        10000,
                        0,
                        1f
                ));


                // Queued before the list request. The terms stored here reach the toolbar and
                // drawer labels only the next time onCreate runs, because those labels were
                // already built.
                queue.add(requestDataDic);
            }
            // Queued last, after its headers, retry policy and any dictionary request are set up.
            queue.add(request);
        } else {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("No Internet Connection");
            alertDialogBuilder.setMessage("Please connect your device to the internet and try again");
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            // Shows the button text in capitals
            Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // getButton returns null until the dialog has been shown, so this call must follow
            // show().
            okButton.setAllCaps(true);
        }


        // Built at the end of onCreate. onStart, which runs after onCreate, connects it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    // Client for the App Indexing API
    private GoogleApiClient client;

    @Override
    public void onStart() {
        super.onStart();

        // Reports a view of this screen to App Indexing while the screen is visible. onStop ends
        // the same action.
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.elvono.iceflo/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.elvono.iceflo/http/host/path")
        );
        // The view is ended while the client is still connected, and disconnect follows.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

    //    Function used for checking if the device is connected to the internet, returns a true or false value
    private boolean checkInternetConnection() {
        // get Connectivity Manager object to check connection
        ConnectivityManager cm =
                (ConnectivityManager) getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check for network connections
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnectedOrConnecting();

    }
}
