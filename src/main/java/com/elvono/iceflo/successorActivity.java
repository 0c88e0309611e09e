/*
 * Shows the successors of one task, taken from the TaskSuccessors endpoint for the STPID and
 * TASKID in the launching intent. Volley fetches a JSON array with Basic authentication, and each
 * element becomes a Task. The finished list goes into a TaskListAdapter, which the search bar
 * filters and whose rows open TaskActivity. The adapter field is the shared state: it is created
 * only when the response holds elements, and both filtering and row clicks wait on it. Without a
 * network a dialog replaces the request. An App Indexing client is connected in onStart and
 * disconnected in onStop.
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

public class successorActivity extends Activity {

    /**
     * Grows only through onResponse, one Task per element that parsed, in the order the server
     * sent them.
     */
    private List<Task> mTaskList;
    private ListView lvTasks;
    private JSONArray mResponse;
    /**
     * Hidden inside onCreate by the local of the same name. Each parsed element overwrites it with
     * its TASK_ID, so it ends with the last such id.
     */
    private String taskID;
    /**
     * Null until a response with at least one element is handled, which is why the watcher checks
     * it.
     */
    private TaskListAdapter adapter;
    /**
     * Created at the end of onCreate whether or not the device is online, since the lifecycle
     * methods below use it without checking.
     */
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_list);
        RadioGroup sortpriortyfilter;
        sortpriortyfilter = (RadioGroup) findViewById(R.id.sortidpri2);
        // The hidden sort group belongs to the shared task_list layout; GONE also removes its
        // space.
        sortpriortyfilter.setVisibility(View.GONE);
        lvTasks = (ListView) findViewById(R.id.listview_Tasks);
        mTaskList = new ArrayList<>();

        Intent myIntent = getIntent();
        Toolbar toolbar = (Toolbar) findViewById(R.id.taskListToolbar);
        toolbar.setTitle("Successors");
        // A missing extra is null, and the URL below then carries the text null.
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
                    // Only filters once data has loaded. Anything typed earlier is not reapplied
                    // after the adapter appears.
                    adapter.getFilter().filter(s.toString());
                }
            }
        });
        // stpid and taskid from the intent are passed as request parameters
        final Globals globals = Globals.getInstance();
        TextView mTextView = (TextView) findViewById(R.id.text);
        RequestQueue mQueue = Globals.getInstance().getRequestQueue(this);
        // Example: base url U, STPID 7 and TASKID 42 produce U/TaskSuccessors?stpid=7&taskid=42,
        // with no URL encoding.
        String url = globals.getUrl() + "/TaskSuccessors?stpid=" + stpID + "&taskid=" + taskID;

//Without an internet connection an alert dialog is shown and nothing is requested
        if (checkInternetConnection()) {
            JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // Elements are parsed one at a time. A missing required key throws
                    // JSONException, so that element adds no Task and the loop moves on.
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            String title = response.getJSONObject(i).getString("TITLE");
                            successorActivity.this.taskID = response.getJSONObject(i).getString("TASK_ID");
                            String taskSeq = response.getJSONObject(i).getString("TASK_SEQ");
                            String plannedStartTime = response.getJSONObject(i).getString("PLANNED_START_TIME");
                            // When RAG_CODE is absent it becomes an empty string here, unlike
                            // BACKOUT_RAG_CODE below, which becomes a single space. Missing issue
                            // counts default to 0.
                            String rag = response.getJSONObject(i).has("RAG_CODE") ? response.getJSONObject(i).getString("RAG_CODE") : "";
                            String plannedDuration = response.getJSONObject(i).getString("PLANNED_DURATION");
                            String pred = response.getJSONObject(i).getString("PREDECCESSORCHAR");
                            String succ = response.getJSONObject(i).getString("SUCCESSORCHAR");
                            String soeName = response.getJSONObject(i).getString("SOE_NAME");
                            String lateness = response.getJSONObject(i).getString("LATENESS");
                            String stpHasBackout = response.getJSONObject(i).getString("STP_HAS_BACKOUT");
                            // This local hides the final stpID from the intent. The value passed
                            // to Task is the STP_ID of each element.
                            String stpID = response.getJSONObject(i).getString("STP_ID");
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

                            // The arguments are positional and must follow the Task constructor.
                            // The fifteenth is left empty.
                            mTaskList.add(new Task(taskSeq, plannedStartTime, rag, plannedDuration, pred, succ, soeName, lateness, stpHasBackout, stpID, crit, plannedEndTime, title, elapsedTime,"", backoutRagCode, taskStateCode, taskId, typeCode, suspend, highIssueCount, medIssueCount, lowIssueCount));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                            // This holds only for the final index, since i > length - 2 means i ==
                            // length - 1. With 4 elements, only i = 3 passes, so the adapter is
                            // created once with the full list. No elements means no adapter is
                            // ever set.
                            if (i > response.length() - 2) {
                                adapter = new TaskListAdapter(getApplicationContext(), mTaskList);
                                lvTasks.setAdapter(adapter);
                                // Registered once along with the adapter, so clicks work only
                                // after a non-empty load.
                                lvTasks.setOnItemClickListener(
                                        new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent,
                                                                    View view,
                                                                    int position,
                                                                    long id) {

                                                Intent myIntent = new Intent(view.getContext(), TaskActivity.class);
                                                // The counts are read from the Task at the clicked
                                                // position, while TASKID below comes from the row
                                                // view's tag.
                                                Task clickedTask = (Task) parent.getItemAtPosition(position);
                                                String hcount = clickedTask.getHighIssueCount();
                                                String mcount = clickedTask.getMedIssueCount();
                                                String lcount = clickedTask.getLowIssueCount();

                                                // Concatenating with the empty string turns the tag
                                                // into text; an untagged row sends the text null.
                                                myIntent.putExtra("TASKID", "" + view.getTag());
                                                myIntent.putExtra("OPENISSUELOW", lcount);
                                                myIntent.putExtra("OPENISSUEMED", mcount);
                                                myIntent.putExtra("OPENISSUEHIGH", hcount);
                                                successorActivity.this.startActivity(myIntent);
                                            }
                                        });
                            }

                    }


                }
            }

                    , new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only errors whose text contains this marker lead to the out-of-service
                    // screen. Timeouts and other failures say that the call failed.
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
                    // Returns an empty map: the query string is the only place stpid and taskid
                    // are sent.
                    Map<String, String> params = new HashMap<String, String>();
                    return params;
                }

                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();

                    // Rebuilt each time Volley asks for headers, using the current Globals
                    // credentials. Example: a and b become a:b and then Basic YTpi. NO_WRAP stops
                    // Base64 from adding a line break to the header.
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

            // A 10 second timeout and 0 retries give one attempt. A timeout reaches the error
            // listener and shows the toast.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            mQueue.add(request);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Internet Connection");
            builder.setMessage("Please connect your device to the internet and try again");
            // Nothing runs on OK apart from closing the dialog, and no request is made on this
            // path.
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            // The positive button exists only after show(), so this lookup has to follow it.
            Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            okButton.setAllCaps(true);
        }

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    }

    @Override
    public void onStart() {
        super.onStart();

        // The client built in onCreate is connected first. start and end in onStop use matching
        // view actions.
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
        // The view is ended while the client is still connected, before disconnect.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();

    }

    /**
     * True when there is an active network that is connected or in the middle of connecting. It
     * reports device connectivity only, not whether the server responds.
     */
    private boolean checkInternetConnection() {
        // get Connectivity Manager object to check connection
        ConnectivityManager cm =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means no active network and makes the method return false.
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
