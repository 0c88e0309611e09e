/*
 * Shows the signed-in user's task list. onCreate builds the toolbar, the navigation drawer, the
 * search bar and the sort radio group. When a network is available, it sends one authenticated GET
 * for the task array and turns each JSON object into a Task. After the last element is handled,
 * the list is bound to a TaskListAdapter, whose filter receives the search text with a sort marker
 * appended; that marker is kept in sortornot and changed by the radio buttons. Refreshing or
 * returning to the screen recreates the activity from its own intent, so a new onCreate reloads
 * the list and a sort choice made before a refresh travels in the "sort" extra.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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

public class myTaskListActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Filled only by the response listener, one entry per JSON object that parsed without error;
     * it becomes the adapter's backing list.
     */
    private List<Task> mTaskList;
    private ListView lvTasks;
    /**
     * Overwritten on every parsed row, so after the loop it holds the TASK_ID of the last row that
     * got that far; item clicks read the ID from the row view's tag instead.
     */
    private String taskID;
    private JSONArray mResponse;
    private EditText searchBar;
    /**
     * Stays null until the response has been handled, so every filter call checks it first; with
     * an empty response or no network it is never set and searching does nothing.
     */
    private TaskListAdapter adapter;
    /**
     * Socket timeout in milliseconds, 100000 ms being 100 seconds, passed to the retry policy of
     * the task request.
     */
    private int MY_SOCKET_TIMEOUT_MS = 100000;
    /**
     * Sort marker appended to the search text before filtering: empty for the default order,
     * otherwise a marker the adapter's filter looks for in the combined string.
     */
    private String sortornot = "";
    private GoogleApiClient client;
    private SharedPreferences sharedPreferences;
    /**
     * Name of the preferences file opened in onCreate; the drawer reads its custom labels for STPs
     * and issues from here.
     */
    public static final String PREFS_NAME = "IcefloPrefs";
    private static final String PREF_USERNAME = "username";
    private static final String PREF_DATADICSTP = "dataDicSTP";
    private static final String PREF_DATADICSTPS = "dataDicSTPs";
    private static final String PREF_DATADICDOWNLOADED = "dataDicDownloaded";
    private static final String PREF_DATADICISSUE = "dataDicIssue";
    private static final String PREF_DATADICISSUES = "dataDicIssues";
    private SwipeRefreshLayout swipeLayout;

    /**
     * Set false in onCreate and true by the first onResume, so only later resumes, such as coming
     * back from TaskActivity, recreate the activity.
     */
    boolean shouldExecuteOnResume;
    @Override
    public void onResume(){
        super.onResume();
        // On a later resume the activity finishes and restarts with its current intent, so the
        // list is fetched again; overridePendingTransition(0, 0) hides the swap.
        if (shouldExecuteOnResume){
            Intent intent = getIntent();
            finish();
            startActivity(intent);
            overridePendingTransition(0, 0);
        } else{
            shouldExecuteOnResume = true;
        }
    }
    @Override
    public void onRefresh() {
        Log.d("IYAZ", "Refresh");
        RadioGroup sortgroup = (RadioGroup) findViewById(R.id.sortidpri2);
        int radioButtonID = sortgroup.getCheckedRadioButtonId();
        View radioButtonPri = sortgroup.findViewById(radioButtonID);
        // The checked button's position in the group decides the sort. Index 1 keeps the default
        // order; any other index, including -1 when nothing is checked, requests sorting.
        int idx = sortgroup.indexOfChild(radioButtonPri);
        if(idx == 1){
            sortornot= "";
        }else{
            sortornot= "SORTIT";
        }
        Intent intent = getIntent();
        // The extra goes into the same intent object that is restarted, so the new instance reads
        // it in its response listener; "SORTIT" is the exact value that listener compares against.
        intent.putExtra("sort", sortornot);
        finish();
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Stops the spinner; the new instance starts with a layout that is not refreshing.
        swipeLayout.setRefreshing(false);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_list);
        Log.d("CREATED IT", "YEP");

        lvTasks = (ListView) findViewById(R.id.listview_Tasks);
        // Must be false before the onResume that follows creation, so that resume only arms the
        // flag and does not restart the activity.
        shouldExecuteOnResume = false;



        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.tasklistswipe);
        swipeLayout.setOnRefreshListener(this);

        mTaskList = new ArrayList<Task>();
        Toolbar toolbar = (Toolbar) findViewById(R.id.taskListToolbar);
        toolbar.setTitle("My Tasks");
        sharedPreferences = getSharedPreferences(PREFS_NAME, 0);

        Intent incomingIntent = getIntent();

        // These extras are read but not used anywhere further in this method.
        String STPID = incomingIntent.getStringExtra("STPID");
        String STATECODE = incomingIntent.getStringExtra("STATECODE");

        searchBar = (EditText) findViewById(R.id.TaskSearchBar);
        Button helpButton = (Button) findViewById(R.id.mytasksearchhelp);

        helpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(myTaskListActivity.this)
                        .setTitle("Tasks Search Help")
                        .setMessage("By typing in the search bar you can search for a task by its name, ID and state. \n\n" +
                                    "You also have the following filter options: \n\n" +
                                    "- CRIT - to see tasks on critical path; \n\n" +
                                    "- LATE - to see late tasks.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                dialog.show();

            }
        });
        final RadioGroup sortgroup = (RadioGroup) findViewById(R.id.sortidpri2);
        // Each new instance starts on the default-order button; the response listener switches it
        // to the sort button when the "sort" extra asks for sorting.
        sortgroup.check(R.id.sortpri2);




        // Refilters on every keystroke with the current text plus the sort marker; for example
        // "abc" with sorting on becomes "abc SORTIT", and "abc" alone otherwise.
        searchBar.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("Text ["+s+"]");

                if (adapter != null) {
                    adapter.getFilter().filter(s.toString() + sortornot);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {}
        });

        new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.headermd2)
                .addProfiles(
                        new ProfileDrawerItem().withName("Jane Sample").withEmail("jane.sample@mail.example").withIcon(getResources().getDrawable(R.drawable.yogi))
                )
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean currentProfile) {

                        return false;
                    }
                })
                .build();

        // The STPs and issues labels come from preferences, with "STPS" and "Issues" as fallbacks,
        // so their names can differ per data dictionary.
        PrimaryDrawerItem mySTPs = new SecondaryDrawerItem()
                .withName("My " + sharedPreferences.getString(PREF_DATADICSTPS, "STPS"))
                .withIcon(R.drawable.stps);

        PrimaryDrawerItem myTasks = new PrimaryDrawerItem()
                .withName("My Tasks")
                .withIcon(R.drawable.tasksteamtasks);

        PrimaryDrawerItem myTeamTasks = new SecondaryDrawerItem()
                .withName("My Team Tasks")
                .withIcon(R.drawable.tasksteamtasks);

        PrimaryDrawerItem myIssues = new SecondaryDrawerItem()
                .withName("My " + sharedPreferences.getString(PREF_DATADICISSUES, "Issues"))
                .withIcon(R.drawable.issues);
        PrimaryDrawerItem myContacts = new SecondaryDrawerItem()
                .withName("Contacts")
                .withIcon(R.drawable.contacts);
        PrimaryDrawerItem mySignOut = new SecondaryDrawerItem()
                .withName("Sign Out")
                .withIcon(R.drawable.signout);

        // Items and dividers alternate, so the clickable entries sit at even positions 0 to 10,
        // and the switch below matches those positions.
        Drawer result = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withSelectedItem(3)
                .addDrawerItems(
                        mySTPs,
                        new DividerDrawerItem(),
                        myTasks,
                        new DividerDrawerItem(),
                        myTeamTasks,
                        new DividerDrawerItem(),
                        myIssues,
                        new DividerDrawerItem(),
                        myContacts,
                        new DividerDrawerItem(),
                        mySignOut
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Each case opens the matching screen on top of this one. Odd positions
                        // are dividers and fall through the switch doing nothing.
                        switch (position) {
                            case 0: {
                                Intent mySTPs = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(mySTPs);

                                break;
                            }
                            case 2: {
                                Intent myTasks = new Intent(getApplicationContext(), myTaskListActivity.class);
                                startActivity(myTasks);

                                break;
                            }
                            case 4: {
                                Intent myTeamTasks = new Intent(getApplicationContext(), myTeamTaskListActivity.class);
                                startActivity(myTeamTasks);

                                break;
                            }
                            case 6: {
                                Intent myIssues = new Intent(getApplicationContext(), myIssueListActivity.class);
                                startActivity(myIssues);

                                break;
                            }
                            case 8: {
                                Intent myContacts = new Intent(getApplicationContext(), myContactListActivity.class);
                                startActivity(myContacts);

                                break;
                            }
                            // Sign Out opens the username screen and finishes this activity, so
                            // Back does not return to the task list.
                            case 10: {
                                Intent mySignOut = new Intent(getApplicationContext(), UsernameEntryActivity.class);
                                startActivity(mySignOut);
                                finish();

                                break;
                            }
                        }
                        return true;
                    }
                })
                .withStickyHeader(R.layout.drawer_header)
                .build();
        final Globals globals = Globals.getInstance();


        final TextView textView = (TextView) findViewById(R.id.text);

        // The app's RequestQueue.
        RequestQueue queue = Globals.getInstance().getRequestQueue(this);
        // Stays empty if getUrl throws, and the exception is only logged; the request is still
        // built with whatever URL results.
        String theURL = "";
        try {
            theURL = globals.getUrl() + "/two/GetTasksForUser";
            Log.d("theURL", theURL);
        } catch (Exception e) {
            Log.d("exceptionO", e.toString());
        }



        // Without a network no request is queued, so the adapter is never set and the list stays
        // empty behind the dialog.
        if (checkInternetConnection()) {
            JsonArrayRequest request = new JsonArrayRequest
                    (com.android.volley.Request.Method.GET, theURL, new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(JSONArray response) {
                            Log.d("Got the response", response.toString());
                            // An empty array only shows a toast; the loop below then never runs,
                            // so no adapter is bound.
                            if (response.length() == 0) {
                                Log.d("WHIPPY", "hi");

                                Toast.makeText(getApplicationContext(), "You currently have no assigned tasks", Toast.LENGTH_LONG).show();
                            }
                            for (int i = 0; i < response.length(); i++) {

                            // Any missing required key throws JSONException, which is caught per
                            // row, so that task is skipped and the loop goes on with the next one.
                            try {
                                    System.out.println("PEEPEE" + i);
                                    String Title = response.getJSONObject(i).getString("TITLE");
                                    taskID = response.getJSONObject(i).getString("TASK_ID");
                                    String TaskSeq = response.getJSONObject(i).getString("TASK_SEQ");
                                    String PRISTARTTIME = response.getJSONObject(i).getString("PLANNED_START_TIME");
                                    // Optional keys keep defaults when absent: RAG_CODE becomes a
                                    // single space, BACKOUT_RAG_CODE empty, and each issue count
                                    // "0".
                                    String RAGCODE = " ";
                                    if (response.getJSONObject(i).has("RAG_CODE")) {
                                        RAGCODE = response.getJSONObject(i).getString("RAG_CODE");
                                    }
                                    String PLANDUR = response.getJSONObject(i).getString("PLANNED_DURATION");
                                    Log.d("This is the duration", PLANDUR);
                                    String PredChar = response.getJSONObject(i).getString("PREDECCESSORCHAR");
                                    String SuccChar = response.getJSONObject(i).getString("SUCCESSORCHAR");
                                    String SOE_NAME = response.getJSONObject(i).getString("SOE_NAME");
                                    String LATENESS = response.getJSONObject(i).getString("LATENESS");
                                    String STP_HAS_BACKOUT = response.getJSONObject(i).getString("STP_HAS_BACKOUT");
                                    String STP_ID = response.getJSONObject(i).getString("STP_ID");
                                    String CRIT_PATH = response.getJSONObject(i).getString("CRIT_PATH");
                                    String PLANNED_END_TIME = response.getJSONObject(i).getString("PLANNED_END_TIME");
                                    String TITLE = response.getJSONObject(i).getString("TITLE");
                                    String ELAPSED_TIME = response.getJSONObject(i).getString("ELAPSED_TIME");
                                    String SOE_STATE_CODE = response.getJSONObject(i).getString("SOE_STATE_CODE");
                                    String BACKOUT_RAG_CODE = "";
                                    if (response.getJSONObject(i).has("BACKOUT_RAG_CODE")) {
                                        BACKOUT_RAG_CODE = response.getJSONObject(i).getString("BACKOUT_RAG_CODE");
                                    }
                                    String TASK_STATE_CODE = response.getJSONObject(i).getString("TASK_STATE_CODE");
                                    String TASK_ID = response.getJSONObject(i).getString("TASK_ID");
                                    String TYPE_CODE = response.getJSONObject(i).getString("TYPE_CODE");
                                    String SUSPEND = response.getJSONObject(i).getString("SUSPEND");


                                    String OPENISSUEHIGH = "0";
                                    String OPENISSUEMED = "0";
                                    String OPENISSUELOW = "0";

                                    if (response.getJSONObject(i).has("HIGH_ISSUE_COUNT")) {
                                        OPENISSUEHIGH = response.getJSONObject(i).getString("HIGH_ISSUE_COUNT");
                                    }
                                    if (response.getJSONObject(i).has("MED_ISSUE_COUNT")) {
                                        OPENISSUEMED = response.getJSONObject(i).getString("MED_ISSUE_COUNT");
                                    }
                                    if (response.getJSONObject(i).has("LOW_ISSUE_COUNT")) {
                                        OPENISSUELOW = response.getJSONObject(i).getString("LOW_ISSUE_COUNT");
                                    }

                                    // The order of the constructor arguments must match the Task
                                    // constructor's parameter order, because every argument is a
                                    // String and a swap would not fail to compile.
                                    mTaskList.add(new Task(TaskSeq, PRISTARTTIME, RAGCODE, PLANDUR, PredChar, SuccChar, SOE_NAME, LATENESS, STP_HAS_BACKOUT, STP_ID, CRIT_PATH, PLANNED_END_TIME, TITLE, ELAPSED_TIME, SOE_STATE_CODE, BACKOUT_RAG_CODE, TASK_STATE_CODE, TASK_ID, TYPE_CODE, SUSPEND, OPENISSUEHIGH, OPENISSUEMED, OPENISSUELOW));

                            } catch(JSONException e){
                                e.printStackTrace();
                            }
                                    // Once the last task is added, bind the adapter and apply the requested sort
                                    if (i > (response.length() - 2)) {
                                        adapter = new TaskListAdapter(getApplicationContext(), mTaskList);
                                        lvTasks.setAdapter(adapter);

                                        Intent incomingIntent = getIntent();

                                        // Set by onRefresh. When sorting was chosen, the marker is
                                        // restored, the list is filtered with the current text
                                        // plus marker and then with the marker alone, and the sort
                                        // button is checked again so the radio group matches.
                                        if ((incomingIntent.getStringExtra("sort") != null) && incomingIntent.getStringExtra("sort").equals("SORTIT")) {
                                            sortornot= " SORTIT";
                                            adapter.getFilter().filter(searchBar.getText().toString() + sortornot);
                                            sortgroup.check(R.id.sortid2);
                                            if (adapter != null) {
                                                adapter.getFilter().filter(sortornot);
                                            }
                                        }

                                        // The click listener is attached only once the adapter
                                        // exists, so rows cannot be tapped before the data
                                        // arrives.
                                        lvTasks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                Log.d("Cell pressed", view.getTag() + "");


                                                Intent intent = new Intent(view.getContext(), TaskActivity.class);


                                                // The clicked item is taken from the adapter at the
                                                // given position, so after filtering it is the task
                                                // shown in that row.
                                                Task clickedTask = (Task) parent.getItemAtPosition(position);
                                                String OPENISSUEHIGH = clickedTask.getHighIssueCount();
                                                String OPENISSUEMED = clickedTask.getMedIssueCount();
                                                String OPENISSUELOW = clickedTask.getLowIssueCount();


                                                // The task ID is read from the row view's tag. The
                                                // issue counts are read from the clicked row's task.
                                                intent.putExtra("TASKID", view.getTag() + "");
                                                // Counts are passed on as strings, "0" when the
                                                // server omitted them.
                                                intent.putExtra("OPENISSUEHIGH", OPENISSUEHIGH);
                                                intent.putExtra("OPENISSUEMED", OPENISSUEMED);
                                                intent.putExtra("OPENISSUELOW", OPENISSUELOW);

                                                startActivity(intent);


                                            }
                                        });

                                    }



                        }
                            // Runs after the loop for every response, including an empty one.
                            Log.d("NAE TASKS", "");

                    }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // An error whose text contains this marker opens the out-of-service
                            // screen. Any other error leaves the list empty and says so.
                            if (error.toString().contains("!DOCTYPE of")) {
                                // Only the error screen is opened here; this activity stays
                                // underneath it.
                                Intent intent = new Intent(getApplicationContext(), outOfService.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), "Unable to connect, please try again", Toast.LENGTH_SHORT).show();
                            }

                            Log.d("SHAZAM", "This is in errorresponse");
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Returns an empty map; a GET request carries no body parameters.
                    HashMap<String, String> data = new HashMap<String, String>();


                    return data;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();

                    // Builds HTTP Basic credentials as email:password in Base64. NO_WRAP keeps the
                    // header on one line; for "a:b" the header is "Basic YTpi".
                    String creds = String.format("%s:%s", Globals.getEmail(), Globals.getPass());
                    String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                    try {
                        headers.put("Authorization", auth);
                    } catch (UnsupportedOperationException e) {


                    }
                    return headers;
                }


            };
            // Zero retries with the long timeout means one attempt per load; a new attempt only
            // happens through refresh or a resume that restarts the activity.
            request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The shared queue from Globals runs the request off the main thread and delivers both
            // listeners back on it.
            queue.add(request);
        }
        else{
            AlertDialog.Builder builder = new AlertDialog.Builder(myTaskListActivity.this);
            builder.setTitle("No Internet Connection");
            builder.setMessage("Please connect your device to the internet and try again");

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {

                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            // The button can only be fetched after show(), because the dialog creates its buttons
            // at that point.
            Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            okButton.setAllCaps(true);
        }




        // Built at the end of onCreate, which always runs before onStart, so client is set when
        // onStart connects it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Handler for the two sort buttons, given the clicked view. It updates the marker only if that
     * button is now checked, then refilters with the current search text, provided the adapter
     * already exists.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.sortid2:
                if (checked)
                    sortornot = " SORTIT";
                if (adapter != null) {
                    adapter.getFilter().filter(searchBar.getText().toString() + sortornot);
                }
                break;
            case R.id.sortpri2:
                if (checked)
                    sortornot = "";
                if (adapter != null) {
                    adapter.getFilter().filter(searchBar.getText().toString() + sortornot);
                }
                break;

        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Connects the client before starting the indexing action, and onStop ends that action
        // before disconnecting, so both calls run while the client is connected.
        client.connect();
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

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "IssueList Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.elvono.iceflo/http/host/path")
        );
        // Uses the same title and URIs as onStart, so it closes the same view action.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }
    private boolean checkInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when no network is active, which the check below treats as offline; a
        // connection still being set up counts as online.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        //if connectivity is present return true or false
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

}
