/*
 * Base activity that turns navigation requests into fragments. Each open* method builds a fragment
 * and its argument Bundle, then either hands it to an inherited transition helper (openFragment,
 * openFragmentRightInLeftOut, openFragmentBottomInBottomOut, openFragmentBottomTopInBottomOut) or
 * commits it itself into R.id.main_container of a FragmentManager the caller supplies.
 * maybeOpenPushOrDeepLink reduces the launching intent and the application's pending notification
 * to one Bundle keyed "pushNotificationData". It then waits for MainViewModel's ready LiveData to
 * emit true before opening an ArticlePagerFragment with that Bundle. Every transaction committed
 * here uses the same string as fragment tag and back-stack name, and getVisibleFragment relies on
 * that to find the top fragment. onBackPressed picks, by the type of the top fragment, between
 * closing an overlay, popping, finishing or ignoring the press.
 */
package de.fenrevia.funke_newsapp.presentation.lib.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.NotificationType;
import de.fenrevia.funke_newsapp.PushNotificationData;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.funke_newsapp.data.app.repository.tracking.HeadlineWidgetTrackEvent;
import de.fenrevia.funke_newsapp.presentation.page.article.articlepager.ArticlePagerFragment;
import de.fenrevia.funke_newsapp.presentation.page.article.bookmark.BookmarkService;
import de.fenrevia.funke_newsapp.presentation.page.configurations.ConfigurationRessortFragment;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.funke_newsapp.presentation.page.maintenance.MaintenanceFragment;
import de.fenrevia.funke_newsapp.presentation.page.mycard.MyCardFragment;
import de.fenrevia.funke_newsapp.presentation.page.mycard.scanner.ScannerFragment;
import de.fenrevia.funke_newsapp.presentation.page.mycard.scanner.ScannerType;
import de.fenrevia.funke_newsapp.presentation.page.mycontent.main.MyContentPagerFragment;
import de.fenrevia.funke_newsapp.presentation.page.mycontent.read.ReadArticlesService;
import de.fenrevia.funke_newsapp.presentation.page.myprofile.loggedin.MyProfileLoggedInFragment;
import de.fenrevia.funke_newsapp.presentation.page.myprofile.notloggedin.MyProfileNotLoggedInFragment;
import de.fenrevia.funke_newsapp.presentation.page.noconnection.NoConnectionFragment;
import de.fenrevia.funke_newsapp.presentation.page.paywall.testphasealert.TestPhaseAlertFragment;
import de.fenrevia.funke_newsapp.presentation.page.purchases.PurchaseFragment;
import de.fenrevia.funke_newsapp.presentation.page.purchases.detailedinfo.DetailedInfoFragment;
import de.fenrevia.funke_newsapp.presentation.page.ressort.RessortFragment;
import de.fenrevia.funke_newsapp.presentation.page.ressort.SingleRessortFragment;
import de.fenrevia.funke_newsapp.presentation.page.ressortpager.RessortPagerFragment;
import de.fenrevia.funke_newsapp.presentation.page.splash.SplashFragment;
import de.fenrevia.funke_newsapp.presentation.page.updateapp.UpdateAppFragment;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.Util;
import de.fenrevia.funke_newsapp.util.XmlArticleParser;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kotlin.Pair;

import timber.log.Timber;

public class BaseActivity extends NABaseActivity {

    /**
     * KICKER and MAIN_FRAGMENT are the caller values that openNoConnectionFragment switches on and
     * stores; onBackPressed reads the stored caller back, and only KICKER makes back finish the
     * activity.
     */
    public static final String KICKER = "kicker";
    public static final String MAIN_FRAGMENT = "main_fragment";
    /**
     * Argument key that is set to true only when the no-connection screen is opened for the KICKER
     * caller.
     */
    public static final String SHOULD_RESTART_APP = "should_restart_app";
    
    /**
     * The status bar colour is set after super.onCreate, once the superclass has set up the
     * window.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutUtils.setStatusBarColor(this);
    }

    /**
     * Creates a new MainFragment on every call and passes it, with no arguments, to the inherited
     * openFragment rather than to one of the animated helpers.
     */
    public void openMainFragment() {

        MainFragment mainFragment = new MainFragment();
        openFragment(mainFragment);
    }
    
