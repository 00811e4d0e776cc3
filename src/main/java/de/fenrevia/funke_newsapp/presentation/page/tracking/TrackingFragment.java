/*
 * Shows the tracking consent screen: section headers, each followed by rows for its tracking
 * systems, and writes each checkbox change through the presenter to the tracking repository.
 * Arguments choose the mode. Either onboarding flag shows a save button and an enable-all-and-save
 * button and hides the close button; otherwise only the close button shows. The presenter is
 * attached in onStart and detached in onStop; attaching loads the rows and returns them through
 * setData to the adapter. A bracketed link in the footer text opens in an internal web page or an
 * external browser, as the flavor configuration decides.
 */
package de.fenrevia.funke_newsapp.presentation.page.tracking;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyle;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleCleverpushTerms;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleItem;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStylePaywall;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.lib.ui.CustomTypefaceSpan;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.funke_newsapp.presentation.page.website.WebsiteFragment;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.TextViewUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;

import timber.log.Timber;

public class TrackingFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, TrackingView, View.OnClickListener {

    /**
     * Argument flag for full onboarding: saving starts tracking, unless a consent manager is
     * configured, and pops back to MainFragment.
     */
    public static final String KEY_IS_ONBOARDING = "is_onboarding";
    /**
     * Argument flag for tracking-only onboarding: saving just goes back one screen. If both flags
     * are set, the full onboarding path wins in onSaveSelected.
     */
    public static final String KEY_IS_ONBOARDING_TRACKING_ONLY = "is_onboarding_tracking_only";
    private TrackingAdapter adapter;

    private TrackingPresenter presenter;

    private View rootView;
    private View closeButton;
    private FrameLayout trackingContainer;
    private TextView title;
    private TextView description;
    private TextView footerText;
    /**
     * Target taken from the parenthesised part of the footer text; it stays null when the footer
     * has no link, and footer clicks then do nothing.
     */
    private String link;

    private boolean isOnboarding = false;

    private boolean isOnboardingTrackingOnly = false;

