/*
 * Gson builds this tree from the style JSON, and each field holds a nested style object under its
 * @SerializedName key. The nesting ends in FirebaseStyleItem text styles and raw colour strings. A
 * section missing from the JSON stays null, so a reader walking a path such as
 * paywall.product.title must check each step. Some types are shared: modalView and forceUpdateView
 * are both FirebaseStyleModelView, and toast is the same FirebaseStyleSuperItem that the buttons
 * use.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "style" document of the remote configuration: colours and fonts of every screen.
 */
public class FirebaseStyle {

    @Expose
    @SerializedName("articleView")
    public FirebaseStyleArticleView articleView;

    @Expose
    @SerializedName("buttons")
    public FirebaseStyleButtons buttons;

    @Expose
    @SerializedName("cleverpushTermsStyle")
    public FirebaseStyleCleverpushTerms cleverpushTermsStyle;

    @Expose
    @SerializedName("loginView")
    public FirebaseStyleLoginView loginView;

    @Expose
    @SerializedName("menu")
    public FirebaseStyleMenu menu;

    @Expose
    @SerializedName("modalView")
    public FirebaseStyleModelView modalView;

    @Expose
    @SerializedName("myCardView")
    public FirebaseStyleMyCardView myCardView;

    @Expose
    @SerializedName("navigationView")
    public FirebaseStyleNavigationView navigationView;

    @Expose
    @SerializedName("paywall")
    public FirebaseStylePaywall paywall;

    @Expose
    @SerializedName("ressortView")
    public FirebaseStyleRessortView ressortView;

    @Expose
    @SerializedName("selectionView")
    public FirebaseStyleSelectionView selectionView;

    @Expose
    @SerializedName("tabLayout")
    public FirebaseStyleTabLayout tabLayout;

    /**
     * Separate from tabLayout above: this is the bottom bar, and tabLayout is the ressort tab
     * strip.
     */
    @Expose
    @SerializedName("tabbar")
    public FirebaseStyleTabbar tabbar;

    @Expose
    @SerializedName("toast")
    public FirebaseStyleSuperItem toast;

    @Expose
    @SerializedName("tooltip")
    public FirebaseStylePagerTooltip tooltip;

    @Expose
    @SerializedName("userAccount")
    public FirebaseStyleUserAccount userAccount;

    @Expose
    @SerializedName("userAccountNotLoggedIn")
    public FirebaseStyleUserAccountNotLoggedIn userAccountNotLoggedIn;

    @Expose
    @SerializedName("bookMark")
    public FirebaseStyleBookMark bookMark;

    @Expose
    @SerializedName("pushInbox")
    public FirebaseStylePushInbox pushInbox;

    /**
     * Same type as modalView, so both screens have the same field names but can carry different
     * values.
     */
    @Expose
    @SerializedName("forceUpdateView")
    public FirebaseStyleModelView forceUpdateView;
}
