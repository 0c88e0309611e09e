/*
 * Shows one task, named by the TASKID intent extra, with a pie chart of its open issues whose
 * counts also come as intent extras. onCreate disables the action buttons and sends one
 * Basic-authenticated GET for the task. When it answers, it fills the views, icons and button
 * labels and stores ids and flags in fields that the click handlers read later. The start/complete
 * button asks for confirmation, posts to a start or stop endpoint and, on success, updates the
 * shown state locally. A swipe-down relaunches the activity to load everything again, and without
 * a network a dialog is shown instead of loading.
 */
package com.elvono.iceflo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements the refresh listener itself so the pull gesture of its own SwipeRefreshLayout arrives
 * in onRefresh.
 */
public class TaskActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Name of the private (mode 0) SharedPreferences file holding the words used for STP, issue
     * and issues.
     */
    public static final String PREFS_NAME = "IcefloPrefs";
    /**
     * Filled from the task response and read by the click handlers at click time; they stay null
     * until the GET succeeds. StartChar and StopChar are compared with "Y" to choose the
     * start/complete label.
     */
    String STP_ID,Task_ID, StartChar, StopChar;
    /**
     * The two flags are compared with "Y", and the state name and code pick the status text and
     * icon. The start handler rewrites TaskStateCode to "AC" after a successful activation.
     */
    String LateFlag,CritPathFlag,SuspendFlag,TaskStateName, TaskStateCode;
    /**
     * Kept as a field, like the icon below, because the confirmation callback rewrites the status
     * text after a start or stop.
     */
    TextView taskStateLateCrit;
    /**
     * Preference keys for the plural and singular issue word and the STP word. When a key is
     * missing, the lookups fall back to "Issues", "Issue" and "STP".
     */
    private static final String PREF_DATADICISSUES = "dataDicIssues";
    private static final String PREF_DATADICISSUE = "dataDicIssue";
    private static final String PREF_DATADICSTP = "dataDicSTP";
    ImageView SingleTaskStateIcon;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Open issue counts per priority, taken as strings from the launching intent. They are parsed
     * as integers and floats when the response arrives, so they must hold whole numbers.
     */
    String openHigh,openMed,openLow;
    /**
     * SOE_STATE_CODE from the response, sent back as stp_state_code on the start and stop
     * requests.
     */
    String STP_state_code;
    /**
     * TeamID is passed to the contact list screen. A TeamName of "0" makes the team button
     * unclickable.
     */
    String TeamName, TeamID;

    /**
     * Refreshes by relaunching this activity with its own intent, so the task id and issue counts
     * are reused and onCreate fetches the task again. overridePendingTransition(0, 0) removes the
     * animation so the relaunch looks like an in-place reload, and the spinner is cleared on the
     * finishing instance.
     */
    @Override
    public void onRefresh(){
        Intent myIntent = getIntent();
        finish();
        startActivity(myIntent);
        overridePendingTransition(0, 0);
        swipeLayout.setRefreshing(false);

    }


    /**
     * Reads extras and preferences and looks up the views. Only when a network is present does it
     * queue the task GET and attach the click listeners; otherwise it shows a dialog and the
     * buttons stay disabled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_task_view);

        final Intent intent = getIntent();
        // The counts are used only for the legend and pie chart and are not fetched from the
        // server, so they show the values the caller had when it opened this screen.
        openLow = intent.getStringExtra("OPENISSUELOW");
        openMed = intent.getStringExtra("OPENISSUEMED");
        openHigh = intent.getStringExtra("OPENISSUEHIGH");

        Log.d("MAC", "THIS is the low: " + openLow + " THIS is the med: " + openMed + " THIS is the high " + openHigh);


        // Registering this activity routes the pull-down gesture to onRefresh.
        swipeLayout = (SwipeRefreshLayout)findViewById(R.id.singletaskswipe);
        swipeLayout.setOnRefreshListener(this);


        // taskId is used for the first title, the GET URL, the start/stop URL and the issues
        // screen. The predecessor and successor screens get Task_ID from the response instead.
        String taskId = intent.getStringExtra("TASKID");
        Log.d("MAC", "Task id:" + taskId);

        final Globals globals = Globals.getInstance();


        // Legend labels for high, medium and low issues, filled only when the response arrives.
        final TextView highIssueLegend = (TextView) findViewById(R.id.issueLegendHighOpen);
        final TextView medIssueLegend = (TextView) findViewById(R.id.issueLegend2);
        final TextView lowIssueLegend = (TextView) findViewById(R.id.issueLegend3);

        //ui
        final Toolbar toolbar = (Toolbar) findViewById(R.id.singTaskToolbar);
        final TextView singTaskName = (TextView) findViewById(R.id.singTaskName);
        final TextView SingleTaskSTPName = (TextView) findViewById(R.id.SingleTaskSTPName);
        final TextView SingleTaskSTPState = (TextView) findViewById(R.id.SingleTaskSTPState);
        final TextView SingleTaskStartTime = (TextView) findViewById(R.id.SingleTaskStartTime);
        final TextView SingleTaskEndTime = (TextView) findViewById(R.id.SingleTaskEndTime);
        final TextView SingleTaskPhase = (TextView) findViewById(R.id.SingleTaskPhase);
        final TextView SingleTaskDuration = (TextView) findViewById(R.id.SingleTaskDuration);
        final TextView STPText = (TextView) findViewById(R.id.STPText);
        final TextView issuesHeaderText = (TextView) findViewById(R.id.issuesHeaderText);
        final EditText SingleTaskTechDetails = (EditText) findViewById(R.id.SingleTaskTechDetails);
        final Button SingleTaskPredeccessorButton = (Button) findViewById(R.id.SingleTaskPredecessorButton);
        final Button SingleTaskSuccessorButton = (Button) findViewById(R.id.SingleTaskSuccessorButton);
        final Button startCompleteButton = (Button) findViewById(R.id.SingleTaskStartCompleteButton);
        final Button SingleTaskTeamButton = (Button) findViewById(R.id.SingleTaskTeamButton);
        final Button viewIssuesButton = (Button) findViewById(R.id.viewIssuesButton);

        //disable buttons while loading
        SingleTaskPredeccessorButton.setEnabled(false);
        SingleTaskSuccessorButton.setEnabled(false);
        startCompleteButton.setEnabled(false);
        SingleTaskTeamButton.setEnabled(false);




        // SingleTaskRag shows the task's RAG_CODE and SingleTaskBRag the BACKOUT_RAG_CODE.
        final ImageView SingleTaskRag = (ImageView) findViewById(R.id.SingleTaskRag);
        final ImageView SingleTaskBRag = (ImageView) findViewById(R.id.SingleTaskBRag);
        taskStateLateCrit = (TextView) findViewById(R.id.SingleTaskStateLateCrit);
        SingleTaskStateIcon = (ImageView) findViewById(R.id.SingleTaskStateIcon);
        final Button SingleTaskSTPButton = (Button) findViewById(R.id.SingleTaskSTPButton);


        // Restore preferences
        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        // With nothing saved, the label reads "STP" and the header below reads "Open Issues".
        String stpWord = settings.getString(PREF_DATADICSTP, "STP");
        String issuesWord = settings.getString(PREF_DATADICISSUES,"Issues");

        // set text fields
        STPText.setText(stpWord);
        String openWord = "Open ";
        // For example, a saved plural word "Problems" makes the header "Open Problems".
        issuesHeaderText.setText(openWord + issuesWord);


        SingleTaskSTPButton.setVisibility(View.VISIBLE);
        SingleTaskSTPButton.setBackgroundColor(Color.TRANSPARENT);


        final EditText SingleTaskDescription = (EditText) findViewById(R.id.SingleTaskDescription);

        toolbar.setTitle("Task Details");
        // Shows the raw task id until the response replaces it with TITLE.
        singTaskName.setText(taskId);

        final TextView taskTitle = (TextView) findViewById(R.id.text);

        RequestQueue queue = Globals.getInstance().getRequestQueue(TaskActivity.this);
        // Query-string GET; for task id 42 the path ends in "/two/SingleTaskInfo?taskid=42".
        final String url = globals.getUrl() + "/two/SingleTaskInfo?taskid=" + taskId;
        //enable scrolling of large amounts of text
        SingleTaskDescription.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is down on the description, the parent is told not to intercept,
                // so drags scroll the text instead of the enclosing layout. Interception is
                // allowed again on ACTION_UP.
                if (v.getId() == R.id.SingleTaskDescription) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Masking removes the pointer-index bits so that only the action itself is
                    // compared.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                // Returning false leaves the event unconsumed, so the EditText still handles
                // scrolling, selection and focus.
                return false;
            }
        });


        Log.d("url", url);

        //check Internet connection before get request
        if (checkInternetConnection()) {

            // The answer is a JSON array. Volley delivers it on the main thread after onCreate has
            // returned, so views are updated directly, and the listeners attached below already
            // exist by then.
            JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {

                    System.out.println("_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-");
                    System.out.println(response.toString());

                    // Every element writes the same views and fields, so the last one wins when
                    // several arrive. An empty array leaves the placeholders shown and the four
                    // action buttons disabled.
                    for (int i = 0; i < response.length(); i++) {
                        // A missing key throws JSONException, which is caught at the end of the
                        // body. The rest of that element's updates are skipped, while those
                        // already made stay on screen.
                        try {

                            singTaskName.setText(response.getJSONObject(i).getString("TITLE"));

                            taskStateLateCrit.setText(response.getJSONObject(i).getString("TASK_STATE_NAME"));

                            // The name drives the status text below, while TaskStateCode and
                            // SUSPEND drive the icon.
                            TaskStateName = response.getJSONObject(i).getString("TASK_STATE_NAME");

                            SingleTaskSTPName.setText(response.getJSONObject(i).getString("SOE_NAME"));

                            SingleTaskSTPState.setText(Html.fromHtml("<b>State:</b>" + "    " + response.getJSONObject(i).getString("STATE_NAME")));
                            SingleTaskStartTime.setText(Html.fromHtml("<b> Start Time: </b>" + response.getJSONObject(i).getString("PLANNED_START_TIME")));
                            SingleTaskEndTime.setText(Html.fromHtml(" <b>End Time:</b> " + response.getJSONObject(i).getString("PLANNED_END_TIME")));
                            SingleTaskPhase.setText(Html.fromHtml("<b>Phase:</b> " + response.getJSONObject(i).getString("PHASE")));
                            SingleTaskDuration.setText(Html.fromHtml("<b>Duration:</b> " + response.getJSONObject(i).getString("PLANNED_DURATION")));
                            // Technical details and description go into EditTexts; only the
                            // description has the touch handler that shares scrolling with the
                            // parent.
                            SingleTaskTechDetails.setText(response.getJSONObject(i).getString("TECHNICAL_DETAIL"));
                            SingleTaskDescription.setText(response.getJSONObject(i).getString("DESCRIPTION"));
                            // These ids are what the team, predecessor, successor and STP screens
                            // receive.
                            STP_ID = response.getJSONObject(i).getString("STP_ID");
                            Task_ID = response.getJSONObject(i).getString("TASK_ID");
                            STP_state_code = response.getJSONObject(i).getString("SOE_STATE_CODE");

                            // A value of "N" greys out and disables the matching button further
                            // down.
                            final String predeccessorChar = response.getJSONObject(i).getString("PREDECCESSORCHAR");
                            final String successorChar = response.getJSONObject(i).getString("SUCCESSORCHAR");
                            StartChar = response.getJSONObject(i).getString("STARTCHAR");
                            StopChar = response.getJSONObject(i).getString("STOPCHAR");


                            // Only "Y" counts as set; any other value is treated as not late or
                            // not on the critical path.
                            LateFlag = response.getJSONObject(i).getString("LATENESS");
                            CritPathFlag = response.getJSONObject(i).getString("CRIT_PATH");
                            TeamID = response.getJSONObject(i).getString("TEAMID");
                            TeamName = response.getJSONObject(i).getString("TEAM_NAME");

                            SuspendFlag = response.getJSONObject(i).getString("SUSPEND");

                            String taskRag = response.getJSONObject(i).getString("RAG_CODE");
                            String taskBackoutRag = response.getJSONObject(i).getString("BACKOUT_RAG_CODE");

                            TaskStateCode = response.getJSONObject(i).getString("TASK_STATE_CODE");

                            //task state icon logic

                            if (TaskStateName.equals("Available") || TaskStateName.equals("Suspended") || TaskStateName.equals("Active")) {
                                // Only Available, Suspended and Active get suffixes. Both-flags is
                                // tested first because it would otherwise match the single-flag
                                // cases. Example: "Active" with LATENESS "Y" and CRIT_PATH "N"
                                // shows "Active, Late".
                                if (LateFlag.equals("Y") && CritPathFlag.equals("Y")) {
                                    taskStateLateCrit.setText(TaskStateName + ", Late, On Critical Path");
                                    taskStateLateCrit.setTextColor(Color.rgb(209, 49, 71));

                                } else if (LateFlag.equals("Y")) {

                                    taskStateLateCrit.setText(TaskStateName + ", Late");
                                    taskStateLateCrit.setTextColor(Color.rgb(254, 218, 111));

                                } else if (CritPathFlag.equals("Y")) {

                                    taskStateLateCrit.setText(TaskStateName + ", On Critical Path");
                                    taskStateLateCrit.setTextColor(Color.rgb(255, 231, 74));

                                } else {

                                    taskStateLateCrit.setText(TaskStateName);
                                    taskStateLateCrit.setTextColor(Color.rgb(93, 183, 86));

                                }

                            } else {
                                // Any other state name is shown alone, in the same color the
                                // Complete handler uses.
                                taskStateLateCrit.setText(TaskStateName);
                                taskStateLateCrit.setTextColor(Color.rgb(91, 179, 215));
                            }

                            // The suspend flag is checked before the state code, so a suspended
                            // task gets a su* icon whatever its code. Otherwise AC and AV have
                            // their own sets. Within each set the order (both flags, late,
                            // critical, neither) matches the text rules above.
                            if (SuspendFlag.equals("Y")) {
                                if (LateFlag.equals("Y") && CritPathFlag.equals("Y")) {
                                    SingleTaskStateIcon.setImageResource(R.drawable.sur);
                                } else if (LateFlag.equals("Y")) {
                                    SingleTaskStateIcon.setImageResource(R.drawable.suy);
                                } else if (CritPathFlag.equals("Y")) {
                                    SingleTaskStateIcon.setImageResource(R.drawable.sua);
                                } else {
                                    SingleTaskStateIcon.setImageResource(R.drawable.sug);
                                }

                            } else if (TaskStateCode.equals("AC")) {
                                if (LateFlag.equals("Y") && CritPathFlag.equals("Y")) {
                                    SingleTaskStateIcon.setImageResource(R.drawable.acr);
                                } else if (LateFlag.equals("Y")) {
                                    SingleTaskStateIcon.setImageResource(R.drawable.acy);
                                } else if (CritPathFlag.equals("Y")) {
                                    SingleTaskStateIcon.setImageResource(R.drawable.aca);
                                } else {
                                    SingleTaskStateIcon.setImageResource(R.drawable.acg);
                                }


                            } else if (TaskStateCode.equals("AV")) {
                                if (LateFlag.equals("Y") && CritPathFlag.equals("Y")) {
                                    SingleTaskStateIcon.setImageResource(R.drawable.avr);
                                } else if (LateFlag.equals("Y")) {
                                    SingleTaskStateIcon.setImageResource(R.drawable.avy);
                                } else if (CritPathFlag.equals("Y")) {
                                    SingleTaskStateIcon.setImageResource(R.drawable.ava);
                                } else {
                                    SingleTaskStateIcon.setImageResource(R.drawable.avg);
                                }

                            } else

                            // other states use the drawable named after the lower-case state code
                            {
                                // Example: code "CO" loads the drawable named co, the same one the
                                // Complete handler sets. getIdentifier returns 0 when no drawable
                                // has that name.
                                String stateIconLink = TaskStateCode.toLowerCase();
                                SingleTaskStateIcon.setImageResource(getResources().getIdentifier(stateIconLink, "drawable", getPackageName()));

                            }


                            // The RAG code is read again from the element. R, A, G and Y each map
                            // to an image, and any other value gets the placeholder.
                            switch (response.getJSONObject(i).getString("RAG_CODE")) {
                                case "R":

                                    SingleTaskRag.setImageResource(R.drawable.rednew);

                                    break;

                                case "A":

                                    SingleTaskRag.setImageResource(R.drawable.ambernew);

                                    break;
                                case "G":

                                    SingleTaskRag.setImageResource(R.drawable.greennew);

                                    break;

                                case "Y":

                                    SingleTaskRag.setImageResource(R.drawable.yellownew);
                                    break;

                                default:

                                    SingleTaskRag.setImageResource(R.drawable.placeholdercircle);

                                    break;

                            }

                            // The backout image is shown only when STP_HAS_BACKOUT is "Y";
                            // otherwise the placeholder appears whatever the backout code is.
                            if (response.getJSONObject(i).getString("STP_HAS_BACKOUT").equals("Y")) {
                                switch (response.getJSONObject(i).getString("BACKOUT_RAG_CODE")) {
                                    case "R":

                                        SingleTaskBRag.setImageResource(R.drawable.rednew);
                                        break;

                                    case "A":

                                        SingleTaskBRag.setImageResource(R.drawable.ambernew);
                                        break;
                                    case "G":

                                        SingleTaskBRag.setImageResource(R.drawable.greennew);
                                        break;

                                    case "Y":

                                        SingleTaskBRag.setImageResource(R.drawable.yellownew);
                                        break;

                                    default:

                                        SingleTaskBRag.setImageResource(R.drawable.placeholdercircle);
                                        break;
                                }
                            } else {
                                SingleTaskBRag.setImageResource(R.drawable.placeholdercircle);
                            }

                            //Disable Predecessor and Successor buttons when there are none
                            if (predeccessorChar.equals("N")) {
                                // These setClickable calls run after the click listeners further
                                // down are attached, because the response comes only after
                                // onCreate returns. setOnClickListener makes a view clickable, so
                                // the reverse order would undo setClickable(false).
                                SingleTaskPredeccessorButton.setBackgroundResource(R.drawable.successorspredecessorsd);
                                SingleTaskPredeccessorButton.setClickable(false);
                            }
                            else {
                                SingleTaskPredeccessorButton.setClickable(true);
                            }
                            if (successorChar.equals("N")) {
                                SingleTaskSuccessorButton.setBackgroundResource(R.drawable.successorspredecessorsd);
                                SingleTaskSuccessorButton.setClickable(false);
                            }
                            else {
                                SingleTaskSuccessorButton.setClickable(true);
                            }


                            //Enable Predecessor and Successor and Start/Stop and Team buttons
                            SingleTaskPredeccessorButton.setEnabled(true);
                            // setEnabled(true) does not restore clickability, so a button made
                            // unclickable above stays inert even though it is enabled.
                            SingleTaskSuccessorButton.setEnabled(true);
                            startCompleteButton.setEnabled(true);
                            SingleTaskTeamButton.setEnabled(true);


                            // A team name of "0" keeps the layout's label and stops clicks.
                            // Otherwise the button shows the name and opens the contact list for
                            // TeamID.
                            if (TeamName.equals("0")){
                                SingleTaskTeamButton.setClickable(false);
                            }
                            else{
                                SingleTaskTeamButton.setText(TeamName);
                            }



                            Log.d("sus",SuspendFlag);
                            Log.d("stop",StopChar);
                            // StartChar is tested before StopChar. When neither is "Y", the button
                            // gets the startd background and cannot be pressed, but its text still
                            // follows the state: "Complete" for AC, "Activate" otherwise. The
                            // confirm handler reads this text to choose the endpoint.
                            if (StartChar.equals("Y")) {
                                startCompleteButton.setText("Activate");
                                startCompleteButton.setClickable(true);
                            } else if (StopChar.equals("Y")) {
                                startCompleteButton.setText("Complete");
                                startCompleteButton.setClickable(true);
                            } else {
                                startCompleteButton.setBackgroundResource(R.drawable.startd);
                                if (TaskStateCode.equals("AC")) {
                                    startCompleteButton.setText("Complete");
                                } else {
                                    startCompleteButton.setText("Activate");
                                }
                                startCompleteButton.setClickable(false);
                            }


                            // Attached only once the task has loaded. It passes the intent's task
                            // id rather than TASK_ID from the response.
                            viewIssuesButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getApplicationContext(), TaskListIssuesActivity.class);
                                    intent.putExtra("TASKID", taskId);
                                    startActivity(intent);
                                }
                            });


                            // Example: low "2", med "1" and high "0" give 3, so the centre reads
                            // "3", "Open" and the plural word on three lines. An absent or
                            // non-numeric extra throws NumberFormatException, which the
                            // JSONException handler does not catch.
                            int totalopenIntegers = Integer.parseInt(openLow)+Integer.parseInt(openMed)+Integer.parseInt(openHigh);
                            final String totalopenString = Integer.toString(totalopenIntegers);

                            String highIssueLegendText = "High: " +openHigh;
                            String medIssueLegendText = "Med: " +openMed;
                            String lowIssueLegendText = "Low: " +openLow;

                            highIssueLegend.setText(highIssueLegendText);
                            medIssueLegend.setText(medIssueLegendText);
                            lowIssueLegend.setText(lowIssueLegendText);


                            PieChart pieChart = (PieChart) findViewById(R.id.singleTaskIssuePieChart);
                            ArrayList<Entry> yVals1 = new ArrayList<Entry>();

                            // Entry indexes 0, 1 and 2 put high, medium and low in the same order
                            // as the three colors below, so slice i takes color i.
                            yVals1.add(new Entry(Float.parseFloat(openHigh), 0));
                            yVals1.add(new Entry(Float.parseFloat(openMed), 1));
                            yVals1.add(new Entry(Float.parseFloat(openLow), 2));

                            PieDataSet dataSet = new PieDataSet(yVals1, "# of Calls");
                            // No values are drawn on the slices; the counts appear only in the
                            // legend text views and the centre text.
                            dataSet.setDrawValues(false);

                            int[] colors = {
                                    Color.rgb(232, 76, 61),
                                    Color.rgb(251, 139, 36),
                                    Color.rgb(236, 202, 65)
                            };

                            dataSet.setColors(ColorTemplate.createColors(colors));

                            // PieData needs one x label per entry. These labels are never drawn,
                            // because slice text and the chart legend are turned off below.
                            ArrayList<String> xVals = new ArrayList<String>();

                            xVals.add("February");
                            xVals.add("March");
                            xVals.add("May");

                            PieData data = new PieData(xVals, dataSet);
                            pieChart.setData(data);

                            pieChart.setRotationEnabled(false);
                            // A hole of 80 percent of the radius leaves a thin ring around the
                            // centre text.
                            pieChart.setHoleRadius(80f);
                            pieChart.setDrawSliceText(false);
                            pieChart.getLegend().setEnabled(false);
                            pieChart.setDescription("");
                            // Only a total of exactly 1 takes the singular word; 0 and larger
                            // totals take the plural.
                            if (totalopenIntegers == 1) {
                               pieChart.setCenterText(totalopenString + "\nOpen\n" + settings.getString(PREF_DATADICISSUE, "Issue"));
                            }
                            else {
                               pieChart.setCenterText(totalopenString + "\nOpen\n" + settings.getString(PREF_DATADICISSUES, "Issues"));
                            }
                            pieChart.setCenterTextSize(14f);


                            // Forces a redraw with the new data.
                            pieChart.invalidate();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any failure of the task GET, including the timeout set below, only shows a
                    // toast. The buttons stay disabled until the user pulls to refresh.
                    Toast.makeText(getApplicationContext(), "Unable to connect, please try again", Toast.LENGTH_SHORT).show();
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    return params;

                }

                ;

                // Adds HTTP Basic authentication: "Basic " followed by Base64 of email and
                // password joined by ":". NO_WRAP keeps a line break out of the header value.
                // Volley asks for headers when it sends the request, so the credentials are read
                // then.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    Globals globals = Globals.getInstance();
                    String auth = "Basic "
                            + Base64.encodeToString((globals.getEmail() + ":" + globals.getPass()).getBytes(),
                            Base64.NO_WRAP);
                    try {
                        headers.put("Authorization", auth);
                    } catch (UnsupportedOperationException e) {

                    }

                    return headers;
                }

                ;
            };

            // A 10000 ms timeout with 0 retries means a slow server gives one error after about
            // ten seconds rather than a repeated GET.
            request.setRetryPolicy(new DefaultRetryPolicy(10000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queuing only schedules the request, so the listeners below are in place before any
            // response is handled.
            queue.add(request);

            // This handler and the three below read the fields at click time, so they see the ids
            // stored by the response. The team, successor and predecessor buttons stay disabled
            // until then.
            SingleTaskTeamButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ContactListTaskActivity.class);
                    intent.putExtra("TEAMID", TeamID);
                    intent.putExtra("STPID", STP_ID);
                    startActivity(intent);
                }


            });

            // The successor and predecessor screens both get Task_ID and STP_ID from the response.
            SingleTaskSuccessorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), successorActivity.class);
                    intent.putExtra("TASKID", Task_ID);
                    intent.putExtra("STPID", STP_ID);
                    startActivity(intent);
                }
            });

            SingleTaskPredeccessorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), predeccessorActivity.class);
                    intent.putExtra("TASKID", Task_ID);
                    intent.putExtra("STPID", STP_ID);
                    startActivity(intent);
                }
            });

            startCompleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Title and message embed the current label, e.g. "Are you sure you want to
                    // Activate this task?".
                    new AlertDialog.Builder(TaskActivity.this)
                            .setTitle("Are you sure you want to " + startCompleteButton.getText() + " this task?")
                            .setMessage("Press cancel if you do not wish to " + startCompleteButton.getText() + " this task")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Globals globals = Globals.getInstance();

                                    String link;

                                    Log.d("peeshka", "text of button: " + startCompleteButton.getText());
                                    // The endpoint depends only on the label. For example, an AV
                                    // task 42 in STP 7 posts to
                                    // ".../StartTask?stpid=7&taskid=42&task_state_code=AV&stp_state_code="
                                    // followed by the STP state code.
                                    if (startCompleteButton.getText().equals("Activate")) {
                                        link = globals.getUrl() + "/StartTask?stpid=" + STP_ID + "&taskid=" + taskId + "&task_state_code=" + TaskStateCode + "&stp_state_code=" + STP_state_code;
                                    } else {
                                        link = globals.getUrl() + "/StopTask?stpid=" + STP_ID + "&taskid=" + taskId + "&task_state_code=" + TaskStateCode + "&stp_state_code=" + STP_state_code;
                                    }

                                    // Every confirmed press uses the app's one request queue.
                                    RequestQueue queue = Globals.getInstance().getRequestQueue(getApplicationContext());

                                    // POST whose parameters are all in the query string; getParams
                                    // returns an empty map.
                                    StringRequest stringRequest = new StringRequest(Request.Method.POST, link,
                                            new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {

                                                    // The label is read again when the answer comes.
                                                    // Nothing else changes it in the meantime, because
                                                    // only a successful answer does.
                                                    if (startCompleteButton.getText().equals("Activate")) {
                                                        // Success is judged by the response text containing
                                                        // "1" anywhere. Any other answer leaves the screen
                                                        // as it was, with no message.
                                                        if (response.contains("1")) {
                                                            // Swapping the flags and setting TaskStateCode to
                                                            // "AC" matches what a refresh would show, so the
                                                            // next confirmed press posts to StopTask with
                                                            // task_state_code AC.
                                                            StartChar = "N";
                                                            StopChar = "Y";

                                                            TaskStateCode = "AC";
                                                            startCompleteButton.setText("Complete");

                                                            // Repeats the text rules of the initial load for the
                                                            // Active state, here with the ac* icons whatever the
                                                            // suspend flag is.
                                                            if (LateFlag.equals("Y") && CritPathFlag.equals("Y")) {
                                                                taskStateLateCrit.setText("Active, Late, On Critical Path");
                                                                taskStateLateCrit.setTextColor(Color.rgb(209, 49, 71));
                                                                SingleTaskStateIcon.setImageResource(R.drawable.acr);


                                                            } else if (LateFlag.equals("Y")) {
                                                                taskStateLateCrit.setText("Active, Late");
                                                                taskStateLateCrit.setTextColor(Color.rgb(254, 218, 111));
                                                                SingleTaskStateIcon.setImageResource(R.drawable.acy);


                                                            } else if (CritPathFlag.equals("Y")) {
                                                                taskStateLateCrit.setText("Active, On Critical Path");
                                                                taskStateLateCrit.setTextColor(Color.rgb(255, 231, 74));
                                                                SingleTaskStateIcon.setImageResource(R.drawable.aca);


                                                            } else {
                                                                taskStateLateCrit.setText("Active");
                                                                taskStateLateCrit.setTextColor(Color.rgb(93, 183, 86));
                                                                SingleTaskStateIcon.setImageResource(R.drawable.acg);

                                                            }


                                                        }
                                                    } else if (startCompleteButton.getText().equals("Complete")) {

                                                        // On success the button stops accepting clicks and
                                                        // the status shows Complete with the co icon. The
                                                        // label stays "Complete" and the flag fields are
                                                        // left as they were.
                                                        if (response.contains("1")) {
                                                            startCompleteButton.setClickable(false);
                                                            SingleTaskStateIcon.setImageResource(R.drawable.co);

                                                            taskStateLateCrit.setText("Complete");
                                                            taskStateLateCrit.setTextColor(Color.rgb(91, 179, 215));

                                                        }
                                                    }
                                                }
                                            }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {


                                            // Only errors whose text contains this marker lead to
                                            // the out-of-service screen. All other errors say
                                            // that the press did not go through.
                                            if (error.toString().contains("!DOCTYPE of")) {
                                                Intent intent = new Intent(getApplicationContext(), outOfService.class);
                                                startActivity(intent);

                                            } else {
                                                Toast.makeText(getApplicationContext(), "Unable to connect, please try again", Toast.LENGTH_SHORT).show();
                                            }


                                        }
                                    }) {
                                        @Override
                                        protected Map<String, String> getParams() {
                                            Map<String, String> params = new HashMap<String, String>();

                                            return params;
                                        }

                                        // Same Basic authentication header as the task GET.
                                        @Override
                                        public Map<String, String> getHeaders() throws AuthFailureError {
                                            HashMap<String, String> headers = new HashMap<String, String>();
                                            Globals globals = Globals.getInstance();
                                            String auth = "Basic "
                                                    + Base64.encodeToString((globals.getEmail() + ":" + globals.getPass()).getBytes(),
                                                    Base64.NO_WRAP);
                                            try {
                                                headers.put("Authorization", auth);
                                            } catch (UnsupportedOperationException e) {

                                            }

                                            return headers;
                                        }

                                        ;
                                    };

                                    // Goes to the app's shared queue. The dialog closes on OK
                                    // without waiting, and the outcome shows only through the
                                    // handlers above.
                                    queue.add(stringRequest);
                                }

                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .show();
                }
            });

            // Opens the STP screen for STP_ID. Unlike the other buttons, this one is never
            // disabled, and its background was made transparent earlier.
            SingleTaskSTPButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent SingleTaskSTPIntent = new Intent(getApplicationContext(), STPActivity.class);

                    SingleTaskSTPIntent.putExtra("STPID", STP_ID);

                    startActivity(SingleTaskSTPIntent);


                }

            });
        }
        else {
            // Offline: no request is queued and no click listeners are attached, so the four
            // action buttons stay disabled. A pull to refresh repeats the whole load.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Internet Connection");
            builder.setMessage("Please connect your device to the internet and try again");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // do nothing
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // getButton returns the positive button only after show(), so the all-caps change has
            // to come after it.
            Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            okButton.setAllCaps(true);
        }
    }


    //method to check that device is connected to the Internet
    private boolean checkInternetConnection() {
        // Uses the application context's ConnectivityManager. getActiveNetworkInfo returns null
        // when there is no default network, which counts as offline; a network that is still
        // connecting counts as online, and a failing GET then ends in the error toast.
        ConnectivityManager cm = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }



}
