/*
 * Shows the successors of one task. It reads STPID and TASKID from the launching intent, fetches a
 * JSON array from the TaskPredecessors endpoint with Volley, turns each element into a Task and
 * lists them through a TaskListAdapter. The adapter field links the pieces: it is set only when a
 * non-empty response arrives, and both the search filter and row clicks depend on it. A row click
 * opens TaskActivity with that row's id and three issue counts. A connectivity check gates the
 * request, and App Indexing is started in onStart and ended in onStop.
 */
package com.elvono.iceflo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class predeccessorActivity extends Activity {
    /**
     * Filled in response order by onResponse and then handed to the adapter. It starts empty in
     * onCreate and is only ever added to.
     */
    private List<Task> mTaskList;
    private ListView lvTasks;
    private JSONArray mResponse;
    /**
     * Shadowed inside onCreate by the local intent value. onResponse writes each element's TASK_ID
     * here, so after a load it holds the id of the last element that got that far.
     */
    private String taskID;
    /**
     * Stays null until onResponse sees at least one element; the search watcher tests for null
     * before filtering.
     */
    private TaskListAdapter adapter;
    /**
     * Built at the end of onCreate on every path, including the offline one, because onStart and
     * onStop use it without checking.
     */
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_list);
        RadioGroup sortpriortyfilter;
        // The shared task_list layout carries a sort radio group. GONE hides it here and also
        // frees the space it would take.
        sortpriortyfilter = (RadioGroup) findViewById(R.id.sortidpri2);
        sortpriortyfilter.setVisibility(View.GONE);
        lvTasks = (ListView) findViewById(R.id.listview_Tasks);
        mTaskList = new ArrayList<>();

        Intent myIntent = getIntent();
        Toolbar toolbar = (Toolbar) findViewById(R.id.taskListToolbar);
        toolbar.setTitle("Predecessors");
        // Either extra may be absent; string concatenation then writes the text null into the
        // query.
        final String stpID = myIntent.getStringExtra("STPID");
        final String taskID = myIntent.getStringExtra("TASKID");
        EditText TaskSearchBar = (EditText) findViewById(R.id.TaskSearchBar);
        TaskSearchBar.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                System.out.println("Text [" + s + "]");

                // The adapter only exists once the list has been loaded
                if (adapter != null) {
                    // Text typed before the list loads is not applied again once the adapter is
                    // created later.
                    adapter.getFilter().filter(s.toString());
                }
            }
        });
        // stpid and taskid from the intent are passed as request parameters
        final Globals globals = Globals.getInstance();
        TextView mTextView = (TextView) findViewById(R.id.text);
        RequestQueue mQueue = Globals.getInstance().getRequestQueue(this);
        // Example: with base url U, STPID 7 and TASKID 42 the request goes to
        // U/TaskPredecessors?stpid=7&taskid=42. The values are inserted without URL encoding.
        String url = globals.getUrl() + "/TaskPredecessors?stpid=" + stpID + "&taskid=" + taskID;

