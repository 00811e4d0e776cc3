/*
 * Gson fills these public fields from the CleverPush object of the remote config, each keyed by
 * its @SerializedName string, so a Java field can be renamed freely but its key string cannot. A
 * key absent from the JSON leaves a String null.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * CleverPush settings: the channel, the push inbox size and the texts of the push screens.
 */
public class FirebaseConfigCleverPush {

    @Expose
    @SerializedName("cleverPushChannelId")
    public String cleverPushChannelId;

    /**
     * An absent key leaves 0, the primitive default Gson keeps.
     */
    @Expose
    @SerializedName("maxNotifications")
    public int maxNotifications;

    /**
     * This and defaultFirebaseSwitchState are primitive booleans, so each is false when its key is
     * missing.
     */
    @Expose
    @SerializedName("defaultCleverPushSwitchState")
    public boolean defaultCleverPushSwitchState;

    @Expose
    @SerializedName("defaultFirebaseSwitchState")
    public boolean defaultFirebaseSwitchState;

    @Expose
    @SerializedName("pushDisabledTitle")
    public String pushDisabledTitle;

    @Expose
    @SerializedName("pushDisabledSubtitle")
    public String pushDisabledSubtitle;

    @Expose
    @SerializedName("cleverPushTermsButtonTitle")
    public String cleverPushTermsButtonTitle;

    @Expose
    @SerializedName("cleverPushTermsSecondaryButtonTitle")
    public String cleverPushTermsSecondaryButtonTitle;
}
