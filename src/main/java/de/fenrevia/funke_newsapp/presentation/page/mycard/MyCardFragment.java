/*
 * Hosts the card web page in a WebView and adds its own back navigation on top of
 * MyCardBrowseHistory. MYCardWebViewClient reports each finished page through onPageLoaded, which
 * records the URL and updates the header back button. The back button and backButtonPressed pop
 * the history and reload the previous entry. The lockHistoryItems flag ties these together: it is
 * set before a back load so that page is not appended again, and the next onPageLoaded clears it.
 * The presenter wires the WebView, handles clicks and forwards scanner requests, and a view-model
 * signal reloads the start page when user settings change.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycard;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigMyCardSettings;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleMyCardView;
import de.fenrevia.funke_newsapp.databinding.FragmentMycardBinding;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.lib.interfaces.IWebView;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.CookieHelper;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

import timber.log.Timber;

public class MyCardFragment extends BaseFragment implements LifecycleOwner, View.OnClickListener, MyCardView, IWebView,
        MyCardJSView {

    public static final String TAG = "MyCardFragment";
    private static final String INITIAL_URL = "initialUrl";
    private FragmentMycardBinding mBinding;
    private MyCardPresenter mPresenter;
    String initialUrl = "";
    private ProgressBar mProgressBar;
    private FirebaseConfigMyCardSettings cardConfigSettings;
    private FirebaseStyleMyCardView cardStyle;
    private MyCardBrowseHistory myCardBrowseHistory;
    private boolean lockHistoryItems;

    /**
     * A null URL is stored as an empty string, which onViewCreated treats as "use the configured
     * start URL".
     */
    public static MyCardFragment newInstance(String url) {
        MyCardFragment myCardFragment = new MyCardFragment();
        Bundle args = new Bundle();
        if (url == null) {
            url = "";
        }
        args.putString(INITIAL_URL, url);
        myCardFragment.setArguments(args);
        return myCardFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             @SuppressWarnings("UnusedParameters") Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_mycard, container, false);
        // The view model is scoped to the hosting activity, so the presenter and the settings
        // observer below share that activity-scoped instance.
        mPresenter = new MyCardPresenter(new ViewModelProvider(requireActivity()).get(MainViewModel.class));

        mProgressBar = mBinding.progressLayout.findViewById(R.id.progressbar);

        // Consume touches on the root so they don't fall through to views below.
        mBinding.getRoot().setOnTouchListener((v, event) -> true);

        cardConfigSettings = App.getFirebaseDataHolder().config.myCardSettings;

        cardStyle = App.getFirebaseDataHolder().style.myCardView;

        // Each new view starts from an empty history, and lockHistoryItems starts open so the
        // first page loaded is recorded.
        myCardBrowseHistory = new MyCardBrowseHistory();
        lockHistoryItems = false;

        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.setStyle();

        this.updateNavigationBackButtonVisibility();

        // Progress starts hidden; the WebView client shows it once the first page begins loading.
        this.webViewClientHideProgress();

        mPresenter.setUpWebView(mBinding.mycardWebview, this, this);

        MainViewModel mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);

        // Reacts only after at least one page has been recorded, so a settings refresh before the
        // first load does not trigger a second load.
        mainViewModel.refreshUserSettings.observe(getViewLifecycleOwner(), aVoid -> {
            if (myCardBrowseHistory.getItemsCount() > 0) {
                refreshAndLoadStartPage();
            }
        });

        Bundle bundle = getArguments();
        if (bundle != null) {
            initialUrl = bundle.getString(INITIAL_URL);
        }

        // A missing argument (null) and an empty one both fall back to the start URL from the
        // config.
        if (initialUrl != null) {
            if (!initialUrl.isEmpty()) {
                loadUrl(initialUrl);
            } else {
                loadUrl(cardConfigSettings.getInitalUrl());
            }
        } else {
            loadUrl(cardConfigSettings.getInitalUrl());
        }
    }

    private void setStyle() {
        if (cardStyle != null) {

            if (cardStyle.navigationBarBackgroundColor != null) {
                mBinding.navigationHeaderContainer.setBackgroundColor(LayoutUtils.parseColor(cardStyle.navigationBarBackgroundColor));
            }

            if (cardStyle.navigationBarIconColor != null) {
                mBinding.navigationBackClickArea.setColorFilter(LayoutUtils.parseColor(cardStyle.navigationBarIconColor), PorterDuff.Mode.SRC_IN);
            }

            if (cardStyle.title != null) {
                ConfigUtils.setFirebaseItemStyle(mBinding.navigationHeaderText, cardStyle.title);
            }

        }

    }

    public void onQrCodeScanned(String strCode) {
        Timber.d("onQrCodeScanned %s", strCode);

        // An empty scan result is ignored without an alert; any other string must pass the same
        // host allow-list the history uses.
        if (!strCode.isEmpty()) {
            if (myCardBrowseHistory.isValidUrl(strCode)) {
                loadUrl(strCode);
            } else {
                showAlertOnWrongQrCode(getContext());
            }
        }

    }

    /**
     * Being static, it needs only a Context; nothing is shown when the config section is missing.
     */
    public static void showAlertOnWrongQrCode(Context context) {
        FirebaseConfigMyCardSettings config = App.getFirebaseDataHolder().config.myCardSettings;

        if (config != null) {

            String wrongQrAlertDescription = config.getWrongQrErrorAlertDescription();
            String wrongQrAlertTitle = config.getWrongQrErrorAlertTitle();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setMessage(wrongQrAlertDescription);
            builder.setTitle(wrongQrAlertTitle);

            builder.setCancelable(true);

            builder.setPositiveButton(
                    "OK",
                    (dialog, id) -> dialog.cancel());

            AlertDialog alert = builder.create();
            alert.show();
        }

    }


    @Override
    public void onStart() {
        super.onStart();

        // attach runs before onResume registers the back click listener, and onPause removes the
        // listener before onStop, so presenter.onClick always has a view to call back.
        mPresenter.attach(this);
    }

    @Override
    public void onStop() {
        mPresenter.detach();

        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        TrackingUtils.trackScreenView("MyCardScreen");

        mBinding.navigationBackClickArea.setOnClickListener(this);
    }

    @Override
    public void onPause() {

        // Removing the listener while paused keeps clicks from reaching the presenter once it is
        // detached in onStop.
        mBinding.navigationBackClickArea.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        mPresenter.onClick(new Clickable(view.getId(), view.getTag()));
    }

    @Override
    public void loadUrl(String url) {
        mBinding.mycardWebview.loadUrl(url);
    }

    private void refreshAndLoadStartPage() {
        // Cookies are adjusted first, so the start-page request below goes out with the adjusted
        // cookies.
        CookieHelper.getInstance().adjustCookies();

        String designatedInitialUrl = "";

        // The page the fragment was opened with takes precedence over the configured start URL; if
        // both are empty, nothing is reloaded and the history is kept.
        if (!initialUrl.isEmpty()) {
            designatedInitialUrl = initialUrl;
        } else {
            if (cardConfigSettings != null) {
                designatedInitialUrl = cardConfigSettings.getInitalUrl();
            }
        }

        if (!designatedInitialUrl.isEmpty()) {
            Timber.d("refreshing initial page %s", designatedInitialUrl);
            // Clearing before loading lets the start page become the single entry when
            // onPageLoaded records it.
            myCardBrowseHistory.clearHistory();
            loadUrl(designatedInitialUrl);
        }
    }

    @Override
    public void backButtonClicked() {
        // A back load is still pending; ignoring further presses until its page finishes stops a
        // second pop from happening before the first page has loaded.
        if (lockHistoryItems) {
            Timber.d("Can't remove an item as history items are locked");
            return;
        }

        lockHistoryItems = true;

        // Example: history [A, B, C] pops to [A, B] and loads B; onPageLoaded then sees the lock
        // and does not append the finished URL, even if B redirected elsewhere, so the history
        // stays [A, B].
        if (myCardBrowseHistory.removeLastItem()) {
            String lastUrl = myCardBrowseHistory.getLastItem();

            if (lastUrl != null && !lastUrl.isEmpty()) {
                loadUrl(lastUrl);
            } else {
                // With no URL to load, no onPageLoaded will arrive to unlock, so the lock is
                // released here.
                lockHistoryItems = false;
            }

        } else {
            // Nothing was popped (one entry or fewer), so no page load follows and the lock must
            // be released immediately.
            lockHistoryItems = false;
        }

        this.updateNavigationBackButtonVisibility();
    }

    @Override
    public void webViewClientShowProgress() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void webViewClientHideProgress() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageLoaded(String url) {
        Timber.d("onPageLoaded caleld %s", url);

        // addItem drops duplicates of the last entry and hosts outside the allow-list, so pages on
        // other hosts reached by links or redirects leave no entry.
        if (!lockHistoryItems) {
            myCardBrowseHistory.addItem(url);
            this.updateNavigationBackButtonVisibility();
        } else {
            Timber.d("Item can't be added in the history as the history Items were locked.");
        }


        // Unlocks after every finished page, including the one produced by a back navigation.
        lockHistoryItems = false;
    }

    @Override
    public void openScanner() {
        mPresenter.openScanner();
    }

    @Override
    public void setPageTitle(String title) {
        // Views may only be changed on the main thread, so the text is set through the UI handler
        // and callers on other threads can use this method.
        BaseFragment.Companion.getUiHandler().post(() -> mBinding.navigationHeaderText.setText(title));
    }

    private void updateNavigationBackButtonVisibility() {
        // Matches removeLastItem's rule, so the button is shown only when a pop is possible;
        // INVISIBLE keeps its layout space, so the header does not shift.
        if (myCardBrowseHistory.getItemsCount() > 1) {
            mBinding.navigationBackClickArea.setVisibility(View.VISIBLE);
        } else {
            mBinding.navigationBackClickArea.setVisibility(View.INVISIBLE);
        }
    }

    public void myCardTabClicked() {
        Timber.d("MyCardFragment is already opened");
    }

    /**
     * Hardware back goes through the same history logic as the header button, including the lock.
     */
    public void backButtonPressed() {
        Timber.d("MyCardFragment back Button Pressed");
        backButtonClicked();
    }

    @Override
    public void loadUrlInModal(String url, boolean isSales) {
        // no need to implement
    }

    @Override
    public void handleWhitePage() {
        // no need to implement
    }

    @Override
    public void openHome() {
        // no need to implement
    }

}
