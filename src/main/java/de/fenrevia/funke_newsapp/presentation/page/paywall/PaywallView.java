package de.fenrevia.funke_newsapp.presentation.page.paywall;

import de.fenrevia.funke_newsapp.presentation.model.paywall.PaywallViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;

/**
 * Implemented by the paywall screen; the presenter draws the texts and routes the button clicks
 * here.
 */
interface PaywallView extends PresenterView {

    void draw(PaywallViewModel model);

    void purchaseAccess();

    void loginAndRead();

    void openTestPeriodLoginScreen();

    void loginAndStartTestPhase();
}
