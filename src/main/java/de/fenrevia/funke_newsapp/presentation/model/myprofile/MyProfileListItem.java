package de.fenrevia.funke_newsapp.presentation.model.myprofile;

import de.fenrevia.funke_newsapp.data.app.model.user.myprofie.AccountLink;

/**
 * One link of the logged-in profile list; the last link of a group is followed by a divider.
 */
public class MyProfileListItem {
    public final AccountLink accountLink;
    /**
     * False until set. The code that builds the list marks the last item of each group.
     */
    public boolean shouldShowDivider = false;

    public MyProfileListItem(AccountLink accountLink) {
        this.accountLink = accountLink;
    }

    public void setShouldShowDivider(boolean shouldShowDivider) {
        this.shouldShowDivider = shouldShowDivider;
    }
}
