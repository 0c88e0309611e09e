/*
 * Shows one STP record fetched from a web service. On creation it sends an authenticated GET for
 * the id passed in the launching intent. The response listener fills labels, RAG status images,
 * two pie charts and the contact and navigation buttons. It also copies gauge boundaries, needle
 * values and captions into fields, runs CalculateGauge to turn them into percentages of the gauge
 * height, and attaches the inner DrawView, whose onDraw reads those fields to paint a vertical
 * coloured gauge with IM, BN and BW markers. Any later resume and every swipe-to-refresh restart
 * the activity, so each display comes from a new instance and a new request.
 */
package com.elvono.iceflo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Registers itself in onCreate as the swipe layout's refresh listener, so onRefresh below runs on
 * the pull-down gesture.
 */
public class STPActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Preferences file opened in onCreate for the data dictionary terms that label headings,
     * buttons and chart centres; being public, the same name is reachable from other classes.
     */
    public static final String PREFS_NAME = "IcefloPrefs";
    private static final String PREF_USERNAME = "username";

    /**
     * Keys for the singular record and issue terms; when a key is absent the code falls back to
     * "STP" and "Issue".
     */
    private static final String PREF_DATADICSTP = "dataDicSTP";
    private static final String PREF_DATADICISSUE = "dataDicIssue";

    private static final String PREF_DATADICDOWNLOADED = "dataDicDownloaded";
    private static final String PREF_DATADICSTPS = "dataDicSTPs";
    /**
     * Plural issue term, used in the issues header, the VIEW button and the chart centre whenever
     * the open count is not 1; its default is "Issues".
     */
    private static final String PREF_DATADICISSUES = "dataDicIssues";

    /**
     * Kept as a field so onRefresh can stop the spinner after restarting.
     */
    private SwipeRefreshLayout swipeLayout;
    private SharedPreferences sharedPreferences;

    /**
     * Gauge boundaries as percentages of the drawable gauge length: CalculateGauge writes the
     * yellow, amber and red starts and DrawView multiplies each by height/100. greenStartPercent
     * is not assigned in this class, so it stays 0 and only acts as the lower bound in the first
     * spacing check.
     */
    public float greenStartPercent;
    public float yellowStartPercent;
    public float amberStartPercent;
    public float redStartPercent;


    /**
     * Container that receives drawView; DrawView also resets its size and top margin every time it
     * draws.
     */
    public LinearLayout graphLayout;

    /**
     * Needle positions as percentages of the gauge maximum, set by CalculateGauge. They can exceed
     * 100 when a value is past the maximum, which the YN flags handle by pinning the marker to the
     * bottom.
     */
    public float boNowNeedlePerc;
    public float bowcNeedlePerc;
    public float impNeedlePerc;

    /**
     * Cleared when the backout-now or worst-case caption is empty or redundant, and DrawView then
     * skips that marker and its caption. Nothing sets them back to true, so a cleared flag holds
     * for the life of this instance.
     */
    public boolean boTextBool=true;
    public boolean bowcTextBool=true;

    /**
     * False until the first onResume after onCreate, so that first resume does not restart an
     * activity that has only just started.
     */
    boolean shouldExecuteOnResume;

    /**
     * Set when the response lacks SPP_LABEL_TEXT (all three) or when a backout caption matches the
     * start time; DrawView then pins that marker to the top of the gauge at y 100 instead of its
     * computed position. Like the text flags they are never cleared.
     */
    public boolean impInitial = false;
    public boolean boInitial = false;
    public boolean bwInitial = false;


    /**
     * Gauge inputs copied from the response: section ends, needle values, flags for needles at or
     * past the maximum, and the captions drawn beside the circles and at the left edge. Each
     * response element overwrites them, so DrawView shows the last element that reached the gauge
     * step.
     */
    float AmberEnd=0,GreenEnd=0 ,YellowEnd=0;
    boolean impYN=false, boYN=false, bwcYN=false;
    float impNeedle=0,boNowNeedle=0,bowcNeedle=0;
    String RedText,AmberText,YellowText,GreenText;
    String impText,bowcText,boText;

    /**
     * Built in onCreate but drawn only after the response handler attaches it to graphLayout.
     */
    public DrawView drawView;



    @Override
    public void onResume() {
        super.onResume();
        // Every resume after the first, such as returning from the issue, task or contact screens,
        // finishes this instance and starts the same intent again so the data is fetched anew;
        // overridePendingTransition(0, 0) hides the swap.
        if( shouldExecuteOnResume){
            Intent intent = getIntent();
            finish();
            startActivity(intent);
            overridePendingTransition(0, 0);
        } else {
            // The first resume follows onCreate directly and only arms the flag for later ones.
            shouldExecuteOnResume = true;
        }
    }
    /**
     * Reloads in the same way as onResume, restarting with the original intent and its STPID
     * extra. setRefreshing(false) then acts on this instance's layout, which is already finishing.
     */
    public void onRefresh() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
        overridePendingTransition(0, 0);
        swipeLayout.setRefreshing(false);
    }

    //calculates the position of the gauge gradient circle thing
    public void CalculateGauge(float Green, float Amber, float Yellow, float imp, float bo, float bowc) {
        // The gauge maximum is 115% of the amber end, and every section end and needle is
        // expressed as a percent of it. An Amber of 0 makes max 0, so the divisions yield infinity
        // or NaN. Example: Green 1.5, Yellow 1.8, Amber 2 give max 2.3 and starts yellow 65.2,
        // amber 78.3, red 87.0. The spacing rules leave the 65.2 and 13.1 gaps alone but widen the
        // 8.7 gap to red, giving amber 75.3 and red 90.0.
        float max;
        float green;
        float yellow;
        float amber;


        max = Amber*115/100;
        Log.d("maxFloat", String.valueOf(max));
        green = Green/max*100;
        Log.d("maxFloat", String.valueOf(green));
        yellow = Yellow/max*100;
        Log.d("maxFloat", String.valueOf(yellow));
        amber = Amber/max*100;
        Log.d("maxFloat", String.valueOf(amber));

        //the green end starts the yellow section, the yellow end the amber one and the amber end the red one
        yellowStartPercent = green;
        amberStartPercent = yellow;
        redStartPercent = amber;

        // Spacing rules keep neighbouring circles apart on the drawn gauge: a gap under 5 points
        // between sections, or under 10 before red, pushes the two starts 3 points further apart.
        // The rules run once each, in order, so a later rule can narrow a gap an earlier one
        // widened; the second rule lowers yellowStartPercent by 3 again.
        if (yellowStartPercent-greenStartPercent<5){

            yellowStartPercent+=3;
        }

        if (amberStartPercent-yellowStartPercent<5) {

            yellowStartPercent -= 3;
            amberStartPercent += 3;
        }

        if (redStartPercent-amberStartPercent<10) {
            amberStartPercent-=3;
            redStartPercent +=3;
        }

        // Multiplying a percent of max by max/100 gives back the raw value, so each test below
        // amounts to the needle value being at or above max, i.e. 115% of the amber end. The flags
        // are only ever set, never cleared.
        float distBetweenMax = max/100;
        //flags every needle that is at or beyond the bottom of the gauge
        impNeedlePerc=imp/max*100;
        boNowNeedlePerc=bo/max*100;
        bowcNeedlePerc=bowc/max*100;
        if((boNowNeedlePerc*distBetweenMax)>=max){
            boYN=true;
        }
        if((bowcNeedlePerc*distBetweenMax)>=max){
            bwcYN=true;
        }
        if((impNeedlePerc*distBetweenMax)>=max){
            impYN=true;
        }

        // When the starts came out descending or equal, for example from section ends that arrive
        // out of order, yellow and red are spread 10 points apart while amber is left where it is.
        if(yellowStartPercent>=amberStartPercent && amberStartPercent>=redStartPercent){
            yellowStartPercent=yellowStartPercent+10;
            redStartPercent=redStartPercent-10;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.single_stp_view);
        // Mode 0 is Context.MODE_PRIVATE.
        sharedPreferences = getSharedPreferences(PREFS_NAME, 0);

        // Reset here so the onResume that follows this onCreate does not restart the activity.
        shouldExecuteOnResume = false;

        Intent intent = getIntent();

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.singlestpswipe);
        swipeLayout.setOnRefreshListener(this);

        // Id of the record to show. It is appended unencoded to the request URL, so a missing
        // extra makes the query end in stpid=null.
        String stpID = intent.getStringExtra("STPID");
        TextView mStpName = (TextView) findViewById(R.id.stpName);
        TextView mStpGain = (TextView) findViewById(R.id.stpGain);
        TextView mStpState = (TextView) findViewById(R.id.stpState);
        ImageView mImageView = (ImageView) findViewById(R.id.stpRag);
        ImageView mBoImageView = (ImageView) findViewById(R.id.stpBORAG);
        RelativeLayout mRelLay = (RelativeLayout) findViewById(R.id.stpRel);
        ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.progressBar2);
        TextView colorLegend1 = (TextView)findViewById(R.id.taskLegend1);
        TextView colorLegend2 = (TextView)findViewById(R.id.taskLegend2);
        TextView colorLegend3 = (TextView)findViewById(R.id.taskLegend3);
        final Toolbar singleStpToolbar = (Toolbar)findViewById(R.id.singleStpToolbar);
        TextView colorLegend4 = (TextView)findViewById(R.id.taskLegend4);
        TextView colorLegend5 = (TextView)findViewById(R.id.taskLegend5);
        TextView colorLegend6 = (TextView)findViewById(R.id.taskLegend6);
        TextView colorLegend7 = (TextView)findViewById(R.id.taskLegend7);
        TextView highIssueLegend = (TextView)findViewById(R.id.issueLegendHighOpen);
        TextView medIssueLegend = (TextView)findViewById(R.id.issueLegend2);
        TextView lowIssueLegend = (TextView)findViewById(R.id.issueLegend3);
        TextView mStpDesc = (TextView) findViewById(R.id.stpDesc);
        TextView mStpGroup = (TextView) findViewById(R.id.stpGroup);
        TextView mStpClass = (TextView) findViewById(R.id.stpClass);
        TextView mStpPort = (TextView) findViewById(R.id.stpPortfolio);
        TextView mStpProg = (TextView) findViewById(R.id.stpProgram);
        TextView mStpProj = (TextView) findViewById(R.id.stpProject);
        TextView mStpImp = (TextView) findViewById(R.id.stpImpman);
        ImageButton emailButton = (ImageButton) findViewById(R.id.stpEmailButton);
        ImageButton callButton = (ImageButton) findViewById(R.id.stpCallButton);
        ImageButton textButton = (ImageButton) findViewById(R.id.stpTextButton);
        ImageView issueLegend = (ImageView)findViewById(R.id.imageView11);
        Button issueButton = (Button) findViewById(R.id.button);
        Button taskButton = (Button)findViewById(R.id.stpTaskButton);
        Button teamButton = (Button)findViewById(R.id.teamMemberButton);
        final Button helpButton = (Button)findViewById(R.id.singleStpHelpButton);
        // Headings join the stored data dictionary term with fixed words, e.g. "STP Details" when
        // no term is stored.
        singleStpToolbar.setTitle(sharedPreferences.getString(PREF_DATADICSTP, "STP") +" Details");
        ((TextView)findViewById(R.id.textView)).setText(sharedPreferences.getString(PREF_DATADICSTP, "STP") + " Progress");
        ((TextView)findViewById(R.id.issuesHeaderText)).setText("Open " +sharedPreferences.getString(PREF_DATADICISSUES, "Issues"));
        ((Button)findViewById(R.id.button)).setText("VIEW "+sharedPreferences.getString(PREF_DATADICISSUES, "Issues"));
        ((TextView)findViewById(R.id.textView4)).setText(sharedPreferences.getString(PREF_DATADICSTP, "STP")+" Details");
        ((TextView)findViewById(R.id.textView7)).setText(sharedPreferences.getString(PREF_DATADICSTP, "STP")+" Class");

        graphLayout = (LinearLayout) findViewById(R.id.linForGraph);
        // The gauge view exists from here on but is only drawn once the response handler adds it
        // to graphLayout.
        drawView = new DrawView(this);

        // Globals supplies the base URL, the shared request queue and the credentials used in
        // getHeaders.
        Globals globals = Globals.getInstance();
        RequestQueue queue = Globals.getInstance().getRequestQueue(STPActivity.this);
        String url = globals.getUrl()+"/STPUpdatedInfo?stpid="+stpID;
        // Without an active or connecting network no request is sent, and the layout keeps its
        // default contents behind the alert below.
        if (checkInternetConnection()) {

            JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET,

                    url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    Log.d("resp",response.toString());

                    // Every element of the array is applied to the same views, so with several
                    // elements the last one processed wins, for text and for every click listener,
                    // since setOnClickListener replaces the previous one. A JSON, index or number
                    // error stops the current element at that point, keeps what it had already
                    // set, and the loop moves on to the next element.
                    for (int i = 0; i < response.length(); i++) {

                        try {
                            Log.d("loop", "loop " + i + " "+ response.length());

                            // JSONObject.getString throws JSONException when a key is absent, so
                            // each field read with it here is required for the element to be shown
                            // in full.
                            String stpName = response.getJSONObject(i).getString("SOE_NAME");
                            // The "State: " prefix stays part of the value, which is later
                            // compared against "State: Initial".
                            final String stpState = "State: " + response.getJSONObject(i).getString("STATE_NAME");
                            String stpDate = response.getJSONObject(i).getString("DIFFERENCE");
                            final String stpStatecode = response.getJSONObject(i).getString("STATE_CODE");
                            Log.d("peeshka","statecode: "+stpStatecode);
                            String stpDesc = response.getJSONObject(i).getString("DESCRIPTION");
                            String stpGroup = response.getJSONObject(i).getString("GROUP_NAME");
                            String stpClass = response.getJSONObject(i).getString("CLASS");
                            String stpPort = response.getJSONObject(i).getString("PORTFOLIO");
                            String stpProg = response.getJSONObject(i).getString("PROGRAMME");
                            String stpProj = response.getJSONObject(i).getString("PROJECT");
                            // Two name fields joined with a single space.
                            String stpImp = response.getJSONObject(i).getString("IMP_FORENAME") + " " + response.getJSONObject(i).getString("IMP_SURNAME");

                            // Shadows the intent's stpID; the issue, task and team buttons pass on
                            // this copy from the server.
                            final String stpID = response.getJSONObject(i).getString("STP_ID");

                            Log.d("TRACER", "stp id: " + stpID);


                            mStpName.setText(stpName);
                            mStpState.setText(stpState);
                            mStpGain.setText(stpDate);
                            mStpDesc.setText(stpDesc);
                            mStpGroup.setText(stpGroup);
                            mStpClass.setText(stpClass);
                            mStpPort.setText(stpPort);
                            mStpProg.setText(stpProg);
                            mStpProj.setText(stpProj);
                            mStpImp.setText(stpImp);
                            Log.d("peeshka","PROGRESS NUMBER "+ response.getJSONObject(i).getString("PROGRESSBAR"));
                            // PROGRESSBAR must be an integer string; a decimal or non-number
                            // throws NumberFormatException and ends this element before any button
                            // is wired.
                            mProgressBar.setProgress(Integer.parseInt(response.getJSONObject(i).getString("PROGRESSBAR")));
                            final String email = response.getJSONObject(i).getString("EMAIL");
                            String phone = response.getJSONObject(i).getString("IMP_WORKPHONE");
                            // The literal "No Workphone added" marks a missing number: the call
                            // and text buttons switch to their other icons and their clicks show a
                            // toast instead of opening an app.
                            if (phone.equals("No Workphone added")){
                                callButton.setImageResource(R.drawable.phoneicond);
                                textButton.setImageResource(R.drawable.texticond);
                            } else {
                                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                                Phonenumber.PhoneNumber phoneNumber;
                                try {
                                    // The number is parsed as international by prefixing +, which
                                    // lets the empty region pass since a + number carries its own
                                    // country code. It is rebuilt as digits only, country code
                                    // then national number, e.g. 1 and 5550100 give "15550100";
                                    // the national number is a long, so a leading zero is not
                                    // kept.
                                    phoneNumber = phoneUtil.parse("+" + phone, "");
                                    int countryCode = phoneNumber.getCountryCode();
                                    phone = Integer.toString(countryCode) + String.valueOf(phoneNumber.getNationalNumber());
                                } catch (NumberParseException e) {
                                    System.err.println("NumberParseException was thrown: " + e.toString());
                                    // On a parse failure the raw text is kept, and the buttons
                                    // still put a + in front of it.
                                    phone = response.getJSONObject(i).getString("IMP_WORKPHONE");
                                }
                            }
                            // Effectively final copy so the click listeners can capture it.
                            final String finalPhone = phone;

                            emailButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(Intent.ACTION_SEND);
                                    // The message/rfc822 type narrows the chooser to apps that
                                    // handle mail; the record name becomes the subject and the
                                    // body is left empty.
                                    i.setType("message/rfc822");
                                    i.putExtra(Intent.EXTRA_EMAIL  , new String[]{email});
                                    i.putExtra(Intent.EXTRA_SUBJECT, stpName);
                                    i.putExtra(Intent.EXTRA_TEXT   , "");
                                    try {
                                        startActivity(Intent.createChooser(i, "Send mail..."));
                                    } catch (ActivityNotFoundException ex) {
                                        Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            callButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only the unchanged server literal can match here, since a
                                    // parsed number is digits only.
                                    if (finalPhone.equals("No Workphone added")){
                                        Toast.makeText(getApplicationContext(), "No workphone added", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // ACTION_DIAL opens the dialler with the number filled in
                                        // and leaves placing the call to the user.
                                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+" + finalPhone, null));
                                        startActivity(callIntent);
                                    }
                                }
                            });

                            textButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (finalPhone.equals("No Workphone added")) {
                                        Toast.makeText(getApplicationContext(), "No workphone added", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The sms: URI opens a messaging app addressed to the
                                        // number, with the record name as the draft body through
                                        // the sms_body extra.
                                        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + "+" + finalPhone));
                                        smsIntent.putExtra("sms_body", stpName);
                                        startActivity(smsIntent);
                                    }
                                }
                            });

                            // The issue, task and team screens each receive the record id under
                            // the same STPID key this activity reads; the task screen also
                            // receives the state code under STATECODE.
                            issueButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getApplicationContext(), IssueListActivity.class);
                                    intent.putExtra("STPID", stpID);

                                    startActivity(intent);
                                }
                            });

                            taskButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getApplicationContext(), taskListActivity.class);
                                    intent.putExtra("STPID", stpID);
                                    intent.putExtra("STATECODE", stpStatecode);

                                    startActivity(intent);
                                }
                            });

                            teamButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getApplicationContext(), ContactListActivity.class);
                                    intent.putExtra("STPID", stpID);

                                    startActivity(intent);
                                }
                            });

                            Log.d("RAG", "'" + response.getJSONObject(i).getString("RAG_CODE") + "'");
                            // One-letter RAG codes pick the ring image. The match is exact, so an
                            // empty, lower-case or padded code shows the placeholder circle.
                            String stpRAG = response.getJSONObject(i).getString("RAG_CODE");
                            //shows the rag status
                            switch (stpRAG){
                                case "Y":
                                    mImageView.setImageResource(R.drawable.yellownew);
                                    break;
                                case "A":
                                    mImageView.setImageResource(R.drawable.ambernew);
                                    break;
                                case "R":
                                    mImageView.setImageResource(R.drawable.rednew);
                                    break;
                                case "G":
                                    mImageView.setImageResource(R.drawable.greennew);
                                    break;
                                default:
                                    mImageView.setImageResource(R.drawable.placeholdercircle);
                            }

                            //checks if has a backout if not backout ring is blank
                            if (response.getJSONObject(i).getString("STP_HAS_BACKOUT").equals("Y")){
                                String boRag = response.getJSONObject(i).getString("BACKOUT_RAG_CODE");
                                switch (boRag) {
                                    case "Y":
                                        mBoImageView.setImageResource(R.drawable.yellownew);
                                        break;
                                    case "A":
                                        mBoImageView.setImageResource(R.drawable.ambernew);
                                        break;
                                    case "R":
                                        mBoImageView.setImageResource(R.drawable.rednew);
                                        break;
                                    case "G":
                                        mBoImageView.setImageResource(R.drawable.greennew);
                                        break;
                                    default:
                                        mBoImageView.setImageResource(R.drawable.placeholdercircle);
                                }
                            } else  {
                                mBoImageView.setImageResource(R.drawable.placeholdercircle);
                            }

                            //the seven pie slices, in the order the server sends the task counts
                            Float none = 0f, review = 0f, commit = 0f, complete = 0f, inProg = 0f, sus = 0f, skip = 0f;
                            // Each branch below assigns total, so it is set before the chart
                            // centre text uses it.
                            Float total;
                            String dashTask = response.getJSONObject(i).getString("DASHBOARD_TASKS");
                            // Counts are read by position, so what each one means depends on the
                            // state code. The legend text in each branch is what names them. AB
                            // and the last branch need at least seven comma-separated numbers, and
                            // the IN/CN/RV/AP/SC/CT branch needs six. A shorter list throws
                            // ArrayIndexOutOfBoundsException, and the handler below skips the
                            // rest of the element.
                            String[] dashTaskArray = dashTask.split(",");
                            // Example: "4,2,0,5,1,0,3" gives a total of 15 and legends "Review: 4"
                            // through "Skipped: 3"; the legends show the raw split strings while
                            // the chart uses the parsed floats.
                            if (stpStatecode.equals("AB")) {
                                none = Float.parseFloat(dashTaskArray[0]);
                                review = Float.parseFloat(dashTaskArray[1]);
                                commit = Float.parseFloat(dashTaskArray[2]);
                                complete = Float.parseFloat(dashTaskArray[3]);
                                inProg = Float.parseFloat(dashTaskArray[4]);
                                sus = Float.parseFloat(dashTaskArray[5]);
                                skip = Float.parseFloat(dashTaskArray[6]);
                                total = none + review + commit + complete + inProg + sus + skip;

                                colorLegend1.setText("Review: " + dashTaskArray[0]);
                                colorLegend2.setText("Committed: " + dashTaskArray[1]);
                                colorLegend3.setText("Suspended: " + dashTaskArray[2]);
                                colorLegend4.setText("Complete: " + dashTaskArray[3]);
                                colorLegend5.setText("Not Available: " + dashTaskArray[4]);
                                colorLegend6.setText("Abandoned: " + dashTaskArray[5]);
                                colorLegend7.setText("Skipped: " + dashTaskArray[6]);

                            } else if (stpStatecode.equals("IN")||stpStatecode.equals("CN")||stpStatecode.equals("RV")||stpStatecode.equals("AP")||stpStatecode.equals("SC")||stpStatecode.equals("CT")) {
                                // These six state codes send six counts, so skip stays 0, the
                                // seventh legend is blanked and the issue legend image is hidden.
                                Log.d("INITIAL", "WTFM8");
                                none = Float.parseFloat(dashTaskArray[0]);
                                review = Float.parseFloat(dashTaskArray[1]);
                                commit = Float.parseFloat(dashTaskArray[2]);
                                complete = Float.parseFloat(dashTaskArray[3]);
                                inProg = Float.parseFloat(dashTaskArray[4]);
                                sus = Float.parseFloat(dashTaskArray[5]);
                                total = none + review + commit + complete + inProg + sus;
                                issueLegend.setVisibility(View.INVISIBLE);
                                colorLegend1.setText("Construction: " + dashTaskArray[0]);
                                colorLegend2.setText("Review: " + dashTaskArray[1]);
                                colorLegend3.setText("Approved: " + dashTaskArray[2]);
                                colorLegend4.setText("Scheduled: " + dashTaskArray[3]);
                                colorLegend5.setText("Committed: " + dashTaskArray[4]);
                                colorLegend6.setText("Skipped: " + dashTaskArray[5]);
                                colorLegend7.setText("");

                            } else {
                                // Any other state code, including BO and the other backout codes,
                                // uses seven counts with a different set of names.
                                none = Float.parseFloat(dashTaskArray[0]);
                                review = Float.parseFloat(dashTaskArray[1]);
                                commit = Float.parseFloat(dashTaskArray[2]);
                                complete = Float.parseFloat(dashTaskArray[3]);
                                inProg = Float.parseFloat(dashTaskArray[4]);
                                sus = Float.parseFloat(dashTaskArray[5]);
                                skip = Float.parseFloat(dashTaskArray[6]);
                                total = none + review + commit + complete + inProg + sus + skip;
                                colorLegend1.setText("Review: " + dashTaskArray[0]);
                                colorLegend2.setText("Pending: " + dashTaskArray[1]);
                                colorLegend3.setText("Available: " + dashTaskArray[2]);
                                colorLegend4.setText("Active: " + dashTaskArray[3]);
                                colorLegend5.setText("Suspended: " + dashTaskArray[4]);
                                colorLegend6.setText("Complete: " + dashTaskArray[5]);
                                colorLegend7.setText("Skipped: " + dashTaskArray[6]);
                            }


                            // Slice i takes the i-th count and the colour at index i in setColors,
                            // so the colour order follows the count order.
                            PieChart pcDTask = (PieChart) findViewById(R.id.chart);

                            final ArrayList<Entry> entries = new ArrayList<>();

                            entries.add(new Entry(none, 0));
                            entries.add(new Entry(review, 1));
                            entries.add(new Entry(commit, 2));
                            entries.add(new Entry(complete, 3));
                            entries.add(new Entry(inProg, 4));
                            entries.add(new Entry(sus, 5));
                            // Same state list as the six-count branch: those states get six
                            // slices, and the seventh colour is not used.
                            if (!(stpStatecode.equals("IN")||stpStatecode.equals("CN")||stpStatecode.equals("RV")||stpStatecode.equals("AP")||stpStatecode.equals("SC")||stpStatecode.equals("CT"))) {
                                entries.add(new Entry(skip, 6));
                            }

                            PieDataSet pdsDTask = new PieDataSet(entries, "# of Calls");
                            pdsDTask.setDrawValues(false);
                            pdsDTask.setColors(ColorTemplate.createColors(new int[]{Color.rgb(91,179,215), Color.rgb(93,183,86), Color.rgb(248,231,28), Color.rgb(209,49,71), Color.rgb(255,178,74), Color.rgb(0,92,185), Color.rgb(84,92,145)}));

                            // With slice text, values and the legend all turned off, these labels
                            // are not drawn; the names on screen come from the legend TextViews
                            // set above.
                            final ArrayList<String> labels = new ArrayList<>();
                            labels.add("January");
                            labels.add("February");
                            labels.add("March");
                            labels.add("April");
                            labels.add("May");
                            labels.add("June");
                            labels.add("ANDROID SUX");

                            PieData pieDataTask = new PieData(labels, pdsDTask);
                            pcDTask.setData(pieDataTask);
                            pcDTask.setRotationEnabled(false);
                            // A hole radius of 80 percent leaves a thin ring with room for the
                            // three-line centre text.
                            pcDTask.setHoleRadius(80);
                            pcDTask.setDrawSliceText(false);
                            pcDTask.getLegend().setEnabled(false);
                            pcDTask.setDescription("");
                            // Backout-related state codes label the centre Backout, all others
                            // Imp. Example: total 15 in state CB shows "15", "Tasks", "Backout" on
                            // three lines; intValue truncates, so a fractional total loses its
                            // fraction.
                            if(stpStatecode.equals("BO")) {
                                pcDTask.setCenterText(total.intValue() +"\nTasks"+"\nBackout");
                            }else if (stpStatecode.equals("BK")||stpStatecode.equals("BS")||stpStatecode.equals("CB")) {
                                pcDTask.setCenterText(total.intValue() +"\nTasks"+"\nBackout");
                            } else {
                                pcDTask.setCenterText(total.intValue() +"\nTasks"+"\nImp");
                            }
                            pcDTask.setCenterTextSize(14);
                            pcDTask.invalidate();

                            String dashIssue = response.getJSONObject(i).getString("DASHBOARD_ISSUES");
                            Log.d("TRACER", "issue: " + dashIssue);
                            // DASHBOARD_ISSUES must hold all nine fields. A shorter list throws
                            // ArrayIndexOutOfBoundsException, and a non-number throws
                            // NumberFormatException, even at the positions whose value is
                            // discarded, and the handler below skips the rest of the element.
                            // Positions 3, 4 and 5 are the open low, medium and high counts.
                            String[] dashIssueArray = dashIssue.split(",");

                            //all nine counts are parsed, only the open low, medium and high counts are shown
                            Float.parseFloat(dashIssueArray[0]);
                            Float.parseFloat(dashIssueArray[1]);
                            Float.parseFloat(dashIssueArray[2]);
                            Float Low = Float.parseFloat(dashIssueArray[3]);
                            Float Med = Float.parseFloat(dashIssueArray[4]);
                            Float High = Float.parseFloat(dashIssueArray[5]);
                            Float.parseFloat(dashIssueArray[6]);
                            Float.parseFloat(dashIssueArray[7]);
                            Float.parseFloat(dashIssueArray[8]);

                            // Open is the sum of the three counts, rounded to pick the singular or
                            // plural term; e.g. 0 + 1 + 0 gives "1", "Open", "Issue" on three
                            // lines, while 0 gives the plural.
                            Float open = Low+Med+High;
                            int openCount = Math.round(open);


                            highIssueLegend.setText("High: " + High.intValue());
                            medIssueLegend.setText("Med: " + Med.intValue());
                            lowIssueLegend.setText("Low: " + Low.intValue());

                            PieChart pcIssue = (PieChart) findViewById(R.id.chart2);

                            final ArrayList<Entry> issueAvail = new ArrayList<>();

                            // The order high, medium, low pairs each count with the colour at the
                            // same index in setColors.
                            issueAvail.add(new Entry(High, 0));
                            issueAvail.add(new Entry(Med, 1));
                            issueAvail.add(new Entry(Low, 2));

                            PieDataSet pdIssue = new PieDataSet(issueAvail, "# of Calls");
                            pdIssue.setDrawValues(false);
                            pdIssue.setColors(ColorTemplate.createColors(new int[]{Color.rgb(232, 76, 61), Color.rgb(251, 139, 36), Color.rgb(236, 202, 65)}));

                            final ArrayList<String> issueLabels = new ArrayList<>();
                            issueLabels.add("February");
                            issueLabels.add("March");
                            issueLabels.add("May");

                            PieData issueData = new PieData(issueLabels, pdIssue);
                            pcIssue.setData(issueData);
                            pcIssue.setRotationEnabled(false);
                            pcIssue.setHoleRadius(80);
                            pcIssue.setDrawSliceText(false);
                            pcIssue.getLegend().setEnabled(false);
                            pcIssue.setDescription("");

                            if(openCount==1){
                                pcIssue.setCenterText(openCount +"\nOpen\n"+sharedPreferences.getString(PREF_DATADICISSUE, "Issue"));
                            }else {
                                pcIssue.setCenterText(openCount +"\nOpen\n"+sharedPreferences.getString(PREF_DATADICISSUES, "Issues"));
                            }
                            pcIssue.setCenterTextSize(14);
                            pcIssue.invalidate();

                            //fall back to defaults when a field is missing
                            if (!response.getJSONObject(i).has("SI_LABEL_TEXT")){
                                // An empty caption draws nothing beside its circle on the gauge.
                                RedText = "";
                            } else {
                                RedText = response.getJSONObject(i).getString("SI_LABEL_TEXT");
                            }
                            // START_TIME is both the caption beside the top circle and the value
                            // the backout captions are later compared with.
                            if (!response.getJSONObject(i).has("START_TIME")){
                                GreenText = "";
                            } else {
                                GreenText = response.getJSONObject(i).getString("START_TIME");
                            }

                            if (!response.getJSONObject(i).has("CWE_LABEL_TEXT")){
                                YellowText = "";
                            } else {
                                YellowText = response.getJSONObject(i).getString("CWE_LABEL_TEXT");
                            }

                            if (!response.getJSONObject(i).has("SPP_LABEL_TEXT")){
                                AmberText = "";
                            } else {
                                AmberText = response.getJSONObject(i).getString("SPP_LABEL_TEXT");
                            }

                            // Presence of SPP_LABEL_TEXT also decides whether the section ends and
                            // needle values are read: when it is missing, fixed fallback values
                            // are used and all three needles are marked initial. When present,
                            // AMBERAREAEND, GREENAREAEND, YELLOAREAEND, IMPNEEDLE, BONEEDLENOW and
                            // BONEEDLEWC must all exist and parse as floats, or the element stops
                            // before the gauge is attached.
                            if (!response.getJSONObject(i).has("SPP_LABEL_TEXT")){
                                AmberEnd = 1.9806f;
                            } else {
                                AmberEnd = Float.parseFloat(response.getJSONObject(i).getString("AMBERAREAEND"));
                            }

                            if (!response.getJSONObject(i).has("SPP_LABEL_TEXT")){
                                GreenEnd = 1.9542f;
                            } else {
                                GreenEnd = Float.parseFloat(response.getJSONObject(i).getString("GREENAREAEND"));
                            }

                            if (!response.getJSONObject(i).has("SPP_LABEL_TEXT")){
                                YellowEnd = 1.9681f;
                            } else {
                                YellowEnd = Float.parseFloat(response.getJSONObject(i).getString("YELLOAREAEND"));
                            }

                            if (!response.getJSONObject(i).has("SPP_LABEL_TEXT")){
                                impNeedle = 0.130f;
                                impInitial = true;
                            } else {
                                impNeedle = Float.parseFloat(response.getJSONObject(i).getString("IMPNEEDLE"));
                            }


                            if (!response.getJSONObject(i).has("SPP_LABEL_TEXT")){
                                boNowNeedle = 0.130f;
                                boInitial = true;
                            } else {
                                boNowNeedle = Float.parseFloat(response.getJSONObject(i).getString("BONEEDLENOW"));
                            }


                            if (!response.getJSONObject(i).has("SPP_LABEL_TEXT")){
                                bowcNeedle = 0.130f;
                                bwInitial = true;
                            } else {
                                bowcNeedle = Float.parseFloat(response.getJSONObject(i).getString("BONEEDLEWC"));
                            }

                            Log.d("the state", "!"+stpState +"!");

                            // In the Initial state all three end-time captions are blanked and
                            // END_TIME, BO_NOW_TEXT and BOENDTIME are not read; any other state
                            // requires all three keys.
                            if (stpState.equals("State: Initial")) {
                                impText="";
                                boText="";
                                bowcText="";

                            }
                            else {
                                impText = response.getJSONObject(i).getString("END_TIME");
                                boText = response.getJSONObject(i).getString("BO_NOW_TEXT");
                                bowcText = response.getJSONObject(i).getString("BOENDTIME");
                            }


                            // A BN caption containing "2011" is handled like an empty one:
                            // cleared, with the BN marker and caption turned off.
                            if (boText.contains("2011")){
                                boText="";
                                boTextBool=false;
                            }

                            if (boText.equals("")){
                                boText="";
                                boTextBool=false;
                            }

                            // A backout time equal to the start time puts that marker at the top
                            // of the gauge, next to the start circle.
                            if (boText.equals(GreenText)){
                                boInitial=true;
                            }

                            if (bowcText.equals(GreenText)){
                                bwInitial=true;
                            }


                            if (bowcText.equals(impText)){ //if bo wc is the same as imp end dont show it
                                bowcText="";
                                bowcTextBool=false;
                            }

                            // Either rule hides the BW marker and its caption entirely for this
                            // instance.
                            if (bowcText.isEmpty()){
                                bowcText="";
                                bowcTextBool=false;
                            }



                            // CalculateGauge takes the ends in the order green, amber, yellow,
                            // which these arguments match; both branches make the same call.
                            if (stpState.equals("State: Initial")){
                                CalculateGauge(GreenEnd,AmberEnd, YellowEnd,impNeedle,boNowNeedle,bowcNeedle);
                            }else {
                                CalculateGauge(GreenEnd, AmberEnd, YellowEnd, impNeedle, boNowNeedle, bowcNeedle);
                            }

                            // The help dialog explains the three marker prefixes; its OK handler
                            // adds nothing to the default dismissal.
                            helpButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final AlertDialog.Builder dialog = new AlertDialog.Builder(STPActivity.this);
                                    dialog.setTitle("Gauge Abbreviation Meanings")
                                            .setMessage("IM = Implementation Forecast End \n\n" +
                                                    "BN = Backout Now Forcast End \n\n" +
                                                    "BW = Backout Worst Case Forecast End")
                                            .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            })
                                            .show();
                                }
                            });

                            drawView.setBackgroundColor(Color.WHITE);

                            // A later element redraws the same gauge, which is added only once.
                            if (drawView.getParent() == null) {
                                graphLayout.addView(drawView);
                            }

                        }
                        catch ( JSONException | ArrayIndexOutOfBoundsException | NumberFormatException e) {

                            // Errors are only printed, and the screen keeps whatever this element
                            // had set before the failure.
                            e.printStackTrace();

                        }

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only an error whose text contains "!DOCTYPE of" opens the out-of-service
                    // screen. Timeouts and other failures leave the views at their layout defaults
                    // and say so.
                    if (error.toString().contains("!DOCTYPE of")) {
                        Intent intent = new Intent(getApplicationContext(), outOfService.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "Unable to connect, please try again", Toast.LENGTH_SHORT).show();
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // No form parameters are sent; the record id travels in the query string.
                    Map<String, String> params = new HashMap<String, String>();
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // HTTP Basic credentials are built from Globals on each send: email and
                    // password joined by a colon and Base64 encoded with NO_WRAP, since a line
                    // break would end the header value.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    Globals globals = Globals.getInstance();
                    String encoded = Base64.encodeToString((globals.getEmail()+":"+ globals.getPass()).getBytes(),Base64.NO_WRAP);
                    try {
                        headers.put("Authorization", "Basic " + encoded);
                    } catch (UnsupportedOperationException e) {
                    }
                    return headers;
                }

            };
            // 10 second timeout without retries
            int socketTimeout = 10000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
            request.setRetryPolicy(policy);

            // Add the request to the RequestQueue.
            queue.add(request);
        } else {
            // Shown in place of the request; OK only closes the dialog, and a swipe-to-refresh
            // restarts the activity, which checks the connection again.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Internet Connection");
            builder.setMessage("Please connect your device to the internet and try again");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // AlertDialog.getButton returns the button only after the dialog has been shown, so
            // this must follow show().
            Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            okButton.setAllCaps(true);

        }

    }

    /**
     * True when there is an active network that is connected or still connecting; no active
     * network gives null and therefore false. A connecting network counts, so the request can
     * still fail after its 10 second timeout.
     */
    private boolean checkInternetConnection() {
        ConnectivityManager cm =
                (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }


    /**
     * Paints the vertical gauge from the activity's fields, so its results depend on
     * CalculateGauge having run first; as an inner class it reads those fields and resizes
     * graphLayout directly. The stroke paint is reused for the four section lines.
     */
    class DrawView extends View {
        Paint paint = new Paint();
        public DrawView(Context context) {
            super(context);
        }
        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            int textSize;
            int StartLocation;

            // Sizes come from the whole display, not from this view, so the drawing scales with
            // the screen rather than with the space the view was given.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            // Width picks the text size and the marker label spacing: above 1000 pixels 35 and 50,
            // below 1000 20 and 30, and exactly 1000 keeps 30 from the first else with spacing 50.
            if (width>1000){
                textSize = 35;
            } else {
                textSize = 30;
            }

            if (width<1000){
                textSize = 20;
                StartLocation = 30;
            } else {
                StartLocation = 50;
            }

            // The gauge starts 35 percent down the screen, computed with integer division: a
            // 1920-pixel display gives 19 * 35 = 665.
            int top = (height/100)*35;

            // Resizes the parent on every draw to run from that margin to the bottom plus 10
            // pixels; with 1920 and 665 the layout is 1265 tall.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height+10-top);
            layoutParams.topMargin =top;
            graphLayout.setLayoutParams(layoutParams);

            // From here height is the gauge length. Positions use height/100 in integer division
            // too, so 1255 gives 12 pixels per point and 100 percent lands at 1200.
            height=height-top;

            paint.setStrokeWidth(10);
            paint.setColor(Color.rgb(183,230,90));
            // Green runs from the fixed top at y 100 down to the yellow start; e.g. yellow 65.2 at
            // 12 pixels per point ends at 782.4.
            canvas.drawLine(width/2,100,width/2,height/100*yellowStartPercent,paint);

            Paint pText = new Paint();
            Paint pCircle = new Paint();
            pText.setTextSize(textSize);
            pCircle.setStyle( Paint.Style.FILL );
            pCircle.setColor(Color.rgb(183,230,90));
            // Each section gets a filled circle of radius 30 at its start with its caption 100
            // pixels right of centre, then a line to the next start; the red line continues to the
            // bottom of the gauge.
            canvas.drawCircle(width/2,100, 30, pCircle);
            canvas.drawText(GreenText, width / 2 + 100, 100, pText);

            Paint pCircleYellow = new Paint();
            pCircleYellow.setStyle( Paint.Style.FILL );
            pCircleYellow.setColor(Color.rgb(249,230,32));
            canvas.drawCircle(width/2,height/100*yellowStartPercent, 30, pCircleYellow);
            canvas.drawText(YellowText, width / 2 + 100, height / 100 * yellowStartPercent, pText);


            paint.setColor(Color.rgb(249,230,32));
            canvas.drawLine(width/2,height/100*yellowStartPercent,width/2,height/100*amberStartPercent,paint);

            Paint pCircleAmber = new Paint();
            pCircleAmber.setStyle( Paint.Style.FILL );
            pCircleAmber.setColor(Color.rgb(255,178,74));
            canvas.drawCircle(width/2,height/100*amberStartPercent, 30, pCircleAmber);
            canvas.drawText(AmberText, width / 2 + 100, height / 100 * amberStartPercent, pText);

            paint.setColor(Color.rgb(255,178, 74));
            canvas.drawLine(width/2,height/100*amberStartPercent,width/2,height/100*redStartPercent,paint);

            Paint pCircleRed = new Paint();
            pCircleRed.setStyle( Paint.Style.FILL );
            pCircleRed.setColor(Color.rgb(208,49,71));
            canvas.drawCircle(width/2,height/100*redStartPercent, 30, pCircleRed);
            canvas.drawText(RedText, width / 2 + 100, height / 100 * redStartPercent, pText);

            paint.setColor(Color.rgb(208, 49, 71));
            canvas.drawLine(width/2,height/100*redStartPercent,width/2,height,paint);


            Paint pText2 = new Paint();
            pText2.setTextSize(textSize);

            // Marker placement in priority order: initial pins IM to the top at y 100,
            // past-maximum pins it to the bottom, otherwise y = 10 + percent * (height/100), e.g.
            // 50 percent at 12 pixels per point gives 610. Labels sit StartLocation*2 left of
            // centre, and BN and BW use *3 and *4 so the three labels do not overlap.
            if (impInitial==true){
                canvas.drawText("IM " , width / 2-StartLocation*2, 100, pText2);
                canvas.drawCircle(width/2,100, 10, pText2);
            }  else if (impYN==true){
                canvas.drawText("IM " , width / 2-StartLocation*2, height, pText2);
                canvas.drawCircle(width/2,height, 10, pText2);
                Log.d("COMPUTER", "TRUEYN");
            }
            else{
                float impPERC= 10+(impNeedlePerc*(height/100));
                canvas.drawText("IM " , width / 2-StartLocation*2, impPERC, pText2);
                canvas.drawCircle(width/2,impPERC, 10, pText2);
                Log.d("COMPUTER", "FALSEYN");
            }
            // The IM caption is always written at the left edge, even when empty; the BN and BW
            // captions below it at y 140 and 180 appear only when their text flags allow.
            canvas.drawText("IM: "+impText, 10, 100, pText2);

            Paint pText3 = new Paint();
            pText3.setTextSize(textSize);

            // Unlike IM, the initial BN case draws nothing when its text flag is cleared, and it
            // never writes the BN caption at the left edge.
            if (boInitial==true){
                if(boTextBool==true) {
                    canvas.drawCircle(width / 2, 100, 10, pText3);
                    canvas.drawText("BN ", width / 2 - StartLocation * 3, 100, pText2);
                }
            }
            else{
                if (boTextBool==true){
                    if (boYN==true) {
                        canvas.drawCircle(width/2,height, 10, pText3);
                        canvas.drawText("BN ", width / 2-StartLocation*3, height, pText2);
                        Log.d("COMPUTER", "boYNTrue");
                    }
                    else  {
                        float boNowPERC= 10+(boNowNeedlePerc*(height/100));
                        canvas.drawCircle(width/2,boNowPERC, 10, pText3);
                        canvas.drawText("BN ", width / 2-StartLocation*3, boNowPERC, pText2);
                        Log.d("COMPUTER", "boYNFalse");
                    }
                    canvas.drawText("BN: "+boText, 10, 140, pText3);
                }
            }

            Paint pText4 = new Paint();
            pText4.setTextSize(textSize);


            // Same rules as BN for the worst-case marker, offset further left, with its caption at
            // y 180.
            if (bwInitial==true){
                if(bowcTextBool==true){
                    canvas.drawCircle(width/2,100, 10, pText4);
                    canvas.drawText("BW ", width / 2-StartLocation*4, 100, pText2);
                }
            }
            else{
                if (bowcTextBool==true){
                    if (bwcYN==true) {
                        canvas.drawCircle(width/2,height, 10, pText4);
                        canvas.drawText("BW ", width / 2-StartLocation*4, height, pText2);
                        Log.d("COMPUTER", "bwYNTrue");
                    }
                    else  {
                        float bowcPERC= 10+(bowcNeedlePerc*(height/100));
                        canvas.drawCircle(width/2,bowcPERC, 10, pText4);
                        canvas.drawText("BW ", width / 2-StartLocation*4, bowcPERC, pText2);
                        Log.d("COMPUTER", "bwYNFalse");
                    }
                    canvas.drawText("BW:"+bowcText, 10, 180, pText4);
                }
            }


        }

    }
}
