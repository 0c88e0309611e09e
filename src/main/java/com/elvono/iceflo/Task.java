/*
 * Holds one task's fields as strings, plus a numeric sort key derived from its sequence number.
 * Both constructors copy their arguments into fields. Only the longer one also sets typecode and
 * suspend and computes the sort key, so a task built with the shorter one reports null for all
 * three. Getters return the stored values. Setters exist only for typecode, suspend and the three
 * issue counts.
 */
package com.elvono.iceflo;

public class Task {

    private String taskSeq;
    private String startTime;
    private String ragCode;
    private String plannedDuration;
    private String predChar;
    private String succChar;
    private String soeName;
    private String lateness;
    private String stpHasBo;
    private String stpId;
    private String critPath;
    private String endTime;
    private String title;
    private String elapsedTime;
    private String soeStateCode;
    private String bRagCode;
    private String taskStateCode;
    private String typecode;
    private String taskId;
    private String suspend;
    private String highIssueCount;
    private String medIssueCount;
    private String lowIssueCount;
    /**
     * The sequence as a number whose order follows the sub-sequence numerically; it is null unless
     * the longer constructor was used.
     */
    private Double taskSeqSortKey;

    /**
     * Leaves typecode, suspend and taskSeqSortKey unset, so they stay null.
     */
    public Task (String taskSeq, String startTime, String ragCode, String plannedDuration, String predChar, String succChar,
                 String soeName, String lateness, String stpHasBo, String stpId, String critPath, String endTime, String title,
                 String elapsedTime, String soeStateCode, String bRagCode, String taskStateCode, String taskId, String highIssueCount,
                 String medIssueCount, String lowIssueCount){

        this.taskSeq = taskSeq;
        this.startTime = startTime;
        this.ragCode = ragCode;
        this.plannedDuration = plannedDuration;
        this.predChar = predChar;
        this.succChar = succChar;
        this.soeName = soeName;
        this.lateness = lateness;
        this.stpHasBo = stpHasBo;
        this.stpId = stpId;
        this.critPath = critPath;
        this.endTime = endTime;
        this.title = title;
        this.elapsedTime = elapsedTime;
        this.soeStateCode = soeStateCode;
        this.bRagCode = bRagCode;
        this.taskStateCode = taskStateCode;
        this.taskId = taskId;
        this.highIssueCount = highIssueCount;
        this.medIssueCount = medIssueCount;
        this.lowIssueCount = lowIssueCount;
    }

    /**
     * Unlike the shorter constructor, this one takes typecode and suspend between taskId and
     * highIssueCount, and taskSeq must parse as a number.
     */
    public Task (
            String taskSeq,
            String startTime,
            String ragCode,
            String plannedDuration,
            String predChar,
            String succChar,
            String soeName,
            String lateness,
            String stpHasBo,
            String stpId,
            String critPath,
            String endTime,
            String title,
            String elapsedTime,
            String soeStateCode,
            String bRagCode,
            String taskStateCode,
            String taskId,
            String typecode,
            String suspend,
            String highIssueCount,
            String medIssueCount,
            String lowIssueCount
            ){

        this.taskSeq = taskSeq;
        this.startTime = startTime;
        this.ragCode = ragCode;
        this.plannedDuration = plannedDuration;
        this.predChar = predChar;
        this.succChar = succChar;
        this.soeName = soeName;
        this.lateness = lateness;
        this.stpHasBo = stpHasBo;
        this.stpId = stpId;
        this.critPath = critPath;
        this.endTime = endTime;
        this.title = title;
        this.elapsedTime = elapsedTime;
        this.soeStateCode = soeStateCode;
        this.bRagCode = bRagCode;
        this.taskStateCode = taskStateCode;
        this.taskId = taskId;
        this.highIssueCount = highIssueCount;
        this.medIssueCount = medIssueCount;
        this.lowIssueCount = lowIssueCount;
        this.typecode = typecode;
        this.suspend = suspend;

        // Left-pad the sub-sequence to six digits so that e.g. 1.10 orders after 1.9
        taskSeqSortKey = Double.parseDouble(taskSeq);
        String paddedSubSeq = "000000";
        // split takes a regular expression, so the dot is escaped to split on a literal period.
        String[] parts = taskSeq.split("\\.");
        if (parts.length > 1) {
            // Drops as many zeros as the sub-sequence has digits and appends it: "1.10" gives
            // "000010" and a key of 1.00001, while "1.9" gives "000009" and 1.000009, so 1.10
            // sorts after 1.9. A sub-sequence longer than six digits makes substring throw.
            paddedSubSeq = paddedSubSeq.substring(parts[1].length()) + parts[1];
            taskSeqSortKey = Double.parseDouble(parts[0] + "." + paddedSubSeq);
        }
    }

    /**
     * Returns null for tasks built with the shorter constructor, so comparisons on this key must
     * allow for that.
     */
    public Double getTaskSeqSortKey() {
        return taskSeqSortKey;
    }

    public String getTaskSeq() {
        return taskSeq;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getRagCode() {
        return ragCode;
    }

    public String getPlannedDuration() {
        return plannedDuration;
    }

    public String getPredChar() { return predChar; }

    public String getSuccChar() {
        return succChar;
    }

    public String getSoeName() {
        return soeName;
    }

    public String getLateness() {
        return lateness;
    }

    public String getStpHasBo() {
        return stpHasBo;
    }

    public String getStpId() {
        return stpId;
    }
    public String getCritPath() {
        return critPath;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getTitle() {
        return title;
    }

    public String getElapsedTime() {
        return elapsedTime;
    }

    public String getSoeStateCode() {
        return soeStateCode;
    }

    public String getbRagCode() {
        return bRagCode;
    }

    public String getTaskStateCode() {
        return taskStateCode;
    }

    public String getTypecode() {
        return typecode;
    }

    /**
     * Lets typecode be filled in later, including on a task built with the shorter constructor.
     */
    public void setTypecode(String typecode) {
        this.typecode = typecode;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getSuspend() {
        return suspend;
    }

    /**
     * Lets suspend be filled in later, including on a task built with the shorter constructor.
     */
    public void setSuspend(String suspend) {
        this.suspend = suspend;
    }

    public String getHighIssueCount() {
        return highIssueCount;
    }

    /**
     * Issue counts are stored exactly as given; nothing here checks that they are numeric.
     */
    public void setHighIssueCount(String highIssueCount) {
        this.highIssueCount = highIssueCount;
    }

    public String getMedIssueCount() {
        return medIssueCount;
    }

    public void setMedIssueCount(String medIssueCount) {
        this.medIssueCount = medIssueCount;
    }

    public String getLowIssueCount() {
        return lowIssueCount;
    }

    public void setLowIssueCount(String lowIssueCount) {
        this.lowIssueCount = lowIssueCount;
    }

}
