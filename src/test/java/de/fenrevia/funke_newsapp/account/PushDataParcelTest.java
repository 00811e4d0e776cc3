/*
 * Round-trips PushNotificationData through an Android Parcel and compares each getter with the
 * ArticleCard it was built from, for every NotificationType. A second test writes a Parcel by hand
 * in the field order the CREATOR reads and puts an unmapped type number in the int slot, checking
 * that it decodes to UNKNOWN while the other fields still read in place.
 */
package de.fenrevia.funke_newsapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import de.fenrevia.funke_newsapp.NotificationType;
import de.fenrevia.funke_newsapp.PushNotificationData;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PushNotificationData, which carries a push, deep link, widget or inbox article into the pager, through a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class PushDataParcelTest {

    /** Every field and every source type survives the trip through a Parcel. */
    @Test
    public void everyTypeSurvivesTheParcel() {
        // The card's fields map onto the getters below: picture to icon URL, article URL to push
        // URL, plus share URL, title and the premium flag.
        ArticleCard card = new ArticleCard("http://localhost:8095/images/derby.jpg", "Derby endet unentschieden",
                "http://localhost:8095/article/sv-derby.html", true, "https://localhost:8095/article/sv-derby.html", "");
        for (NotificationType type : NotificationType.values()) {
            PushNotificationData read = roundTrip(new PushNotificationData(card, type, "sport"));

            assertEquals(type, read.getNotificationType());
            assertEquals(card.articleUrl, read.getPushUrl());
            assertEquals(card.shareUrl, read.getShareUrl());
            assertEquals(card.title, read.getPushArticleTitle());
            assertEquals(card.pictureUrl, read.getIconUrl());
            assertTrue(read.isPremium());
            assertEquals("sport", read.getRessortId());
            assertEquals(card.articleUrl, read.getArticleCard().articleUrl);
        }
    }

    /** A type number this version does not know reads back as UNKNOWN. */
    @Test
    public void unknownTypeNumberReadsAsUnknown() {
        // Each write must match the CREATOR's read order and types exactly, or every later field
        // would shift: five strings, a parcelable, the type int and one more string.
        Parcel parcel = Parcel.obtain();
        parcel.writeString("http://localhost:8095/article/sv-derby.html");
        parcel.writeString("");
        parcel.writeString("");
        parcel.writeString("0");
        parcel.writeString("");
        parcel.writeParcelable(null, 0);
        // The int slot holds the type; 9 is expected to lie outside the known types.
        parcel.writeInt(9);
        parcel.writeString("");
        // Rewinds so reading starts at the first write; roundTrip does the same before its read.
        parcel.setDataPosition(0);

        PushNotificationData read = PushNotificationData.CREATOR.createFromParcel(parcel);

        assertEquals(NotificationType.UNKNOWN, read.getNotificationType());
        assertEquals("http://localhost:8095/article/sv-derby.html", read.getPushUrl());
    }

    private static PushNotificationData roundTrip(PushNotificationData data) {
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return PushNotificationData.CREATOR.createFromParcel(parcel);
    }
}
