/*
 * Walks each thing a user does, from the launcher, through PhoneTestBase's scripted steps. It
 * covers entering a username, signing in, the STP list and search, STP details and contact
 * intents, issues, tasks and their filters, task activation, the personal lists and contacts, and
 * the out-of-service and offline cases. The returned text holds lines such as "screen:", "title:",
 * "dialog: title - message", "row N: ..." and "sent:" for intents the buttons fire, and the
 * assertions match them with containsString.
 */
package com.elvono.iceflo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static org.hamcrest.CoreMatchers.allOf;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

/** One test per thing a user does, walked from the launcher as a user does it. */
@RunWith(RobolectricTestRunner.class)
public class UserFlowsTest extends PhoneTestBase {

    @Test
    public void enterUsername() throws IOException {
        launch();
        // An empty username gets a dialog; after "ok" closes it, a typed name moves on to
        // LoginActivity and is echoed in usernameEntryTextView.
        assertThat(steps("click usernameEntryButton"),
                containsString("dialog: No Username Entered - Please enter a valid username and try again"));
        assertThat(steps("ok", "type email alice", "click usernameEntryButton"),
                allOf(containsString("screen: LoginActivity"), containsString("usernameEntryTextView: alice")));
    }

    @Test
    public void signIn() throws IOException {
        launch();
        steps("type email alice", "click usernameEntryButton");
        // The password checks come in order: empty, then another user's valid password, which
        // counts as wrong, then the right one, which reaches MainActivity.
        assertThat(steps("click email_sign_in_button"),
                containsString("dialog: No Password Entered - Please enter a valid password"));
        assertThat(steps("ok", "type etPassword bob1", "click email_sign_in_button"),
                containsString("dialog: Wrong Username or Password - Please check your credentials and try again"));
        assertThat(steps("ok", "type etPassword alice1", "click email_sign_in_button"), containsString("screen: MainActivity"));
        // A fresh launch checks that changeUsernameButton leads back from the password screen to
        // the username screen.
        launch();
        steps("type email bob", "click usernameEntryButton");
        assertThat(steps("click changeUsernameButton"), containsString("screen: UsernameEntryActivity"));
    }

    @Test
    public void mySTPs() throws IOException {
        String main = signIn("alice", "alice1");
        // Row fields are joined with " | ", so a check that ends in "|" pins the whole first
        // field; row 3 shows that a Dormant STP is still listed.
        assertThat(main, allOf(containsString("title: My STPs"),
                containsString("row 0: Core Network Upgrade | State: Active | Imp Manager: Dave Dawson |"),
                containsString("row 2: Firewall Rule Review |"), containsString("row 3: Legacy Mail Decommission | State: Dormant |")));
        // not(containsString("row 1:")) proves the search left exactly one row.
        assertThat(steps("type STPSearchBar payroll"),
                allOf(containsString("row 0: Payroll Database Migration |"), not(containsString("row 1:"))));
        assertThat(steps("click stpsearchhelp"), containsString("dialog: STP Search Help - The STP search allows you"));
        // "ok" closes the help dialog, and menu 0 shows the full list again, with row 3 back.
        assertThat(steps("ok", "menu 0"), allOf(containsString("screen: MainActivity"), containsString("row 3: Legacy")));
        // Menu 10 returns to the username screen. The other user then signs in, and after the
        // refresh the list uses that user's wording, "My Changes".
        assertThat(steps("menu 10"), containsString("screen: UsernameEntryActivity"));
        assertThat(steps("type email bob", "click usernameEntryButton", "type etPassword bob1", "click email_sign_in_button",
                "refresh"), allOf(containsString("title: My Changes"), containsString("row 0: Storage Array Refresh |")));
    }

