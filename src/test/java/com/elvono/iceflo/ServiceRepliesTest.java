/*
 * Rewrites the stub service's replies before or during a session and checks what each screen then
 * shows. Two helpers edit a JSON array body: one appends an empty entry and one strips a field
 * from every entry. Inline lambdas blank, duplicate or replace bodies outright. Assertions look
 * for rows that must survive, rows that must vanish, and toasts.
 */
package com.elvono.iceflo;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static org.hamcrest.CoreMatchers.allOf;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

/** Replies that are partial, short or failed: each screen keeps what it could read and says when a call failed. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRepliesTest extends PhoneTestBase {

    /** Appends an entry that has none of the fields, so that parsing the last entry fails. */
    private static String withBadLastEntry(String body) {
        // Cuts at the last "]" and appends ",{}", so [{"a":1}] becomes [{"a":1},{}]. The body must
        // end in a non-empty array.
        return body.substring(0, body.lastIndexOf(']')) + ",{}]";
    }

    /** Drops the field from every entry. */
    private static String without(String field, String body) {
        // The checked JSONException is rethrown unchecked, so this can serve as a reply-editing
        // lambda.
        try {
            JSONArray entries = new JSONArray(body);
            for (int i = 0; i < entries.length(); i++) {
                entries.getJSONObject(i).remove(field);
            }
            return entries.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void listsKeepTheEntriesBeforeABadLastOne() throws IOException {
        // All ten listing calls get the bad entry at once, so one walk through the app checks
        // every list.
        for (String call : new String[] {"GetSTPSForUser", "GetTasksForSTP", "TaskPredecessors", "TaskSuccessors", "GetIssuesForTask",
                "GetIssuesForSTP", "GetTasksForUser", "GetTasksForTEAM", "GetIssuesForUser", "GetAllComms"}) {
            service.editReplies(call, ServiceRepliesTest::withBadLastEntry);
        }
        assertThat(signIn("alice", "alice1"), containsString("row 3: Legacy Mail Decommission |"));
        assertThat(steps("row 0", "click stpTaskButton"), containsString("row 0: Upgrade router A firmware |"));
        assertThat(steps("row 2", "click SingleTaskPredecessorButton"), containsString("row 0: Pre-change health checks |"));
        assertThat(steps("back", "click SingleTaskSuccessorButton"), containsString("row 0: Post-change review |"));
        assertThat(steps("back", "click viewIssuesButton"), containsString("row 0: Monitoring dashboard shows stale data |"));
        assertThat(steps("back", "back", "back", "click button"), containsString("row 4: Change ticket missing second approver |"));
        assertThat(steps("back", "back", "menu 2"), containsString("row 0: Repoint applications to old cluster |"));
        // This only checks that a seventeenth row exists, not its title.
        assertThat(steps("back", "menu 4"), containsString("row 16:"));
        assertThat(steps("back", "menu 6"), containsString("row 0: Router A firmware checksum mismatch |"));
        assertThat(steps("back", "menu 8"), containsString("row 0: Carol Chen |"));
    }

    @Test
    public void anSTPWithoutIssueCountsIsSkippedInTheListAndShownWithoutThem() throws IOException {
        for (String call : new String[] {"GetSTPSForUser", "STPUpdatedInfo"}) {
            // replaceFirst blanks only the first DASHBOARD_ISSUES value in each reply, so only one
            // STP loses its counts.
            service.editReplies(call, body -> body.replaceFirst("\"DASHBOARD_ISSUES\":\"[^\"]*\"", "\"DASHBOARD_ISSUES\":\"\""));
        }
        // The blanked STP drops out of the list, and the next one moves up to row 0.
        assertThat(signIn("alice", "alice1"), allOf(containsString("row 0: Payroll Database Migration |"),
                not(containsString("Core Network Upgrade"))));
        assertThat(steps("menu 2", "row 0", "click SingleTaskSTPButton"), allOf(containsString("screen: STPActivity"),
                containsString("stpName: Payroll Database Migration")));
    }

    @Test
    public void tasksWithoutIssueCountsAreListed() throws IOException {
        service.editReplies("GetTasksForSTP", body -> without("HIGH_ISSUE_COUNT", body));
        signIn("alice", "alice1");
        assertThat(steps("row 0", "click stpTaskButton"), containsString("row 0: Upgrade router A firmware |"));
    }

    @Test
    public void anSTPSentTwiceShowsOnce() throws IOException {
        // The pattern wraps the whole array and repeats its contents, turning [a] into [a,a].
        // Since "." does not match line breaks, a multi-line body would be left as it is.
        service.editReplies("STPUpdatedInfo", body -> body.replaceFirst("^\\[(.*)\\]$", "[$1,$1]"));
        signIn("alice", "alice1");
        assertThat(steps("row 0"), allOf(containsString("screen: STPActivity"), containsString("stpName: Core Network Upgrade")));
    }

    @Test
    public void aDictionaryEntryWithoutItemIsSkipped() throws IOException {
        // Prepends an empty object, turning [x] into [{},x], so the first entry lacks every field.
        service.editReplies("GetUserDataDictionary", body -> "[{}," + body.substring(1));
        assertThat(signIn("bob", "bob1"), containsString("screen: MainActivity"));
        // After the skipped entry, a refresh still reaches the My Changes title.
        assertThat(steps("refresh"), containsString("title: My Changes"));
    }

    @Test
    public void aUserLookupWithoutAddressGivesNoSignIn() throws IOException {
        // A non-JSON body replaces the lookup reply, so sign-in gets no further than
        // LoginActivity.
        service.editReplies("podLocation", body -> "Service unavailable");
        launch();
        assertThat(steps("type email alice", "click usernameEntryButton"), containsString("screen: LoginActivity"));
        assertThat(steps("type etPassword alice1", "click email_sign_in_button"),
                allOf(containsString("screen: LoginActivity"), containsString("toast: Url not found")));
    }

    @Test
    public void aFailedCallSaysSo() throws IOException {
        signIn("alice", "alice1");
        steps("row 0", "click stpTaskButton", "row 2");
        // The reply is edited only after the earlier screens have loaded, so only the successor
        // call fails.
        service.editReplies("TaskSuccessors", body -> "Internal error");
        assertThat(steps("click SingleTaskSuccessorButton"), allOf(containsString("screen: successorActivity"),
                containsString("toast: Unable to connect, please try again")));
    }
}