    /**
     * Shared builder behind the public pager entry points. Nullable values are written only when
     * non-null, so the pager sees a missing key rather than false or zero, while articlePosition
     * is always written. For example, the bookmarks entry produces RESORT_ID, RESORTS_LIST and
     * ARTICLE_POSITION but no PAYWALL_DISABLED or SEARCH_ID.
     */
    private void openArticlePagerFragment(String ressortId,
                                          int articlePosition,
                                          @Nullable List<Ressort> ressortList,
                                          @Nullable Boolean paywallDisabled,
                                          @Nullable Integer searchId) {

        ArticlePagerFragment articlePagerFragment = new ArticlePagerFragment();
        Bundle bundle = new Bundle();
        
        if (ressortId != null) {
            bundle.putString(ArticlePagerFragment.RESORT_ID, ressortId);
        }
        
        if (ressortList != null) {
            // The list travels as a Gson JSON string because Bundle has no slot for a plain List
            // of model objects.
            String json = new Gson().toJson(ressortList);
            bundle.putString(ArticlePagerFragment.RESORTS_LIST, json);
        }
        
        if (paywallDisabled != null) {
            bundle.putBoolean(ArticlePagerFragment.PAYWALL_DISABLED, paywallDisabled);
        }
        
        bundle.putInt(ArticlePagerFragment.ARTICLE_POSITION, articlePosition);
        
        if (searchId != null) {
            bundle.putInt(ArticlePagerFragment.SEARCH_ID, searchId);
        }
        
        articlePagerFragment.setArguments(bundle);

        openFragmentRightInLeftOut(articlePagerFragment);
    }
    
    /**
     * The primitive boolean is boxed, so this entry always writes PAYWALL_DISABLED and never
     * writes SEARCH_ID.
     */
    public void openArticlePagerFragment(String ressortId, int articlePosition, List<Ressort> ressortList, boolean paywallDisabled) {
        openArticlePagerFragment(ressortId, articlePosition, ressortList, paywallDisabled, null);
    }
    
    /**
     * Bookmarks and read articles use their service's pseudo ressort id and leave the paywall flag
     * unset.
     */
    public void openArticlePagerFragmentForBookmarks(int articlePosition, List<Ressort> ressortList) {
        openArticlePagerFragment(BookmarkService.bookmarksRessortId, articlePosition, ressortList, null, null);
    }
    
    public void openArticlePagerFragmentForReadArticles(int articlePosition, List<Ressort> ressortList) {
        openArticlePagerFragment(ReadArticlesService.readArticlesRessortId, articlePosition, ressortList, null, null);
    }

    /**
     * Search is the only entry that writes SEARCH_ID, always with the value 1, and it leaves the
     * paywall flag unset.
     */
    public void openSearchArticlePagerFragment(String ressortId, int articlePosition, List<Ressort> ressortList) {
        openArticlePagerFragment(ressortId, articlePosition, ressortList, null, 1);
    }
    
