/*
 * Carries the data for one notification page: the notification items, the selection-view and
 * button styles, and a title. The four public final fields are set once in the constructor and
 * never reassigned.
 */
package de.fenrevia.funke_newsapp.presentation.page.notification.model;

import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleButtons;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleSelectionView;
import de.fenrevia.funke_newsapp.data.app.model.notification.NotificationItem;

import java.util.List;

public class NotificationViewModel {
    public final List<NotificationItem> notificationItems;
    public final FirebaseStyleSelectionView styleSelectionView;
    public final FirebaseStyleButtons styleButtons;
    public final String title;

    public NotificationViewModel(List<NotificationItem> notificationItems, FirebaseStyleSelectionView styleSelectionView, FirebaseStyleButtons styleButtons, String title) {
        // The list reference is stored as passed, not copied, so the caller's later changes to it
        // show through here.
        this.notificationItems = notificationItems;
        this.styleSelectionView = styleSelectionView;
        this.styleButtons = styleButtons;
        this.title = title;
    }
}
