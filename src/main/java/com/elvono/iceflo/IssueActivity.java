/*
 * Shows one issue from the string extras of the Intent that started the screen, and lets the user
 * contact the four people tied to it by email, dialer or SMS. onCreate reads every extra into a
 * local, fills the views, picks the state and severity icons from short codes, and attaches click
 * listeners that capture those locals. Two display words come from the IcefloPrefs preferences,
 * with built-in defaults when nothing is stored. A GoogleApiClient for App Indexing is built in
 * onCreate, connected in onStart and disconnected in onStop, so each visible period gets a
 * matching start and end call.
 */
package com.elvono.iceflo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

public class IssueActivity extends Activity {
    /**
     * Name of the preference file that onCreate opens with MODE_PRIVATE.
     */
    public static final	String PREFS_NAME = "IcefloPrefs";
    /**
     * Of these keys, this class reads only PREF_DATADICSTP and PREF_DATADICISSUE; each holds a
     * display word that replaces a built-in default.
     */
    private static final String PREF_USERNAME = "username";
    private static final String PREF_DATADICSTPS = "dataDicSTPs";
    private static final String	PREF_DATADICDOWNLOADED = "dataDicDownloaded";
    private static final String PREF_DATADICISSUES = "dataDicIssues";
    private static final String PREF_DATADICSTP = "dataDicSTP";
    private static final String PREF_DATADICISSUE = "dataDicIssue";
    /**
     * Assigned at the start of onCreate, which must happen before the STP and Issue words are read
     * further down.
     */
    private SharedPreferences	sharedPreferences;
    /**
     * Client for the App Indexing API.
     */
    private GoogleApiClient client;
    /**
     * All the work happens in this one pass. The issue values live only in locals, so the
     * listeners depend on the copies they capture here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_issue_view);
        sharedPreferences =	getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        //reading the issue fields from the intent extras
        Intent issueIntent = getIntent();
        // The listeners below capture many of these locals. That compiles only because each is
        // assigned exactly once and is therefore effectively final, so adding a second assignment
        // to any captured one breaks the build.
        String issueName;
        String incCode;
        String incActionCode;
        String incStateCode;
        String irFirstName;
        String incEmail;
        String soeName;
        String stpText;
        String incMgrId;
        String ownerid;
        String hrRaisedBy;
        String saverity;
        String description;
        String raisedAt;
        String recoveryWorkphone;
        String recoveryForename;
        String impactAssesment;
        String ioSecondName;
        String incSurname;
        String raisedById;
        String incId;
        String resolution;
        String irEmail;
        String irSecondName;
        String irWorkphone;
        String ioEmail;
        String recommendedAction;
        String ioFirstName;
        String incForename;
        String incidentWorkphone;
        String recoverySurname;
        String systemRaised;
        String ioWorkphone;
        String taskid;
        String recovEmail;
        String owningTeam;

        // getStringExtra returns null when an extra is absent. systemRaised, saverity and the four
        // workphone values are always used as the receiver of equals, and incStateCode is too
        // unless systemRaised is Y. Those extras must therefore be present, or onCreate throws
        // NullPointerException. The other extras are only concatenated or shown, and a missing one
        // that is concatenated appears as the text null.
        issueName = issueIntent.getStringExtra("issueName");
        incCode = issueIntent.getStringExtra("incCode");
        incActionCode = issueIntent.getStringExtra("incActionCode");
        incStateCode = issueIntent.getStringExtra("incStateCode");
        irFirstName = issueIntent.getStringExtra("irFirstName");
        incEmail = issueIntent.getStringExtra("incEmail");
        // With no stored word the label uses the default, so an soeName of X gives STP: X; a
        // stored word such as Stage gives Stage: X.
        String stpPlaceHolder = sharedPreferences.getString(PREF_DATADICSTP, "STP");
        soeName = issueIntent.getStringExtra("soeName");
         stpText = stpPlaceHolder + ": " + soeName;
        incMgrId = issueIntent.getStringExtra("incMgrId");
        ownerid = issueIntent.getStringExtra("ownerid");
        hrRaisedBy = issueIntent.getStringExtra("hrRaisedBy");
        saverity = issueIntent.getStringExtra("saverity");
        description = issueIntent.getStringExtra("description");
        raisedAt = issueIntent.getStringExtra("raisedAt");
        recoveryWorkphone = issueIntent.getStringExtra("recoveryWorkphone");
        recoveryForename = issueIntent.getStringExtra("recoveryForename");
        impactAssesment = issueIntent.getStringExtra("impactAssesment");
        ioSecondName = issueIntent.getStringExtra("ioSecondName");
        incSurname = issueIntent.getStringExtra("incSurname");
        raisedById = issueIntent.getStringExtra("raisedById");
        incId = issueIntent.getStringExtra("incId");
        resolution = issueIntent.getStringExtra("resolution");
        irEmail = issueIntent.getStringExtra("irEmail");
        irSecondName = issueIntent.getStringExtra("irSecondName");
        irWorkphone = issueIntent.getStringExtra("irWorkphone");
        ioEmail = issueIntent.getStringExtra("ioEmail");
        String hrowner = issueIntent.getStringExtra("hrowner");
        recommendedAction = issueIntent.getStringExtra("recommendedAction");
        ioFirstName = issueIntent.getStringExtra("ioFirstName");
        incForename = issueIntent.getStringExtra("incForename");
        incidentWorkphone = issueIntent.getStringExtra("incidentWorkphone");
        recoverySurname = issueIntent.getStringExtra("recoverySurname");
        systemRaised = issueIntent.getStringExtra("systemRaised");
        ioWorkphone = issueIntent.getStringExtra("ioWorkphone");
        taskid = issueIntent.getStringExtra("taskid");
        recovEmail = issueIntent.getStringExtra("recovEmail");
        owningTeam = issueIntent.getStringExtra("owningTeam");
        Log.d("TRACER", "THE INTENT " + owningTeam);

        Toolbar toolbar = (Toolbar) findViewById(R.id.singleIssueTaskBar);
        TextView severityText = (TextView) findViewById(R.id.singleIssueSevText);
        TextView stateText = (TextView) findViewById(R.id.singleIssueStateText);
        TextView nameText = (TextView) findViewById(R.id.singleIssueName);
        final EditText descText = (EditText) findViewById(R.id.singIssueDesc);
        TextView stpNameView = (TextView) findViewById(R.id.singIssueStpName);
        TextView taskView = (TextView) findViewById(R.id.SingIssueTask);
        TextView teamView = (TextView) findViewById(R.id.owningTeamTextView);
        ImageView severityImage = (ImageView)findViewById(R.id.singleIssueSevImg);
        ImageView stateImage = (ImageView)findViewById(R.id.singleissueStateImg);
        ImageButton raisedByEmailButton = (ImageButton) findViewById(R.id.raisedByEmail);
        ImageButton raisedBySmsButton = (ImageButton) findViewById(R.id.raisedBySms);
        ImageButton raisedByCallButton = (ImageButton) findViewById(R.id.raisedByCall);
        ImageButton ownerEmailButton = (ImageButton) findViewById(R.id.issueOwnerEmail);
        ImageButton ownerSmsButton = (ImageButton)findViewById(R.id.issueOwnerSms);
        ImageButton ownerCallButton = (ImageButton)findViewById(R.id.issueOwnerCall);
        ImageButton managerEmailButton = (ImageButton)findViewById(R.id.issueManagerEmail);
        ImageButton  managerSmsButton = (ImageButton)findViewById(R.id.issueManagerSms);
        ImageButton managerCallButton = (ImageButton)findViewById(R.id.issueManagerCall);
        ImageButton  recoveryEmailButton = (ImageButton)findViewById(R.id.RecoveryMngrEmail);
        ImageButton recoverySmsButton = (ImageButton)findViewById(R.id.RecoveryMngrSms);
        ImageButton recoveryCallButton = (ImageButton)findViewById(R.id.RecoveryMngrCall);
        TextView raisedByNameView = (TextView) findViewById(R.id.raisedByName);
        TextView ownerNameView = (TextView) findViewById(R.id.issueOwnerName);
        TextView managerNameView = (TextView) findViewById(R.id.issueManagerName);
        TextView recoveryNameView = (TextView) findViewById(R.id.recoveryManagerName);
        EditText impactText = (EditText) findViewById(R.id.impactAssText);
        EditText recommendedActionText = (EditText) findViewById(R.id.recommActionText);
        /**
         * These Strings are transient: they will be set with sharedpreferences or hardcoded if the shared preferences don't exist
         */
        String issueWord = sharedPreferences.getString(PREF_DATADICISSUE, "Issue");
        toolbar.setTitle(issueWord + " Details");

