/*
 * Checks rules shared by every screen by driving the phone through PhoneTestBase and matching the
 * text each list of steps returns. Each test starts from launch or signIn, then passes step words
 * such as "type", "click", "row", "offline", "down" and "ok" to steps. The checks cover username
 * case, per-user wording, a lost connection, a service that is down, task state changes and the
 * count of Volley threads.
 */
package com.elvono.iceflo;

import com.android.volley.NetworkDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static org.hamcrest.CoreMatchers.allOf;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

/** Sign-in, wording, connection and service rules that every screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest extends PhoneTestBase {

    /**
     * The dialog line as the returned text shows it, with title and message joined by " - ",
     * shared by the five offline checks below.
     */
    private static final String NO_CONNECTION = "dialog: No Internet Connection - Please connect your device to the internet and try again";

    @Test
    public void usernameIsNotCaseSensitive() throws IOException {
        // An uppercase username with the lowercase user's password still reaches MainActivity and
        // shows that user's first STP row.
        assertThat(signIn("ALICE", "alice1"), allOf(containsString("screen: MainActivity"), containsString("row 0: Core Network Upgrade |")));
    }

    @Test
    public void dataDictionaryWordingReachesTheSTPScreen() throws IOException {
        signIn("bob", "bob1");
        assertThat(steps("row 0"), allOf(containsString("title: Change Details"), containsString("textView7: Change Class"),
                containsString("issuesHeaderText: Open Incidents"), containsString("button: VIEW Incidents")));
    }

    @Test
    public void theNextUserToSignInGetsTheirOwnWording() throws IOException {
        signIn("bob", "bob1");
        // Goes back and signs the other user in on the same run; the refresh reloads the list, so
        // its title must come from the newly signed-in user's wording.
        steps("back", "type email alice", "click usernameEntryButton", "type etPassword alice1", "click email_sign_in_button");
        assertThat(steps("refresh"), containsString("title: My STPs"));
    }

    @Test
    public void everyScreenSaysWhenThereIsNoConnection() throws IOException {
        launch();
        // Each request point is tried offline in turn: the username check, the password check,
        // then the STP, task list and task screens. Before moving on, "ok" dismisses the dialog
        // and "online" restores the connection.
        assertThat(steps("offline", "type email alice", "click usernameEntryButton"), containsString(NO_CONNECTION));
        assertThat(steps("online", "ok", "click usernameEntryButton", "type etPassword alice1", "offline", "click email_sign_in_button"),
                containsString(NO_CONNECTION));
        steps("ok", "online", "click email_sign_in_button", "row 0");
        assertThat(steps("offline", "refresh"), allOf(containsString("screen: STPActivity"), containsString(NO_CONNECTION)));
        assertThat(steps("ok", "online", "refresh", "offline", "click stpTaskButton"),
                allOf(containsString("screen: taskListActivity"), containsString(NO_CONNECTION)));
        assertThat(steps("ok", "online", "refresh", "offline", "row 0"), allOf(containsString("screen: TaskActivity"), containsString(NO_CONNECTION)));
    }

    @Test
    public void outOfServiceBeforeSignIn() throws IOException {
        launch();
        // "down" before the username check leads to outOfService; "up" brings the service back,
        // and the second launch repeats the check at the password stage.
        assertThat(steps("type email alice", "down", "click usernameEntryButton"), containsString("screen: outOfService"));
        steps("up");
        launch();
        assertThat(steps("type email alice", "click usernameEntryButton", "type etPassword alice1", "down",
                "click email_sign_in_button"), containsString("screen: outOfService"));
    }

    @Test
    public void activateAndCompleteReachTheService() throws IOException {
        signIn("alice", "alice1");
        steps("row 0", "click stpTaskButton", "row 2", "click SingleTaskStartCompleteButton");
        // Cancelling the confirmation keeps the task Available. Each "ok" then "refresh" reads the
        // state back after a reload, and the trailing newline stops a longer value from matching.
        assertThat(steps("cancel"), containsString("SingleTaskStateLateCrit: Available\n"));
        assertThat(steps("click SingleTaskStartCompleteButton", "ok", "refresh"), containsString("SingleTaskStateLateCrit: Active\n"));
        assertThat(steps("click SingleTaskStartCompleteButton", "ok", "refresh"), containsString("SingleTaskStateLateCrit: Complete\n"));
        assertThat(phone.run("click SingleTaskStartCompleteButton"), containsString("ignores taps"));
    }

    @Test
    public void screensStartNoRequestThreadsOfTheirOwn() throws IOException {
        signIn("alice", "alice1");
        steps("row 0", "click stpTaskButton", "row 2", "click viewIssuesButton");
        // Counted once every screen on the path has been opened; an equal count after the
        // refreshes and navigation means none of them started new dispatcher threads.
        long threads = requestThreads();
        steps("refresh", "back", "back", "refresh", "back", "back", "menu 4", "refresh");
        assertEquals(threads, requestThreads());
    }

    private static long requestThreads() {
        // Counts live Volley NetworkDispatcher threads, the workers a RequestQueue starts; threads
        // that have ended are left out.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }
}
