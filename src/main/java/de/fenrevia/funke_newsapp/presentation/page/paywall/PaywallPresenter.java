/*
 * Loads paywall texts from remote config and hands them to a PaywallView. attach starts a fetch
 * whose mapping step runs on the IO scheduler. It builds a PaywallViewModel from the config plus
 * the teaser data given to the constructor, and draw is called on the main scheduler. detach
 * disposes that fetch. onClick routes button ids to view actions, and option B depends on a flag
 * set during the mapping step.
 */
package de.fenrevia.funke_newsapp.presentation.page.paywall;

import android.os.Bundle;

import androidx.annotation.NonNull;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.module.ThreadingModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.repository.firebase.FirebaseRepository;
import de.fenrevia.funke_newsapp.data.app.repository.tracking.TrackingRepository;
import de.fenrevia.funke_newsapp.presentation.model.paywall.PaywallViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;

public class PaywallPresenter implements Presenter<PaywallView> {
    private final ThreadingModule threadingModule;
    private final FirebaseRepository firebaseRepository;
    private final TrackingRepository trackingRepository;
    private final String teaserArticleId;
    private final String teaserArticleImage;
    private final String teaserArticleTopic;
    private final String teaserArticleTitle;
    private final int teaserArticlePosition;
    /**
     * Replaced on every attach and disposed on detach, so detach must follow an attach or it
     * throws on a null field.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Stays false until the first fetch is mapped, so option B takes the loginAndStartTestPhase
     * path until then.
     */
    private boolean testPeriodLoginScreenEnabled;
    private PaywallView view;

    public PaywallPresenter(ThreadingModule threadingModule, FirebaseRepository firebaseRepository, TrackingRepository trackingRepository, String teaserId, String teaserImage, String teaserTopic, String teaserTitle, int teaserArticlePosition) {
        this.threadingModule = threadingModule;
        this.firebaseRepository = firebaseRepository;
        this.trackingRepository = trackingRepository;
        this.teaserArticleId = teaserId;
        this.teaserArticleImage = teaserImage;
        this.teaserArticleTopic = teaserTopic;
        this.teaserArticleTitle = teaserTitle;
        this.teaserArticlePosition = teaserArticlePosition;
    }

    @Override
    public void attach(PaywallView view) {
        this.view = view;
        // A new container is needed because a disposed CompositeDisposable disposes anything added
        // to it right away.
        compositeDisposable = new CompositeDisposable();
        checkUserStateAndGetConfigs();
    }

    protected void trackRessort() {
        trackingRepository.trackRessort("Paywall_Plus_Artikel");
    }

    private void checkUserStateAndGetConfigs() {
        // Because of subscribeOn, the map step, and with it the flag write, runs on the IO
        // scheduler; draw runs on the main scheduler.
        compositeDisposable.add(firebaseRepository.fetchUpdates()
                .map(this::createPaywallViewModel)
                .subscribeOn(threadingModule.getIoScheduler())
                .observeOn(threadingModule.getMainScheduler())
                .subscribeWith(new DisposableSingleObserver<PaywallViewModel>() {
                    @Override
                    public void onSuccess(PaywallViewModel paywallViewModel) {
                        view.draw(paywallViewModel);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }
                }));
    }

    @NonNull
    private PaywallViewModel createPaywallViewModel(FirebaseDataHolder firebaseDataHolder) {
        String url = firebaseDataHolder.config.registerUrl;
        // This assignment is a side effect of mapping; onClick reads it later.
        testPeriodLoginScreenEnabled = firebaseDataHolder.config.testPeriodLoginScreenEnabled;
        return new PaywallViewModel(
                firebaseDataHolder.config.textPlusPaywallOptions,
                firebaseDataHolder.config.textPlusPaywallOptionATitle,
                firebaseDataHolder.config.textPlusPaywallOptionADescription,
                firebaseDataHolder.config.textPlusPaywallOptionBTitle,
                firebaseDataHolder.config.textPlusPaywallOptionBDescription,
                firebaseDataHolder.config.textPlusPaywallButtonOptionA,
                firebaseDataHolder.config.textPlusPaywallButtonOptionB,
                firebaseDataHolder.config.textPlusPaywallButtonPurchase,
                teaserArticleId, teaserArticleImage, teaserArticleTitle, teaserArticleTopic, teaserArticlePosition, url
        );
    }

    @Override
    public void detach() {
        compositeDisposable.dispose();
    }

    @Override
    public void onClick(Clickable c) {
        switch (c.id) {
            case R.id.paywall_button_purchase:
                Bundle params = new Bundle();
                // The teaser id is sent under the "artikel" key and may be null for push paywalls.
                params.putString("artikel", teaserArticleId);
                trackingRepository.trackEvent("PaywallScreen", "klick_auf_kaufenbutton", params);
                view.purchaseAccess();
                break;
            case R.id.paywall_option_a_button:
                view.loginAndRead();
                break;
            case R.id.paywall_option_b_button:
                // Example: if a click comes before the fetch has succeeded, the flag is still
                // false and loginAndStartTestPhase runs.
                if (testPeriodLoginScreenEnabled)
                    view.openTestPeriodLoginScreen();
                else
                    view.loginAndStartTestPhase();
                break;
        }
    }
}
