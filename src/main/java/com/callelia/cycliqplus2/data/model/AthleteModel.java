package com.callelia.cycliqplus2.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Strava athlete, from /api/v3/athlete and the "athlete" object of the token reply.
 */
public class AthleteModel implements Serializable {

    @SerializedName("username")
    private String username;

    @SerializedName("firstname")
    private String firstname;

    @SerializedName("lastname")
    private String lastname;

    public String getUsername() {
        return username;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }
}
