/*
 * Gathers what one render of the logged-in profile needs. The constructor stores each value as
 * given, so the list is shared with the caller rather than copied.
 */
package de.fenrevia.funke_newsapp.presentation.model.myprofile;

import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleUserAccount;

import java.util.ArrayList;

/**
 * What the logged-in profile shows: welcome text, subscription badge, the account links and their
 * style.
 */
public class MyProfileLoggedInViewModel {
    public final String welcomeText;
    public final String badgeText;
    /**
     * Only the reference is final: the list can still change, and each item's shouldShowDivider
     * stays writable after construction.
     */
    public final ArrayList<MyProfileListItem> myProfileListItems;
    public final FirebaseStyleUserAccount firebaseStyleUserAccount;

    public MyProfileLoggedInViewModel(String welcomeText, String badgeText,
                                      ArrayList<MyProfileListItem> myProfileListItems,
                                      FirebaseStyleUserAccount firebaseStyleUserAccount) {
        this.welcomeText = welcomeText;
        this.badgeText = badgeText;
        this.myProfileListItems = myProfileListItems;
        this.firebaseStyleUserAccount = firebaseStyleUserAccount;
    }
}
