package de.fenrevia.funke_newsapp.presentation.page.notification;

import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;
import de.fenrevia.funke_newsapp.presentation.page.notification.model.NotificationViewModel;

/**
 * View side of NotificationPresenter, the push channel choice in onboarding and in the settings.
 */
interface NotificationView extends PresenterView {
    /**
     * Sets the button texts and the close button for onboarding or for the settings.
     */
    void initUI(boolean onboarding);

    void draw(NotificationViewModel notificationViewModel);

    void close();

    void confirm();

    /**
     * Hands the result of DataModule.init() on to the activity (onboarding only).
     */
    void onDataModuleInitialized(boolean success);

    /**
     * The switch of the row at position was turned to checked.
     */
    void itemAtPositionChanged(int position, boolean checked);
}