    /**
     * Synchronized on the activity, so two calls cannot interleave while reading and clearing the
     * shared pending notification. Sources are checked in this order: deep link, then intent
     * action, then the "url" extra or the pending notification. Each later match overwrites
     * extras, so a deep-link intent that also carries "url" opens the url. Consumed parts of the
     * intent (its data, action or "url" extra) are cleared so that a later call does not treat
     * them as new.
     */
    public synchronized void maybeOpenPushOrDeepLink() {
        // This is a snapshot of the application-wide field; both push branches below reset the
        // field to null.
        PushNotificationData pendingNotificationData = App.getApplication().pendingNotificationData;
        // Scoped to this activity, so repeated calls get the same MainViewModel and the same ready
        // LiveData.
        final MainViewModel mainViewModel = new ViewModelProvider(this).get(MainViewModel.class);

        Bundle extras = null;
        Intent intent = this.getIntent();
        // Only an intent with a data URI is treated as a deep link.
        if (intent != null && intent.getData() != null){
            final String deeplink = intent.getDataString();
            String deepLinkSchema = getResources().getString(R.string.deeplink_schema);

            FirebaseConfigLocalEdition currentLocalEdition = ConfigurationManager.getInstance().getCurrentLocalEdition();
            // Without a current local edition the login redirect URLs cannot be compared. The
            // early return then also skips the action and push handling below, so a pending
            // notification stays pending.
            if (currentLocalEdition == null) {
                return;
            }

            // A link outside the app's own schema is ignored here, but the intent still falls
            // through to the action and push checks.
            if( deeplink != null && !deeplink.isEmpty() && deeplink.startsWith(deepLinkSchema) ) {
                // Login redirect: the auth controller exchanges the code, then user settings are
                // refreshed with true; the end-session branch posts false. postValue can be called
                // from any thread. Neither branch clears the intent data or builds extras.
                if( deeplink.contains(currentLocalEdition.loginParameter.getLoginRedirectUrl())) {
                    App.getApplication().appAuthController.parseCodeAndExchangeForToken(intent,  () -> {
                            mainViewModel.refreshUserSettings.postValue(true);
                        }
                    );
                } else if( deeplink.contains(currentLocalEdition.loginParameter.getEndSessionRedirectUrl() )) {
                    App.getApplication().appAuthController.endSession(intent,  () -> {
                            mainViewModel.refreshUserSettings.postValue(false);
                        }
                    );
                } else {
                    String url = deeplink.replace(deepLinkSchema, "");
                    if (!url.startsWith("https") && !url.startsWith("http")) {
                        url = String.format("https://%s", url);
                    }
                    extras = setExtrasForDeepLink(intent, url);
                }
            }
        }
        
        if (intent != null && intent.getAction() != null) {
            // Widget article tap: extras are built only when the card parcel is present, and only
            // then is the action cleared.
            if (intent.getAction().equals("openArticle")) {
                ArticleCard articleCard = intent.getParcelableExtra("articleCard");
                String ressortId = intent.getStringExtra("ressortId");
                if (articleCard != null) {
                    extras = setExtrasForWidget(intent, articleCard, ressortId);
                    intent.setAction(null);
                    // extras will be handled by observing onAppReady in mainViewModel
                }
            } else if (intent.getAction().equals("openAllHeadlinesTeasers")) {
                // "All headlines" widget tap: no article is opened. Instead, once the app is
                // ready, the ressort pager inside MainFragment is scrolled to index 0, and the
                // click is tracked with the widget's content id.
                String contentId = intent.getStringExtra("id");

                if ((contentId != null) && (!contentId.isEmpty())) {
                   
                    // Scroll to the first ressort once the app is ready
                    try {
                        mainViewModel.оnAppReady.observe(this, appReady -> {
                            if (appReady) {
                               // The lookup goes through the tags both fragments were committed
                               // with; if either fragment is missing, nothing is scrolled.
                               Fragment mainFragment = getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
                               if (mainFragment != null) {
                                   RessortPagerFragment ressortPagerFragment = (RessortPagerFragment) mainFragment.getChildFragmentManager().findFragmentByTag(RessortPagerFragment.TAG);
                                   if (ressortPagerFragment != null ) { 
                                       ressortPagerFragment.scrollToRessort(0);
                                   }
                               }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Tracking fires at once, not when the app becomes ready; the last two
                    // arguments are passed as null.
                    App.getComponent()
                            .getDataModule()
                            .getTrackingRepository()
                            .trackHeadlineWidgetAction(HeadlineWidgetTrackEvent.ALL_HEADLINES_CLICK, contentId, null, null);
                    // The action is cleared only when a content id was present, so an intent
                    // without one is checked again on the next call.
                    intent.setAction(null);
                }
            } else if (intent.getAction().equals("openArticleSeparately")) {
                // An article opened separately is tagged PUSH_INBOX and carries an empty ressort
                // id.
                ArticleCard articleCard = intent.getParcelableExtra("articleCard");
                if (articleCard != null) {
                    extras = setExtrasForSeparateArticle(intent, articleCard);
                    intent.setAction(null);
                    // extras will be handled by observing onAppReady in mainViewModel
                }
            }
        }
        
        // A "url" extra takes precedence over any deep-link or widget extras built above. The
        // pending notification is dropped in this branch without being used.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("url")) {
            extras = new Bundle();
            extras.putParcelable("pushNotificationData", new PushNotificationData(intent.getExtras().getString("url"), NotificationType.CLEVERPUSH, false));
            intent.removeExtra("url");
            Timber.v("Cleverpush clear pending notification %s", App.getApplication().pendingNotificationData);
            App.getApplication().pendingNotificationData = null;

        } else if( pendingNotificationData != null){
            extras = new Bundle();
            extras.putParcelable("pushNotificationData", pendingNotificationData);
            Timber.v("Cleverpush clear pending notification2 %s", App.getApplication().pendingNotificationData);
            App.getApplication().pendingNotificationData = null;
        }

        if( extras != null){
            Timber.v("Cleverpush has extras %s", extras);
            // A separate effectively final copy is needed for the observer because extras is
            // reassigned above.
            Bundle finalExtras = extras;
            // An anonymous class rather than a lambda, so that onChanged can pass itself to
            // removeObserver.
            mainViewModel.оnAppReady.observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean appReady) {
                    if (appReady) {
                        // getIntent() reads the activity's current intent, while intent below is
                        // the one captured when the method ran.
                        if (getIntent() != null) {
                            onReadyToHandlePush(finalExtras);
                            // Opened once: a later ready signal must not open the same pager again.
                            mainViewModel.оnAppReady.removeObserver(this);
                            if (intent != null && intent.getExtras() != null) {
                                intent.getExtras().clear();
                            }
                        }
                    }
                }
            });
            
        }
    }