//Without an internet connection an alert dialog is shown and nothing is requested
        if (checkInternetConnection()) {
            JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // Each element is parsed on its own. getString throws JSONException
                            // for a missing key, which drops only that element's Task while the
                            // loop goes on.
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    String title = response.getJSONObject(i).getString("TITLE");
                                    predeccessorActivity.this.taskID = response.getJSONObject(i).getString("TASK_ID");
                                    String taskSeq = response.getJSONObject(i).getString("TASK_SEQ");
                                    String plannedStartTime = response.getJSONObject(i).getString("PLANNED_START_TIME");
                                    // RAG_CODE, BACKOUT_RAG_CODE and the three issue counts are
                                    // optional. A missing RAG code becomes a single space and a
                                    // missing count becomes 0; every other key is required.
                                    String rag = response.getJSONObject(i).has("RAG_CODE") ? response.getJSONObject(i).getString("RAG_CODE") : " ";
                                    String plannedDuration = response.getJSONObject(i).getString("PLANNED_DURATION");
                                    String pred = response.getJSONObject(i).getString("PREDECCESSORCHAR");
                                    String succ = response.getJSONObject(i).getString("SUCCESSORCHAR");
                                    String soeName = response.getJSONObject(i).getString("SOE_NAME");
                                    String lateness = response.getJSONObject(i).getString("LATENESS");
                                    String stpHasBackout = response.getJSONObject(i).getString("STP_HAS_BACKOUT");
                                    String crit = response.getJSONObject(i).getString("CRIT_PATH");
                                    String plannedEndTime = response.getJSONObject(i).getString("PLANNED_END_TIME");
                                    String elapsedTime = response.getJSONObject(i).getString("ELAPSED_TIME");
                                    String backoutRagCode = response.getJSONObject(i).has("BACKOUT_RAG_CODE") ? response.getJSONObject(i).getString("BACKOUT_RAG_CODE") : " ";
                                    String taskStateCode = response.getJSONObject(i).getString("TASK_STATE_CODE");
                                    String taskId = response.getJSONObject(i).getString("TASK_ID");
                                    String typeCode = response.getJSONObject(i).getString("TYPE_CODE");
                                    String suspend = response.getJSONObject(i).getString("SUSPEND");
                                    String highIssueCount = response.getJSONObject(i).has("HIGH_ISSUE_COUNT") ? response.getJSONObject(i).getString("HIGH_ISSUE_COUNT") : "0";
                                    String medIssueCount = response.getJSONObject(i).has("MED_ISSUE_COUNT") ? response.getJSONObject(i).getString("MED_ISSUE_COUNT") : "0";
                                    String lowIssueCount = response.getJSONObject(i).has("LOW_ISSUE_COUNT") ? response.getJSONObject(i).getString("LOW_ISSUE_COUNT") : "0";


                                    // The tenth and fifteenth arguments are empty strings here.
                                    // The order of arguments must match the Task constructor.
                                    mTaskList.add(new Task(taskSeq, plannedStartTime, rag, plannedDuration, pred, succ, soeName, lateness, stpHasBackout, "", crit, plannedEndTime, title, elapsedTime,"", backoutRagCode, taskStateCode, taskId, typeCode, suspend, highIssueCount, medIssueCount, lowIssueCount));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                    // This is true only for the last index. With 3 elements, 2 > 1
                                    // holds while 0 > 1 and 1 > 1 do not, so the adapter is built
                                    // once, after the whole list is filled. An empty array leaves no
                                    // adapter, and the list and search stay inert.
                                    if (i > response.length() - 2) {
                                        adapter = new TaskListAdapter(getApplicationContext(), mTaskList);
                                        lvTasks.setAdapter(adapter);
                                        // The click listener is registered once, at the same time
                                        // as the adapter.
                                        lvTasks.setOnItemClickListener(
                                                new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView<?> parent,
                                                                            View view,
                                                                            int position,
                                                                            long id) {
                                                        Intent myIntent = new Intent(view.getContext(), TaskActivity.class);
                                                        // The issue counts come from the Task object, but
                                                        // the id sent on comes from the row view's tag, so
                                                        // both depend on what the adapter binds to that row.
                                                        Task clickedTask = (Task) parent.getItemAtPosition(position);
                                                        String hcount = clickedTask.getHighIssueCount();
                                                        String mcount = clickedTask.getMedIssueCount();
                                                        String lcount = clickedTask.getLowIssueCount();

                                                        // Prefixing the empty string turns the tag into
                                                        // text; a row with no tag sends the text null.
                                                        myIntent.putExtra("TASKID", "" + view.getTag());
                                                        myIntent.putExtra("OPENISSUELOW", lcount);
                                                        myIntent.putExtra("OPENISSUEMED", mcount);
                                                        myIntent.putExtra("OPENISSUEHIGH", hcount);
                                                        predeccessorActivity.this.startActivity(myIntent);
                                                    }
                                                });
                                    }

                            }


                        }
                    }

                    , new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only an error whose text contains this marker opens the out-of-service
                    // screen. Every other failure leaves the list empty and says so.
                    if (error.toString().contains("!DOCTYPE of")) {

                        Intent intent = new Intent(getApplicationContext(), outOfService.class);

                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "Unable to connect, please try again", Toast.LENGTH_SHORT).show();
                    }

                }
            }
            ) {
                protected Map<String, String> getParams() throws AuthFailureError {
                    // No form parameters are added; stpid and taskid travel only in the URL.
                    Map<String, String> params = new HashMap<String, String>();
                    return params;
                }

                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();

                    // Volley asks for headers when it sends the request, so the value is built
                    // from the current Globals email and password. Example: email a and password b
                    // give a:b, sent as Basic YTpi. NO_WRAP keeps a line break out of the header
                    // value.
                    String credentials = Globals.getEmail() + ":" + Globals.getPass();
                    String auth = "Basic "
                            + Base64.encodeToString(credentials.getBytes(),
                            Base64.NO_WRAP);
                    //Use user name and password from globals here
                    try {
                        headers.put("Authorization", auth);
                    } catch (UnsupportedOperationException e) {

                    }
                    return headers;
                }
            }
                    ;

            // A 10000 ms timeout with 0 retries means a single attempt. A slow server goes
            // straight to the error listener.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            mQueue.add(request);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Internet Connection");
            builder.setMessage("Please connect your device to the internet and try again");
            // The OK handler is empty. Pressing it only closes the dialog, and the screen stays on
            // an empty list.
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            // getButton only returns the button once show() has built the dialog, so this call
            // must come after alert.show().
            Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            okButton.setAllCaps(true);
        }

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    }

    @Override
    public void onStart() {
        super.onStart();

        // connect() runs before the start call. onStop rebuilds the same view action, so start and
        // end describe one page view.
        client.connect();
        Action viewAction = Action.newAction
                (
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

        Action viewAction = Action.newAction
                (
                        Action.TYPE_VIEW,
                        "IssueList Page",
                        Uri.parse("http://host/path"),
                        Uri.parse("android-app://com.elvono.iceflo/http/host/path")
                );
        // end is sent before disconnect, while the client is still connected.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();

    }

    /**
     * Returns true when a network is active and either connected or still connecting, so a
     * connection being set up already counts as online. It does not test whether the server can be
     * reached.
     */
    private boolean checkInternetConnection() {
        // get Connectivity Manager object to check connection
        ConnectivityManager cm =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active; the check below treats that
        // as offline.
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();

        // Check for network connections
        if (activeNetworkInfo != null &&
                activeNetworkInfo.isConnectedOrConnecting()) {// if connected to Internet
            return true;

        } else {
            return false;   // not connected to the Internet
        }

    }
}
