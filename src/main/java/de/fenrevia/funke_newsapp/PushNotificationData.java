/*
 * Immutable record of what to open for a notification: the article URL, share URL, premium flag,
 * title, icon URL, an optional ArticleCard, the notification type and the ressort id. Four
 * constructors fill the fields from a card, from explicit values, or from a URL with empty strings
 * and a null card for the rest. It is written to and rebuilt from a Parcel, so the Parcel
 * constructor must read the fields in exactly the order writeToParcel writes them.
 */
package de.fenrevia.funke_newsapp;

import android.os.Parcel;
import android.os.Parcelable;

import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;

public class PushNotificationData implements Parcelable {
    private final NotificationType notificationType;
    private final String shareUrl;
    private final String pushUrl;
    private final boolean isPremium;
    private final String pushArticleTitle;
    private final String iconUrl;
    private final ArticleCard articleCard;
    private final String ressortId;
    public String getIconUrl() {
        return iconUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public boolean isPremium() {
        return isPremium;
    }

    public String getPushArticleTitle() {
        return pushArticleTitle;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public ArticleCard getArticleCard() {
        return articleCard;
    }

    public String getRessortId() {
        return ressortId;
    }

    /**
     * Copies every URL, the title and the flag from the card, so the card must be non-null; the
     * icon URL comes from the card's pictureUrl.
     */
    public PushNotificationData(ArticleCard articleCard, NotificationType notificationType, String ressortId) {
        this.pushUrl = articleCard.articleUrl;
        this.shareUrl = articleCard.shareUrl;
        this.isPremium = articleCard.isPremium;
        this.pushArticleTitle = articleCard.title;
        this.iconUrl = articleCard.pictureUrl;
        this.articleCard = articleCard;
        this.notificationType = notificationType;
        this.ressortId = ressortId;
    }

    public PushNotificationData(String pushUrl, String shareUrl, boolean isPremium, String pushArticleTitle, String iconUrl, ArticleCard articleCard, NotificationType notificationType, String ressortId) {
        this.pushUrl = pushUrl;
        this.shareUrl = shareUrl;
        this.isPremium = isPremium;
        this.pushArticleTitle = pushArticleTitle;
        this.iconUrl = iconUrl;
        this.articleCard = articleCard;
        this.notificationType = notificationType;
        this.ressortId = ressortId;
    }

    /**
     * The share URL, title, icon URL and ressort id become "" and the card becomes null.
     */
    public PushNotificationData(String pushUrl, NotificationType notificationType, boolean isPremium) {
        this.pushUrl = pushUrl;
        this.shareUrl = "";
        this.isPremium = isPremium;
        this.pushArticleTitle = "";
        this.iconUrl = "";
        this.articleCard = null;
        this.notificationType = notificationType;
        this.ressortId = "";
    }

    /**
     * The premium flag is fixed to false and there is no card.
     */
    public PushNotificationData(String pushUrl, String pushArticleTitle, String iconUrl, NotificationType notificationType) {
        this.pushUrl = pushUrl;
        this.articleCard = null;
        this.ressortId = "";
        this.notificationType = notificationType;
        this.shareUrl = "";
        this.isPremium = false;
        this.pushArticleTitle = pushArticleTitle;
        this.iconUrl = iconUrl;
    }

    protected PushNotificationData(Parcel in) {
        pushUrl = in.readString();
        shareUrl = in.readString();
        iconUrl = in.readString();
        // The premium flag travels as the string "1" or "0"; anything else, including null, reads
        // back as false.
        String isPremiumString = in.readString();
        isPremium = isPremiumString != null && isPremiumString.equals("1");
        pushArticleTitle = in.readString();
        articleCard = in.readParcelable(ArticleCard.class.getClassLoader());
        // Type values 1 to 4 map to CLEVERPUSH, DEEPLINK, WIDGET and PUSH_INBOX, and any other
        // value becomes UNKNOWN, so this table has to agree with the NotificationType.getVal
        // values written in writeToParcel.
        int typeVal = in.readInt();
        switch(typeVal) {
            case 1:
                notificationType = NotificationType.CLEVERPUSH;
                break;
            case 2:
                notificationType = NotificationType.DEEPLINK;
                break;
            case 3:
                notificationType = NotificationType.WIDGET;
                break;
            case 4:
                notificationType = NotificationType.PUSH_INBOX;
                break;
            default:
                notificationType = NotificationType.UNKNOWN;
        }
        ressortId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order (push URL, share URL, icon URL, premium, title, card, type, ressort id)
        // defines the layout the Parcel constructor reads back; changing the order on one side
        // only mixes up the fields.
        dest.writeString(pushUrl);
        dest.writeString(shareUrl);
        dest.writeString(iconUrl);
        dest.writeString(isPremium ? "1" : "0");
        dest.writeString(pushArticleTitle);
        dest.writeParcelable(articleCard, flags);
        // notificationType must be non-null when writing, since getVal is called on it.
        dest.writeInt(notificationType.getVal());
        dest.writeString(ressortId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable looks up the static CREATOR field to rebuild instances; newArray returns an array
     * filled with nulls.
     */
    public static final Creator<PushNotificationData> CREATOR = new Creator<PushNotificationData>() {
        @Override
        public PushNotificationData createFromParcel(Parcel in) {
            return new PushNotificationData(in);
        }

        @Override
        public PushNotificationData[] newArray(int size) {
            return new PushNotificationData[size];
        }
    };
}
