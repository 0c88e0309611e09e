/*
 * Holds one issue's details as 36 text fields and hands them back through getters; nothing here
 * parses or checks the values. The six-argument constructor fills only the id, name, owner names,
 * raised-at time and resolution, and leaves every other field null. The full constructor sets all
 * 36 fields. There are no setters, so an instance never changes after it is built, and a caller
 * who needs different values must create a new one.
 */
package com.elvono.iceflo;

public class Issue {
    /**
     * The six fields from here to resolution are the only ones the slim constructor sets.
     */
    private String incId;
    private String name;
    private String ioSecondName;
    private String ioFirstName;
    private String raisedAt;
    private String resolution;

    /**
     * Fields from here down stay null unless the full constructor is used.
     */
    private String incCode;
    private String incActionCode;
    private String incStateCode;
    private String irFirstName;
    private String incEmail;
    private String soeName;
    private String incMgrId;
    private String ownerid;
    private String hrRaisedBy;
    private String saverity;
    private String description;
    private String recoveryWorkphone;
    private String recoveryForename;
    private String impactAssesment;
    private String incSurname;
    private String raisedById;
    private String irEmail;
    private String irSecondName;
    private String irWorkphone;
    private String ioEmail;
    private String hrowner;
    private String recommendedAction;
    private String incForename;
    private String incidentWorkphone;
    private String recoverySurname;
    private String systemRaised;
    private String ioWorkphone;
    private String taskid;
    private String recoveryEmail;
    private String owningTeam;

    //Slim constructor
    public Issue(String incId, String name, String ioSecondName, String ioFirstName, String raisedAt, String resolution) {
        // The other 30 fields stay null, so getters such as getSaverity or getDescription return
        // null for an Issue built this way, and any code that calls methods on those results needs
        // a fully built Issue instead.
        this.incId = incId;
        this.name = name;
        this.ioSecondName = ioSecondName;
        this.ioFirstName = ioFirstName;
        this.raisedAt = raisedAt;
        this.resolution = resolution;
    }

    //Full Constructor
    public Issue(String incCode, String incActionCode, String incStateCode, String irFirstName, String incEmail, String soeName, String incMgrId, String ownerid, String hrRaisedBy, String saverity, String description, String raisedAt, String recoveryWorkphone, String recoveryForename, String impactAssesment, String ioSecondName, String incSurname, String raisedById, String incId, String resolution, String irEmail, String irSecondName, String irWorkphone, String ioEmail, String hrowner, String recommendedAction, String ioFirstName, String incForename, String incidentWorkphone, String recoverySurname, String systemRaised, String name, String ioWorkphone, String taskid, String recoveryEmail, String owningTeam) {
        // All 36 parameters are Strings and their order differs from the field order above: incId
        // is the 19th argument and name the 32nd. A call site that swaps two arguments still
        // compiles and quietly stores values in the wrong fields, so keep callers in step with
        // this exact order.
        this.incCode = incCode;
        this.incActionCode = incActionCode;
        this.incStateCode = incStateCode;
        this.irFirstName = irFirstName;
        this.incEmail = incEmail;
        this.soeName = soeName;
        this.incMgrId = incMgrId;
        this.ownerid = ownerid;
        this.hrRaisedBy = hrRaisedBy;
        this.saverity = saverity;
        this.description = description;
        this.raisedAt = raisedAt;
        this.recoveryWorkphone = recoveryWorkphone;
        this.recoveryForename = recoveryForename;
        this.impactAssesment = impactAssesment;
        this.ioSecondName = ioSecondName;
        this.incSurname = incSurname;
        this.raisedById = raisedById;
        this.incId = incId;
        this.resolution = resolution;
        this.irEmail = irEmail;
        this.irSecondName = irSecondName;
        this.irWorkphone = irWorkphone;
        this.ioEmail = ioEmail;
        this.hrowner = hrowner;
        this.recommendedAction = recommendedAction;
        this.ioFirstName = ioFirstName;
        this.incForename = incForename;
        this.incidentWorkphone = incidentWorkphone;
        this.recoverySurname = recoverySurname;
        this.systemRaised = systemRaised;
        this.name = name;
        this.ioWorkphone = ioWorkphone;
        this.taskid = taskid;
        this.recoveryEmail = recoveryEmail;
        this.owningTeam = owningTeam;
    }

    public String getIncCode() {
        return incCode;
    }

    public String getIrFirstName() {
        return irFirstName;
    }

    public String getIncEmail() {
        return incEmail;
    }

    public String getIncMgrId() {
        return incMgrId;
    }

    public String getHrRaisedBy() {
        return hrRaisedBy;
    }

    public String getRecoveryForename() {
        return recoveryForename;
    }

    public String getImpactAssesment() {
        return impactAssesment;
    }

    public String getIncSurname() {
        return incSurname;
    }

    public String getRaisedById() {
        return raisedById;
    }

    /**
     * Reads the same incId field as getId; either constructor sets it.
     */
    public String getIncId() {
        return incId;
    }

    public String getIrEmail() {
        return irEmail;
    }

    public String getIrSecondName() {
        return irSecondName;
    }

    public String getRecommendedAction() {
        return recommendedAction;
    }

    public String getIncForename() {
        return incForename;
    }

    public String getRecoverySurname() {
        return recoverySurname;
    }

    /**
     * Alias of getIncId: it returns incId, not a separate id field, so the two results always
     * agree.
     */
    public String getId() {
        return incId;
    }

    public String getName() {
        return name;
    }

    public String getIoSecondName() {
        return ioSecondName;
    }

    public String getIncActionCode() {
        return incActionCode;
    }

    public String getIncStateCode() {
        return incStateCode;
    }

    public String getResolution() {
        return resolution;
    }

    public String getSoeName() {
        return soeName;
    }

    public String getIrWorkphone() {
        return irWorkphone;
    }

    public String getIoEmail() {
        return ioEmail;
    }

    public String getOwnerid() {
        return ownerid;
    }

    public String getHrowner() {
        return hrowner;
    }

    public String getIoFirstName() {
        return ioFirstName;
    }

    /**
     * Returned exactly as stored; the issue screen treats the exact text No Mobile in its
     * workphone extras as meaning there is no number.
     */
    public String getIncidentWorkphone() {
        return incidentWorkphone;
    }

    /**
     * Returns the stored code unchanged; the issue screen matches its own severity extra against
     * LS, MS and HS.
     */
    public String getSaverity() {
        return saverity;
    }

    /**
     * Returned as stored; the issue screen treats the exact value Y as a system-raised issue.
     */
    public String getSystemRaised() {
        return systemRaised;
    }

    public String getDescription() {
        return description;
    }

    public String getRaisedAt() {
        return raisedAt;
    }

    public String getRecoveryWorkphone() {
        return recoveryWorkphone;
    }

    public String getIoWorkphone() {
        return ioWorkphone;
    }

    public String getTaskid() {
        return taskid;
    }

    public String getRecoveryEmail() {
        return recoveryEmail;
    }

    public String getOwningTeam() {
        return owningTeam;
    }
}