    /**
     * WIDGET data keeps the widget's ressort id next to the card.
     */
    private Bundle setExtrasForWidget(Intent intent, ArticleCard articleCard, String ressortId) {
        PushNotificationData pushNotificationData = new PushNotificationData(articleCard, NotificationType.WIDGET, ressortId);
        return setPushNotificationParcelableExtra(intent, pushNotificationData);
    }

    private Bundle setExtrasForSeparateArticle(Intent intent, ArticleCard articleCard) {
        PushNotificationData pushNotificationData = new PushNotificationData(articleCard, NotificationType.PUSH_INBOX, "");
        return setPushNotificationParcelableExtra(intent, pushNotificationData);
    }

    /**
     * DEEPLINK data is built from the URL after the schema has been stripped.
     */
    private Bundle setExtrasForDeepLink(Intent intent, String url) {
        PushNotificationData pushNotificationData = new PushNotificationData(url, NotificationType.DEEPLINK, false);
        return setPushNotificationParcelableExtra(intent, pushNotificationData);
    }

    /**
     * Wraps the data under the key the pager reads. As a side effect it clears the intent's data
     * URI, so the next call does not parse the same deep link again; the action paths clear the
     * data too, along with their action.
     */
    private Bundle setPushNotificationParcelableExtra(Intent intent, Parcelable pushNotificationData){
        Bundle extras = new Bundle();
        extras.putParcelable("pushNotificationData", pushNotificationData);
        intent.setData(null);
        return extras;
    }

    /**
     * The bundle becomes the pager's arguments as is, so the pager reads "pushNotificationData"
     * from it.
     */
    private void onReadyToHandlePush(Bundle extras) {
        ArticlePagerFragment articlePagerFragment = new ArticlePagerFragment();
        articlePagerFragment.setArguments(extras);
        openFragmentRightInLeftOut(articlePagerFragment);
    }

    /**
     * Replaces whatever is in the container instead of adding on top, and records the transaction
     * under RessortPagerFragment.TAG for both tag and back-stack name.
     */
    public void openRessortFragmentFromMainFragment(FragmentManager fragmentManager){

        RessortPagerFragment ressortPagerFragment = RessortPagerFragment.newInstance();
        fragmentManager
                .beginTransaction()
                .replace(R.id.main_container, ressortPagerFragment, RessortPagerFragment.TAG)
                .addToBackStack(RessortPagerFragment.TAG)
                .commit();
    }

