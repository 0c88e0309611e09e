/*
 * Shows the issues of one STP, whose id arrives as the "STPID" intent extra, in a searchable list.
 * onCreate sends a Basic-authenticated GET to the GetIssuesForSTP endpoint. The response listener
 * turns each JSON object into an Issue and sorts open and closed issues into HS, MS, LS order
 * using per-state counters. It then joins both lists into mIssueList and hands that to
 * IssueListAdapter, and tapping a row copies the issue's fields into extras for IssueActivity.
 * Pull-to-refresh, and each resume after the first, reload by restarting the activity with its own
 * intent, which discards all list and counter state and fetches again.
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
 * Implements SwipeRefreshLayout.OnRefreshListener so that the pull gesture on the issue list
 * layout calls onRefresh, which reloads through a restart.
 */
public class IssueListActivity extends Activity implements
        SwipeRefreshLayout.OnRefreshListener {

    private static final String PREF_USERNAME = "username";
    private ListView lvIssues;
    private JSONArray mResponse;
    /**
     * The list handed to the adapter: all open issues followed by the closed ones that pass the
     * system-raised check. It is filled once, when the loop reaches the last response element.
     */
    private List<Issue> mIssueList;
    /**
     * Open ("OI") issues, kept in HS, MS, LS order by the insert positions computed from the open
     * counters below.
     */
    private List<Issue> mIssueListOpen;
    /**
     * Issues in any state other than "OI" that are not system raised, ordered by severity in the
     * same way as the open list.
     */
    private List<Issue> mIssueListClosed;
    public static final String PREFS_NAME = "IcefloPrefs";
    private SharedPreferences sharedPreferences;

    /**
     * Number of open issues of each severity inserted so far. Lower severities always sit at the
     * tail of mIssueListOpen, so these counts give the index where a new HS or MS issue must go.
     */
    private int hsOpenCounter = 0;
    private int msOpenCounter = 0;
    private int lsOpenCounter = 0;

    /**
     * Closed counterparts of the open counters, used only for mIssueListClosed. No code here
     * resets them, but a restart creates a fresh instance with zeroed counters.
     */
    private int hsClosedCounter = 0;
    private int msClosedCounter = 0;
    private int lsClosedCounter = 0;
    private SwipeRefreshLayout swipeLayout;
    private EditText searchBar;
    /**
     * Stays null until the response has been parsed, which is why the search watcher checks it
     * before filtering.
     */
    private IssueListAdapter adapter;
    private GoogleApiClient client;
    /**
     * Keys under PREFS_NAME holding the user-facing names for issues and STPs. Each read here
     * passes a default such as "Issue" or "STP" for when the key is absent.
     */
    private static final String PREF_DATADICISSUES = "dataDicIssues";
    private static final String PREF_DATADICISSUE = "dataDicIssue";
    private static final String PREF_DATADICSTPS = "dataDicSTPs";
    private static final String PREF_DATADICSTP = "dataDicSTP";
    private static final String PREF_DATADICDOWNLOADED = "dataDicDownloaded";

    /**
     * False for the onResume that directly follows onCreate, true afterwards. Returning to this
     * screen, for example from IssueActivity, therefore triggers a reload.
     */
    boolean shouldExecuteOnResume;

    /**
     * The first resume only arms the flag. Later resumes finish this instance and start the same
     * intent again, keeping the STPID extra, so the list is rebuilt from a fresh request.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (shouldExecuteOnResume) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
            // Zero enter and exit animations make the restart look like an in-place reload instead
            // of a screen transition.
            overridePendingTransition(0, 0);
        } else {
            shouldExecuteOnResume = true;
        }
    }

    /**
     * Reloads by restarting the activity rather than by reissuing the request. This avoids adding
     * the response into lists and counters that already hold the previous result.
     */
    @Override
    public void onRefresh() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Clears the spinner on the finishing instance. The new instance starts with its own
        // layout in the non-refreshing state.
        swipeLayout.setRefreshing(false);
    }

    /**
     * Sets up views, the search help, and the live filter, then fires the issue request only if a
     * network is available. The list is filled later in the Volley callback, after onCreate has
     * returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.issue_list);
        // Mode 0 is Context.MODE_PRIVATE. The same preferences file supplies the data dictionary
        // labels used in the title and the help text.
        sharedPreferences = getSharedPreferences(PREFS_NAME, 0);

        //the first onResume after creation must not restart the activity
        shouldExecuteOnResume = false;

        lvIssues = (ListView) findViewById(R.id.listview_Issues);
        mIssueList = new ArrayList<Issue>();
        mIssueListClosed = new ArrayList<Issue>();
        mIssueListOpen = new ArrayList<Issue>();

        Intent myIntent = getIntent();
        // If the extra is missing, this is null and the URL built below ends with "stpid=null".
        String stpid = myIntent.getStringExtra("STPID");

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.issuelistswipe);
        swipeLayout.setOnRefreshListener(this);

        //gets the toolbar to set the data dictionary title
        Toolbar toolbar = (Toolbar) findViewById(R.id.issueListToolbar);
        // With no stored labels the title reads "STP Issues". With stored values it becomes the
        // STP label, a space, then the plural issue label.
        toolbar.setTitle(sharedPreferences.getString(PREF_DATADICSTP, "STP") + " " + sharedPreferences.getString(PREF_DATADICISSUES, "Issues"));

        //debugging tracer
        Log.d("TRACER","We are in issuelist activty ");

        //Button that shows help on searching the list
        Button searchButton = (Button) findViewById(R.id.issuesearchhelp);
        // Opens an informational dialog whose wording uses the stored singular and plural issue
        // labels. The dialog changes no state.
        searchButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        IssueListActivity.this);

                // The filter keywords listed in the message (SYSTEM, OPEN, CLOSED, LOW, MED, HIGH)
                // are only described here. Any matching on them takes place in the adapter's
                // filter.
                alertDialogBuilder
                        .setTitle(sharedPreferences.getString(PREF_DATADICISSUE, "Issue")  + " Search Help")
                        .setMessage("By typing in the search bar you can search for an " +  sharedPreferences.getString(PREF_DATADICISSUE , "issue") + " by its name. \n\nYou also have the following filter options: \n\n- SYSTEM - To see " + sharedPreferences.getString(PREF_DATADICISSUES , "issues") + " raised by the system; \n\n- OPEN or CLOSED - To see " + sharedPreferences.getString(PREF_DATADICISSUES , "issues") + " currently in that state \n\n- LOW, MED or HIGH - To see " + sharedPreferences.getString(PREF_DATADICISSUES , "issues") + " of that severity")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id)
                            {

                            }
                        });

                //create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                //show it
                alertDialog.show();

            }

        });

        //Search bar action (Search for certain issues)
        searchBar = (EditText) findViewById(R.id.issueSearchBar);
        // Filters on every keystroke by passing the whole current text, not just the change, to
        // the adapter's filter.
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                System.out.println("Text ["+s+"]");
                // Text typed before the response arrives is not applied, because the adapter does
                // not exist yet. It is not reapplied once the list appears either.
                if(adapter != null) {
                    adapter.getFilter().filter(s.toString());
                }
            }
        });

        Globals globals = Globals.getInstance();

        final TextView text = (TextView) findViewById(R.id.text);
        // The queue comes from the Globals singleton, so this request shares it with the rest of
        // the app.
        RequestQueue queue = Globals.getInstance().getRequestQueue(this);

        // The base URL comes from Globals. For stpid "42" the path becomes
        // /GetIssuesForSTP?stpid=42, and the id is appended as is, without URL encoding.
        String url = globals.getUrl() +"/GetIssuesForSTP?stpid="+stpid;

        // make sure internet connection is active
        if (checkInternetConnection() == true)
        {
            // Request a string response from the provided URL.
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url,
                    new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(JSONArray response) {
                            Log.d("TRACER","We are getting a response");
                            Log.d("TRACER","response size: "+response.length());
                            // This is where the http response goes when you request it

                            //goes through every json object in the array and parses the data from filters
                            for(int i=0;i<response.length();i++){

                                // Parsing is wrapped per element. A missing mandatory key throws
                                // JSONException, which drops only that issue and lets the loop
                                // continue.
                                try {

                                    // Plain getString is used for keys the server is expected to
                                    // always send. Keys that may be absent are checked with has()
                                    // first and given a default.
                                    String owningTeam = response.getJSONObject(i).getString("OWNING_TEAM");
                                    Log.d("TRACER","THIS is the owning team: " + owningTeam);
                                    String incCode = response.getJSONObject(i).getString("INC_CODE");
                                    String incActionCode = response.getJSONObject(i).getString("INC_ACTION_CODE");
                                    String incStateCode = response.getJSONObject(i).getString("INCIDENT_STATE_CODE");
                                    String irFirstName = response.getJSONObject(i).getString("IR_FIRST_NAME");
                                    String incEmail = response.getJSONObject(i).getString("INCIDENT_EMAIL");
                                    String soeName = response.getJSONObject(i).getString("SOE_NAME");
                                    String incMgrId;
                                    String ownerid;
                                    String hrRaisedBy;

                                    // A missing manager id becomes the visible text "No data",
                                    // while the other optional ids below fall back to an empty
                                    // string.
                                    if(response.getJSONObject(i).has("INCIDENT_MGR_ID")){
                                        incMgrId = response.getJSONObject(i).getString("INCIDENT_MGR_ID");
                                    }else {
                                        incMgrId = "No data";
                                    }

                                    if (response.getJSONObject(i).has("OWNER_ID")) {
                                        ownerid = response.getJSONObject(i).getString("OWNER_ID");
                                    }else{
                                        ownerid = "";
                                    }


                                    if (response.getJSONObject(i).has("HR_RAISED_BY")) {
                                        hrRaisedBy = response.getJSONObject(i).getString("HR_RAISED_BY");
                                    }else{
                                        hrRaisedBy = "";
                                    }


                                    // This value, spelled SAVERITY as the server sends it, decides
                                    // both the sort position and which counter is incremented.
                                    String saverity = response.getJSONObject(i).getString("SAVERITY");
                                    String description = response.getJSONObject(i).getString("DESCRIPTION");
                                    String raisedAt = response.getJSONObject(i).getString("RAISED_AT");
                                    String recoveryWorkphone = response.getJSONObject(i).getString("RECOVERY_WORKPHONE");
                                    String recoveryForename = response.getJSONObject(i).getString("RECOVERY_FORENAME");
                                    String impactAssesment = response.getJSONObject(i).getString("IMPACT_ASSESMENT");
                                    String ioSecondName = response.getJSONObject(i).getString("IO_SECOND_NAME");
                                    String incSurname = response.getJSONObject(i).getString("INCIDENT_SURNAME");
                                    String raisedById;

                                    if (response.getJSONObject(i).has("RAISED_BY_ID")) {
                                        raisedById = response.getJSONObject(i).getString("RAISED_BY_ID");
                                    }else{
                                        raisedById = "";
                                    }

                                    String incId = response.getJSONObject(i).getString("INCIDENT_ID");
                                    String resolution = response.getJSONObject(i).getString("RESOLUTION");
                                    String irEmail = response.getJSONObject(i).getString("IR_EMAIL");
                                    String irSecondName = response.getJSONObject(i).getString("IR_SECOND_NAME");
                                    String irWorkphone = response.getJSONObject(i).getString("IR_WORKPHONE");
                                    String ioEmail = response.getJSONObject(i).getString("IO_EMAIL");
                                    String hrOwner;
                                    if (response.getJSONObject(i).has("HR_OWNER")) {
                                        hrOwner = response.getJSONObject(i).getString("HR_OWNER");
                                    }else{
                                        hrOwner = "";
                                    }

                                    String recommendedAction = response.getJSONObject(i).getString("RECOMMENDED_ACTION");
                                    String ioFirstName = response.getJSONObject(i).getString("IO_FIRST_NAME");
                                    String incForename = response.getJSONObject(i).getString("INCIDENT_FORENAME");
                                    String incidentWorkphone = response.getJSONObject(i).getString("INCIDENT_WORKPHONE");
                                    String recoverySurname = response.getJSONObject(i).getString("RECOVERY_SURNAME");
                                    String systemRaised = response.getJSONObject(i).getString("SYSTEM_RAISED");
                                    String title = response.getJSONObject(i).getString("TITLE");
                                    String ioWorkphone = response.getJSONObject(i).getString("IO_WORKPHONE");
                                    String taskid = response.getJSONObject(i).getString("TASK_ID");
                                    String recoveryEmail = response.getJSONObject(i).getString("RECOVERY_EMAIL");

                                    // incStateCode is tested against "OI" below. Any other code,
                                    // or a code in different case, goes to the closed branch.
                                    Log.d("SHIMY", incStateCode);
                                    Log.d("RIZEN", i+" "+incStateCode+" "+systemRaised);


                                    // If statement to check if Issue is Open or Closed
                                    if (incStateCode.equals("OI")) {
                                        // The insert index keeps the list in HS, MS, LS order.
                                        // Example: with [H, M, M, L] (hs=1, ms=2, ls=1, size 4), a
                                        // new HS goes to index 4-(2+1)=1, giving [H, H, M, M, L].
                                        // A new MS goes to 4-1=3, just before the L.
                                        switch(saverity) {
                                            case "HS":
                                                //go to a position in the list depending on the difference between number of issue with this severity total and current number in list
                                                mIssueListOpen.add(mIssueListOpen.size() - (msOpenCounter + lsOpenCounter), new Issue(incCode,incActionCode,incStateCode,irFirstName,incEmail,soeName,incMgrId,ownerid,hrRaisedBy,saverity,description,raisedAt,recoveryWorkphone,recoveryForename,impactAssesment,ioSecondName,incSurname,raisedById,incId,resolution,irEmail,irSecondName,irWorkphone,ioEmail,hrOwner,recommendedAction,ioFirstName,incForename,incidentWorkphone,recoverySurname,systemRaised,title,ioWorkphone,taskid,recoveryEmail,owningTeam));
                                                // The counter is bumped after the insert, so the
                                                // index above counted only the issues already
                                                // present.
                                                hsOpenCounter++;
                                                break;
                                            case "MS":
                                                //go to a position in the list depending on the difference between number of lower severity issue total and current number in list
                                                mIssueListOpen.add(mIssueListOpen.size() - lsOpenCounter, new Issue(incCode,incActionCode,incStateCode,irFirstName,incEmail,soeName,incMgrId,ownerid,hrRaisedBy,saverity,description,raisedAt,recoveryWorkphone,recoveryForename,impactAssesment,ioSecondName,incSurname,raisedById,incId,resolution,irEmail,irSecondName,irWorkphone,ioEmail,hrOwner,recommendedAction,ioFirstName,incForename,incidentWorkphone,recoverySurname,systemRaised,title,ioWorkphone,taskid,recoveryEmail,owningTeam));
                                                // An MS issue goes after every HS and MS but before
                                                // the ls low-severity items at the tail.
                                                msOpenCounter++;
                                                break;
                                            case "LS":
                                                // adds to the end of list
                                                mIssueListOpen.add(mIssueListOpen.size(), new Issue(incCode,incActionCode,incStateCode,irFirstName,incEmail,soeName,incMgrId,ownerid,hrRaisedBy,saverity,description,raisedAt,recoveryWorkphone,recoveryForename,impactAssesment,ioSecondName,incSurname,raisedById,incId,resolution,irEmail,irSecondName,irWorkphone,ioEmail,hrOwner,recommendedAction,ioFirstName,incForename,incidentWorkphone,recoverySurname,systemRaised,title,ioWorkphone,taskid,recoveryEmail,owningTeam));
                                                // Low severity always appends, so it needs no
                                                // offset. Its counter still matters because both
                                                // index formulas above subtract it.
                                                lsOpenCounter++;
                                                break;
                                            // An unrecognised severity is appended at the current
                                            // end and changes no counter. Later HS and MS index
                                            // calculations do not take it into account.
                                            default:
                                                //adds to list if there isnt an existing severity
                                                mIssueListOpen.add(new Issue(incCode,incActionCode,incStateCode,irFirstName,incEmail,soeName,incMgrId,ownerid,hrRaisedBy,saverity,description,raisedAt,recoveryWorkphone,recoveryForename,impactAssesment,ioSecondName,incSurname,raisedById,incId,resolution,irEmail,irSecondName,irWorkphone,ioEmail,hrOwner,recommendedAction,ioFirstName,incForename,incidentWorkphone,recoverySurname,systemRaised,title,ioWorkphone,taskid,recoveryEmail,owningTeam));
                                        }
                                        Log.d("DETROIT","WORK OPEN");
                                    } else if (!systemRaised.equals("Y")) {
                                        // closed issues are only listed when not raised by the system
                                        Log.d("COUNTY","COUNTY");
                                        // Same placement scheme as the open branch, applied to
                                        // mIssueListClosed with the closed counters. A
                                        // system-raised issue ("Y") that is not open is skipped
                                        // entirely.
                                        switch(saverity){
                                            case "HS":
                                                // Example: with closed [H, L] (hs=1, ms=0, ls=1), a
                                                // new HS lands at 2-(0+1)=1, giving [H, H, L].
                                                mIssueListClosed.add(mIssueListClosed.size() - (msClosedCounter + lsClosedCounter), new Issue(incCode,incActionCode,incStateCode,irFirstName,incEmail,soeName,incMgrId,ownerid,hrRaisedBy,saverity,description,raisedAt,recoveryWorkphone,recoveryForename,impactAssesment,ioSecondName,incSurname,raisedById,incId,resolution,irEmail,irSecondName,irWorkphone,ioEmail,hrOwner,recommendedAction,ioFirstName,incForename,incidentWorkphone,recoverySurname,systemRaised,title,ioWorkphone,taskid,recoveryEmail,owningTeam));
                                                hsClosedCounter++;
                                                break;
                                            case "MS":
                                                mIssueListClosed.add(mIssueListClosed.size() - lsClosedCounter, new Issue(incCode,incActionCode,incStateCode,irFirstName,incEmail,soeName,incMgrId,ownerid,hrRaisedBy,saverity,description,raisedAt,recoveryWorkphone,recoveryForename,impactAssesment,ioSecondName,incSurname,raisedById,incId,resolution,irEmail,irSecondName,irWorkphone,ioEmail,hrOwner,recommendedAction,ioFirstName,incForename,incidentWorkphone,recoverySurname,systemRaised,title,ioWorkphone,taskid,recoveryEmail,owningTeam));
                                                msClosedCounter++;
                                                break;
                                            case "LS":
                                                mIssueListClosed.add(mIssueListClosed.size(), new Issue(incCode,incActionCode,incStateCode,irFirstName,incEmail,soeName,incMgrId,ownerid,hrRaisedBy,saverity,description,raisedAt,recoveryWorkphone,recoveryForename,impactAssesment,ioSecondName,incSurname,raisedById,incId,resolution,irEmail,irSecondName,irWorkphone,ioEmail,hrOwner,recommendedAction,ioFirstName,incForename,incidentWorkphone,recoverySurname,systemRaised,title,ioWorkphone,taskid,recoveryEmail,owningTeam));
                                                lsClosedCounter++;
                                                break;
                                            default:
                                                //the default - just add issues that are closed but arent system raised
                                                mIssueListClosed.add(new Issue(incCode,incActionCode,incStateCode,irFirstName,incEmail,soeName,incMgrId,ownerid,hrRaisedBy,saverity,description,raisedAt,recoveryWorkphone,recoveryForename,impactAssesment,ioSecondName,incSurname,raisedById,incId,resolution,irEmail,irSecondName,irWorkphone,ioEmail,hrOwner,recommendedAction,ioFirstName,incForename,incidentWorkphone,recoverySurname,systemRaised,title,ioWorkphone,taskid,recoveryEmail,owningTeam));
                                        }
                                        Log.d("DETROIT","WORK CLOSED");
                                    }

                                } catch (JSONException e) {
                                    // The failure is only printed. No row is added and no counter
                                    // changes for this element.
                                    e.printStackTrace();
                                }
                                    //after all have been added
                                    if(i>response.length()-2){

                                        // The enclosing check i > length-2 is true only on the
                                        // last index: for a 5-element array it fires at i=4.
                                        // Because the check sits outside the try, the list is
                                        // still built when the last element fails to parse. An
                                        // empty array never enters the loop, so no adapter is set
                                        // and the list stays blank.
                                        mIssueList.addAll(mIssueListOpen);
                                        mIssueList.addAll(mIssueListClosed);

                                        // Set ArrayList to ArrayAdapter
                                        adapter = new IssueListAdapter(getApplicationContext(),mIssueList);

                                        // Set Adapter to list view in activity
                                        lvIssues.setAdapter(adapter);

                                        // Go to Issue page when listview item is clicked
                                        lvIssues.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            // The click handler reads the clicked row's issue and
                                            // passes each field to IssueActivity as a string
                                            // extra. The "" + prefix turns a null getter result
                                            // into the text "null" rather than a missing extra.
                                            @Override
                                            public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
                                                Intent intent = new Intent(view.getContext(), IssueActivity.class);
                                                // The row's Issue is read through the AdapterView,
                                                // which resolves the position through
                                                // IssueListAdapter's item lookup rather than by
                                                // indexing mIssueList directly.
                                                Issue clickedIssue = (Issue) adapter.getItemAtPosition(position);
                                                // Each extra is stored under a literal key. Renaming
                                                // a key changes what the receiving activity finds
                                                // under that name.
                                                intent.putExtra("issueName", ""+clickedIssue.getName());
                                                intent.putExtra("incCode", ""+clickedIssue.getIncCode());
                                                intent.putExtra("incActionCode", ""+clickedIssue.getIncCode());
                                                intent.putExtra("incStateCode", ""+clickedIssue.getIncStateCode());
                                                intent.putExtra("irFirstName", ""+clickedIssue.getIrFirstName());
                                                //TESTING
                                                Log.d("BASH" ,clickedIssue.getIrFirstName());
                                                intent.putExtra("incEmail", ""+clickedIssue.getIncEmail());
                                                intent.putExtra("soeName", ""+clickedIssue.getSoeName());
                                                intent.putExtra("incMgrId", ""+clickedIssue.getIncMgrId());
                                                intent.putExtra("ownerid", ""+clickedIssue.getOwnerid());
                                                intent.putExtra("hrRaisedBy", ""+clickedIssue.getHrRaisedBy());
                                                intent.putExtra("saverity", ""+clickedIssue.getSaverity());
                                                intent.putExtra("description", ""+clickedIssue.getDescription());
                                                intent.putExtra("raisedAt", ""+clickedIssue.getRaisedAt());

                                                intent.putExtra("recoveryWorkphone", ""+clickedIssue.getRecoveryWorkphone());
                                                intent.putExtra("recoveryForename", ""+clickedIssue.getRecoveryForename());
                                                intent.putExtra("impactAssesment", ""+clickedIssue.getImpactAssesment());
                                                intent.putExtra("ioSecondName", ""+clickedIssue.getIoSecondName());
                                                intent.putExtra("incSurname", ""+clickedIssue.getIncSurname());
                                                intent.putExtra("raisedById", ""+clickedIssue.getRaisedById());
                                                intent.putExtra("incId", ""+clickedIssue.getIncId());
                                                intent.putExtra("resolution", ""+clickedIssue.getResolution());
                                                intent.putExtra("irEmail", ""+clickedIssue.getIrEmail());
                                                intent.putExtra("irSecondName", ""+clickedIssue.getIrSecondName());
                                                //TESTING
                                                Log.d("BASH", clickedIssue.getIrSecondName());
                                                intent.putExtra("irWorkphone", ""+clickedIssue.getIrWorkphone());
                                                intent.putExtra("ioEmail", ""+clickedIssue.getIoEmail());
                                                intent.putExtra("hrowner", ""+clickedIssue.getHrowner());
                                                intent.putExtra("recommendedAction", ""+clickedIssue.getRecommendedAction());
                                                intent.putExtra("ioFirstName", ""+clickedIssue.getIoFirstName());
                                                intent.putExtra("incForename", ""+clickedIssue.getIncForename());
                                                intent.putExtra("incidentWorkphone", ""+clickedIssue.getIncidentWorkphone());
                                                intent.putExtra("recoverySurname", ""+clickedIssue.getRecoverySurname());
                                                intent.putExtra("systemRaised", ""+clickedIssue.getSystemRaised());

                                                intent.putExtra("ioWorkphone", ""+clickedIssue.getIoWorkphone());
                                                intent.putExtra("taskid", ""+clickedIssue.getTaskid());
                                                intent.putExtra("owningTeam", ""+clickedIssue.getOwningTeam());
                                                // The key here is "recovEmail", and the HR owner is
                                                // sent as "hrowner" above. The keys do not follow
                                                // the getter names, so a lookup must use these
                                                // literals.
                                                intent.putExtra("recovEmail", ""+clickedIssue.getRecoveryEmail());

                                                // Starting IssueActivity pauses this one. When the
                                                // user comes back, onResume sees the armed flag and
                                                // reloads the list.
                                                startActivity(intent);
                                            }
                                        });

                                    }

                            }

                        }
                    }, new Response.ErrorListener() {
                // Only an error whose text contains "!DOCTYPE of" opens the out-of-service screen.
                // Any other failure leaves the list empty and says so.
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only an error whose text contains "!DOCTYPE of" opens the out-of-service
                    // screen. Timeouts, authentication failures and other network errors show the
                    // toast and leave the list empty.
                    if (error.toString().contains("!DOCTYPE of")) {
                        Intent outOfService = new Intent(getApplicationContext(), outOfService.class);
                        startActivity(outOfService);
                    } else {
                        Toast.makeText(getApplicationContext(), "Unable to connect, please try again", Toast.LENGTH_SHORT).show();
                    }

                    // Logged for both branches, after either the screen change or the toast.
                    Log.d("TRACER", "We are encountering a download error");
                }
            }){

                // Returns an empty map, so the request carries no form parameters. The STP id
                // travels only in the query string.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    return params;
                }

                // Builds a Basic Authorization header from the email and password held in Globals.
                // It is computed each time Volley asks for headers, not once in advance.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    HashMap<String, String> headers = new HashMap<>();

                    Globals globals = Globals.getInstance();
                    String email = globals.getEmail();
                    String pw = globals.getPass();

                    // Email and password are joined with a colon. A null from either getter
                    // becomes the text "null" in the credentials.
                    String credentials = email + ":" + pw;
                    // NO_WRAP keeps the Base64 output on a single line, so no newline ends up
                    // inside the header value.
                    String auth = "Basic "
                            + Base64.encodeToString(credentials.getBytes(),
                            Base64.NO_WRAP);
                    try {
                        headers.put("Authorization", auth);
                    } catch (UnsupportedOperationException e) {
                        // UnsupportedOperationException ignored
                    }
                    return headers;
                }

            };

            // 10 second timeout, no retries
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
            // Add the request to the RequestQueue.
            queue.add(jsonArrayRequest);
            // queue.add only schedules the request. onCreate continues straight on, and the list
            // appears later when a callback runs.
            Log.d("TRACER","Adding to queue");


        }else {
            // Else display alert saying there is no internet connection and ask them to reconnect it and try later.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Shown instead of sending the request. Dismissing it leaves the list empty until a
            // pull-to-refresh or a later resume restarts the activity and checks again.
            builder.setTitle("No Internet Connection");
            builder.setMessage("Please connect your device to the internet and try again");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {

                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // The button is fetched after show(), since an AlertDialog creates its buttons only
            // when shown.
            Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            okButton.setAllCaps(true);
        }

        // client has to be built here, because onStart runs after onCreate and connects it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }



    /**
     * The app indexing view starts once client is connected and ends in onStop.
     */
    @Override
    public void onStart() {
        // Connects the client built at the end of onCreate, then starts the view action. The same
        // action is ended in onStop.
        super.onStart();
        client.connect();

        Action viewAction = Action.newAction(
                "http://schema.org/ViewAction",
                "IssueList Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.elvono.iceflo/http/host/path")
        );
        // The action passed here must be rebuilt identically in onStop, because end() is called
        // with a new instance made from the same values.
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        // Ends the indexing view before disconnecting, so that end() still has a connected client
        // to work with.
        super.onStop();
        Action viewAction = Action.newAction(
                "http://schema.org/ViewAction",
                "IssueList Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.elvono.iceflo/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        // Disconnecting here pairs with the connect in onStart, so each visible period of the
        // activity gets its own connection.
        client.disconnect();
    }

    /*
 *Checks if the app has an internet connection.
 */
    private boolean checkInternetConnection() {
        // getActiveNetworkInfo returns null when there is no default network, which the check
        // below treats as offline.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        // A network that is still connecting also counts as available, so the request may be sent
        // and then fail into the error listener.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

}
