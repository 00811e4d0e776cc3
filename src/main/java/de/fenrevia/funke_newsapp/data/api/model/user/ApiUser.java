/*
 * Gson fills the fields from the user endpoint's JSON. A missing isSubscribed reads false, and
 * missing strings read null. testPeriodEndDate stays text, so "86400" must be parsed into a number
 * before it means one day after the epoch.
 */
package de.fenrevia.funke_newsapp.data.api.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The answer of the user endpoint. testPeriodEndDate is a unix timestamp in seconds.
 */
public class ApiUser {

    @Expose
    @SerializedName("userId")
    public String userId;

    @Expose
    @SerializedName("userFirstName")
    public String userFirstName;

    @Expose
    @SerializedName("userLastName")
    public String userLastName;

    @Expose
    @SerializedName("isSubscribed")
    public boolean isSubscribed;

    @Expose
    @SerializedName("alertMessage")
    public String alertMessage;

    @Expose
    @SerializedName("testPeriodEndDate")
    public String testPeriodEndDate;
}