    @Test
    public void stpDetails() throws IOException {
        signIn("alice", "alice1");
        String stp = steps("row 0");
        // taskLegend2 and issueLegendHighOpen show counts for the chart legends: 3 pending tasks
        // and 1 open high issue.
        assertThat(stp, allOf(containsString("screen: STPActivity"), containsString("stpName: Core Network Upgrade"),
                containsString("stpState: State: Active"), containsString("stpImpman: Dave Dawson"),
                containsString("taskLegend2: Pending: 3"), containsString("issueLegendHighOpen: High: 1")));
        assertThat(steps("click stpEmailButton"),
                allOf(containsString("sent: android.intent.action.SEND"), containsString("EMAIL=[dave.dawson@mail.example]")));
        // The tel: URI carries the number encoded, so "+" shows as %2B, while the sms: URI below
        // keeps "+".
        assertThat(steps("click stpCallButton"), containsString("sent: android.intent.action.DIAL tel:%2B442079460104"));
        assertThat(steps("click stpTextButton"), containsString("sent: android.intent.action.VIEW sms:+442079460104"));
        assertThat(steps("click singleStpHelpButton"), containsString("dialog: Gauge Abbreviation Meanings"));
        // "ok" closes the gauge help before the team list opens; row 2 is the implementation
        // manager named on the STP screen.
        assertThat(steps("ok", "click teamMemberButton"), allOf(containsString("title: Team Members"),
                containsString("row 2: Dave Dawson | Role: Implementation Manager | Team: Network Operations |")));
    }

    @Test
    public void stpIssues() throws IOException {
        signIn("alice", "alice1");
        // "button" is the view id of the STP screen's issues button, as the resulting "STP Issues"
        // title shows.
        String issues = steps("row 0", "click button");
        assertThat(issues, allOf(containsString("title: STP Issues"), containsString("row 0: Router A firmware checksum mismatch |"),
                containsString("row 4: Change ticket missing second approver |")));
        assertThat(steps("type issueSearchBar stale"),
                allOf(containsString("row 0: Monitoring dashboard shows stale data |"), not(containsString("row 1:"))));
        String issue = steps("row 0");
        assertThat(issue, allOf(containsString("singleIssueName: Monitoring dashboard shows stale data"),
                containsString("singleIssueSevText: Low Severity"), containsString("raisedByName: Ivan Iqbal"),
                containsString("recoveryManagerName: Carol Chen")));
        // The three contact buttons reach different people: the owner by email, the raiser by call
        // and the recovery manager by text.
        assertThat(steps("click issueOwnerEmail"), containsString("EMAIL=[alice.archer@mail.example]"));
        assertThat(steps("click raisedByCall"), containsString("sent: android.intent.action.DIAL tel:%2B442079460109"));
        assertThat(steps("click RecoveryMngrSms"), containsString("sent: android.intent.action.VIEW sms:+442079460103"));
    }

    @Test
    public void stpTasks() throws IOException {
        signIn("alice", "alice1");
        String tasks = steps("row 0", "click stpTaskButton");
        // The first task view leaves out the roll-back task, and radio_ninjas shows only the two
        // roll-back and restore rows. radio_pirates returns to the first set, and sortid reorders
        // it.
        assertThat(tasks, allOf(containsString("title: STP Tasks"), containsString("row 0: Upgrade router A firmware |"),
                not(containsString("Roll back router A firmware"))));
        assertThat(steps("click radio_ninjas"), allOf(containsString("row 0: Roll back router A firmware |"),
                containsString("row 1: Restore traffic after rollback |"), not(containsString("row 2:"))));
        assertThat(steps("click radio_pirates", "click sortid"), allOf(containsString("row 0: Pre-change health checks |"),
                containsString("row 3: Update monitoring thresholds |"), containsString("row 5: Back up router B configuration |")));
        // Each typed search replaces the previous one: CRIT leaves three rows, LATE two, and
        // "drain" one, which then opens TaskActivity.
        assertThat(steps("type TaskSTPSearchBar CRIT"), allOf(containsString("row 0: Upgrade router A firmware |"),
                containsString("row 2: Restore traffic to router A |"), not(containsString("row 3:"))));
        assertThat(steps("type TaskSTPSearchBar LATE"), allOf(containsString("row 1: Notify service desk of progress |"),
                not(containsString("row 2:"))));
        assertThat(steps("type TaskSTPSearchBar drain"), containsString("row 0: Drain traffic from core router A |"));
        assertThat(steps("row 0"), allOf(containsString("screen: TaskActivity"),
                containsString("singTaskName: Drain traffic from core router A")));
    }

