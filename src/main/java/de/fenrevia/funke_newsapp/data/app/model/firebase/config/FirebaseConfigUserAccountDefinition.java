package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.fenrevia.funke_newsapp.data.app.model.user.myprofie.AccountLink;

import java.util.List;

/**
 * Texts and link groups of the profile of a logged-in user; "[...]" placeholders in the texts
 * are filled in by the profile screen.
 */
public class FirebaseConfigUserAccountDefinition {

    /**
     * The outer list holds the link groups and each inner list the links of one group. The outer
     * list is null when the key is missing, and an inner entry is null where the JSON gives null.
     */
    @Expose
    @SerializedName("userAccountOptions")
    public List<List<AccountLink>> userAccountOptions;

    @Expose
    @SerializedName("welcomeText")
    public String welcomeText;

    @Expose
    @SerializedName("badgeWebAboActiveText")
    public String badgeWebAboActiveText;

    @Expose
    @SerializedName("badgeInAppPurchaseActiveText")
    public String badgeInAppPurchaseActiveText;

    @Expose
    @SerializedName("badgeInAppPurchaseActiveTextWithAboType")
    public String badgeInAppPurchaseActiveTextWithAboType;

    @Expose
    @SerializedName("badgeTrialPeriodActiveText")
    public String badgeTrialPeriodActiveText;

    @Expose
    @SerializedName("badgeAboInactiveText")
    public String badgeAboInactiveText;
}