    public TrackingFragment() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so it outlives view recreation; it only gets a view once onStart
        // attaches this fragment.
        presenter = new TrackingPresenter(App.getComponent().getDataModule().getTrackingRepository());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tracking, container, false);
        trackingContainer = rootView.findViewById(R.id.tracking_container);
        title = rootView.findViewById(R.id.title);
        closeButton = rootView.findViewById(R.id.closeButton);

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclelist);
        footerText = rootView.findViewById(R.id.more_infos1);
        description = rootView.findViewById(R.id.description);

        Button btnSave = rootView.findViewById(R.id.btnSave);
        Button btnAddAllAndSave = rootView.findViewById(R.id.btnAddAllAndSave);

        View topBar = rootView.findViewById(R.id.vTopBar);
        FirebaseStyle firebaseStyle = App.getFirebaseDataHolder().style;

        Bundle arguments = getArguments();
        // A missing arguments bundle leaves both flags false, which gives the plain settings mode
        // with a close button.
        isOnboarding = arguments != null && arguments.getBoolean(KEY_IS_ONBOARDING, false);
        isOnboardingTrackingOnly = arguments != null && arguments.getBoolean(KEY_IS_ONBOARDING_TRACKING_ONLY, false);

        if (isOnboarding || isOnboardingTrackingOnly) {
            FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
            FirebaseStyleCleverpushTerms cleverpushTermsStyle = firebaseStyle.cleverpushTermsStyle;

            btnSave.setVisibility(View.VISIBLE);
            btnAddAllAndSave.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);

            if (FlavorConfigurator.Companion.configuration().trackingScreenSaveButtonRoundCorners()) {
                GradientDrawable shape = new GradientDrawable();
                // GradientDrawable takes this radius in pixels, not dp.
                shape.setCornerRadius(12);
                shape.setColor(LayoutUtils.parseColor(firebaseStyle.buttons.primaryButton.backgroundColor));
                btnAddAllAndSave.setBackground(shape);
            } else {
                btnAddAllAndSave.setBackgroundColor(LayoutUtils.parseColor(firebaseStyle.tabbar.selectedTintColor));
            }

            ConfigUtils.setFirebaseItemStyle(btnSave, cleverpushTermsStyle.secondaryButton);
            ConfigUtils.setFirebaseItemStyle(btnAddAllAndSave, firebaseStyle.buttons.primaryButton);

            btnSave.setText(firebaseDataHolder.config.firebaseCleverPushSettings.cleverPushTermsSecondaryButtonTitle);
            btnAddAllAndSave.setText(firebaseDataHolder.config.firebaseCleverPushSettings.cleverPushTermsButtonTitle);

            btnSave.setOnClickListener(v -> onSaveSelected());
            btnAddAllAndSave.setOnClickListener(v -> {
                // Uses the presenter's fixed id list, not the loaded rows, so every listed
                // platform is enabled, including the CleverPush SDK consent.
                for (String platform : presenter.getTrackingPlatforms()) {
                    presenter.setTrackingEnabled(platform, true);
                }
                presenter.load();
                // load() only rebuilds the list from the repository; the 500 ms delay lets the
                // refreshed checkboxes show before the screen is left. The Handler is bound to the
                // calling thread's looper, so this runs on the main thread; a screen already left,
                // by this tap's earlier twin or by the user, is not left again.
                new Handler().postDelayed(() -> {
                    if (isAdded()) onSaveSelected();
                }, 500);
            });

            // Only onboarding forces a white top bar; the settings mode keeps the layout's colour.
            topBar.setBackgroundColor(Color.WHITE);
        } else {
            btnSave.setVisibility(View.GONE);
            btnAddAllAndSave.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        }

        title.setLineSpacing(4f, 1f);

        // The adapter gets no rows here; they arrive through setData after the presenter is
        // attached in onStart.
        adapter = new TrackingAdapter(this);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);

        // Under this consent policy value, just opening the screen marks the consent prompt as
        // seen. The write is synchronous, so it is stored before the view is returned.
        if (FlavorConfigurator.Companion.configuration().cleverPushConsentPolicy() == 1) {
            App.getComponent().getDataModule().getSharedPreferencesModule().putBooleanSynchronously("key_cleverpush_consent_seen", true);
        }

        return rootView;
    }

    /**
     * Does nothing when neither onboarding flag is set; in that mode the screen is left through
     * the close button.
     */
    private void onSaveSelected() {
        if (isOnboarding) {
            if (!FlavorConfigurator.Companion.configuration().useConsentManager()) {
                App.getApplication().initTracking(getContext());
            }
            naActivity().popToFragment(MainFragment.class.getName());
        } else if (isOnboardingTrackingOnly) {
            naActivity().goBack();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, because setUpViews styles the fields that onCreateView
        // assigned.
        setUpViews(ConfigurationManager.createTrackingConfig());
    }

    private void setUpViews(ConfigurationManager.TrackingConfig trackingConfig) {
        rootView.setBackgroundColor(LayoutUtils.parseColor(trackingConfig.getStyleModelView().backgroundColor));
        // Reads gradient colours at index 0 and 1, so the configured gradient needs at least two
        // entries.
        LayoutUtils.setGradientBackground(trackingContainer, trackingConfig.getStyleModelView().backgroundGradient.colors.get(0), trackingConfig.getStyleModelView().backgroundGradient.colors.get(1));
        title.setText(trackingConfig.getTextTrackingTitle());
        FirebaseStyleItem titleStyleElement = trackingConfig.getStyleModelView().headline;
        FirebaseStyleItem descriptionStyleElement = App.getFirebaseDataHolder().style.selectionView.description;
        Bundle arguments = getArguments();
        // Tracking-only onboarding counts as not onboarding here, so that mode always uses the
        // headline style for the title.
        boolean notOnboarding = arguments == null || !arguments.getBoolean(KEY_IS_ONBOARDING, false);
        // The description style is used for the title only in full onboarding, and only when the
        // flavor does not ask for the default title style.
        FirebaseStyleItem firebaseStyleItem = notOnboarding || FlavorConfigurator.Companion.configuration().trackingScreenUseDefaultTitleStyle() ? titleStyleElement : descriptionStyleElement;
        ConfigUtils.setFirebaseItemStyle(title, firebaseStyleItem);
        description.setText(trackingConfig.getTextTrackingDesciption());
        ConfigUtils.setFirebaseItemStyle(description, trackingConfig.getStyleModelView().text);
        // create footnote with link:
        String footer = trackingConfig.getTextTrackingFooter();
        // Group 1 is the text before the first '[', group 2 is the bracketed link text, and group
        // 3 is the parenthesised target; any characters other than '(' may sit between ']' and
        // '('. Example: "See our [policy] (page)" gives "See our ", "policy" and "page". Text
        // after ')' is dropped, and with no match the footer keeps its layout text.
        Pattern footerLinkPattern = Pattern.compile("([^\\[]*)\\[([^\\]]*)\\][^(]*\\(([^)]*)\\)");
        final Matcher matcher = footerLinkPattern.matcher(footer);
        if (matcher.find()) {
            String linkText = matcher.group(2);
            String infotext = matcher.group(1);
            link = matcher.group(3);
            if (infotext != null && linkText != null) {
                Pair<String, View.OnClickListener> linkPair = TextViewUtils.Companion.getLinkPair(linkText, new View.OnClickListener() {
                    @Override
                    public void onClick(View widget) {
                        // The tag and view id route this through onClick's footer branch, so
                        // internal and external opening share one path.
                        footerText.setTag(link);
                        TrackingFragment.this.onClick(footerText);
                        Timber.d("Link clicked %s", link);
                    }
                });
                // Sets the styled text first, so makeLinks finds the link text in the text the
                // view now shows.
                footerText.setText(getLinkStyle(footerText, infotext, linkText));
                TextViewUtils.Companion.makeLinks(footerText, linkPair);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreenView("TrackingScreen");
        // The close listener is set only while resumed and cleared in onPause, so taps during
        // transitions are ignored.
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        closeButton.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        // The tag carries the tracking system id; a checkbox with a null or empty tag changes
        // nothing.
        String id = (String) checkBox.getTag();
        if (id != null && !id.isEmpty()) {
            presenter.setTrackingEnabled(id, isChecked);
        }
    }

    @Override
    public void setData(List<Object> list) {
        // Called by the presenter's load with section headers and system rows in display order.
        adapter.setData(list);
    }


    private CharSequence getLinkStyle(TextView target, String infoText, String linkText) {
        // Both fonts are read from the assets each time the footer is built.
        Typeface infoFontTypeFace = Typeface.createFromAsset(requireContext().getAssets(), "fonts/open_sans_regular.ttf");
        Typeface linkFontTypeFace = Typeface.createFromAsset(requireContext().getAssets(), "fonts/open_sans_bold.ttf");

        int infoLength = infoText.length();
        int linkLength = linkText.length();
        SpannableStringBuilder info = new SpannableStringBuilder(infoText);
        SpannableStringBuilder link = new SpannableStringBuilder(linkText);
        info.setSpan(new CustomTypefaceSpan("", infoFontTypeFace, 1f / 12f), 0, infoLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        link.setSpan(new CustomTypefaceSpan("", linkFontTypeFace, 1f / 12f), 0, linkLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        link.setSpan(new UnderlineSpan(), 0, linkLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        try {
            FirebaseStylePaywall paywall = App.getFirebaseDataHolder().style.paywall;
            // Prefers the privacy link style and falls back to the info text style. Any exception
            // here leaves the link without a colour, but it keeps its bold font and underline.
            FirebaseStyleItem firstAvailable = paywall.privacyLink != null ? paywall.privacyLink : paywall.infoText;
            link.setSpan(new ForegroundColorSpan(LayoutUtils.parseColor(firstAvailable.linkColor)), 0, linkLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The single-argument setTextSize uses sp, so the footer is 12 sp whatever the layout
        // sets.
        target.setTextSize(12);
        // concat keeps the spans of both parts, so the styled link follows the info text.
        return TextUtils.concat(info, link);
    }

    @Override
    public void onClick(View v) {
        // Only the footer uses this id; any other view routed here, such as the close button, goes
        // back.
        if (v.getId() == R.id.more_infos1) {
            if (link != null) {
                if (FlavorConfigurator.Companion.configuration().openPrivacyLinkInternally()) {
                    Bundle bundle = new Bundle();
                    // The internal page always gets this fixed title, whatever the link target is.
                    bundle.putString(WebsiteFragment.TITLE, "Datenschutz");
                    bundle.putString(WebsiteFragment.URL, link);
                    WebsiteFragment fragment = new WebsiteFragment();
                    fragment.setArguments(bundle);
                    naActivity().openFragmentBottomInBottomOut(fragment);
                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(browserIntent);
                }
            }
        } else {
            naActivity().goBack();
        }

    }
}
