package com.torritra.reponsemodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A meeting of the signed-in user. The name and organisation are the other party's; status "1" is
 * pending and "3" accepted.
 */
public class List implements Serializable {
    @SerializedName("_id")
    private String id;
    private String agenda;
    private String location;
    private String startMilli;
    private String status;
    private String firstName;
    private String lastName;
    private String organisationName;

    public String getAgenda() {
        return agenda;
    }

    public String getLocation() {
        return location;
    }

    public String getStartMilli() {
        return startMilli;
    }

    public String getStatus() {
        return status;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getOrganisationName() {
        return organisationName;
    }
}