    /**
     * Marks the screen as the paper-selection onboarding through PARENT_BUNDLE_TITLE. Any
     * exception from creation or the transition is printed and swallowed, and the current screen
     * stays in place.
     */
    public void openConfiguration(){
        Bundle topBundle = new Bundle();
        try {
            topBundle.putString(ConfigurationRessortFragment.PARENT_BUNDLE_TITLE, ConfigurationRessortFragment.PARENT_PAPER_SELECTION_ONBOARDING);
            ConfigurationRessortFragment configurationRessortFragment = new ConfigurationRessortFragment();
            configurationRessortFragment.setArguments(topBundle);
            openFragmentBottomTopInBottomOut(configurationRessortFragment);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Any other caller opens nothing. KICKER also sets SHOULD_RESTART_APP. Both cases store the
     * caller string, which onBackPressed reads back through getCaller.
     */
    public void openNoConnectionFragment(String caller){
        switch (caller){
            case KICKER: {
                final Bundle args = new Bundle();
                args.putBoolean(SHOULD_RESTART_APP, true);
                args.putString("caller",caller);
                NoConnectionFragment noConnectionFragment = new NoConnectionFragment();
                noConnectionFragment.setArguments(args);
                openFragmentBottomInBottomOut(noConnectionFragment);
            }
            break;
    
            case MAIN_FRAGMENT: {
                Bundle args = new Bundle();
                args.putString("caller", caller);
                NoConnectionFragment noConnectionFragment = new NoConnectionFragment();
                noConnectionFragment.setArguments(args);
                openFragmentBottomInBottomOut(noConnectionFragment);
            }
            break;

            default:
                break;
        }
    }

    public void openMainFragmentFromNoConnectionFragment() {
        MainFragment mainFragment = new MainFragment();
        openFragmentBottomInBottomOut(mainFragment);
    }


    /**
     * Discards the application component first, then finishes this activity and starts
     * MainActivity with NEW_TASK plus CLEAR_TASK, which removes the task's existing activities.
     */
    public void restartApp() {
        App.removeApplicationComponentForAppRestart();

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(intent);
    }

    public void openLinkInModal(String link, boolean paywallDisabled) {
        ArticleCard articleCard;
        XmlArticleParser xmlArticleParser = new XmlArticleParser();
        final Pair<String, String> baseUrls = Util.getBaseUrls();
        
        if ((link != null) && link.contains(".html")) {
            // article link -> try to parse article 
            Future<ArticleCard> future = xmlArticleParser.parseArticleFromUrl(baseUrls.getFirst() + link.substring(baseUrls.getSecond().length()));
            try {
                // future.get() blocks the calling thread until parsing finishes.
                articleCard = future.get();
                if (articleCard != null) {
                    // A parsed article is recorded as read before it is shown.
                    new ReadArticlesService().addArticle(ReadArticlesService.readArticlesRessortId, articleCard);
                } else {
                    // maybe not an article link -> in modal open plain link
                    articleCard = new ArticleCard("", "", link, paywallDisabled, link, "");
                }
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
                // A failed fetch falls back to the same plain-link card, so the modal opens in
                // every case.
                articleCard = new ArticleCard("", "", link, paywallDisabled, link, "");
            }
        } else {
            // any other link -> in modal open plain link
            articleCard = new ArticleCard("", "", link, paywallDisabled, link, "");
        }

        // Uses type UNKNOWN with an empty ressort id, and opens bottom-in instead of right-in like
        // the pager entries above.
        PushNotificationData pushNotificationData = new PushNotificationData(articleCard, NotificationType.UNKNOWN, "");

        ArticlePagerFragment articlePagerFragment = new ArticlePagerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("pushNotificationData", pushNotificationData);
        articlePagerFragment.setArguments(bundle);

        openFragmentBottomInBottomOut(articlePagerFragment);
    }

    /**
     * Added on top rather than replacing, so the screen underneath stays in the container; tag and
     * back-stack name both use MyProfileLoggedInFragment.TAG.
     */
    public void openMyProfileLoggedInFragment(FragmentManager fragmentManager, String premiumAccountType, boolean showMyPurchases) {
        MyProfileLoggedInFragment myProfileLoggedInFragment = MyProfileLoggedInFragment.newInstance(premiumAccountType, showMyPurchases);
        fragmentManager
                .beginTransaction()
                .add(R.id.main_container, myProfileLoggedInFragment, MyProfileLoggedInFragment.TAG)
                .addToBackStack(MyProfileLoggedInFragment.TAG)
                .commit();
    }

    /**
     * Same add-on-top pattern as the logged-in profile, under MyProfileNotLoggedInFragment.TAG.
     */
    public void openMyProfileFragmentFromMainFragment(FragmentManager fragmentManager) {
        MyProfileNotLoggedInFragment myProfileNotLoggedInFragment = MyProfileNotLoggedInFragment.newInstance();
        fragmentManager
                .beginTransaction()
                .add(R.id.main_container, myProfileNotLoggedInFragment, MyProfileNotLoggedInFragment.TAG)
                .addToBackStack(MyProfileNotLoggedInFragment.TAG)
                .commit();
    }

    /**
     * The card id serves as both tag and back-stack name, so getVisibleFragment finds this
     * fragment by card id. Opening the same card twice leaves two entries that share that tag.
     */
    public void openRessortFragmentFromMainFragment(FragmentManager fragmentManager, String cardId, String cardTitle) {
        SingleRessortFragment singleRessortFragment = new SingleRessortFragment();
        Bundle bundle = new Bundle();
        bundle.putString(RessortFragment.RESSORT_BUNDLE_ID, cardId);
        bundle.putString(RessortFragment.RESSORT_BUNDLE_TITLE, cardTitle);
        bundle.putBoolean(RessortFragment.RESSORT_BUNDLE_OPENED_SEPARATELY, true);
        singleRessortFragment.setArguments(bundle);

        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.trans_bottom_in, R.anim.trans_bottom_out, R.anim.trans_bottom_in, R.anim.trans_bottom_out)
                .add(R.id.main_container, singleRessortFragment, cardId)
                .addToBackStack(cardId)
                .commit();
    }
    
    /**
     * Uses the same bottom-in/bottom-out animations for enter, exit and their back-stack reversals
     * as the single-ressort screen.
     */
    public void openMyContentFromMainFragment(FragmentManager fragmentManager) {
        MyContentPagerFragment myContentPagerFragment = new MyContentPagerFragment();
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.trans_bottom_in, R.anim.trans_bottom_out, R.anim.trans_bottom_in, R.anim.trans_bottom_out)
                .add(R.id.main_container, myContentPagerFragment, MyContentPagerFragment.TAG)
                .addToBackStack(MyContentPagerFragment.TAG)
                .commit();
    }