    @Test
    public void taskDetails() throws IOException {
        signIn("alice", "alice1");
        String task = steps("row 0", "click stpTaskButton", "row 2");
        // Row 2 is an Available task, so the button offers Activate and a confirmation dialog
        // precedes each change.
        assertThat(task, allOf(containsString("singTaskName: Update monitoring thresholds"),
                containsString("SingleTaskStateLateCrit: Available\n"), containsString("SingleTaskStartCompleteButton: Activate")));
        assertThat(steps("click SingleTaskStartCompleteButton"), containsString("dialog: Are you sure you want to Activate this task?"));
        // "ok" applies the change: the state becomes Active and the same button now offers
        // Complete.
        assertThat(steps("ok"), allOf(containsString("SingleTaskStateLateCrit: Active\n"),
                containsString("SingleTaskStartCompleteButton: Complete")));
        assertThat(steps("click SingleTaskStartCompleteButton", "ok"), containsString("SingleTaskStateLateCrit: Complete"));
        // Each "back" returns to the task screen before the next button, so the predecessor,
        // successor, issues, team and STP screens are all reached from the same task.
        assertThat(steps("click SingleTaskPredecessorButton"), containsString("row 0: Pre-change health checks |"));
        assertThat(steps("back", "click SingleTaskSuccessorButton"), containsString("row 0: Post-change review |"));
        assertThat(steps("back", "click viewIssuesButton"), allOf(containsString("title: Task Issues"),
                containsString("row 0: Monitoring dashboard shows stale data |")));
        // The task team holds exactly four rows, since row 3 is present and row 4 is not.
        assertThat(steps("back", "click SingleTaskTeamButton"), allOf(containsString("row 0: Alice Archer |"),
                containsString("row 3: Ivan Iqbal |"), not(containsString("row 4:"))));
        assertThat(steps("back", "click SingleTaskSTPButton"), containsString("stpName: Core Network Upgrade"));
    }

    @Test
    public void myListsAndContacts() throws IOException {
        signIn("alice", "alice1");
        assertThat(steps("menu 2"), allOf(containsString("title: My Tasks"), containsString("row 0: Repoint applications to old cluster |")));
        // sortid2 reorders My Tasks, so a different task comes first and row 5 holds the last of
        // the six.
        assertThat(steps("click sortid2"), allOf(containsString("row 0: Collect firewall rule usage report |"),
                containsString("row 5: Post-change review |")));
        assertThat(steps("type TaskSearchBar late"), allOf(containsString("row 0: Repoint applications to old cluster |"),
                containsString("row 1: Upgrade router A firmware |"), not(containsString("row 2:"))));
        // "back" leaves each list before the next menu entry; the presence of row 16 shows the
        // team task list holds at least 17 rows.
        assertThat(steps("back", "menu 4"), allOf(containsString("title: My Team Tasks"),
                containsString("Check network routes to old cluster"), containsString("row 16:")));
        assertThat(steps("back", "menu 6"), allOf(containsString("title: My Issues"),
                containsString("row 0: Router A firmware checksum mismatch | STP: Core Network Upgrade |")));
        // "database" matches two contacts whose names lack it, so the contact search also looks at
        // fields other than the name.
        assertThat(steps("back", "menu 8", "type ContactSearchBar database"), allOf(containsString("title: Contacts"),
                containsString("row 0: Erin Evans |"), containsString("row 1: Frank Foster |"), not(containsString("row 2:"))));
        // clickInRow presses a button inside one row: row 1 for the second contact's email and
        // call, and row 0 for the first contact's text.
        assertThat(clickInRow(1, "contactEmailButton"), containsString("EMAIL=[frank.foster@mail.example]"));
        assertThat(clickInRow(1, "contactCallButton"), containsString("sent: android.intent.action.DIAL tel:%2B447700900106"));
        assertThat(clickInRow(0, "contactTextButton"), containsString("sent: android.intent.action.VIEW sms:+447700900105"));
    }

    @Test
    public void outOfService() throws IOException {
        signIn("alice", "alice1");
        // "down" while signed in takes effect on the next request, here the refresh. Going back
        // from outOfService lands on LoginActivity rather than MainActivity.
        assertThat(steps("down", "refresh"), containsString("screen: outOfService"));
        assertThat(steps("back"), containsString("screen: LoginActivity"));
    }

    @Test
    public void noConnection() throws IOException {
        signIn("alice", "alice1");
        // An offline refresh keeps MainActivity and shows the same no-connection dialog as the
        // other screens.
        assertThat(steps("offline", "refresh"), allOf(containsString("screen: MainActivity"),
                containsString("dialog: No Internet Connection - Please connect your device to the internet and try again")));
    }
}
