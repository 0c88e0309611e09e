/*
 * Shows the user's team tasks in a searchable list that can be pulled down to refresh. onCreate
 * builds the toolbar, the navigation drawer and the search box. When a network is available, it
 * then sends one authenticated GET for the team tasks. The response listener turns each JSON row
 * into a Task in mTaskList and, after the last row, attaches a TaskListAdapter and a click handler
 * that opens TaskActivity. A pull-down and every resume after the first both restart the activity
 * with its own intent, so each one rebuilds the list from a new request.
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
import android.widget.RadioGroup;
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
 * Implements the swipe layout's refresh listener, so onRefresh below runs when the user pulls the
 * list down.
 */
public class myTeamTaskListActivity extends Activity
        implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Holds the tasks parsed from the server response, in response order; the adapter is built
     * over this same list.
     */
    private List<Task> mTaskList;
    private ListView lvTasks;
    private TaskListAdapter adapter;
    private JSONArray mResponse;

    /**
     * The timeout in milliseconds for the single attempt that the retry policy below allows.
     */
    private int MY_SOCKET_TIMEOUT_MS = 10000;
    /**
     * Overwritten for each parsed row, so after parsing it holds the last row's TASK_ID.
     */
    private String taskID;



    private SwipeRefreshLayout swipeLayout;
    private GoogleApiClient client;
    private SharedPreferences sharedPreferences;

    /**
     * Keys into the IcefloPrefs shared preferences. The drawer reads the plural STP and issue
     * labels from here, falling back to "STPS" and "Issues" when they are absent.
     */
    private static final String PREF_DATADICSTP = "dataDicSTP";
    private static final String PREF_DATADICSTPS = "dataDicSTPs";
    private static final String PREF_DATADICISSUE = "dataDicIssue";
    private static final String PREF_DATADICISSUES = "dataDicIssues";
    private static final String PREF_DATADICDOWNLOADED = "dataDicDownloaded";
    private static final String PREF_USERNAME = "username";
    public static final String PREFS_NAME = "IcefloPrefs";

    /**
     * False until the first onResume after onCreate, so that resume does not restart the activity
     * that has just been created.
     */
    boolean shouldExecuteOnResume;

    /**
     * Android calls onResume right after onCreate, and that first call only sets the flag. On any
     * later resume, such as coming back from a task screen, the activity finishes and restarts
     * itself with the same intent and no transition animation. That reruns onCreate and reloads
     * the list.
     */
    public void onResume(){
        super.onResume();

        if(shouldExecuteOnResume){
            Intent refresh = getIntent();
            finish();
            startActivity(refresh);
            overridePendingTransition(0, 0);
        } else{
            shouldExecuteOnResume = true;
        }
    }

    /**
     * Restarts the activity the same way onResume does, so a pull-down fetches the list again; the
     * spinner is stopped on the instance that is finishing.
     */
    public void onRefresh(){

        Intent refresh = getIntent();
        finish();
        startActivity(refresh);
        overridePendingTransition(0, 0);
        swipeLayout.setRefreshing(false);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_list);

        // Set explicitly so that this instance skips its own first onResume.
        shouldExecuteOnResume = false;

        // The sort options in the shared task_list layout are hidden on this screen.
        RadioGroup radio = (RadioGroup)findViewById(R.id.sortidpri2);
        radio.setVisibility(View.GONE);

        lvTasks = (ListView)findViewById(R.id.listview_Tasks);
        mTaskList = new ArrayList<>();

        final Intent intent = getIntent();
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.tasklistswipe);

        swipeLayout.setOnRefreshListener(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.taskListToolbar);
        toolbar.setTitle("My Team Tasks");

        intent.getStringExtra("STPID");
        intent.getStringExtra("STATECODE");

        sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        Button myTaskSearchHelp = (Button)findViewById(R.id.mytasksearchhelp);

        myTaskSearchHelp.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        new AlertDialog.Builder(myTeamTaskListActivity.this)
                                .setTitle("Tasks Search Help")
                                .setMessage("By typing in the search bar you can search for a task by its name, ID and state. \n\n" +
                                        "You also have the following filter options: \n\n" +
                                        "- CRIT - to see tasks on critical path; \n\n" +
                                        "- LATE - to see late tasks.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    // The handler is empty, so OK only dismisses the dialog.
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                    }
                }
        );

        EditText editTextMyTasks = (EditText)findViewById(R.id.TaskSearchBar);

        editTextMyTasks.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Each change filters the list by the whole current text. The adapter stays null until
            // the response has been parsed, so text typed before then is not applied until the
            // next change.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("Text [" + s + "]");

                if (adapter != null)
                    adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Builds the drawer header with one fixed profile; the listener returns false for every
        // profile change.
        AccountHeader header =  new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.headermd2)
                .addProfiles(
                        new ProfileDrawerItem().withName("Jordan Sample").withEmail("jordan.sample@company.example").withIcon(getResources().getDrawable(R.drawable.yogi))
                )
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean currentProfile) {
                        return false;
                    }
                })
                .build();

        // Dividers take the odd positions, so the clickable items sit at positions 0, 2, 4, 6, 8
        // and 10, which match the switch cases below. Team tasks is the one primary item.
        final Drawer result = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withSelectedItem(3)
                .addDrawerItems(
                        new SecondaryDrawerItem().withName("My " + sharedPreferences.getString(PREF_DATADICSTPS, "STPS")).withIcon(R.drawable.stps),

                        new DividerDrawerItem(),

                        new SecondaryDrawerItem().withName("My Tasks").withIcon(R.drawable.tasksteamtasks),

                        new DividerDrawerItem(),

                        new PrimaryDrawerItem().withName("My Team Tasks").withIcon(R.drawable.tasksteamtasks),

                        new DividerDrawerItem(),

                        new SecondaryDrawerItem().withName("My " + sharedPreferences.getString(PREF_DATADICISSUES, "Issues")).withIcon(R.drawable.issues),

                        new DividerDrawerItem(),

                        new SecondaryDrawerItem().withName("Contacts").withIcon(R.drawable.contacts),

                        new DividerDrawerItem(),

                        new SecondaryDrawerItem().withName("Sign Out").withIcon(R.drawable.signout)
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {

                        // Each case opens its screen on top of this one; position 4 opens this
                        // same activity again.
                        switch (position){
                            case 0:
                                Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(mainActivity);

                                break;
                            case 2:
                                Intent myTasksActivity = new Intent(getApplicationContext(), myTaskListActivity.class);
                                startActivity(myTasksActivity);
                                break;
                            case 4:
                                Intent myTeamTasksActivity = new Intent(getApplicationContext(), myTeamTaskListActivity.class);
                                startActivity(myTeamTasksActivity);
                                break;
                            case 6:
                                Intent myIssuesActivity = new Intent(getApplicationContext(), myIssueListActivity.class);
                                startActivity(myIssuesActivity);
                                break;
                            case 8:
                                Intent myContactActivity = new Intent(getApplicationContext(), myContactListActivity.class);
                                startActivity(myContactActivity);
                                break;
                            // Sign out opens username entry and finishes this activity, so
                            // pressing Back from there does not return here.
                            case 10:
                                Intent usernameEntryActivity = new Intent(getApplicationContext(), UsernameEntryActivity.class);
                                startActivity(usernameEntryActivity);
                                finish();
                                break;
                        }
                        return true;
                    }
                })
                .withStickyHeader(R.layout.drawer_header)
                .build();


        Globals globals = Globals.getInstance();
        final TextView tv = (TextView)findViewById(R.id.text);
        final RequestQueue requestQ = Globals.getInstance().getRequestQueue(this);
        // The address is the base URL held by Globals with the team tasks path appended.
        final String url = globals.getUrl() + "/two/GetTasksForTEAM";

        // The request is sent only when a network is active or connecting; otherwise a dialog
        // explains why and the list stays empty.
        if(checkInternetConnection()) {
            JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET,
                    url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    Log.d("WHIPPY", Integer.toString(response.length()));
                    // An empty array gives a toast. The loop below then does nothing, so no
                    // adapter is set and the search box has nothing to filter.
                    if (response.length() == 0) {
                        Log.d("WHIPPY", "hi");
                        Toast.makeText(getApplicationContext(), "You currently have no assigned team tasks", Toast.LENGTH_LONG).show();
                    }
                    // Each row is parsed on its own. getString throws JSONException when a key is
                    // missing; that skips only this row's Task after printing the stack trace, and
                    // the adapter check after the catch still runs.
                    for (int i = 0; i < response.length(); i++) {
                        try {



                            String display = response.getJSONObject(i).getString("TITLE");
                            taskID = response.getJSONObject(i).getString("TASK_ID");

                            String taskSEQ = response.getJSONObject(i).getString("TASK_SEQ");
                            String plannedStartTime = response.getJSONObject(i).getString("PLANNED_START_TIME");
                            String ragCode = response.getJSONObject(i).getString("RAG_CODE");
                            String plannedDuration = response.getJSONObject(i).getString("PLANNED_DURATION");
                            String predecessorChar = response.getJSONObject(i).getString("PREDECCESSORCHAR");
                            String successorChar = response.getJSONObject(i).getString("SUCCESSORCHAR");
                            String soeName = response.getJSONObject(i).getString("SOE_NAME");
                            String lateness = response.getJSONObject(i).getString("LATENESS");
                            String backout = response.getJSONObject(i).getString("STP_HAS_BACKOUT");
                            String STPID = response.getJSONObject(i).getString("STP_ID");
                            String critpath = response.getJSONObject(i).getString("CRIT_PATH");
                            String plannedEndTime = response.getJSONObject(i).getString("PLANNED_END_TIME");
                            String title = response.getJSONObject(i).getString("TITLE");
                            String elapsedTime = response.getJSONObject(i).getString("ELAPSED_TIME");
                            String soeStateCode = response.getJSONObject(i).getString("SOE_STATE_CODE");
                            String backoutRagCode = response.getJSONObject(i).getString("BACKOUT_RAG_CODE");
                            String taskStateCode = response.getJSONObject(i).getString("TASK_STATE_CODE");
                            String taskId = response.getJSONObject(i).getString("TASK_ID");
                            String typeCode = response.getJSONObject(i).getString("TYPE_CODE");
                            String suspend = response.getJSONObject(i).getString("SUSPEND");
                            String highIssueCount;
                            String medIssueCount;
                            String lowIssueCount;

                            // The three issue counts are optional in the response; a missing key
                            // becomes "0" rather than dropping the row.
                            if (response.getJSONObject(i).has("HIGH_ISSUE_COUNT")) {
                                highIssueCount = response.getJSONObject(i).getString("HIGH_ISSUE_COUNT");
                            } else {
                                highIssueCount = "0";
                            }
                            if (response.getJSONObject(i).has("MED_ISSUE_COUNT")) {
                                medIssueCount = response.getJSONObject(i).getString("MED_ISSUE_COUNT");
                            } else {
                                medIssueCount = "0";
                            }
                            if (response.getJSONObject(i).has("LOW_ISSUE_COUNT")) {
                                lowIssueCount = response.getJSONObject(i).getString("LOW_ISSUE_COUNT");
                            } else {
                                lowIssueCount = "0";
                            }

                            // The constructor takes its fields by position, so this argument order
                            // must match the order of Task's parameters.
                            mTaskList.add(new Task(taskSEQ, plannedStartTime, ragCode, plannedDuration, predecessorChar, successorChar, soeName, lateness, backout, STPID, critpath, plannedEndTime, title, elapsedTime, soeStateCode, backoutRagCode,
                                    taskStateCode, taskId, typeCode, suspend, highIssueCount, medIssueCount, lowIssueCount));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                            // set up the adapter once the last task has been added
                            if (i > response.length() - 2) {
                                // With 5 rows, i > 3 holds only for i = 4. So the adapter and
                                // click listener are set once, after all rows, even when the last
                                // row failed to parse.
                                adapter = new TaskListAdapter(getApplicationContext(), mTaskList);

                                lvTasks.setAdapter(adapter);
                                lvTasks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Intent taskintent = new Intent(view.getContext(), TaskActivity.class);

                                        // The issue counts are read from the clicked row's task,
                                        // while the task id comes from the clicked
                                        // view's tag.
                                        Task clickedTask = (Task) parent.getItemAtPosition(position);
                                        String highcount = clickedTask.getHighIssueCount();
                                        String medcount = clickedTask.getMedIssueCount();
                                        String lowcount = clickedTask.getLowIssueCount();

                                        // Concatenating with an empty string turns the tag into
                                        // text, which gives "null" when the row view has no tag.
                                        taskintent.putExtra("TASKID", view.getTag() + "");
                                        taskintent.putExtra("OPENISSUEHIGH", highcount);
                                        taskintent.putExtra("OPENISSUEMED", medcount);
                                        taskintent.putExtra("OPENISSUELOW", lowcount);

                                        startActivity(taskintent);
                                    }
                                });
                            }

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only errors whose text contains this marker open the out-of-service screen.
                    // All other failures leave the list empty and say so.
                    if(error.toString().contains("!DOCTYPE of")){
                        Intent intent = new Intent(getApplicationContext(), outOfService.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "Unable to connect, please try again", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            )
            {
                    /**
                     * @return Returns an empty map of parameters
                     * @throws AuthFailureError
                     */
                    @Override
                    protected Map<String, String> getParams()
                            throws AuthFailureError {
                        HashMap<String, String> params = new HashMap<String, String>();

                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String,String> headers = new HashMap<String,String>();

                        Globals.getInstance();
                        String username = Globals.getEmail();
                        String password = Globals.getPass();

                        // Builds an HTTP Basic credential from the email and password held by
                        // Globals. "user:pass" is Base64-encoded with NO_WRAP, so no line break
                        // ends up inside the header value.
                        String login = username + ":" + password;

                        String base64login =
                                Base64.encodeToString(login.getBytes(), Base64.NO_WRAP);

                        try {
                            headers.put("Authorization", "Basic " + base64login);
                        }catch(UnsupportedOperationException uS){

                        }

                        return headers;
                    }
                };

            // With a 10000 ms timeout and a retry count of 0, the request is tried once, and the
            // backoff multiplier never comes into play.
            req.setRetryPolicy(new DefaultRetryPolicy(
                    MY_SOCKET_TIMEOUT_MS,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding the request to the queue sends it asynchronously. Volley runs both listeners
            // later on the main thread, after onCreate has returned.
            requestQ.add(req);

        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(myTeamTaskListActivity.this);

            builder.setTitle("No Internet Connection");
            builder.setMessage("Please connect your device to the internet and try again");

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            // getButton is called only after show, because the dialog's buttons do not exist until
            // the dialog has been created.
            AlertDialog dialog = builder.create();
            dialog.show();
            Button okButton = dialog.getButton(dialog.BUTTON_POSITIVE);
            okButton.setAllCaps(true);
        }

        // Built last in onCreate; onStart, which Android calls after onCreate, connects it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        // Reports this screen to app indexing as viewed. onStop ends an action built with the same
        // title and URIs.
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
        // The action is ended before the client disconnects, the reverse of the connect-then-start
        // order in onStart.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

    /**
     * Returns false when getActiveNetworkInfo gives null because no network is active. A network
     * that is still connecting counts as available, so the request can still fail and reach the
     * error listener.
     */
    private boolean checkInternetConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }


}