    public void openScannerFragment(FragmentManager fragmentManager, ScannerType[] scannerTypes) {
        ScannerFragment scannerFragment = ScannerFragment.newInstance(scannerTypes);
        fragmentManager.beginTransaction()
                .add(R.id.main_container, scannerFragment, ScannerFragment.TAG)
                .addToBackStack(ScannerFragment.TAG)
                .commit();
    }

    /**
     * If MyCardFragment is already on top of the given manager's back stack, the tap is forwarded
     * to it instead of stacking another copy. Otherwise, including when the back stack is empty, a
     * new one is added; the first and last branches do the same work.
     */
    public void openMyCardFragment(FragmentManager fragmentManager, String initialUrl) {
        Fragment visibleFragment = getVisibleFragment(fragmentManager);
        if(visibleFragment==null) {
            MyCardFragment myCardFragment = MyCardFragment.newInstance(initialUrl);
            fragmentManager.beginTransaction()
                    .add(R.id.main_container, myCardFragment, MyCardFragment.TAG)
                    .addToBackStack(MyCardFragment.TAG)
                    .commit();
        } else if( visibleFragment instanceof MyCardFragment ) {
            MyCardFragment myCardFragment = (MyCardFragment) visibleFragment;
            myCardFragment.myCardTabClicked();
        } else {
            MyCardFragment myCardFragment = MyCardFragment.newInstance(initialUrl);
            fragmentManager.beginTransaction()
                    .add(R.id.main_container, myCardFragment, MyCardFragment.TAG)
                    .addToBackStack(MyCardFragment.TAG)
                    .commit();
        }
    }

    /**
     * Takes the name of the top back-stack entry and looks up the fragment with that tag. This
     * works because the open* methods use one string for both. It returns null for an empty stack,
     * for an entry with no name or an empty name, or when no fragment has that tag.
     */
    public Fragment getVisibleFragment(FragmentManager fragmentManager){
        int topIndex = fragmentManager.getBackStackEntryCount() - 1;
        if (topIndex >= 0) {
            String tag = fragmentManager.getBackStackEntryAt(topIndex)
                    .getName();
            if (tag != null && !tag.isEmpty()) {
                return fragmentManager.findFragmentByTag(tag);
            }
        }
        return null;
    }