        // A system-raised issue wins over its state, so systemRaised Y with incStateCode CI shows
        // System, not Closed. Any codes other than Y, OI and CI leave the layout's default image
        // and text untouched.
        if(systemRaised.equals("Y")){
            stateImage.setImageResource(R.drawable.systemissue);
            stateText.setText("System");
        }else if(incStateCode.equals("OI")){
            stateImage.setImageResource(R.drawable.openissue);
            stateText.setText("Open");
        }else if(incStateCode.equals("CI")){
            stateImage.setImageResource(R.drawable.closedissue);
            stateText.setText("Closed");
        }

        // The match is exact and case-sensitive, so ls or any unknown code leaves the layout's
        // default severity image and text in place.
        if(saverity.equals("LS")){
            severityImage.setImageResource(R.drawable.lowseverity);
            severityText.setText("Low Severity");
        }else if(saverity.equals("MS")){
            severityImage.setImageResource(R.drawable.mediumseverity);
            severityText.setText("Medium Severity");
        }else if(saverity.equals("HS")){
            severityImage.setImageResource(R.drawable.highseverity);
            severityText.setText("High Severity");
        }

        // Each contact's two name parts are joined with one space, so a missing surname shows as,
        // for example, A null.
        raisedByNameView.setText(irFirstName + " " + irSecondName);
        ownerNameView.setText(ioFirstName + " " + ioSecondName);
        managerNameView.setText(incForename + " " + incSurname);
        recoveryNameView.setText(recoveryForename + " " + recoverySurname);
        impactText.setText(impactAssesment);
        recommendedActionText.setText(recommendedAction);
        nameText.setText(issueName);
        descText.setText(description);
        stpNameView.setText(stpText);
        taskView.setText("Task: " + taskid);
        teamView.setText("Team: " + owningTeam);

