/*
 * Immutable Gson model of a user account, holding the name, subscription flag and alert message,
 * plus a trial end time from which the whole days left are derived.
 */
package de.fenrevia.funke_newsapp.data.app.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.concurrent.TimeUnit;

public class User {
    @SerializedName("userId")
    @Expose
    public final String userId;

    @SerializedName("userFirstName")
    @Expose
    public final String userFirstName;

    @SerializedName("userLastName")
    @Expose
    public final String userLastName;

    @SerializedName("isSubscribed")
    @Expose
    public final boolean isSubscribed;

    @SerializedName("alertMessage")
    @Expose
    public final String alertMessage;

    /**
     * Private so that callers read it through getTestPeriodEndDate, which swaps null or empty for
     * "0".
     */
    @SerializedName("testPeriodEndDate")
    @Expose
    private final String testPeriodEndDate;


    public User(String userId, String userFirstName, String userLastName, boolean isSubscribed, String alertMessage, String testPeriodEndDate) {
        this.userId = userId;
        this.userFirstName = userFirstName;
        this.userLastName = userLastName;
        this.isSubscribed = isSubscribed;
        this.alertMessage = alertMessage;
        this.testPeriodEndDate = testPeriodEndDate;
    }

    /**
     * Received testPeriodEndDate is a unix timestamp in seconds,
     * so the current time is converted from milliseconds to seconds
     */
    public int getDaysUntilTrialEnd() {
        // Throws NumberFormatException if the stored value is not a whole number; a missing value
        // parses as 0, giving a large negative day count.
        long endDate = Long.parseLong(getTestPeriodEndDate());
        // Despite the name, this holds the current time in whole seconds.
        long currentMillis = System.currentTimeMillis() / 1000;

        // The conversion divides by 86400 and drops the remainder toward zero, so 200000 seconds
        // left gives 2 and -100 seconds gives 0; past end dates beyond a day give negative counts.
        return (int) TimeUnit.DAYS.convert(endDate - currentMillis, TimeUnit.SECONDS);
    }

    public String getTestPeriodEndDate() {
        // Null and empty are treated alike, so getDaysUntilTrialEnd never has to parse an empty
        // string.
        if (testPeriodEndDate == null || testPeriodEndDate.isEmpty()) {
            return "0";
        }

        return testPeriodEndDate;
    }
}
