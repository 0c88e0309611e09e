package com.elvono.iceflo;

/**
 * Immutable holder for one contact's fields, all kept as strings, in the order the service's
 * SURNAME, TEAM_NAME, FORENAME, ROLE_NAME, EMAIL and MOBILE fields are read.
 */
public class Contact {
    private String surname;
    private String teamName;
    private String forename;
    private String roleName;
    private String email;
    private String mobile;

    public Contact(String surname, String teamName, String forename, String roleName, String email, String mobile) {
        this.surname = surname;
        this.teamName = teamName;
        this.forename = forename;
        this.roleName = roleName;
        this.email = email;
        this.mobile = mobile;
    }

    public String getSurname() {
        return surname;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getForename() {
        return forename;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }
}
