/*
 * Holds one STP's display fields as strings. MainActivity fills them from each list element, and
 * callers read them back through getters; no value is parsed or checked here.
 */
package com.elvono.iceflo;

public class STP {
    // These are the things that we can call from STP
    private String name, state, imp, stpid, statename, classcode, email, hasbackout,
            workphone, ragcode, backoutragcode, backoutnowtext;
    /**
     * Open issue counts by severity, kept as the text taken from the comma-separated issue list.
     */
    private String openLow, openMed, openHigh;


    /**
     * Sets only name, state and imp. Every other field stays null, so getters such as getStpid
     * return null on objects built this way.
     */
    public STP(String name, String state, String imp) {
        this.name = name;
        this.state = state;
        this.imp = imp;
    }

    /**
     * Parameters start with stpid, not name. MainActivity passes its values in this order, and
     * because every parameter is a String, reordering them would swap fields without a compile
     * error.
     */
    public STP(String stpid, String name, String state, String imp,
               String statename, String classcode, String email, String hasbackout,
               String workphone, String ragcode, String backoutragcode, String backoutnowtext
            , String openLow,String openMed, String openHigh) {

        this.stpid = stpid;
        this.name = name;
        this.state = state;
        this.imp = imp;
        this.statename = statename;
        this.classcode = classcode;
        this.email = email;
        this.hasbackout = hasbackout;
        this.workphone = workphone;
        this.ragcode = ragcode;
        this.backoutragcode = backoutragcode;
        this.backoutnowtext = backoutnowtext;
        this.openLow=openLow;
        this.openMed=openMed;
        this.openHigh=openHigh;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public String getImp() {
        return imp;
    }

    public String getStpid() {
        return stpid;
    }

    public String getStatename() {
        return statename;
    }

    public String getClasscode() {
        return classcode;
    }

    public String getEmail() {
        return email;
    }

    public String getHasbackout() {
        return hasbackout;
    }

    public String getWorkphone() {
        return workphone;
    }

    public String getRagcode() {
        return ragcode;
    }

    public String getBackoutragcode() {
        return backoutragcode;
    }

    public String getBackoutnowtext() {
        return backoutnowtext;
    }

    /**
     * Returns the count as the received string, not a number, so callers must parse it themselves.
     */
    public String getLowOpenIssueCount() {
        return openLow;
    }
    public String getMedOpenIssueCount() {
        return openMed;
    }
    public String getHighOpenIssueCount() {
        return openHigh;
    }

}
