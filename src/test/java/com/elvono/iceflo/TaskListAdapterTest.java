/*
 * Runs TaskListAdapter's filter over seven tasks kept in service order, five of type "I" and two
 * of type "B". Each query is run, the test waits for the filter to publish, and the titles the
 * adapter then holds are compared. The queries cover the FILTERIMP and FILTERBO prefixes, CRIT and
 * LATE in any case, SORTIT ordering by dotted sequence, free text, refreshEvents, and the dialog
 * shown when a backout query finds nothing.
 */
package com.elvono.iceflo;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The search keywords of the task lists: type filters, CRIT, LATE, SORTIT and free text. */
@RunWith(RobolectricTestRunner.class)
public class TaskListAdapterTest {

    /** In the order the service sends them. */
    private final List<Task> tasks = new ArrayList<>(Arrays.asList(
            task("I", "2.2", "PE", "N", "N", "Restore traffic"),
            task("I", "1.10", "AV", "Y", "N", "Update thresholds"),
            task("I", "1.9", "AC", "Y", "Y", "Upgrade firmware"),
            task("I", "2.1", "SU", "N", "Y", "Verify sessions"),
            task("I", "1", "CO", "N", "N", "Health checks"),
            task("B", "2", "AV", "N", "Y", "Validate totals"),
            task("B", "1", "PE", "Y", "N", "Roll back firmware")));
    /**
     * Built on the application context; tests that need other tasks or an activity context replace
     * it.
     */
    private TaskListAdapter adapter = new TaskListAdapter(RuntimeEnvironment.getApplication(), tasks);

    private static Task task(String type, String seq, String state, String crit, String late, String title) {
        return new Task(seq, "", "G", "", "N", "N", "STP", late, "Y", "1", crit, "", title, "", "AC", "G",
                state, seq, type, "N", "0", "0", "0");
    }

    /** The titles shown once the screen has filtered with this query. */
    private List<String> filter(String query) throws InterruptedException {
        // Android filters on a worker thread and publishes through the caller's looper, so the
        // loop idles the main looper and sleeps until the listener counts down. It gives up after
        // 500 rounds of 10 ms, about five seconds, and a timeout is not reported.
        CountDownLatch done = new CountDownLatch(1);
        adapter.getFilter().filter(query, count -> done.countDown());
        for (int i = 0; i < 500 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        List<String> titles = new ArrayList<>();
        // Reads through getCount and getItem, so the result is what the adapter publishes, not the
        // source list.
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((Task) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void implementationAndBackoutKeepTheirTypeInServiceOrder() throws InterruptedException {
        assertEquals(Arrays.asList("Restore traffic", "Update thresholds", "Upgrade firmware", "Verify sessions",
                "Health checks"), filter("FILTERIMP"));
        assertEquals(Arrays.asList("Validate totals", "Roll back firmware"), filter("FILTERBO"));
    }

    @Test
    public void critAndLateCombineWithTheTypeFilter() throws InterruptedException {
        assertEquals(Arrays.asList("Update thresholds", "Upgrade firmware"), filter("FILTERIMPcrit"));
        assertEquals(Arrays.asList("Validate totals"), filter("FILTERBOlate"));
        assertEquals(Arrays.asList("Update thresholds", "Upgrade firmware", "Roll back firmware"), filter("CRIT"));
        assertEquals(Arrays.asList("Upgrade firmware", "Verify sessions", "Validate totals"), filter("late"));
    }

    @Test
    public void sortItOrdersBySequenceNumber() throws InterruptedException {
        // The late tasks 1.9, 2.1 and 2 come out as 1.9, 2, 2.1, so sequences are compared part by
        // part.
        assertEquals(Arrays.asList("Upgrade firmware", "Validate totals", "Verify sessions"), filter("late SORTIT"));
        // 1.9 before 1.10, and 2.1 before 2.2
        assertEquals(Arrays.asList("Health checks", "Upgrade firmware", "Update thresholds", "Verify sessions",
                "Restore traffic"), filter("FILTERIMP SORTIT"));
        // A two-digit first part: compared as text or as a decimal number, 16.10 would come before
        // 16.9.
        adapter = new TaskListAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(
                task("I", "16.10", "AV", "N", "N", "Later"), task("I", "16.9", "AV", "N", "N", "Earlier"))));
        assertEquals(Arrays.asList("Earlier", "Later"), filter("SORTIT"));
    }

    @Test
    public void refreshedTasksAreTheOnesShownAndFiltered() throws InterruptedException {
        // A filter runs before the tasks are replaced, so the later "late" query must work on the
        // new list rather than one kept from the earlier filter.
        adapter.refreshEvents(tasks);
        assertEquals(7, adapter.getCount());
        filter("late");
        adapter.refreshEvents(Arrays.asList(task("I", "3", "AV", "N", "Y", "Late arrival")));
        assertEquals(Arrays.asList("Late arrival"), filter("late"));
    }

    @Test
    public void freeTextMatchesTitleOrStateNameWithinTheType() throws InterruptedException {
        // "Firmware" finds lowercase titles in both types. After a type prefix, the rest of the
        // query is the text, and "susp" and "avail" match no title, only the state shown for SU
        // and AV.
        assertEquals(Arrays.asList("Upgrade firmware", "Roll back firmware"), filter("Firmware"));
        assertEquals(Arrays.asList("Upgrade firmware"), filter("FILTERIMPupgr"));
        assertEquals(Arrays.asList("Verify sessions"), filter("FILTERIMPsusp"));
        assertEquals(Arrays.asList("Validate totals"), filter("FILTERBOavail"));
    }

    @Test
    public void backoutWithNoBackoutTasksSaysSo() throws InterruptedException {
        // The dialog check uses an activity context and draws row 0 into a parent list first; the
        // five tasks from subList(0, 5) are all type I.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(screen);
        adapter = new TaskListAdapter(screen, new ArrayList<>(tasks.subList(0, 5)));
        list.setAdapter(adapter);
        adapter.getView(0, null, list);
        filter("FILTERBOxyz");
        // FILTERBO followed by text shows no dialog; only the bare FILTERBO reports that there are
        // none.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        filter("FILTERBO");
        assertEquals("No Backout Tasks - There are no backout tasks to be shown", dismissDialog());
    }

    @Test
    public void backoutBeforeAnyRowIsDrawnGivesAnEmptyList() throws InterruptedException {
        adapter = new TaskListAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(tasks.subList(0, 5)));
        // With the application context and no row drawn, the same query just leaves the list
        // empty.
        assertEquals(new ArrayList<String>(), filter("FILTERBO"));
    }

    /**
     * Returns null when nothing is showing. Otherwise it dismisses the dialog so later checks do
     * not see it, and joins title and message with " - ", as the expected strings do.
     */
    private static String dismissDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        dialog.dismiss();
        return shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage();
    }
}
