/*
 * Declares the splash screen's side of the presenter contract: progress and error display, drawing
 * the splash model with the onboarding and forced-update flags, opening the next fragment with the
 * same values, opening an ad by key, and giving the activity that hosts fragments.
 */
package de.fenrevia.funke_newsapp.presentation.page.splash;

import androidx.fragment.app.FragmentActivity;

import de.fenrevia.funke_newsapp.presentation.model.splash.SplashViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;

interface SplashView extends PresenterView {

    void showProgress();

    void hideProgress();

    void draw(SplashViewModel splashViewModel, boolean showOnboarding, boolean shouldShowUpdateApp);

    void showError(Throwable e);

    void openNextFragment(SplashViewModel splashViewModel, boolean showOnboarding, boolean shouldShowUpdateApp);

    void openAd(String key);

    FragmentActivity getCurrentActivity();
}