    /**
     * The decision rests on the activity-level top fragment, and any exception is logged and the
     * press swallowed. The maintenance and splash screens ignore back entirely.
     */
    @Override
    public void onBackPressed() {
        try {
            Fragment fragment = getTopFragment();
            if(fragment instanceof MaintenanceFragment) {
                // no code intentional
            } else if(fragment instanceof SplashFragment){
                // no code intentional
            } else if (fragment instanceof PurchaseFragment) {
                // An open detail overlay inside purchases is closed first; back leaves purchases
                // only when there is no overlay.
                Fragment f = fragment.getChildFragmentManager().findFragmentByTag(DetailedInfoFragment.TAG);
                if(f instanceof DetailedInfoFragment) {
                    DetailedInfoFragment detailedInfoFragment = (DetailedInfoFragment) f;
                    detailedInfoFragment.close();
                } else {
                    super.onBackPressed();
                }
            } else if ( fragment instanceof MainFragment) {
                FragmentManager fragmentManager = fragment.getChildFragmentManager();
                MainFragment mainFragment = ((MainFragment) fragment);
                // The last fragment in MainFragment's child list counts as the visible tab. On an
                // empty list get throws IndexOutOfBoundsException, which the outer catch logs.
                Fragment visibleFragment = fragmentManager.getFragments().get(fragmentManager.getFragments().size()-1);
        
                // Order matters: an open drawer is closed before any tab handling.
                if (mainFragment.isDrawerOpened()) {
                    mainFragment.closeDrawer();
                } else  if (visibleFragment instanceof MyCardFragment) {
                    MyCardFragment myCardFragment = (MyCardFragment) visibleFragment;
                    myCardFragment.backButtonPressed();
                } else if (visibleFragment instanceof RessortPagerFragment ||
                        visibleFragment instanceof MyProfileLoggedInFragment) {
                    // From the ressort pager or the logged-in profile, back leaves the app by
                    // finishing the activity.
                    finish();
                } else {
                    // pop the scanner or another tab's screen from the shell's back stack
                    fragmentManager.popBackStack();
                }
        
            } else if(fragment instanceof NoConnectionFragment){
                NoConnectionFragment noConnectionFragment = (NoConnectionFragment) fragment;
                // Only caller KICKER finishes the activity; any other value, and a null or empty
                // caller, takes the normal back path.
                String caller = noConnectionFragment.getCaller();
                if(caller != null && !caller.isEmpty()){
                    if(caller.equals(KICKER)){
                        finish();
                    } else {
                        super.onBackPressed();
                    }
                } else {
                    super.onBackPressed();
                }
            } else if(fragment instanceof UpdateAppFragment){
                // Back on the update screen always finishes the activity instead of returning to
                // the screen below.
                finish();
            } else if(fragment instanceof TestPhaseAlertFragment) {
                super.onBackPressed();
            } else if (fragment instanceof ConfigurationRessortFragment) {
                final ConfigurationRessortFragment configurationFragment = (ConfigurationRessortFragment) fragment;
                // During onboarding the press is ignored, so the user cannot leave the
                // configuration.
                if(!configurationFragment.isPartOfOnboarding()){
                    // Only close the configuration pager if we are NOT in a onboarding process
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } catch (Exception e){
            Timber.e(e);
        }
    }

    public void openEmailClient(String uriString,
                                String subject,
                                @Nullable String body) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a bare "mailto:" URI restricts matching apps to email handlers, while
        // the recipients go in the extra instead of the URI.
        emailIntent.setData(Uri.parse("mailto:"));

        // Check if uriString is not null or not empty
        if (!TextUtils.isEmpty(uriString)) {
            String[] uriStringArray = uriString.split(";");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, uriStringArray);
        }

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (body != null) {
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        }

        // Check if uriString is not null or not empty
        if (!TextUtils.isEmpty(uriString)) {
            if (emailIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(emailIntent);
            } else {
                // No email client is available on the device
                Toast.makeText(this, "No email client found.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
