/*
 * Downloads the issues of one task from the server, splits them into open and closed groups
 * ordered by severity, and shows them in a list that can be filtered by search. onCreate reads the
 * task id from the launching intent, sets up the pull-to-refresh layout, the toolbar title, the
 * help dialog and the search bar, then queues one authenticated Volley GET when a network is
 * available. The response listener fills mIssueListOpen and mIssueListClosed, placing each entry
 * by the severity counters. It then joins them into mIssueList and hands that to IssueListAdapter,
 * whose filter the search bar drives. A pull to refresh, and any resume after the first, restarts
 * the activity with the same intent, so the lists and counters are rebuilt. onStart and onStop
 * pair the app indexing client's connect and start with its end and disconnect.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implementing SwipeRefreshLayout.OnRefreshListener lets the activity register itself in onCreate,
 * so a pull gesture on the list calls onRefresh.
 */
public class TaskListIssuesActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Set in onCreate and used again in onRefresh to stop the spinner of the instance that is
     * being finished.
     */
    private SwipeRefreshLayout swipeLayout;
    /**
     * Name of the shared preferences file that supplies the data dictionary labels used in the
     * title, the help text and the toasts. It is opened with mode 0, which is
     * Context.MODE_PRIVATE.
     */
    public static final String PREFS_NAME = "IcefloPrefs";
    /**
     * Set to false in each new instance, so the onResume that always follows onCreate does not
     * restart. Every later resume, such as coming back from IssueActivity, does restart.
     */
    boolean shouldExecuteOnResume;

    /**
     * Preference keys. Each getString call below gives its own default label, which is shown when
     * the key has not been stored.
     */
    private static final String PREF_USERNAME = "username";
    private static final String PREF_DATADICSTPS = "dataDicSTPs";
    private static final String PREF_DATADICSTP = "dataDicSTP";
    private static final String PREF_DATADICISSUES = "dataDicIssues";
    private static final String PREF_DATADICISSUE = "dataDicIssue";
    private static final String PREF_DATADICDOWNLOADED = "dataDicDownloaded";

    private SharedPreferences sharedPreferences;
    private EditText searchBar;

    /**
     * Only one list is given to the adapter, the combined list. The open and closed lists are
     * staging lists, filled while the response is parsed.
     */
    private ListView lvIssues;
    private List<Issue> mIssueList;
    private List<Issue> mIssueListClosed;
    private List<Issue> mIssueListOpen;
    private JSONArray mResponse;
    /**
     * Stays null until the response has been processed. It is also never set when the response is
     * empty or the request fails, and the search listener checks for that.
     */
    private IssueListAdapter adapter;
    /**
     * App indexing client. It is built at the end of onCreate and connected in onStart, which the
     * activity lifecycle always runs after onCreate.
     */
    private GoogleApiClient client;

    /** Number of open and closed issues of each severity added so far */
    private int hsOpenCounter = 0, msOpenCounter = 0, lsOpenCounter = 0;
    private int hsClosedCounter = 0, msClosedCounter = 0, lsClosedCounter = 0;

    /* * * * * * * * * * * * * * * * *
    PULL TO REFRESH
     * *  * * * * * * * * * * * * * * */

    /**
     * Refreshes the activity
     */
    @Override
    public void onResume() {
        // The superclass call must come first. After it, a resume either restarts the screen or
        // only arms the flag for the next resume.
        super.onResume();
        // Restarting means finishing this instance and starting the same intent, TASKID extra
        // included, so a new onCreate fetches the issues again. overridePendingTransition(0, 0)
        // turns off the animations, so the reload looks like it happens in place.
        if(shouldExecuteOnResume){
            Intent intent = getIntent();
            finish();
            startActivity(intent);
            overridePendingTransition(0, 0);
        } else{
            // Reached only on the first resume after onCreate, which already loaded the data. From
            // now on, each return to this screen reloads it.
            shouldExecuteOnResume = true;
        }
    }

    @Override
    public void onRefresh() {

        Intent intent = getIntent();
        finish();
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Stops the spinner on this instance's layout, which is going away. The new instance
        // inflates a fresh layout that is not refreshing.
        swipeLayout.setRefreshing(false);
    }

    /* * * * * * * * * * * * * * * * *
    ONCREATE
     * *  * * * * * * * * * * * * * * */

    /**
     * Gets the TaskList ID, passes to HTTP GET, stores
     * and populates the issue list
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or those calls would
        // find no views.
        setContentView(R.layout.issue_list);

        // Mode 0 is MODE_PRIVATE. The preferences are only read in this class, to pick the
        // singular and plural labels.
        sharedPreferences = getSharedPreferences(PREFS_NAME,0);

        shouldExecuteOnResume = false;

        lvIssues = (ListView) findViewById(R.id.listview_Issues);
            mIssueList = new ArrayList<>();
        mIssueListClosed = new ArrayList<>();
        mIssueListOpen = new ArrayList<>();

        // Final so that the request URL can use it. If the extra is missing, getStringExtra
        // returns null and string concatenation puts the text null into the query.
        final String mTaskId = getIntent().getStringExtra("TASKID");

        /* * * * * * * * * * * * * * * * *
        PULL TO REFRESH
         * *  * * * * * * * * * * * * * * */
        swipeLayout = (SwipeRefreshLayout)findViewById(R.id.issuelistswipe);
        // After this, a swipe calls onRefresh on this activity.
        swipeLayout.setOnRefreshListener(this);

        /* * * * * * * * * *
        CUSTOM TOOLBAR
         * * * * * * * * * */
        final Toolbar toolbar = (Toolbar) findViewById(R.id.issueListToolbar);
        // The title is "Task " followed by the stored plural label, or "Issues" when none is
        // stored.
        toolbar.setTitle("Task "+sharedPreferences.getString(TaskListIssuesActivity.PREF_DATADICISSUES,"Issues"));

        Button helpbutton = (Button)findViewById(R.id.issuesearchhelp);
        // The labels are read from preferences on each click, so the help text always uses the
        // labels stored at that moment.
        helpbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(TaskListIssuesActivity.this)
                        .setTitle(sharedPreferences.getString(TaskListIssuesActivity.PREF_DATADICISSUE,"Issue") + " Search Help")
                        .setMessage("By typing in the search bar you can search for an "+ sharedPreferences.getString(TaskListIssuesActivity.PREF_DATADICISSUE,"issue")+" by its name. \n\nYou also have the following filter options: \n\n- SYSTEM - To see "
                                +sharedPreferences.getString(TaskListIssuesActivity.PREF_DATADICISSUES,"issues")+" raised by the system; \n\n- OPEN or CLOSED - To see "
                                +sharedPreferences.getString(TaskListIssuesActivity.PREF_DATADICISSUES,"issues")+" currently in that state \n\n- LOW, MED or HIGH - To see "
                                +sharedPreferences.getString(TaskListIssuesActivity.PREF_DATADICISSUES,"issues")+" of that severity")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // The listener is empty because a dialog button dismisses the dialog
                            // on its own.
                            public void onClick(DialogInterface dialog, int which) {}})
                        .show();
            }
        });

        searchBar = (EditText) findViewById(R.id.issueSearchBar);
        // Only onTextChanged acts. The before and after callbacks are left empty.
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                // Prints the current search text to standard output on every change.
                System.out.println("Text ["+cs+"]");

                // Text typed before the download finishes is only printed, because there is no
                // adapter yet to filter.
                if(adapter != null){
                    // A Filter runs filter() asynchronously and publishes its results back to the
                    // adapter. How the text is matched is decided inside IssueListAdapter's
                    // filter.
                    adapter.getFilter().filter(cs.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3){}

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        /* Modifies the URL to fetch multiple Issues for one
        specific tasklist, networks with the database and
        then uses Volley to store the IssueList in mIssueList */
        Globals globals = Globals.getInstance();

        final TextView mTextView = (TextView) findViewById(R.id.text);
        // The queue comes from the Globals singleton, so this request shares it with the rest of
        // the app.
        RequestQueue mRequestQueue = Globals.getInstance().getRequestQueue(this);

        // The base URL from Globals, the endpoint path and the task id as the taskid query
        // parameter.
        String url = globals.getUrl() + "/GetIssuesForTask?taskid="+mTaskId;
        // Without an active or connecting network, no request is sent and the list stays empty.
        // The user sees the dialog in the else branch.
        if(checkInternetConnection()) {
            // Volley delivers this listener on the main thread, so the code below can create the
            // adapter and attach it to the ListView directly.
            JsonArrayRequest mJsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {

                    Log.d("MAC", "We are getting a response");

                    Log.d("MAC", "response size: " + response.length());
                    Log.d("MAC", response.toString());

                    // For an empty array, the loop below does not run, so no adapter is set and
                    // the list stays blank after the toast.
                    if (response.length() == 0) {
                        Toast.makeText(TaskListIssuesActivity.this, "There are currently no " + sharedPreferences.getString(TaskListIssuesActivity.PREF_DATADICISSUES,"issues") + " for this task", Toast.LENGTH_SHORT).show();
                    }


                     // Each element is parsed on its own. A parse failure inside the try loses
                     // that element only, and the loop goes on to the next index.
                     for(int a=0;a<response.length();a++){
                         try {


                                 // getString throws JSONException when a key is missing. Every
                                 // field read this way is required, and a missing one sends the
                                 // element to the catch block.
                                 String owningTeam = response.getJSONObject(a).getString("OWNING_TEAM");
                                 Log.d("TRACER", "THIS is the owning team: " + owningTeam);
                                 String incCode = response.getJSONObject(a).getString("INC_CODE");
                                 String incActionCode = response.getJSONObject(a).getString("INC_ACTION_CODE");
                                 String incStateCode = response.getJSONObject(a).getString("INCIDENT_STATE_CODE");
                                 String irFirstName = response.getJSONObject(a).getString("IR_FIRST_NAME");
                                 String incEmail = response.getJSONObject(a).getString("INCIDENT_EMAIL");
                                 String soeName = response.getJSONObject(a).getString("SOE_NAME");
                                 // Optional fields are guarded with has(). A missing
                                 // INCIDENT_MGR_ID becomes "No data", while the other optional
                                 // fields below fall back to an empty string.
                                 String incMgrId = "No data";
                                    if(response.getJSONObject(a).has("INCIDENT_MGR_ID")){
                                        incMgrId = response.getJSONObject(a).getString("INCIDENT_MGR_ID");
                                    }
                                 String ownerid = "";

                                    if(response.getJSONObject(a).has("OWNER_ID")){
                                        ownerid  = response.getJSONObject(a).getString("OWNER_ID");
                                    }
                                String hrRaisedBy = "";

                                    if(response.getJSONObject(a).has("HR_RAISED_BY")){
                                        hrRaisedBy  = response.getJSONObject(a).getString("HR_RAISED_BY");
                                    }
                                 // The severity code decides where the entry is inserted below.
                                 // Only HS, MS and LS have their own positions and counters.
                                 String saverity = response.getJSONObject(a).getString("SAVERITY");
                                 String description = response.getJSONObject(a).getString("DESCRIPTION");
                                 String raisedAt  = response.getJSONObject(a).getString("RAISED_AT");
                                 String recoveryWorkphone  = response.getJSONObject(a).getString("RECOVERY_WORKPHONE");
                                 String recoveryForename  = response.getJSONObject(a).getString("RECOVERY_FORENAME");
                                 String impactAssesment  = response.getJSONObject(a).getString("IMPACT_ASSESMENT");
                                 String ioSecondName  = response.getJSONObject(a).getString("IO_SECOND_NAME");
                                 String incSurname  = response.getJSONObject(a).getString("INCIDENT_SURNAME");
                                 String raisedById = "";
                                    if(response.getJSONObject(a).has("RAISED_BY_ID")){
                                        raisedById  = response.getJSONObject(a).getString("RAISED_BY_ID");
                                    }
                                 String incId  = response.getJSONObject(a).getString("INCIDENT_ID");
                                 String resolution  = response.getJSONObject(a).getString("RESOLUTION");
                                 String irEmail  = response.getJSONObject(a).getString("IR_EMAIL");
                                 String irSecondName  = response.getJSONObject(a).getString("IR_SECOND_NAME");
                                 String irWorkphone  = response.getJSONObject(a).getString("IR_WORKPHONE");
                                 String ioEmail  = response.getJSONObject(a).getString("IO_EMAIL");
                                 String hrowner = "";

                                    if(response.getJSONObject(a).has("HR_OWNER")){
                                        hrowner  = response.getJSONObject(a).getString("HR_OWNER");
                            }
                                 String recommendedAction  = response.getJSONObject(a).getString("RECOMMENDED_ACTION");
                                 String ioFirstName  = response.getJSONObject(a).getString("IO_FIRST_NAME");
                                 String incForename  = response.getJSONObject(a).getString("INCIDENT_FORENAME");
                                 String incidentWorkphone  = response.getJSONObject(a).getString("INCIDENT_WORKPHONE");
                                 String recoverySurname  = response.getJSONObject(a).getString("RECOVERY_SURNAME");
                                 // Checked only for entries that are not in state OI. An entry
                                 // whose value is exactly "Y" is left out of both lists.
                                 String systemRaised  = response.getJSONObject(a).getString("SYSTEM_RAISED");
                                 String title  = response.getJSONObject(a).getString("TITLE");
                                 String ioWorkphone  = response.getJSONObject(a).getString("IO_WORKPHONE");
                                 String taskId  = response.getJSONObject(a).getString("TASK_ID");
                                 String recoveryEmail  = response.getJSONObject(a).getString("RECOVERY_EMAIL");


                                 Log.d("SHIMY", incStateCode);

                                 // The index, state code and system flag are logged for each
                                 // element before it is sorted into a list.
                                 Log.d("RIZEN", a +" "+incStateCode+" "+systemRaised);

                                 // Lists are kept ordered by severity: HS, then MS, then LS
                                 if(incStateCode.equals("OI")){

                                     // Example, with the open list holding H1, M1, L1 and all
                                     // three counters at 1. A new HS entry goes to index 3 - (1 +
                                     // 1) = 1, giving H1, H2, M1, L1. A new MS entry then goes to
                                     // index 4 - 1 = 3, giving H1, H2, M1, M2, L1. An LS entry is
                                     // always appended to the end.
                                     switch (saverity) {
                                         case "HS":
                                             mIssueListOpen.add(mIssueListOpen.size()-(msOpenCounter+lsOpenCounter), new Issue(incCode, incActionCode, incStateCode, irFirstName, incEmail, soeName, incMgrId, ownerid, hrRaisedBy, saverity, description, raisedAt, recoveryWorkphone, recoveryForename, impactAssesment, ioSecondName, incSurname, raisedById, incId, resolution, irEmail, irSecondName, irWorkphone, ioEmail, hrowner, recommendedAction, ioFirstName, incForename, incidentWorkphone, recoverySurname, systemRaised, title, ioWorkphone, taskId, recoveryEmail, owningTeam));
                                             hsOpenCounter++;
                                             break;
                                         case "MS":
                                             mIssueListOpen.add(mIssueListOpen.size()-lsOpenCounter, new Issue(incCode, incActionCode, incStateCode, irFirstName, incEmail, soeName, incMgrId, ownerid, hrRaisedBy, saverity, description, raisedAt, recoveryWorkphone, recoveryForename, impactAssesment, ioSecondName, incSurname, raisedById, incId, resolution, irEmail, irSecondName, irWorkphone, ioEmail, hrowner, recommendedAction, ioFirstName, incForename, incidentWorkphone, recoverySurname, systemRaised, title, ioWorkphone, taskId, recoveryEmail, owningTeam));
                                             msOpenCounter++;
                                             break;
                                         case "LS":
                                             mIssueListOpen.add(mIssueListOpen.size(), new Issue(incCode, incActionCode, incStateCode, irFirstName, incEmail, soeName, incMgrId, ownerid, hrRaisedBy, saverity, description, raisedAt, recoveryWorkphone, recoveryForename, impactAssesment, ioSecondName, incSurname, raisedById, incId, resolution, irEmail, irSecondName, irWorkphone, ioEmail, hrowner, recommendedAction, ioFirstName, incForename, incidentWorkphone, recoverySurname, systemRaised, title, ioWorkphone, taskId, recoveryEmail, owningTeam));
                                             lsOpenCounter++;
                                             break;
                                         default:
                                             // A severity other than HS, MS or LS is appended to
                                             // the end and increments no counter.
                                             mIssueListOpen.add(new Issue(incCode, incActionCode, incStateCode, irFirstName, incEmail, soeName, incMgrId, ownerid, hrRaisedBy, saverity, description, raisedAt, recoveryWorkphone, recoveryForename, impactAssesment, ioSecondName, incSurname, raisedById, incId, resolution, irEmail, irSecondName, irWorkphone, ioEmail, hrowner, recommendedAction, ioFirstName, incForename, incidentWorkphone, recoverySurname, systemRaised, title, ioWorkphone, taskId, recoveryEmail, owningTeam));
                                             break;
                                     }
                                     Log.d("DETROIT", "WORK OPEN");
                                 } else if(!systemRaised.equals("Y")){
                                     Log.d("COUNTY", "COUNTY");

                                     // Uses the same insertion scheme as the open list, but with
                                     // the closed counters. The two groups are therefore ordered
                                     // independently.
                                     switch (saverity) {
                                         case "HS":
                                             mIssueListClosed.add(mIssueListClosed.size()-(msClosedCounter+lsClosedCounter), new Issue(incCode, incActionCode, incStateCode, irFirstName, incEmail, soeName, incMgrId, ownerid, hrRaisedBy, saverity, description, raisedAt, recoveryWorkphone, recoveryForename, impactAssesment, ioSecondName, incSurname, raisedById, incId, resolution, irEmail, irSecondName, irWorkphone, ioEmail, hrowner, recommendedAction, ioFirstName, incForename, incidentWorkphone, recoverySurname, systemRaised, title, ioWorkphone, taskId, recoveryEmail, owningTeam));
                                             hsClosedCounter++;
                                             break;
                                         case "MS":
                                             mIssueListClosed.add(mIssueListClosed.size()-lsClosedCounter, new Issue(incCode, incActionCode, incStateCode, irFirstName, incEmail, soeName, incMgrId, ownerid, hrRaisedBy, saverity, description, raisedAt, recoveryWorkphone, recoveryForename, impactAssesment, ioSecondName, incSurname, raisedById, incId, resolution, irEmail, irSecondName, irWorkphone, ioEmail, hrowner, recommendedAction, ioFirstName, incForename, incidentWorkphone, recoverySurname, systemRaised, title, ioWorkphone, taskId, recoveryEmail, owningTeam));
                                             msClosedCounter++;
                                             break;
                                         case "LS":
                                             mIssueListClosed.add(mIssueListClosed.size(), new Issue(incCode, incActionCode, incStateCode, irFirstName, incEmail, soeName, incMgrId, ownerid, hrRaisedBy, saverity, description, raisedAt, recoveryWorkphone, recoveryForename, impactAssesment, ioSecondName, incSurname, raisedById, incId, resolution, irEmail, irSecondName, irWorkphone, ioEmail, hrowner, recommendedAction, ioFirstName, incForename, incidentWorkphone, recoverySurname, systemRaised, title, ioWorkphone, taskId, recoveryEmail, owningTeam));
                                             lsClosedCounter++;
                                             break;
                                         default:
                                             mIssueListClosed.add(new Issue(incCode, incActionCode, incStateCode, irFirstName, incEmail, soeName, incMgrId, ownerid, hrRaisedBy,saverity, description, raisedAt, recoveryWorkphone, recoveryForename, impactAssesment, ioSecondName, incSurname, raisedById, incId, resolution, irEmail, irSecondName, irWorkphone, ioEmail, hrowner, recommendedAction, ioFirstName, incForename, incidentWorkphone, recoverySurname, systemRaised, title, ioWorkphone, taskId, recoveryEmail, owningTeam));
                                             break;
                                     }
                                     Log.d("DETROIT", "WORK CLOSED");
                                 }
                         } catch (JSONException e) {
                            // The stack trace is printed and the element is skipped. Control still
                            // reaches the last-index check below, because that check sits outside
                            // the try.
                            e.printStackTrace();
                        }
                             // True only for the last index, since a > length - 2 means a ==
                             // length - 1. The combined list is built once, with all open entries
                             // ahead of all closed ones, even when the last entry failed to parse.
                             if(a>response.length()-2){
                                 mIssueList.addAll(mIssueListOpen);
                                 mIssueList.addAll(mIssueListClosed);
                                // The application context is passed rather than the activity. The
                                // adapter receives the combined list, open entries first and then
                                // closed ones.
                                adapter = new IssueListAdapter(getApplicationContext(), mIssueList);
                                lvIssues.setAdapter(adapter);
                                // Positions are looked up in the adapter, which shows the
                                // filtered list.
                                lvIssues.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Intent intent = new Intent(view.getContext(), IssueActivity.class);
                                        // The clicked item is cast to Issue, because the adapter
                                        // holds Issue objects.
                                        Issue clickedIssue = (Issue) parent.getItemAtPosition(position);
                                        // Each value is prefixed with "" so that every extra is a
                                        // String, and a null getter result arrives as the text
                                        // null. The key names, such as taskid and recovEmail, must
                                        // match the keys that IssueActivity reads.
                                        intent.putExtra("issueName", "" + clickedIssue.getName());
                                        intent.putExtra("incCode", "" + clickedIssue.getIncCode());
                                        intent.putExtra("incActionCode", "" + clickedIssue.getIncCode());
                                        intent.putExtra("incStateCode", "" + clickedIssue.getIncStateCode());
                                        intent.putExtra("irFirstName", "" + clickedIssue.getIrFirstName());
                                        Log.d("BASH", clickedIssue.getIrFirstName());
                                        intent.putExtra("incEmail", "" + clickedIssue.getIncEmail());
                                        intent.putExtra("soeName", "" + clickedIssue.getSoeName());
                                        intent.putExtra("incMgrId", "" + clickedIssue.getIncMgrId());
                                        intent.putExtra("ownerid", "" + clickedIssue.getOwnerid());
                                        intent.putExtra("hrRaisedBy", "" + clickedIssue.getHrRaisedBy());
                                        intent.putExtra("saverity", "" + clickedIssue.getSaverity());
                                        intent.putExtra("description", "" + clickedIssue.getDescription());
                                        intent.putExtra("raisedAt", "" + clickedIssue.getRaisedAt());
                                        intent.putExtra("recoveryWorkphone", "" + clickedIssue.getRecoveryWorkphone());
                                        intent.putExtra("recoveryForename", "" + clickedIssue.getRecoveryForename());
                                        intent.putExtra("impactAssesment", "" + clickedIssue.getImpactAssesment());
                                        intent.putExtra("ioSecondName", "" + clickedIssue.getIoSecondName());
                                        intent.putExtra("incSurname", "" + clickedIssue.getIncSurname());
                                        intent.putExtra("raisedById", "" + clickedIssue.getRaisedById());
                                        intent.putExtra("incId", "" + clickedIssue.getIncId());
                                        intent.putExtra("resolution", "" + clickedIssue.getResolution());
                                        intent.putExtra("irEmail", "" + clickedIssue.getIrEmail());
                                        intent.putExtra("irSecondName", "" + clickedIssue.getIrSecondName());
                                        Log.d("BASH", clickedIssue.getIrSecondName());
                                        intent.putExtra("irWorkphone", "" + clickedIssue.getIrWorkphone());
                                        intent.putExtra("ioEmail", "" + clickedIssue.getIoEmail());
                                        intent.putExtra("hrowner", "" + clickedIssue.getHrowner());
                                        intent.putExtra("recommendedAction", "" + clickedIssue.getRecommendedAction());
                                        intent.putExtra("ioFirstName", "" + clickedIssue.getIoFirstName());
                                        intent.putExtra("incForename", "" + clickedIssue.getIncForename());
                                        intent.putExtra("incidentWorkphone", "" + clickedIssue.getIncidentWorkphone());
                                        intent.putExtra("recoverySurname", "" + clickedIssue.getRecoverySurname());
                                        intent.putExtra("systemRaised", "" + clickedIssue.getSystemRaised());
                                        intent.putExtra("ioWorkphone", "" + clickedIssue.getIoWorkphone());
                                        intent.putExtra("taskid", "" + clickedIssue.getTaskid());
                                        intent.putExtra("recovEmail", "" + clickedIssue.getRecoveryEmail());
                                        intent.putExtra("owningTeam", "" + clickedIssue.getOwningTeam());

                                        // When the user comes back from IssueActivity, onResume
                                        // restarts this activity, so the list is downloaded again.
                                        startActivity(intent);
                                    }
                                });
                            }

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // An error whose text contains "!DOCTYPE of" opens the out of service screen.
                    // Any other error leaves the list empty and says so.
                    if (error.toString().contains("!DOCTYPE of")) {
                        // The out of service screen is opened from the application context, on top
                        // of this activity. This activity is not finished.
                        Intent intent = new Intent(getApplicationContext(), outOfService.class);
                        startActivity(intent);
                    } else {
                        // The list stays empty. The user can pull to refresh, which restarts the
                        // activity and sends the request again.
                        Toast.makeText(getApplicationContext(), "Unable to connect, please try again", Toast.LENGTH_SHORT).show();
                    }

                    Log.d("TRACER", "We are encountering a download error");
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {

                    Map<String, String> params = new HashMap<>();

                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    Globals.getInstance();
                    String creds = String.format("%s:%s", Globals.getEmail(), Globals.getPass());
                    // String.getBytes() with no charset uses the platform default, which is UTF-8
                    // on Android.
                    String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                    try {
                        headers.put("Authorization", auth);
                    } catch (UnsupportedOperationException u) {
                    }
                    return headers;
                }

            };
            // A timeout of 10000 ms and zero retries means one attempt only, so the backoff
            // multiplier never applies. After ten seconds without a reply, the error listener runs
            // and shows the connect toast.
            mJsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));
            // Queuing is asynchronous. onCreate goes on and returns before any response arrives,
            // which is why the adapter is created inside the listener.
            mRequestQueue.add(mJsonArrayRequest);
            Log.d("TRACER", "Adding to queue");
        } else{
            // Shown instead of sending the request. Pressing OK only closes the dialog, and a pull
            // to refresh retries the whole load.
            AlertDialog.Builder builder = new AlertDialog.Builder(TaskListIssuesActivity.this);
            builder.setTitle("No Internet Connection");
            builder.setMessage("Please connect your device to the internet and try again");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {}});
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // getButton returns a button only once the dialog has been shown, which is why this
            // call comes after show().
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);
        }



        // Built here but connected only in onStart. onStop ends the indexing action and then
        // disconnects.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    }

    @Override
    public void onStart() {
        super.onStart();

        // The client is connected before the view action is started, because start uses this
        // client.
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "IssueList Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.elvono.iceflo/http/host/path")
        );
        // Starts reporting the view action for this screen. onStop builds an equal action and ends
        // it.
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
        // The action is ended before the disconnect below, because end needs the client that is
        // still connected.
        AppIndex.AppIndexApi.end(client, viewAction);


        client.disconnect();
    }

    /**
     * Returns true when there is an active network that is connected or still connecting. When no
     * network is active, getActiveNetworkInfo returns null and the method returns false.
     */
    private boolean checkInternetConnection() {
        ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext().getSystemService (Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // A network that is only connecting counts as available. The request may then wait on the
        // connection and be bound by the ten second timeout.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting())
            return true;
        else
            return false;
    }


}
