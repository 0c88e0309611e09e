package com.elvono.iceflo;

/**
 * Lists the members of one task's team (extra "TEAMID"). Everything but the request is
 * ContactListActivity's. TaskActivity also passes "STPID", which this screen does not need.
 */
public class ContactListTaskActivity extends ContactListActivity {

    @Override
    protected String getRequestUrl() {
        return Globals.getInstance().getUrl() + "/GetCommsForTeam?teamid=" + getIntent().getStringExtra("TEAMID");
    }
}
