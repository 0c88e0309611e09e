/*
 * Shows the tasks of one STP in a filterable, sortable list and opens a task's detail screen when
 * a row is tapped. onCreate reads the STPID and STATECODE extras, checks connectivity, then
 * fetches the task array with an authenticated Volley GET; the response handler builds Task
 * objects, attaches the adapter and presets the filter and sort radio groups from the state code.
 * The search bar, the radio buttons and that preset all feed the adapter's filter one combined
 * string, a filter prefix plus the typed text plus a sort suffix, held in two shared fields.
 * Pull-to-refresh and later resumes reload the screen by finishing and restarting the activity
 * with its own intent.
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

public class taskListActivity extends Activity   implements SwipeRefreshLayout.OnRefreshListener {
    private EditText searchBar;
    /**
     * Name of the SharedPreferences file read in onCreate; of the keys below, only the STP label
     * key is read in this class.
     */
    public static final String PREFS_NAME = "IcefloPrefs";
    private JSONArray mResponse;
    private SharedPreferences sharedPreferences;
    private static final String PREF_DATADICSTP = "dataDicSTP";
    private static final String PREF_DATADICSTPS = "dataDicSTPs";
    private static final String PREF_DATADICISSUE = "dataDicIssue";
    private static final String PREF_USERNAME = "username";
    private static final String PREF_DATADICISSUES = "dataDicIssues";
    private static final String PREF_DATADICDOWNLOADED = "dataDicDownloaded";
    /**
     * False until the first onResume after onCreate has run, so that first resume does not restart
     * the activity; a restarted instance runs onCreate again and starts over at false.
     */
    boolean shouldExecuteOnResume;
    private TaskListAdapter adapter;
    private ListView lvTasks;
    private List<Task> mTaskList;
    /**
     * Filter prefix sent ahead of the search text, "FILTERIMP" or "FILTERBO" once a filter radio
     * button or the response preset has set it, and empty before then.
     */
    private String beginSearchString ="";
    /**
     * Sort suffix sent after the search text, " SORTIT" when sorting by id is chosen and empty for
     * sorting by priority.
     */
    private String sortornot ="";
    private GoogleApiClient client;
    private SwipeRefreshLayout swipeLayout;
    @Override
    public void onResume() {
        super.onResume();

        if(shouldExecuteOnResume){
            // Restart the activity to reload the task list
            Intent intent = getIntent();
            finish();
            startActivity(intent);
            // Zero animations make the finish and restart look like an in-place reload rather than
            // a screen change.
            overridePendingTransition(0, 0);
        }
        else{
            shouldExecuteOnResume = true;
        }
    }
    @Override
    public void onRefresh( ) {
        RadioGroup impbo = (RadioGroup) findViewById(R.id.impbo);
        RadioGroup sortidpri = (RadioGroup) findViewById(R.id.sortidpri);
        // get selected radio button from radioGroup
        int impboId = impbo.getCheckedRadioButtonId();
        // Returns -1 when no button in the group is checked.
        int sortidpriId = sortidpri.getCheckedRadioButtonId();
        // find the radiobutton by returned id
        RadioButton impboButton = (RadioButton) findViewById(impboId);
        // For an id of -1 this gives null, and indexOfChild(null) then yields -1, so an unchecked
        // group matches none of the four cases below.
        RadioButton sortidpriButton = (RadioButton) findViewById(sortidpriId);
        int impboPos = impbo.indexOfChild(impboButton);
        int sortidpriPos = sortidpri.indexOfChild(sortidpriButton);
        Log.d("impbo","" + impboPos);
        Log.d("sort","" + sortidpriPos);
        // Stays empty unless both positions are 0 or 1; an empty STATECODE matches none of
        // onCreate's comparisons, so no filter or sort is preset after the restart.
        String fakeState = "";

        // Each position pair maps to one code from onCreate's groups: for example, first child in
        // both groups gives "IN", which the response handler turns into the "FILTERIMP" prefix
        // with the " SORTIT" suffix.
        if (impboPos==1 && sortidpriPos ==1){
            fakeState = "BS";
        }
        if(impboPos==0 && sortidpriPos ==0){
            fakeState = "IN";
        }
        if(impboPos==1 && sortidpriPos ==0){
            fakeState = "BK";
        }
        if(impboPos ==0 && sortidpriPos ==1){
            fakeState = "AC";
        }
        Log.d("fakestate", fakeState);
        Intent intent = getIntent();
        // Overwrites any STATECODE the activity was first started with, so later reloads keep the
        // user's last radio choices.
        intent.putExtra("STATECODE", fakeState);
        finish();
        startActivity(intent);
        overridePendingTransition(0,0);
        // Stops the spinner on this instance, which has already been finished.
        swipeLayout.setRefreshing(false);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_list_stp);
        // Mode 0 is MODE_PRIVATE.
        sharedPreferences = getSharedPreferences(PREFS_NAME, 0);
        // Reset so the resume that follows creation does not trigger a restart.
        shouldExecuteOnResume = false;
        swipeLayout = (SwipeRefreshLayout) findViewById (R.id.taskliststpswipe);
        swipeLayout.setOnRefreshListener(this);
        final RadioGroup impbo = (RadioGroup) findViewById(R.id.impbo);
        final RadioGroup sortidpri = (RadioGroup) findViewById(R.id.sortidpri);
        //Reference List
        lvTasks = (ListView) findViewById(R.id.listview_Tasks_STP);
        mTaskList = new ArrayList<Task>();
        Intent stpintent = getIntent();
        String stpid = stpintent.getStringExtra("STPID");
        // Must be present: the equals calls below run on it directly, and a missing extra would
        // throw a NullPointerException before the request is made.
        String stateCode = stpintent.getStringExtra("STATECODE");
        Button stptasksearchhelp = (Button) findViewById(R.id.stptasksearchhelp);
        stptasksearchhelp.setOnClickListener(new View.OnClickListener(){
            public void onClick(final View v)
            {
                new AlertDialog.Builder(taskListActivity.this)
                        .setTitle("Tasks Search Help")
                        .setMessage("By typing in the search bar you can search for a task by its name, ID and state. \n\n" +
                                "You also have the following filter options: \n\n" +
                                "- CRIT - to see tasks on critical path; \n\n" +
                                "- LATE - to see late tasks.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });

        // Presets only the filter group here; the sort group and the prefix and suffix fields are
        // set once the response has arrived.
        if(stateCode.equals("IN") ||stateCode.equals("CN") ||stateCode.equals("RV") ||stateCode.equals("AP")
                ||stateCode.equals("SC") ||stateCode.equals("CT") ||stateCode.equals("AB") ||stateCode.equals("CO")
                ||stateCode.equals("CL") ){
            impbo.check(R.id.radio_pirates);
        }
        if(stateCode.equals("BK")||stateCode.equals("CB")){
            impbo.check(R.id.radio_ninjas);
        }
        if(stateCode.equals("AC") ||stateCode.equals("SU")){
            impbo.check(R.id.radio_pirates);
        }
        if(stateCode.equals("BS")||stateCode.equals("BO")){
            impbo.check(R.id.radio_ninjas);
        }

        // The same singleton supplies the base URL, the request queue and, inside getHeaders, the
        // credentials.
        final Globals globals = Globals.getInstance();
        globals.setTest("test.user@mail.example");
        Toolbar toolbar = (Toolbar) findViewById(R.id.taskListSTPToolbar);
        // Falls back to "STP" when no label has been stored under the dictionary key.
        toolbar.setTitle(sharedPreferences.getString(PREF_DATADICSTP, "STP") + " Tasks");

// assign EditText to the field
        searchBar = (EditText)findViewById(R.id.TaskSTPSearchBar);
        searchBar.addTextChangedListener(new TextWatcher() {

            // Sends the current prefix, typed text and suffix on every keystroke; for example
            // prefix "FILTERBO", text "abc" and sort by id give "FILTERBOabc SORTIT".
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // print out text
                System.out.println("Text ["+s+"]");

                // filter for the entered text
                if(adapter!=null)
                    adapter.getFilter().filter(beginSearchString+s.toString()+sortornot);
            }

            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        final TextView textView = (TextView) findViewById(R.id.text);
        final RequestQueue queue = Globals.getInstance().getRequestQueue(this);
        // stpid and stateCode are appended as given, so the request carries whatever the caller put
        // in the extras.
        final String url = globals.getUrl() +"/two/GetTasksForSTP?stpid=" + stpid + "&state_code=" + stateCode;

        // When offline only an information dialog is shown: no request is queued, no adapter is
        // attached, and the user must pull to refresh or leave and return to try again.
        if(!checkInternetConnection()){
            //Can't get data - Internet connection issue
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("No Internet Connection");
            alertDialogBuilder.setMessage("Please connect your device to the internet and try again");

            alertDialogBuilder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {


                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // The button exists only once the dialog has been shown, so this call must follow
            // show().
            okButton.setAllCaps(true);
        }
        else {
            // Do Json call to download data
            JsonArrayRequest request = new JsonArrayRequest
                    (Request.Method.GET, url, new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(JSONArray response) {
                            // Runs on the main thread, as Volley delivers responses there, so
                            // views can be touched directly in the loop.
                            for (int i = 0; i < response.length(); i++) {
                                try {

                                    // getString throws JSONException when a key is absent, which
                                    // drops the whole row.
                                    String d_task_seq = response.getJSONObject(i).getString("TASK_SEQ");
                                    String d_planned_start_time = response.getJSONObject(i).getString("PLANNED_START_TIME");
                                    String d_rag_code = response.getJSONObject(i).getString("RAG_CODE");
                                    String d_planned_duration = response.getJSONObject(i).getString("PLANNED_DURATION");
                                    Log.d("THIS IS DURATION", d_planned_duration);
                                    String d_predecessor_char = response.getJSONObject(i).getString("PREDECCESSORCHAR");
                                    String d_successor_char = response.getJSONObject(i).getString("SUCCESSORCHAR");
                                    String d_soe_name = response.getJSONObject(i).getString("SOE_NAME");
                                    String d_lateness = response.getJSONObject(i).getString("LATENESS");
                                    String d_stp_has_backout = response.getJSONObject(i).getString("STP_HAS_BACKOUT");
                                    String d_stp_id = response.getJSONObject(i).getString("STP_ID");
                                    String d_crit_path = response.getJSONObject(i).getString("CRIT_PATH");
                                    String d_planned_end_time = response.getJSONObject(i).getString("PLANNED_END_TIME");
                                    String d_title = response.getJSONObject(i).getString("TITLE");
                                    String d_elapsed_time = response.getJSONObject(i).getString("ELAPSED_TIME");
                                    String d_soe_state_code = response.getJSONObject(i).getString("SOE_STATE_CODE");
                                    String d_backout_rag_code = response.getJSONObject(i).getString("BACKOUT_RAG_CODE");
                                    String d_task_state_code = response.getJSONObject(i).getString("TASK_STATE_CODE");
                                    String d_task_id = response.getJSONObject(i).getString("TASK_ID");
                                    String d_type_code = response.getJSONObject(i).getString("TYPE_CODE");
                                    String d_suspend = response.getJSONObject(i).getString("SUSPEND");
                                    Log.d("8ball",response.getJSONObject(i).optString("HIGH_ISSUE_COUNT"));
                                    Log.d("8ball",response.getJSONObject(i).optString("MED_ISSUE_COUNT"));
                                    Log.d("8ball",response.getJSONObject(i).optString("LOW_ISSUE_COUNT"));
                                    // The three issue counts are optional and default to "0" when
                                    // the key is missing, unlike every field above.
                                    String d_high_issue_count = (response.getJSONObject(i).has("HIGH_ISSUE_COUNT")) ? response.getJSONObject(i).getString("HIGH_ISSUE_COUNT") : "0";
                                    String d_med_issue_count = (response.getJSONObject(i).has("MED_ISSUE_COUNT")) ? response.getJSONObject(i).getString("MED_ISSUE_COUNT") : "0";
                                    String d_low_issue_count = (response.getJSONObject(i).has("LOW_ISSUE_COUNT")) ? response.getJSONObject(i).getString("LOW_ISSUE_COUNT") : "0";
                                    mTaskList.add(new Task(d_task_seq, d_planned_start_time, d_rag_code, d_planned_duration, d_predecessor_char, d_successor_char, d_soe_name, d_lateness, d_stp_has_backout, d_stp_id, d_crit_path, d_planned_end_time, d_title, d_elapsed_time,d_soe_state_code,d_backout_rag_code,d_task_state_code,d_task_id,d_type_code,d_suspend, d_high_issue_count,d_med_issue_count,d_low_issue_count));


                                } catch (JSONException e) {
                                    // A malformed row is skipped and the loop goes on; the
                                    // last-index check below sits outside the try, so it still
                                    // runs when the last row fails.
                                    e.printStackTrace();
                                }
                                    // True only on the last index: for a length of 3, i > 1 holds
                                    // only when i is 2. An empty array never enters the loop, so
                                    // no adapter is set and search and radio changes filter
                                    // nothing.
                                    if (i > response.length() - 2) {

                                        // Built once with the full list, after every row has been
                                        // parsed.
                                        adapter = new TaskListAdapter(getApplicationContext(), mTaskList);
                                        lvTasks.setAdapter(adapter);

                                        // Preselect filter and sort options from the STP state code
                                        Intent intent = getIntent();
                                        String statecodetocheck = intent.getStringExtra("STATECODE");
                                        RadioGroup impbo = (RadioGroup) findViewById(R.id.impbo);
                                        // Same state groups as the earlier preset, now also
                                        // choosing the sort button and setting the prefix and
                                        // suffix fields so that later typing and radio clicks keep
                                        // this choice.
                                        if(statecodetocheck.equals("IN") ||statecodetocheck.equals("CN") ||statecodetocheck.equals("RV") ||statecodetocheck.equals("AP")
                                                ||statecodetocheck.equals("SC") ||statecodetocheck.equals("CT") ||statecodetocheck.equals("AB") ||statecodetocheck.equals("CO")
                                                ||statecodetocheck.equals("CL") ){
                                            impbo.check(R.id.radio_pirates);
                                            sortidpri.check(R.id.sortid);
                                            beginSearchString = "FILTERIMP";
                                            sortornot = " SORTIT";
                                            // The preset filter has no search text between prefix
                                            // and suffix, for example "FILTERIMP SORTIT".
                                            if (adapter != null)
                                                adapter.getFilter().filter(beginSearchString  + sortornot);
                                        }
                                        if(statecodetocheck.equals("BK")||statecodetocheck.equals("CB")){
                                            impbo.check(R.id.radio_ninjas);
                                            sortidpri.check(R.id.sortid);
                                            beginSearchString = "FILTERBO";
                                            sortornot = " SORTIT";
                                            if (adapter != null)
                                                adapter.getFilter().filter(beginSearchString + sortornot);
                                        }
                                        // AC and SU use the same filter as the first group but
                                        // sort by priority, so the suffix is empty and the filter
                                        // string is just "FILTERIMP".
                                        if(statecodetocheck.equals("AC") ||statecodetocheck.equals("SU")){
                                            impbo.check(R.id.radio_pirates);
                                            sortidpri.check(R.id.sortpri);
                                            beginSearchString = "FILTERIMP";
                                            sortornot ="";
                                            if (adapter != null)
                                                adapter.getFilter().filter(beginSearchString + sortornot);
                                        }
                                        if(statecodetocheck.equals("BS")||statecodetocheck.equals("BO")){
                                            impbo.check(R.id.radio_ninjas);
                                            sortidpri.check(R.id.sortpri);
                                            beginSearchString = "FILTERBO";
                                            sortornot = "";
                                            if (adapter != null)
                                                adapter.getFilter().filter(beginSearchString + sortornot);
                                        }


                                        // Attached only after the adapter exists, so rows can be
                                        // tapped only once the list has loaded.
                                        lvTasks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                // The issue counts come from the clicked row's task,
                                                // while the task id comes from the row view's tag
                                                // set by the adapter.
                                                Task clickedTask = (Task) parent.getItemAtPosition(position);
                                                String high = clickedTask.getHighIssueCount();
                                                String med = clickedTask.getMedIssueCount();
                                                String low = clickedTask.getLowIssueCount();

                                                // TaskActivity receives the task id and the three
                                                // open-issue counts as string extras.
                                                Intent intent = new Intent(view.getContext(), TaskActivity.class);
                                                intent.putExtra("TASKID", "" + view.getTag());
                                                intent.putExtra("OPENISSUEHIGH", high);
                                                intent.putExtra("OPENISSUEMED", med);
                                                intent.putExtra("OPENISSUELOW", low);
                                                Log.d("MAC","THE INTENT VALS " + high +" " +med +" "+low);
                                                startActivity(intent);
                                            }
                                        });
                                    }

                            }

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Only an error whose text contains this marker leads to the
                            // out-of-service screen. Timeouts and other errors leave the list
                            // empty and say so.
                            if (error.toString().contains("!DOCTYPE of"))
                            {
                                // Service returned an HTML page - show the out of service screen
                                Intent newIntent = new Intent(getApplicationContext(), outOfService.class);
                                startActivity(newIntent);
                            } else {
                                // Reached for timeouts too: with the retry policy below, a request
                                // unanswered in 10 seconds fails at once without a second attempt.
                                Toast.makeText(getApplicationContext(), "Unable to connect, please try again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<String, String>();

                            return params;
                        }

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            Globals globals = Globals.getInstance();
                            // NO_WRAP keeps the Base64 text free of line breaks, which would
                            // otherwise split the header value.
                            String auth = "Basic " + Base64.encodeToString((globals.getEmail() + ":" + globals.getPass()).getBytes(),
                                    Base64.NO_WRAP);
                            try {
                                headers.put("Authorization", auth);
                            } catch (UnsupportedOperationException e) {

                            }
                            return headers;
                        }
                    };
            // A 10000 ms socket timeout, zero retries and the default backoff multiplier, which
            // has no effect when there are no retries.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
// Add the request to the RequestQueue.
            queue.add(request);
        }

        // Built in onCreate because onStart and onStop use it on every start and stop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }
    // Checks if radio button clicked
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        switch(view.getId()) {
            case R.id.radio_pirates:
                // Unlike the other three cases, this one sets the prefix without reading the
                // checked state.
                beginSearchString = "FILTERIMP";
                if (adapter != null)
                    adapter.getFilter().filter(beginSearchString + searchBar.getText().toString() + sortornot);
                // Scrolls to the first row so the reordered or reduced list starts at its top.
                lvTasks.setSelection(0);
                break;
            case R.id.radio_ninjas:
                if (checked)
                    beginSearchString = "FILTERBO";
                if (adapter != null)
                    adapter.getFilter().filter(beginSearchString + searchBar.getText().toString() + sortornot);
                lvTasks.setSelection(0);
                break;
            case R.id.sortid:
                if (checked)
                    sortornot = " SORTIT";
                if (adapter != null)
                    adapter.getFilter().filter(beginSearchString + searchBar.getText().toString() + sortornot);
                lvTasks.setSelection(0);
                break;
            case R.id.sortpri:
                if (checked)
                    sortornot = "";
                if (adapter != null)
                    adapter.getFilter().filter(beginSearchString + searchBar.getText().toString() + sortornot);
                lvTasks.setSelection(0);
                break;
        }
    }
    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        // The title, web URI and app URI passed here must match those in onStop so the end call
        // closes this same action.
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
        // Ends the view action before disconnecting, since the end call needs the client still
        // connected.
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "IssueList Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.elvono.iceflo/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

    /**
     * Counts a network as available while it is still connecting, not only once connected.
     */
    private boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null when the device has no active default network, which is treated as offline.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // if connected with internet
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }
}
