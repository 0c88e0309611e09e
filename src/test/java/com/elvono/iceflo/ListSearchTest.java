/*
 * Signs in and types into the search bars of three kinds of list, checking which rows each query
 * leaves. A row is found by its "row n: title |" text, where the trailing " |" stops a longer
 * title from matching. A missing "row n:" proves the list has no more than n rows.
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

/** The search bars of the STP, issue and contact lists, on alice's data. */
@RunWith(RobolectricTestRunner.class)
public class ListSearchTest extends PhoneTestBase {

    @Test
    public void stpSearchMatchesNameManagerOrStateInAnyCase() throws IOException {
        signIn("alice", "alice1");
        // Lower-case "erin" and upper-case "DORMANT" each leave exactly one row, so case is
        // ignored.
        assertThat(steps("type STPSearchBar erin"), allOf(containsString("row 0: Payroll Database Migration |"), not(containsString("row 1:"))));
        assertThat(steps("type STPSearchBar DORMANT"), allOf(containsString("row 0: Legacy Mail Decommission |"), not(containsString("row 1:"))));
        // An empty query brings the rows back, at least as far as row 3.
        assertThat(steps("type STPSearchBar"), allOf(containsString("row 0: Core Network Upgrade |"), containsString("row 3: Legacy Mail Decommission |")));
    }

    @Test
    public void stpIssueSearchKeywords() throws IOException {
        signIn("alice", "alice1");
        // Opening the first row and pressing button leads to a screen with issueSearchBar.
        steps("row 0", "click button");
        // "open" keeps three rows and "Closed" two, and neither result depends on the letters'
        // case.
        assertThat(steps("type issueSearchBar open"), allOf(containsString("row 0: Router A firmware checksum mismatch |"),
                containsString("row 2: Monitoring dashboard shows stale data |"), not(containsString("row 3:"))));
        assertThat(steps("type issueSearchBar Closed"), allOf(containsString("row 0: Traffic drain slower than planned |"),
                containsString("row 1: Change ticket missing second approver |"), not(containsString("row 2:"))));
        assertThat(steps("type issueSearchBar system"), allOf(containsString("row 0: Task overran its planned duration |"), not(containsString("row 1:"))));
        // A partial word such as "med" still keeps two rows.
        assertThat(steps("type issueSearchBar med"), allOf(containsString("row 0: Task overran its planned duration |"),
                containsString("row 1: Traffic drain slower than planned |"), not(containsString("row 2:"))));
    }

    @Test
    public void myIssueSearchKeywords() throws IOException {
        signIn("alice", "alice1");
        // The same kind of keywords, on an issue list reached from the menu, give their own row
        // sets.
        steps("menu 6");
        assertThat(steps("type issueSearchBar system"), allOf(containsString("row 0: Task overran its planned duration |"),
                containsString("row 1: Replication lag above threshold |"), not(containsString("row 2:"))));
        assertThat(steps("type issueSearchBar high"), allOf(containsString("row 0: Router A firmware checksum mismatch |"),
                containsString("row 1: Schema import failed on a foreign key constraint |"), not(containsString("row 2:"))));
        assertThat(steps("type issueSearchBar closed"), allOf(containsString("row 0: Change ticket missing second approver |"), not(containsString("row 1:"))));
        assertThat(steps("type issueSearchBar Firewall"), allOf(containsString("row 0: Owner unknown for twelve firewall rules |"), not(containsString("row 1:"))));
    }

    @Test
    public void contactSearchMatchesNameRoleOrTeam() throws IOException {
        signIn("alice", "alice1");
        steps("menu 8");
        // The contact filter lowercases both the query and forename plus surname joined by a
        // space, so "DAVE" finds one contact.
        assertThat(steps("type ContactSearchBar DAVE"), allOf(containsString("row 0: Dave Dawson |"), not(containsString("row 1:"))));
        assertThat(steps("type ContactSearchBar liaison"), allOf(containsString("row 0: Ivan Iqbal |"), not(containsString("row 1:"))));
        // Three contacts match "operations". The adapter's else-if chain adds each contact at most
        // once, even when several of its fields match, so no row repeats.
        assertThat(steps("type ContactSearchBar operations"), allOf(containsString("row 0: Carol Chen |"),
                containsString("row 1: Dave Dawson |"), containsString("row 2: Ivan Iqbal |"), not(containsString("row 3:"))));
    }
}
