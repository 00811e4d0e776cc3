/*
 * Screen where the user picks push-notification channels, either as an onboarding step or later
 * from inside the app. It builds a NotificationPresenter from the shared data module and the
 * activity-scoped PushInboxViewModel, attaches it in onStart and detaches it in onStop. Attaching
 * makes the presenter call back initUI and draw, which fill the buttons and lazily build the
 * channel list. Button clicks reach the presenter only while the screen is resumed, and the
 * presenter answers through close, confirm, itemAtPositionChanged and onDataModuleInitialized. On
 * each resume it shows a configurable message linking to system settings when notifications are
 * off.
 */
package de.fenrevia.funke_newsapp.presentation.page.notification;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.module.DataModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigCleverPush;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyle;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.funke_newsapp.presentation.page.notification.model.NotificationViewModel;
import de.fenrevia.funke_newsapp.presentation.page.push.PushInboxViewModel;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.PushUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

public class NotificationFragment extends BaseFragment implements NotificationView, View.OnClickListener {

    /**
     * Created in onCreateView and paired with the lifecycle through attach in onStart and detach
     * in onStop; every click and list toggle is routed through it.
     */
    private NotificationPresenter presenter;
    private Button skipArea, confirmArea;
    private TextView description;

    private RecyclerView recyclerView;

    private ProgressBar progressBar;

    /**
     * Built on the first draw by initList and null before that, so itemAtPositionChanged and
     * setData assume draw has already run.
     */
    private NotificationAdapter adapter;

    private View closeButton;