        // let the description scroll by itself instead of its parent
        descText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() ==R.id.singIssueDesc) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK){
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                // Returning false leaves the event unconsumed, so the EditText still runs its own
                // scrolling and cursor handling.
                return false;
            }
        });

        // Recovery contact: the email comes from the recovEmail extra, the phone from
        // recoveryWorkphone, and the name from the recovery forename and surname.
        recoveryEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(Intent.ACTION_SEND);
                // The rfc822 type limits the chooser to apps that accept email. EXTRA_EMAIL must
                // be a String array even when there is a single address.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL  , new String[]{recovEmail});
                i.putExtra(Intent.EXTRA_TEXT   , "");
                // If startActivity throws ActivityNotFoundException, the user sees a toast instead
                // of the app crashing.
                try {
                    startActivity(Intent.createChooser(i, "Send mail..."));
                }catch (ActivityNotFoundException ex){
                    Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The exact text No Mobile marks a missing number. The call and SMS buttons get
        // alternative icons but stay clickable, and their listeners check the same marker again to
        // show a toast instead of starting an app.
        if(recoveryWorkphone.equals("No Mobile")){
            recoveryCallButton.setImageResource(R.drawable.phoneicond);
            recoverySmsButton.setImageResource(R.drawable.texticond);
        }

        recoveryCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(recoveryWorkphone.equals("No Mobile")){
                    Toast.makeText(getApplicationContext(), "No workphone added", Toast.LENGTH_SHORT).show();
                }else{
                    // ACTION_DIAL only opens the dialer with the number filled in, and the user
                    // still has to press call. A plus sign is always prepended, so a stored
                    // 15550100 becomes +15550100, and a value that already starts with a plus
                    // would become ++.
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+"+ recoveryWorkphone, null));
                    startActivity(phoneIntent);
                }

            }
        });

        recoverySmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(recoveryWorkphone.equals("No Mobile")){
                    Toast.makeText(getApplicationContext(), "No workphone added", Toast.LENGTH_SHORT).show();
                }else{
                    // The sms: URI gets the same plus prefix, and ACTION_VIEW opens a messaging
                    // app addressed to that number.
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:+" + recoveryWorkphone));
                    startActivity(smsIntent);
                }

            }
        });

        // Manager contact: the email comes from incEmail and the phone from incidentWorkphone,
        // matching the incForename and incSurname name shown above.
        managerEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL  , new String[]{incEmail});
                i.putExtra(Intent.EXTRA_TEXT   , "");
                try {
                    startActivity(Intent.createChooser(i, "Send mail..."));
                }catch (ActivityNotFoundException ex){
                    Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Same No Mobile check as for the recovery contact, applied to the manager's number.
        if(incidentWorkphone.equals("No Mobile")){
            managerCallButton.setImageResource(R.drawable.phoneicond);
            managerSmsButton.setImageResource(R.drawable.texticond);
        }

        managerCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(incidentWorkphone.equals("No Mobile")){
                    Toast.makeText(getApplicationContext(), "No workphone added", Toast.LENGTH_SHORT).show();
                }else{
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+" + incidentWorkphone, null));
                    startActivity(phoneIntent);
                }

            }
        });

        managerSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(incidentWorkphone.equals("No Mobile")){
                    Toast.makeText(getApplicationContext(), "No workphone added", Toast.LENGTH_SHORT).show();
                }else{
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:+" + incidentWorkphone));
                    startActivity(smsIntent);
                }

            }
        });

        // Owner contact: the email comes from ioEmail and the phone from ioWorkphone, matching the
        // ioFirstName and ioSecondName name shown above.
        ownerEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL  , new String[]{ioEmail});
                i.putExtra(Intent.EXTRA_TEXT   , "");
                try {
                    startActivity(Intent.createChooser(i, "Send mail..."));
                }catch (ActivityNotFoundException ex){
                    Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same No Mobile check as for the recovery contact, applied to the owner's number.
        if(ioWorkphone.equals("No Mobile")){
            ownerCallButton.setImageResource(R.drawable.phoneicond);
            ownerSmsButton.setImageResource(R.drawable.texticond);
        }

        ownerCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ioWorkphone.equals("No Mobile")){
                    Toast.makeText(getApplicationContext(), "No workphone added", Toast.LENGTH_SHORT).show();
                }else{
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+" + ioWorkphone, null));
                    startActivity(phoneIntent);
                }

            }
        });

        ownerSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ioWorkphone.equals("No Mobile")){
                    Toast.makeText(getApplicationContext(), "No workphone added", Toast.LENGTH_SHORT).show();
                }else{
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:+" + ioWorkphone));
                    startActivity(smsIntent);
                }

            }
        });

        // Raised-by contact: the email comes from irEmail and the phone from irWorkphone, matching
        // the irFirstName and irSecondName name shown above.
        raisedByEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL  , new String[]{irEmail});
                i.putExtra(Intent.EXTRA_TEXT   , "");
                try {
                    startActivity(Intent.createChooser(i, "Send mail..."));
                }catch (ActivityNotFoundException ex){
                    Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Same No Mobile check as for the recovery contact, applied to the raised-by number.
        if(irWorkphone.equals("No Mobile")){
            raisedByCallButton.setImageResource(R.drawable.phoneicond);
            raisedBySmsButton.setImageResource(R.drawable.texticond);
        }

        raisedByCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(irWorkphone.equals("No Mobile")){
                    Toast.makeText(getApplicationContext(), "No workphone added", Toast.LENGTH_SHORT).show();
                }else{
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+" + irWorkphone, null));
                    startActivity(phoneIntent);
                }

            }
        });

        raisedBySmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(irWorkphone.equals("No Mobile")){
                    Toast.makeText(getApplicationContext(), "No workphone added", Toast.LENGTH_SHORT).show();
                }else{
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:+" + irWorkphone));
                    startActivity(smsIntent);
                }

            }
        });

        // The client is built here but not connected. onStart, which Android runs after onCreate,
        // connects it, so onStart can rely on the field being set.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        // The Action built in onStop uses the same type, title and both URIs, so the end call
        // there pairs with this start call.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Issue Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.elvono.iceflo/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Rebuilt with exactly the values used in onStart. Changing only one of the two would
        // leave the started view action without a matching end.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Issue Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.elvono.iceflo/http/host/path")
        );
        // end runs before disconnect because it is sent through the client.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }
}
