/*
 * Builds the content of the logged-in profile screen and routes taps on its account links. Each
 * attach runs load, which flattens the configured link groups into list items, fills the welcome
 * text's name brackets, picks a badge text from the current user's subscription state and passes
 * all of it to the view's draw. Taps arrive as a Clickable whose string tag holds target, url and
 * title, and openTarget sends them to logout, the dialer, the mail client or a website. Logout
 * clears saved data on an io thread, tracked by the CompositeDisposable that attach creates and
 * detach disposes.
 */
package de.fenrevia.funke_newsapp.presentation.page.myprofile.loggedin;

import androidx.lifecycle.MutableLiveData;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.user.User;
import de.fenrevia.funke_newsapp.data.app.model.user.myprofie.AccountLink;
import de.fenrevia.funke_newsapp.presentation.model.myprofile.MyProfileListItem;
import de.fenrevia.funke_newsapp.presentation.model.myprofile.MyProfileLoggedInViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class MyProfileLoggedInPresenter implements Presenter<MyProfileLoggedInView> {

    /**
     * Markers looked for inside the welcome text's square brackets to decide where the first and
     * last names go.
     */
    public static final String FIRST_NAME = "FIRST_NAME";
    public static final String LAST_NAME = "LAST_NAME";

    private CompositeDisposable compositeDisposable;
    private MyProfileLoggedInView view;
    /**
     * Starts as the value the fragment passes in, and load overwrites it whenever a current user
     * exists.
     */
    private String welcomeText;
    private final boolean userHasAbo;
    private final Map<String, String> userInAppPurchasesTitles;
    private final MainViewModel mainViewModel;


    public MyProfileLoggedInPresenter(
            MainViewModel mainViewModel,
            String welcomeText,
            boolean userHasAbo,
            Map<String, String> userInAppPurchasesTitles) {
        this.mainViewModel = mainViewModel;
        this.welcomeText = welcomeText;
        this.userHasAbo = userHasAbo;
        this.userInAppPurchasesTitles = userInAppPurchasesTitles;
    }

    @Override
    public void attach(MyProfileLoggedInView view) {
        this.view = view;
        // A new container is made on each attach, because a disposed CompositeDisposable
        // immediately disposes anything added to it later.
        this.compositeDisposable = new CompositeDisposable();
        load();
    }

    @Override
    public void detach() {
        // Cancels a logout clear that is still running, so onUserLoggedOut does not run after
        // detach.
        compositeDisposable.dispose();
    }

    @Override
    public void onClick(Clickable clickable) {
        if (clickable.id == R.id.layout_logged_in_option) {
            // The adapter's tag format is target--==--url--==--title. For example,
            // "mail--==--mailto:box&Hi&Text--==--Contact" gives target "mail", url
            // "mailto:box&Hi&Text" and title "Contact". String.split drops trailing empty parts,
            // which is why each part is length-checked and defaults to an empty string.
            String[] targetAndLink = ((String) clickable.tag).split("--==--");
            String target = targetAndLink.length > 0 ? targetAndLink[0] : "";
            String url = targetAndLink.length > 1 ? targetAndLink[1] : "";
            String title = targetAndLink.length > 2 ? targetAndLink[2] : "";

            // A row with an empty target does nothing.
            if (target != null && !target.isEmpty()) {
                openTarget(target, url, title);
            }
        }
    }

    private void openTarget(String target, String url, String title) {
        // Any target other than logout, phone and mail is treated as a web link, and it opens only
        // if it has a url.
        switch (target) {
            case MyProfileLoggedInRecyclerAdapter.TARGET_LOGOUT:
                logout();
                break;
            case MyProfileLoggedInRecyclerAdapter.TARGET_PHONE:
                if (url != null && !url.isEmpty()) {
                    callNumber(url);
                }
                break;
            case MyProfileLoggedInRecyclerAdapter.TARGET_MAIL:
                if (url != null && !url.isEmpty()) {
                    sendEmail(url);
                }
                break;
            default:
                if (url != null && !url.isEmpty()) {
                    view.navigateToWebsite(url, title);
                }
                break;
        }
    }

    private void logout() {
        // The user is removed from the repository right after the clear is subscribed, not after
        // it completes, because the clear runs on an io thread.
        clearSavedDataAndLoad();

        // removing current user from repository
        App.getComponent().getDataModule().getUserRepository().setCurrentUser(null);
    }

    private void clearSavedDataAndLoad() {
        // This is added to compositeDisposable so that detach can cancel it; its callbacks run on
        // the main thread.
        compositeDisposable.add(
                App
                        .getComponent()
                        .getDataModule()
                        .getUserUseCase()
                        .clearAllSavedData()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onUserLoggedOut, this::onError)
        );
    }

    private void onUserLoggedOut() {
        // Both signals go to the activity-scoped MainViewModel, which outlives this presenter, so
        // observers beyond this screen see the logout.
        mainViewModel.refreshUserSettings.postValue(false);
        mainViewModel.drawerOpenActionLiveData.postValue(false);
    }

    private void onError(Throwable e) {
        // Errors are only printed; logout still removes the user from the repository.
        e.printStackTrace();
    }

    private void sendEmail(String email) {
        // The value is split on "&" into address, subject and body, and the address keeps only
        // what follows its first colon. For example, "mailto:box&Hi&Text" gives "box", "Hi" and
        // "Text". If there is no colon, indexOf returns -1 and the whole first part is kept.
        String[] emailDetails = email.split("&");
        String emailAddress = emailDetails.length > 0 ? emailDetails[0].substring(emailDetails[0].indexOf(":") + 1) : "";
        String emailSubject = emailDetails.length > 1 ? emailDetails[1] : "";
        String emailBody = emailDetails.length > 2 ? emailDetails[2] : "";
        view.sendEmail(emailAddress, emailSubject, emailBody);
    }

    private void callNumber(String number) {
        view.dialPhoneNumber(number);
    }

    public User getCurrentUser() {
        return App
                .getComponent()
                .getDataModule()
                .getUserRepository()
                .getCurrentUser();
    }

    /**
     * When no user is logged in, nothing is drawn and the view keeps whatever it showed before.
     */
    private void load() {

        ConfigurationManager.MyAccountLoggedInConfig myAccountLoggedInConfig = ConfigurationManager.createMyAccountLoggedInConfig();
        List<List<AccountLink>> accountLinkGroups = myAccountLoggedInConfig.getUserAccountDefinition().userAccountOptions;
        ArrayList<MyProfileListItem> listItems = new ArrayList<>();
        // A divider goes on the last link of every group except the last group. For groups [[A,
        // B], [C]], B gets a divider and A and C do not.
        for (List<AccountLink> accountLinkGroup: accountLinkGroups) {
            for (AccountLink accountLink: accountLinkGroup) {
                MyProfileListItem myProfileListItem = new MyProfileListItem(accountLink);
                if (accountLinkGroups.indexOf(accountLinkGroup) != (accountLinkGroups.size() - 1)) {
                    if (accountLinkGroup.indexOf(accountLink) == accountLinkGroup.size() - 1) {
                        myProfileListItem.setShouldShowDivider(true);
                    }
                }
                listItems.add(myProfileListItem);
            }
        }
        User currentLoggedInUser = getCurrentUser();
        if (currentLoggedInUser != null) {
            // Missing names become empty strings, so Matcher.quoteReplacement below never receives
            // null.
            String userFirstName = currentLoggedInUser.userFirstName != null ? currentLoggedInUser.userFirstName : "";
            String userLastName = currentLoggedInUser.userLastName != null ? currentLoggedInUser.userLastName : "";
            // With two or more brackets, marker order decides which name fills the first bracket.
            // If FIRST_NAME is absent but LAST_NAME is present, indexOf gives -1 and the first
            // name goes first; if both are absent, the last name goes first. For "Hallo
            // [FIRST_NAME] [LAST_NAME]" with names F and L, the result is "Hallo F L".
            welcomeText = myAccountLoggedInConfig.getUserAccountDefinition().welcomeText;

            // check for contains bracket once
            if(containsOnce(welcomeText)) {
                // For "Hallo [FIRST_NAME]!" with first name F, this yields "Hallo F!".
                welcomeText = getStringFirstOrLastName(userFirstName, userLastName, welcomeText);
            }
            else if (welcomeText.indexOf(FIRST_NAME) < welcomeText.indexOf(LAST_NAME)) {
                // First [] is the first name, every later [] the last name; the names go in as
                // plain text.
                welcomeText = welcomeText.replaceFirst("\\[(.*?)\\]", Matcher.quoteReplacement(userFirstName))
                        .replaceAll("\\[(.*?)\\]", Matcher.quoteReplacement(userLastName));
            } else {
                // First [] is the last name, every later [] the first name
                welcomeText = welcomeText.replaceFirst("\\[(.*?)\\]", Matcher.quoteReplacement(userLastName))
                        .replaceAll("\\[(.*?)\\]", Matcher.quoteReplacement(userFirstName));
            }


            String badgeText;

            // Badge priority is web subscription first, then in-app subscription, then trial days
            // left, then the inactive text.
            int daysUntilTrialEnds = currentLoggedInUser.getDaysUntilTrialEnd();
            if (currentLoggedInUser.isSubscribed) {
                // show message for active web subscription
                badgeText = myAccountLoggedInConfig.getUserAccountDefinition().badgeWebAboActiveText;
            } else if (userHasAbo) {
                // in app purchase abo exists
                String productBadgeText = getFirstPurchaseProductBadgeText();
                // This is empty when the purchase title map is null or empty, and then the generic
                // in-app text is used.
                if (productBadgeText.isEmpty()) {
                    // show message for active in app purchase subscription without specific abo type
                    badgeText = myAccountLoggedInConfig.getUserAccountDefinition().badgeInAppPurchaseActiveText;
                } else {
                    // show message for active in app purchase subscription with specific abo type
                    badgeText = myAccountLoggedInConfig.getUserAccountDefinition().badgeInAppPurchaseActiveTextWithAboType;
                    // Every bracketed span in the text is replaced by the product title.
                    badgeText = badgeText.replaceAll("\\[(.*?)\\]", productBadgeText);
                }
            } else {
                // no abo active
                if (daysUntilTrialEnds > 0) {
                    // trial period active
                    String remainingTrialPeriodBadgeText = myAccountLoggedInConfig.getUserAccountDefinition().badgeTrialPeriodActiveText;
                    badgeText = getStringTrialActivePeriodRemaining(remainingTrialPeriodBadgeText, daysUntilTrialEnds);
                } else {
                    // no abo present at all
                    badgeText = myAccountLoggedInConfig.getUserAccountDefinition().badgeAboInactiveText;
                }
            }
            MyProfileLoggedInViewModel myProfileLoggedInViewModel =
                    new MyProfileLoggedInViewModel(
                            welcomeText,
                            badgeText,
                            listItems,
                            myAccountLoggedInConfig.getFirebaseStyleUserAccount());
            view.draw(myProfileLoggedInViewModel);
        }
    }

    /**
     * returns first product name
     * @return product name or empty string
     */
    private String getFirstPurchaseProductBadgeText() {
        if (userInAppPurchasesTitles != null && userInAppPurchasesTitles.size() > 0) {
            // Takes the value of whichever entry the map's iterator yields first, so which title
            // wins depends on the map implementation's iteration order.
            return userInAppPurchasesTitles.entrySet().iterator().next().getValue();
        } else {
            return "";
        }
    }


    private String getStringTrialActivePeriodRemaining(String remainingTrialPeriodBadgeText, int daysUntilTrialEnds) {
        // For one day, the plural "Tagen" becomes "Tag" before the count is inserted, and then
        // only the first bracketed span gets the number. For "Noch [X] Tagen" with 1 day this
        // gives "Noch 1 Tag"; with 5 days it gives "Noch 5 Tagen".
        if (daysUntilTrialEnds == 1) {
            if (remainingTrialPeriodBadgeText.contains("Tagen")) {
                // single day must be singular in German
                remainingTrialPeriodBadgeText = remainingTrialPeriodBadgeText.replace(
                        "Tagen", "Tag");
            }
        }
        remainingTrialPeriodBadgeText = remainingTrialPeriodBadgeText.replaceFirst("\\[(.*?)\\]",
                Integer.toString(daysUntilTrialEnds));
        return remainingTrialPeriodBadgeText;
    }

    private String getStringFirstOrLastName(String userFirstName, String userLastName, String welcomeText) {
        String bracketContents = "";
        int firstIndexOfSquareOpenBrackets = welcomeText.indexOf("[");
        int firstIndexOfSquareCloseBrackets = welcomeText.indexOf("]");
        // Only the first bracket's contents are checked. If either bracket is missing, the
        // contents stay empty, match neither marker, and welcomeText comes back unchanged.
        if(firstIndexOfSquareOpenBrackets != -1 && firstIndexOfSquareCloseBrackets != -1) bracketContents = welcomeText.substring(firstIndexOfSquareOpenBrackets+1, firstIndexOfSquareCloseBrackets);
        if(bracketContents.contains(FIRST_NAME)) {
            // The matching name replaces every bracketed span, which the caller has already
            // limited to a single opening bracket.
            return welcomeText.replaceAll("\\[(.*?)\\]", Matcher.quoteReplacement(userFirstName));
        } else if(bracketContents.contains(LAST_NAME)) {
            return welcomeText.replaceAll("\\[(.*?)\\]", Matcher.quoteReplacement(userLastName));
        } else {
            return welcomeText;
        }
    }

    // Returns true if the string contains exactly one opening square bracket.
    private boolean containsOnce(String str) {
        String substring = "[";
        int firstIndex = str.indexOf(substring);

        if (firstIndex == -1) {
            return false; // Substring not found in the string.
        }

        // Searching again from just past the first bracket finds any second one; -1 means there is
        // none.
        int secondIndex = str.indexOf(substring, firstIndex + 1);
        return (secondIndex == 0) || (secondIndex == -1);
    }

}
