package de.fenrevia.funke_newsapp.data.app.model.ressort;

import de.fenrevia.funke_newsapp.PushNotificationData;

/**
 * A pager page opened from a push, deep link, widget or inbox entry; card and ressort id are
 * taken from the notification data.
 */
public class ResortPagerPushData {

    public final PushNotificationData notificationData;
    public final ArticleCard articleCard;
    public final String ressortId;

    public ResortPagerPushData(PushNotificationData notificationData) {
        this.notificationData = notificationData;
        this.articleCard = notificationData.getArticleCard();
        this.ressortId = notificationData.getRessortId();
    }
}