    /**
     * Message rows shown in place of the channel list when the OS has notifications turned off for
     * the app; their texts come from remote config.
     */
    private TextView tvPushNotificationsDisabledTitle;
    private TextView tvPushNotificationsDisabledSubtitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);

        skipArea = view.findViewById(R.id.config_cancel);
        confirmArea = view.findViewById(R.id.config_confirm);
        description = view.findViewById(R.id.description);
        recyclerView = view.findViewById(R.id.configuration_list);
        closeButton = view.findViewById(R.id.closeButton);

        tvPushNotificationsDisabledTitle = view.findViewById(R.id.tvPushNotificationsDisabledTitle);
        tvPushNotificationsDisabledSubtitle = view.findViewById(R.id.tvPushNotificationsDisabledSubtitle);

        progressBar = view.findViewById(R.id.progressbar);
        LayoutUtils.setProgressColor(progressBar);
        // The spinner starts hidden and nothing in this class shows it again.
        hideProgressBar();

        PushInboxViewModel pushInboxViewModel = new ViewModelProvider(requireActivity()).get(PushInboxViewModel.class);
        DataModule dataModule = App.getComponent().getDataModule();
        // The onboarding flag is true only when the fragment arguments carry the title
        // PaperOnboardingSelection; missing arguments or any other title mean the screen was
        // opened from within the app.
        presenter = new NotificationPresenter(
                dataModule,
                dataModule.getSharedPreferencesModule(),
                getArguments() != null && getArguments().getString("title", "").equals("PaperOnboardingSelection"),
                pushInboxViewModel
        );

        // Ask for Permission on Android 13
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && getContext() != null) {
            // Asks only while the permission is not granted; the result callback does nothing, and
            // the disabled-notifications message is re-evaluated on the next onResume instead.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                }).launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attaching makes the presenter call initUI and draw right away, so the views looked up in
        // onCreateView must already exist.
        presenter.attach(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreenView("NotificationScreen");
        // Listeners are set here and cleared in onPause, so clicks reach the presenter only while
        // the screen is resumed.
        skipArea.setOnClickListener(this);
        confirmArea.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Runs on every resume, so coming back from the system notification settings updates the
        // message and the list visibility.
        setupNotificationsAvailabilityMessaging();
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    private void setupNotificationsAvailabilityMessaging() {
        try {
            FirebaseConfigCleverPush config = App.getFirebaseDataHolder().config.firebaseCleverPushSettings;
            // The message is used only when both title and subtitle are configured and non-empty;
            // otherwise both rows are hidden and the list visibility is left unchanged.
            if (config != null && config.pushDisabledTitle != null && !config.pushDisabledTitle.isEmpty() && config.pushDisabledSubtitle != null && !config.pushDisabledSubtitle.isEmpty()) {
                tvPushNotificationsDisabledTitle.setText(config.pushDisabledTitle);
                tvPushNotificationsDisabledSubtitle.setText(config.pushDisabledSubtitle);

                // Example: notifications off gives VISIBLE for the message rows, hides the list
                // and makes the subtitle open the app's notification settings; notifications on
                // clears and hides the rows, drops the click handler and shows the list.
                boolean notificationsAreEnabled = areNotificationsEnabled();
                int visibility = notificationsAreEnabled ? View.GONE : View.VISIBLE;

                if (notificationsAreEnabled) {
                    tvPushNotificationsDisabledTitle.setText("");
                    tvPushNotificationsDisabledSubtitle.setText("");
                    tvPushNotificationsDisabledSubtitle.setOnClickListener(null);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    tvPushNotificationsDisabledSubtitle.setOnClickListener(v -> {
                        // NEW_TASK plus the package extra opens the system notification settings
                        // page for this app.
                        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, App.getApplication().getPackageName());
                        startActivity(intent);
                    });
                }

                tvPushNotificationsDisabledTitle.setVisibility(visibility);
                tvPushNotificationsDisabledSubtitle.setVisibility(visibility);

                // Asks the containing layout to re-measure after the message rows changed text and
                // visibility.
                tvPushNotificationsDisabledTitle.getParent().requestLayout();

                FirebaseStyle firebaseStyle = App.getFirebaseDataHolder().style;
                // Styles are read from the remote style tree; if any link there or in the config
                // above is null, the exception is caught below and printed, leaving the views as
                // far as they were already updated.
                ConfigUtils.setFirebaseItemStyle(tvPushNotificationsDisabledTitle, firebaseStyle.selectionView.entry.selected.title);
                ConfigUtils.setFirebaseItemStyle(tvPushNotificationsDisabledSubtitle, firebaseStyle.selectionView.description);
            } else {
                tvPushNotificationsDisabledTitle.setVisibility(View.GONE);
                tvPushNotificationsDisabledSubtitle.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false without an attached activity, which makes the message behave as if
     * notifications were off.
     */
    public boolean areNotificationsEnabled() {
        if (getActivity() == null) {
            return false;
        }
        return PushUtils.areNotificationsEnabledInOS(getActivity());
    }

    @Override
    public void onPause() {
        skipArea.setOnClickListener(null);
        confirmArea.setOnClickListener(null);
        closeButton.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onStop() {
        // Paired with attach in onStart; detach disposes the presenter's subscription container.
        presenter.detach();
        super.onStop();
    }

    @Override
    public void draw(NotificationViewModel notificationViewModel) {
        description.setText(notificationViewModel.title);
        // The adapter is created only on the first draw; later draws reuse it and only pass new
        // data.
        if (recyclerView.getAdapter() == null) {
            initList();
        }
        // Styles are applied before the data; the adapter also receives the presenter along with
        // the view model.
        setStyles(notificationViewModel);
        setData(notificationViewModel);
    }

    private void setStyles(NotificationViewModel viewModel) {
        // set styles
        ConfigUtils.setFirebaseItemStyle(description, viewModel.styleSelectionView.description);
        ConfigUtils.setFirebaseItemStyle(confirmArea, viewModel.styleButtons.primaryButton);
        ConfigUtils.setFirebaseItemStyle(skipArea, viewModel.styleButtons.secondaryButton);
        // set custom button backgrounds

        if (FlavorConfigurator.Companion.configuration().notificationFragmentCustomizeBackground()) {
            GradientDrawable background = new GradientDrawable();
            float cornerRadius = 12f;
            background.setCornerRadius(cornerRadius);
            background.setColor(Color.parseColor(viewModel.styleButtons.primaryButton.backgroundColor));
            confirmArea.setBackground(background);
        }
    }


    /**
     * Close and confirm callbacks from the presenter both end in the same navigation.
     */
    @Override
    public void close() {
        doConfirm();
    }

    @Override
    public void confirm() {
        doConfirm();
    }

    /**
     * Onboarding pops the back stack to MainFragment in both branches, whatever the consent
     * policy; outside onboarding the screen just goes back one step.
     */
    private void doConfirm() {
        if (presenter.isOnboarding() && FlavorConfigurator.Companion.configuration().cleverPushConsentPolicy() == 1) {
            naActivity().popToFragment(MainFragment.class.getName());
        } else {
            if (!presenter.isOnboarding()) {
                naActivity().goBack();
            } else {
                naActivity().popToFragment(MainFragment.class.getName());
            }
        }
    }

    @Override
    public void onDataModuleInitialized(boolean success) {
        // Only a MainActivity host is told the data-module result, together with whether this was
        // onboarding; any other host ignores it.
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).onDataModuleInitializedEvent(success, presenter.isOnboarding());
        }
    }

    @Override
    public void initUI(boolean onBoarding) {
        // Reset first; each branch then sets the close button's final visibility.
        closeButton.setVisibility(View.GONE);
        if (onBoarding) {
            // Consent policy 1 picks allow_push_text_onboarding_and_continue, any other value
            // allow_push_text_onboarding.
            int resourceId = FlavorConfigurator.Companion.configuration().cleverPushConsentPolicy() == 1 ?
                    R.string.allow_push_text_onboarding_and_continue : R.string.allow_push_text_onboarding;
            String confirmAreaText = getResources().getString(resourceId);
            String skipAreaText = getResources().getString(R.string.cancel_push_text);
            confirmArea.setText(confirmAreaText);
            skipArea.setText(skipAreaText);
            // INVISIBLE rather than GONE hides the close button during onboarding but keeps its
            // space in the layout.
            closeButton.setVisibility(View.INVISIBLE);
        } else {
            String confirmAreaText = getResources().getString(R.string.allow_push_text);
            confirmArea.setText(confirmAreaText);
            // Outside onboarding the skip button is shown only when the
            // supportsCancelButtonOnPushScreen resource is true; INVISIBLE keeps its space.
            skipArea.setVisibility(getResources().getBoolean(R.bool.supportsCancelButtonOnPushScreen) ? View.VISIBLE : View.INVISIBLE);
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void itemAtPositionChanged(int position, boolean checked) {
        // Called by the presenter after a switch toggles, with the position of the toggled channel
        // or category.
        adapter.refreshItemAt(position, checked);
    }

    @Override
    public void onClick(View v) {
        // The presenter dispatches on the view id, so confirm, cancel and close share this one
        // listener.
        presenter.onClick(new Clickable(v.getId(), v.getTag()));
    }

    private void initList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new NotificationAdapter(presenter, getContext());
        recyclerView.setAdapter(adapter);
    }

    private void setData(NotificationViewModel viewModel) {
        adapter.setData(viewModel, presenter);
    }
}
