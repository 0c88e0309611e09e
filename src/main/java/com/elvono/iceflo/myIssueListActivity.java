/*
 * Shows the signed-in user's issues from the server in a list that can be searched and pulled down
 * to refresh, with a navigation drawer to the app's other screens. onCreate builds the toolbar,
 * help dialog, drawer and search watcher, then, if a network is available, sends one authenticated
 * GET whose JSON array is parsed into Issue objects split into an open list and a closed list. The
 * two lists are joined open-first into mIssueList, which backs the adapter that the search bar
 * filters and whose item clicks open IssueActivity with the issue's fields as extras. The list is
 * never reloaded in place: onResume (after the first one) and onRefresh both restart the activity
 * with its own intent. onStart and onStop bracket an App Indexing view session on a client built
 * at the end of onCreate.
 */
package com.elvono.iceflo;

import android.app.Activity;
import android.app.AlertDialog;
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
 * The activity is also the swipe layout's refresh listener, so the pull-down gesture registered in
 * onCreate calls onRefresh below.
 */
public class myIssueListActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    private JSONArray mResponse;
    /**
     * Final list handed to the adapter: every open entry followed by every closed entry. It is
     * filled once, while the last element of the response is handled.
     */
    private List<Issue> mIssueList;
    /**
     * Open ("OI") entries, kept in HS, MS, LS order by computed insertion indices, with entries of
     * any other severity appended at the end.
     */
    private List<Issue> mIssueListOpen;
    /**
     * Entries whose state is not "OI" and whose SYSTEM_RAISED is not "Y", ordered by the same
     * scheme as the open list.
     */
    private List<Issue> mIssueListClosed;
    /**
     * Per-severity counts of entries already placed in the open list. The MS and LS counts give
     * the insertion index for new HS and MS entries, so each count must go up exactly when an
     * entry of that severity is inserted.
     */
    private int hsOpenCounter = 0;
    private int msOpenCounter = 0;
    private int lsOpenCounter = 0;
    /**
     * Same per-severity counts for the closed list, used the same way when inserting into
     * mIssueListClosed.
     */
    private int hsClosedCounter = 0;
    private int msClosedCounter = 0;
    private int lsClosedCounter = 0;

    /**
     * Preferences file PREFS_NAME, opened in onCreate. It supplies the configurable display words
     * for issues and STPs used in titles, drawer labels and the help text.
     */
    private SharedPreferences sharedPreferences;
    private static final String PREF_USERNAME = "username";
    /**
     * False until the first onResume after onCreate. From then on, each onResume restarts the
     * activity to reload the list.
     */
    boolean shouldExecuteOnResume;
    /**
     * Keys for the configurable singular and plural display terms. Every read below passes its own
     * default for when the key is absent.
     */
    private static final String PREF_DATADICISSUE = "dataDicIssue";
    private static final String PREF_DATADICISSUES = "dataDicIssues";
    private static final String PREF_DATADICSTP = "dataDicSTP";
    private static final String PREF_DATADICSTPS = "dataDicSTPs";
    private static final String PREF_DATADICDOWNLOADED = "dataDicDownloaded";
    /**
     * Name of the shared preferences file, opened with MODE_PRIVATE in onCreate.
     */
    public static final String PREFS_NAME = "IcefloPrefs";
    private ListView lvIssues;
    /**
     * Null until the first successful response builds it; the search watcher checks for null
     * before filtering.
     */
    private IssueListUserAdapter adapter;
    private EditText searchBar;
    private SwipeRefreshLayout swipeLayout;

    /**
     * The first resume comes straight after onCreate, which has already issued the request, so it
     * only sets the flag. Any later resume, such as returning from IssueActivity or another
     * screen, finishes this instance and starts it again with the same intent. That reruns
     * onCreate and fetches the list again, and overridePendingTransition(0, 0) suppresses the
     * animation so the restart looks like an in-place reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (shouldExecuteOnResume) {
            Intent returnIntent = getIntent();
            finish();
            startActivity(returnIntent);
            overridePendingTransition(0, 0);
        } else {
            shouldExecuteOnResume = true;
        }
    }
    /**
     * Pull-to-refresh reloads by restarting the activity the same way onResume does, rather than
     * sending the request again. The spinner is stopped on this old instance, which is finishing
     * anyway.
     */
    @Override
    public void onRefresh() {
        Intent returnIntent = getIntent();
        finish();
        startActivity(returnIntent);
        overridePendingTransition(0, 0);
        swipeLayout.setRefreshing(false);

    }

    /**
     * Builds all the UI before queueing the request, so lvIssues and the search bar exist when the
     * response callback runs. The request is asynchronous, and Volley delivers its result on the
     * main thread after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.issue_list);
        // Reset here so that the onResume that follows creation does not immediately restart the
        // activity.
        shouldExecuteOnResume = false;
        swipeLayout = (SwipeRefreshLayout)findViewById(R.id.issuelistswipe);
        swipeLayout.setOnRefreshListener(this);

        searchBar = (EditText) findViewById(R.id.issueSearchBar);
        sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // 1- Creates a default toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.issueListToolbar);
        // The title uses the stored plural term, for example "My Issues" when nothing is stored
        // under that key.
        toolbar.setTitle("My " + sharedPreferences.getString(PREF_DATADICISSUES, "Issues"));

        // Explains the search and filter options
        Button searchHelpButton = (Button) findViewById(R.id.issuesearchhelp);
        searchHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is built from the stored singular and plural terms, each with its
                // own default. The keywords it lists are matched by the adapter's filter, which
                // the search bar feeds. The OK button does nothing beyond closing the dialog.
                new AlertDialog.Builder(myIssueListActivity.this)
                        .setTitle(sharedPreferences.getString(PREF_DATADICISSUE, "Issue") + " Search Help")
                        .setMessage("By typing in the search bar you can search for an "
                                + sharedPreferences.getString(PREF_DATADICISSUE, "issue")
                                + " by its name. \n\nYou also have the following filter options: \n\n- SYSTEM - To see "
                                + sharedPreferences.getString(PREF_DATADICISSUES, "issues")
                                + " raised by the system; \n\n- OPEN or CLOSED - To see "
                                + sharedPreferences.getString(PREF_DATADICISSUES, "issues")
                                + " currently in that state \n\n- LOW, MED or HIGH - To see "
                                + sharedPreferences.getString(PREF_DATADICISSUES, "issues")
                                + " of that severity")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });

        // 2 - Create and build account header
        new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.headermd2)
                .addProfiles(
                        new ProfileDrawerItem().withName("Sample User").withEmail("sample.user@company.example").withIcon(getResources().getDrawable(R.drawable.yogi))
                )
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean currentProfile) {
                        //false if you have not consumed the event and it should close the drawer
                        return false;
                    }
                })
                .build();

        // 3 - Create drawer items
        PrimaryDrawerItem stpsItem = new SecondaryDrawerItem().withName("My "+sharedPreferences.getString(PREF_DATADICSTPS, "STPS")).withIcon(R.drawable.stps);
        PrimaryDrawerItem tasksItem = new SecondaryDrawerItem().withName("My Tasks").withIcon(R.drawable.tasksteamtasks);
        PrimaryDrawerItem teamTasksItem = new SecondaryDrawerItem().withName("My Team Tasks").withIcon(R.drawable.tasksteamtasks);
        PrimaryDrawerItem issuesItem = new PrimaryDrawerItem().withName("My "+sharedPreferences.getString(PREF_DATADICISSUES, "Issues")).withIcon(R.drawable.issues);
        PrimaryDrawerItem contactsItem = new SecondaryDrawerItem().withName("Contacts").withIcon(R.drawable.contacts);
        PrimaryDrawerItem signOutItem = new SecondaryDrawerItem().withName("Sign Out").withIcon(R.drawable.signout);

        // 4 - Add the items to the drawer & create it
        new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withSelectedItem(3L)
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
                    // Positions count the dividers as well, so the six entries sit at 0, 2, 4, 6,
                    // 8 and 10. Adding or removing a drawer item or divider shifts these numbers,
                    // and the cases must change with it. A click on a divider position matches no
                    // case. Returning true reports the click as consumed.
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        switch (position) {
                            case 0: // My STPs
                                Intent myStpListIntent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(myStpListIntent);
                                break;
                            case 2: // My Tasks
                                Intent myTaskListIntent = new Intent(getApplicationContext(), myTaskListActivity.class);
                                startActivity(myTaskListIntent);
                                break;
                            case 4: // My Team Tasks
                                Intent myTeamTaskListIntent = new Intent(getApplicationContext(), myTeamTaskListActivity.class);
                                startActivity(myTeamTaskListIntent);
                                break;
                            case 6: // My Issues
                                // Starts a new instance of this same activity on top of the
                                // current one.
                                Intent myIssueListIntent = new Intent(getApplicationContext(), myIssueListActivity.class);
                                startActivity(myIssueListIntent);
                                break;
                            case 8: // Contacts
                                Intent myContactListIntent = new Intent(getApplicationContext(), myContactListActivity.class);
                                startActivity(myContactListIntent);
                                break;
                            // Sign Out is the only entry that also finishes this screen, so Back
                            // from the username screen does not come back to the list.
                            case 10: // Sign Out
                                Intent intent = new Intent(getApplicationContext(), UsernameEntryActivity.class);
                                startActivity(intent);
                                finish();
                                break;
                        }
                        return true;
                    }
                })
                .withStickyHeader(R.layout.drawer_header)
                .build();


        // Each keystroke refilters the adapter with the whole current text. Text typed before the
        // response arrives has no effect, because the adapter is still null then and the filter is
        // not reapplied once the adapter is created.
        searchBar.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("Text [" + s + "]");
                if (adapter != null)
                    adapter.getFilter().filter(s.toString());

            }
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
        });

        lvIssues = (ListView) findViewById(R.id.listview_Issues);

        // The three lists start empty on every load, because each reload builds a new activity
        // instance. No entries carry over from an earlier fetch.
        mIssueList = new ArrayList<>();
        mIssueListClosed = new ArrayList<>();
        mIssueListOpen = new ArrayList<>();
        // User specific IssuesList
        Globals globals = Globals.getInstance();
        final TextView textview = (TextView) findViewById(R.id.text);

        // The request queue comes from the Globals singleton. The endpoint is the configured base
        // URL with "/GetIssuesForUser" appended.
        RequestQueue reqQueue = Globals.getInstance().getRequestQueue(this);
        final String url = globals.getUrl() + "/GetIssuesForUser";
        // With no active network, the request is never sent and the list stays empty; a dialog is
        // shown instead.
        if (checkInternetConnection()) {
            JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET,
                    url, new Response.Listener<JSONArray>() {
                // Runs once with the whole array. Each element becomes one Issue placed in the
                // open or closed list, and the adapter is built only while the last index is
                // handled. With an empty array the loop never runs, so only the toast appears and
                // the list view gets no adapter.
                @Override
                public void onResponse(JSONArray response) {
                    // In case no issues are assigned
                    if (response.length() == 0){
                        Log.d("WHIPPY", "hi");
                        Toast.makeText(getApplicationContext(), "You currently have no assigned issues", Toast.LENGTH_LONG).show();
                    }
                    for (int i = 0; i < response.length(); i++) {
                        Log.d("HIJA", response.toString());
                        try {

                            Log.d("DETROIT", "WORK START");

                            // getString throws JSONException when a key is missing, so each key
                            // read without a has() check is required. A missing required key
                            // abandons the rest of that element, and it ends up in neither list.
                            String owningTeam = response.getJSONObject(i).getString("OWNING_TEAM");
                            Log.d("TRACER", "THIS is the owning team: " +owningTeam);
                            String incCode = response.getJSONObject(i).getString("INC_CODE");
                            String incActionCode = response.getJSONObject(i).getString("INC_ACTION_CODE");
                            String incidentStateCode = response.getJSONObject(i).getString("INCIDENT_STATE_CODE");
                            String irFirstName = response.getJSONObject(i).getString("IR_FIRST_NAME");
                            String incidentEmail = response.getJSONObject(i).getString("INCIDENT_EMAIL");
                            String soeName = response.getJSONObject(i).getString("SOE_NAME");
                            // Optional keys are guarded with has(). INCIDENT_MGR_ID falls back to
                            // "No data", and the other optional keys fall back to an empty string.
                            String incidentMgrId = "No data";
                            if (response.getJSONObject(i).has("INCIDENT_MGR_ID"))
                                incidentMgrId = response.getJSONObject(i).getString("INCIDENT_MGR_ID");

                            String ownerId = "";
                            if (response.getJSONObject(i).has("OWNER_ID"))
                                ownerId = response.getJSONObject(i).getString("OWNER_ID");

                            String hrRaisedBy = "";
                            if (response.getJSONObject(i).has("HR_RAISED_BY"))
                                hrRaisedBy = response.getJSONObject(i).getString("HR_RAISED_BY");

                            // Severity is read from the key SAVERITY and compared against HS, MS
                            // and LS in the switches below.
                            String severity = response.getJSONObject(i).getString("SAVERITY");
                            String description = response.getJSONObject(i).getString("DESCRIPTION");
                            String raisedAt = response.getJSONObject(i).getString("RAISED_AT");
                            String recoveryWorkphone = response.getJSONObject(i).getString("RECOVERY_WORKPHONE");
                            String recoveryForename = response.getJSONObject(i).getString("RECOVERY_FORENAME");
                            String impactAssessment = response.getJSONObject(i).getString("IMPACT_ASSESMENT");
                            String ioSecondName = "";
                            if (response.getJSONObject(i).has("IO_SECOND_NAME"))
                                ioSecondName = response.getJSONObject(i).getString("IO_SECOND_NAME");

                            String incidentSurname = response.getJSONObject(i).getString("INCIDENT_SURNAME");

                            String raisedById = "";
                            if (response.getJSONObject(i).has("RAISED_BY_ID"))
                                raisedById = response.getJSONObject(i).getString("RAISED_BY_ID");

                            String incidentId = response.getJSONObject(i).getString("INCIDENT_ID");
                            String resolution = response.getJSONObject(i).getString("RESOLUTION");
                            String irEmail = response.getJSONObject(i).getString("IR_EMAIL");
                            String irSecondName = response.getJSONObject(i).getString("IR_SECOND_NAME");
                            String irWorkphone = response.getJSONObject(i).getString("IR_WORKPHONE");
                            String ioEmail = response.getJSONObject(i).getString("IO_EMAIL");
                            String hrOwner = "";
                            if (response.getJSONObject(i).has("HR_OWNER"))
                                hrOwner = response.getJSONObject(i).getString("HR_OWNER");

                            String recommendedAction = response.getJSONObject(i).getString("RECOMMENDED_ACTION");
                            String ioFirstName = "";
                            if (response.getJSONObject(i).has("IO_FIRST_NAME"))
                                ioFirstName = response.getJSONObject(i).getString("IO_FIRST_NAME");
                            String incidentForename = "";
                            if (response.getJSONObject(i).has("INCIDENT_FORENAME"))
                                incidentForename = response.getJSONObject(i).getString("INCIDENT_FORENAME");
                            String incidentWorkphone = response.getJSONObject(i).getString("INCIDENT_WORKPHONE");
                            String recoverySurname = response.getJSONObject(i).getString("RECOVERY_SURNAME");
                            String systemRaised = response.getJSONObject(i).getString("SYSTEM_RAISED");
                            String title = response.getJSONObject(i).getString("TITLE");
                            String ioWorkphone = response.getJSONObject(i).getString("IO_WORKPHONE");
                            String taskId = response.getJSONObject(i).getString("TASK_ID");
                            String recoveryEmail = response.getJSONObject(i).getString("RECOVERY_EMAIL");


                            Log.d("DETROIT", "WORK");
                            // Open issues are kept ordered by severity: HS, then MS, then LS
                            if (incidentStateCode.equals("OI")) {
                                // Worked example: the open list holds 1 HS, 2 MS and 1 LS (size
                                // 4). A new HS goes to index 4 - (2 + 1) = 1, just after the
                                // existing HS. A new MS goes to 4 - 1 = 3, just before the LS. An
                                // LS always goes to the end. Within one severity, entries keep
                                // their arrival order.
                                switch (severity) {
                                    case "HS":
                                        mIssueListOpen.add(mIssueListOpen.size() - (lsOpenCounter + msOpenCounter),
                                                new Issue(incCode, incActionCode, incidentStateCode,
                                                        irFirstName, incidentEmail, soeName, incidentMgrId,
                                                        ownerId, hrRaisedBy, severity, description, raisedAt, recoveryWorkphone,
                                                        recoveryForename, impactAssessment, ioSecondName, incidentSurname,
                                                        raisedById, incidentId, resolution, irEmail, irSecondName,
                                                        irWorkphone, ioEmail, hrOwner, recommendedAction,
                                                        ioFirstName, incidentForename, incidentWorkphone, recoverySurname,
                                                        systemRaised, title, ioWorkphone, taskId, recoveryEmail, owningTeam));
                                        hsOpenCounter++;
                                        break;
                                    case "MS":
                                        mIssueListOpen.add(mIssueListOpen.size() - lsOpenCounter,
                                                new Issue(incCode, incActionCode, incidentStateCode,
                                                        irFirstName, incidentEmail, soeName, incidentMgrId,
                                                        ownerId, hrRaisedBy, severity, description, raisedAt, recoveryWorkphone,
                                                        recoveryForename, impactAssessment, ioSecondName, incidentSurname,
                                                        raisedById, incidentId, resolution, irEmail, irSecondName,
                                                        irWorkphone, ioEmail, hrOwner, recommendedAction,
                                                        ioFirstName, incidentForename, incidentWorkphone, recoverySurname,
                                                        systemRaised, title, ioWorkphone, taskId, recoveryEmail, owningTeam));
                                        msOpenCounter++;
                                        break;
                                    case "LS":
                                        mIssueListOpen.add(mIssueListOpen.size(),
                                                new Issue(incCode, incActionCode, incidentStateCode,
                                                        irFirstName, incidentEmail, soeName, incidentMgrId,
                                                        ownerId, hrRaisedBy, severity, description, raisedAt, recoveryWorkphone,
                                                        recoveryForename, impactAssessment, ioSecondName, incidentSurname,
                                                        raisedById, incidentId, resolution, irEmail, irSecondName,
                                                        irWorkphone, ioEmail, hrOwner, recommendedAction,
                                                        ioFirstName, incidentForename, incidentWorkphone, recoverySurname,
                                                        systemRaised, title, ioWorkphone, taskId, recoveryEmail, owningTeam));
                                        lsOpenCounter++;
                                        break;
                                    default:
                                        // Unrecognised severities are appended at the end and
                                        // change no counter.
                                        mIssueListOpen.add(new Issue(incCode, incActionCode, incidentStateCode,
                                                irFirstName, incidentEmail, soeName, incidentMgrId,
                                                ownerId, hrRaisedBy, severity, description, raisedAt, recoveryWorkphone,
                                                recoveryForename, impactAssessment, ioSecondName, incidentSurname,
                                                raisedById, incidentId, resolution, irEmail, irSecondName,
                                                irWorkphone, ioEmail, hrOwner, recommendedAction,
                                                ioFirstName, incidentForename, incidentWorkphone, recoverySurname,
                                                systemRaised, title, ioWorkphone, taskId, recoveryEmail, owningTeam));
                                        break;
                                }
                                Log.d("DETROIT", "WORK OPEN");
                            } else if (!systemRaised.equals("Y")) {
                                Log.d("COUNTY", "COUNTY");
                                // Elements that are not open reach this branch only when
                                // SYSTEM_RAISED is not "Y"; elements that are both not open and
                                // system-raised are put in neither list. Insertion uses the closed
                                // counters the same way as the open list. For example, with [HS,
                                // MS, LS] (size 3, one MS, one LS), a new HS goes to 3 - (1 + 1) =
                                // 1, just after the existing HS.
                                switch (severity) {
                                    case "HS":
                                        mIssueListClosed.add(mIssueListClosed.size() - (msClosedCounter + lsClosedCounter),
                                                new Issue(incCode, incActionCode, incidentStateCode,
                                                        irFirstName, incidentEmail, soeName, incidentMgrId,
                                                        ownerId, hrRaisedBy, severity, description, raisedAt, recoveryWorkphone,
                                                        recoveryForename, impactAssessment, ioSecondName, incidentSurname,
                                                        raisedById, incidentId, resolution, irEmail, irSecondName,
                                                        irWorkphone, ioEmail, hrOwner, recommendedAction,
                                                        ioFirstName, incidentForename, incidentWorkphone, recoverySurname,
                                                        systemRaised, title, ioWorkphone, taskId, recoveryEmail, owningTeam));
                                        hsClosedCounter++;
                                        break;
                                    case "MS":
                                        mIssueListClosed.add(mIssueListClosed.size() - lsClosedCounter,
                                                new Issue(incCode, incActionCode, incidentStateCode,
                                                        irFirstName, incidentEmail, soeName, incidentMgrId,
                                                        ownerId, hrRaisedBy, severity, description, raisedAt, recoveryWorkphone,
                                                        recoveryForename, impactAssessment, ioSecondName, incidentSurname,
                                                        raisedById, incidentId, resolution, irEmail, irSecondName,
                                                        irWorkphone, ioEmail, hrOwner, recommendedAction,
                                                        ioFirstName, incidentForename, incidentWorkphone, recoverySurname,
                                                        systemRaised, title, ioWorkphone, taskId, recoveryEmail, owningTeam));
                                        msClosedCounter++;
                                        break;
                                    case "LS":
                                        mIssueListClosed.add(mIssueListClosed.size(),
                                                new Issue(incCode, incActionCode, incidentStateCode,
                                                        irFirstName, incidentEmail, soeName, incidentMgrId,
                                                        ownerId, hrRaisedBy, severity, description, raisedAt, recoveryWorkphone,
                                                        recoveryForename, impactAssessment, ioSecondName, incidentSurname,
                                                        raisedById, incidentId, resolution, irEmail, irSecondName,
                                                        irWorkphone, ioEmail, hrOwner, recommendedAction,
                                                        ioFirstName, incidentForename, incidentWorkphone, recoverySurname,
                                                        systemRaised, title, ioWorkphone, taskId, recoveryEmail, owningTeam));
                                        lsClosedCounter++;
                                        break;
                                    default:
                                        mIssueListClosed.add(new Issue(incCode, incActionCode, incidentStateCode,
                                                irFirstName, incidentEmail, soeName, incidentMgrId,
                                                ownerId, hrRaisedBy, severity, description, raisedAt, recoveryWorkphone,
                                                recoveryForename, impactAssessment, ioSecondName, incidentSurname,
                                                raisedById, incidentId, resolution, irEmail, irSecondName,
                                                irWorkphone, ioEmail, hrOwner, recommendedAction,
                                                ioFirstName, incidentForename, incidentWorkphone, recoverySurname,
                                                systemRaised, title, ioWorkphone, taskId, recoveryEmail, owningTeam));
                                        break;
                                }
                            }
                            Log.d("DETROIT", "LENGTH " + response.length() + "");
                        } catch (JSONException e) {
                            // A parse failure only logs the stack trace. Processing then continues
                            // to the final-index check below, which sits outside the try.
                            e.printStackTrace();
                        }
                            // After the last entry, open issues are listed before closed ones
                            if (i > (response.length() - 2)) {
                                // The condition i > length - 2 is true only for i = length - 1, so
                                // with 3 elements it fires at i = 2. Because the check sits
                                // outside the try, the list is still built when the last element
                                // failed to parse.
                                mIssueList.addAll(mIssueListOpen);
                                mIssueList.addAll(mIssueListClosed);
                                Log.d("DETROIT", "OPen " + mIssueListOpen.size() + " Closed " + mIssueListClosed.size());
                                // Once this adapter exists, the search watcher starts filtering
                                // it.
                                adapter = new IssueListUserAdapter(getApplicationContext(), mIssueList);
                                lvIssues.setAdapter(adapter);

                                lvIssues.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    // The clicked Issue is fetched through the adapter, not by
                                    // indexing mIssueList. Each field goes to IssueActivity as a
                                    // String extra, and the "" prefix turns a null getter result
                                    // into the text "null".
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Intent myIntent = new Intent(view.getContext(), IssueActivity.class);
                                        Issue clickedIssue = (Issue) parent.getItemAtPosition(position);
                                        myIntent.putExtra("issueName", "" + clickedIssue.getName());
                                        myIntent.putExtra("incCode", "" + clickedIssue.getIncCode());
                                        myIntent.putExtra("incActionCode", "" + clickedIssue.getIncCode());
                                        myIntent.putExtra("incStateCode", "" + clickedIssue.getIncStateCode());
                                        myIntent.putExtra("irFirstName", "" + clickedIssue.getIrFirstName());
                                        myIntent.putExtra("incEmail", "" + clickedIssue.getIncEmail());
                                        myIntent.putExtra("soeName", "" + clickedIssue.getSoeName());
                                        myIntent.putExtra("incMgrId", "" + clickedIssue.getIncMgrId());
                                        myIntent.putExtra("ownerid", "" + clickedIssue.getOwnerid());
                                        myIntent.putExtra("hrRaisedBy", "" + clickedIssue.getHrRaisedBy());
                                        myIntent.putExtra("saverity", "" + clickedIssue.getSaverity());
                                        myIntent.putExtra("description", "" + clickedIssue.getDescription());
                                        myIntent.putExtra("raisedAt", "" + clickedIssue.getRaisedAt());
                                        myIntent.putExtra("recoveryWorkphone", "" + clickedIssue.getRecoveryWorkphone());
                                        myIntent.putExtra("recoveryForename", "" + clickedIssue.getRecoveryForename());
                                        myIntent.putExtra("impactAssesment", "" + clickedIssue.getImpactAssesment());
                                        myIntent.putExtra("ioSecondName", "" + clickedIssue.getIoSecondName());
                                        myIntent.putExtra("incSurname", "" + clickedIssue.getIncSurname());
                                        myIntent.putExtra("raisedById", "" + clickedIssue.getRaisedById());
                                        myIntent.putExtra("incId", "" + clickedIssue.getIncId());
                                        myIntent.putExtra("resolution", "" + clickedIssue.getResolution());
                                        myIntent.putExtra("irEmail", "" + clickedIssue.getIrEmail());
                                        myIntent.putExtra("irSecondName", "" + clickedIssue.getIrSecondName());
                                        myIntent.putExtra("irWorkphone", "" + clickedIssue.getIrWorkphone());
                                        myIntent.putExtra("ioEmail", "" + clickedIssue.getIoEmail());
                                        myIntent.putExtra("hrowner", "" + clickedIssue.getHrowner());
                                        myIntent.putExtra("recommendedAction", "" + clickedIssue.getRecommendedAction());
                                        myIntent.putExtra("ioFirstName", "" + clickedIssue.getIoFirstName());
                                        myIntent.putExtra("incForename", "" + clickedIssue.getIncForename());
                                        myIntent.putExtra("incidentWorkphone", "" + clickedIssue.getIncidentWorkphone());
                                        myIntent.putExtra("recoverySurname", "" + clickedIssue.getRecoverySurname());
                                        myIntent.putExtra("systemRaised", "" + clickedIssue.getSystemRaised());
                                        myIntent.putExtra("ioWorkphone", "" + clickedIssue.getIoWorkphone());
                                        myIntent.putExtra("taskid", "" + clickedIssue.getTaskid());
                                        myIntent.putExtra("recovEmail", "" + clickedIssue.getRecoveryEmail());
                                        Log.d("TRACER", "HI OWNER: " +clickedIssue.getOwningTeam());
                                        myIntent.putExtra("owningTeam", "" + clickedIssue.getOwningTeam());
                                        startActivity(myIntent);
                                    }
                                });
                            }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only an error whose text contains "!DOCTYPE of" leads to the out-of-service
                    // screen. Every other error leaves the list empty and says so.
                    if (error.toString().contains("!DOCTYPE of")) {
                        Intent intent = new Intent(getApplicationContext(), outOfService.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "Unable to connect, please try again", Toast.LENGTH_SHORT).show();
                    }
                }
            }) {
                // Supplies an empty parameter map, so the request sends no form fields.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();

                    return params;
                }

                // Sends HTTP Basic authentication built from the credentials held in Globals. The
                // value is "email:password" Base64-encoded with NO_WRAP, so no line break ends up
                // inside the header value. Volley asks for headers when it sends the request, so
                // the Globals values at that moment are the ones used.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();

                    String email = Globals.getEmail();
                    String pass = Globals.getPass();
                    String creds = String.format("%s:%s", email, pass);
                    String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                    try {
                        headers.put("Authorization", auth);
                    } catch (UnsupportedOperationException ex) {
                        return headers;
                    }
                    return headers;
                }
            };
            // Timeout of 10000 ms, 0 retries and a backoff multiplier of 1.0. A request that times
            // out goes straight to the error listener with no second attempt.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
            // Queueing sends the request in the background; onCreate carries on and returns before
            // any response arrives.
            reqQueue.add(request);
        }
        else {
            // Device has no internet connection, notify user
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The OK button only closes the dialog. The screen stays empty until a later resume or
            // a pull-to-refresh restarts the activity.
            builder.setTitle("No Internet Connection");
            builder.setMessage("Please connect your device to the internet and try again");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // getButton only returns a button after show(), so this call must come after
            // alertDialog.show().
            Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            okButton.setAllCaps(true);
        }

        // The client is built on every path, including when there is no network, because onStart
        // runs after onCreate and connects it unconditionally.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Created at the end of onCreate and used only by onStart and onStop.
     */
    private GoogleApiClient client;

    /**
     * Connects the client and starts an App Indexing view action for this page. onStop ends an
     * action with the same title and URIs, so the two must be kept identical.
     */
    @Override
    public void onStart () {
        super.onStart();
        client.connect();
        Action viewAction = Action.newAction(Action.TYPE_VIEW,
                "IssueList Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.elvono.iceflo/http/host/path"));
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    /**
     * The end call is made while the client is still connected, and disconnect comes last;
     * swapping the two would end the action on a disconnected client.
     */
    @Override
    public void onStop () {
        super.onStop();

        Action viewAction = Action.newAction(Action.TYPE_VIEW,
                "IssueList Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.elvono.iceflo/http/host/path"));
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

    /**
     * Returns true for a network that is connected or still connecting, so true does not promise
     * the request will reach the server; such failures arrive in the error listener instead.
     * getActiveNetworkInfo returns null when there is no active network, which gives false.
     */
    private boolean checkInternetConnection () {
        ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }
}
