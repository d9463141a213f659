package com.callelia.cycliqplus2.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Strava's /oauth/token reply. It travels through an Intent extra, so it and the athlete inside
 * are Serializable.
 */
public class TokenModel implements Serializable {

    @SerializedName("access_token")
    private String token;

    @SerializedName("refresh_token")
    private String refreshToken;

    @SerializedName("athlete")
    private AthleteModel athlete;

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public AthleteModel getAthlete() {
        return athlete;
    }
}
