/*
 * Builds the push inbox from the notifications stored by the CleverPush SDK and publishes the
 * list, its size and a loading flag as LiveData for the screen. initPushInbox loads once and then
 * registers an app-wide receiver that reloads on each CP_NOTIFICATION_RECEIVED broadcast;
 * stopObservingCleverpush unregisters it. Clicking a message or clearing all removes entries from
 * the SDK store and then reloads the list. Texts and styles come from the Firebase config held by
 * App, and the texts fall back to string resources.
 */
package de.fenrevia.funke_newsapp.presentation.page.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.View
import androidx.collection.ArraySet
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cleverpush.CleverPush
import com.cleverpush.Notification
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.presentation.page.notification.NotificationPresenter
import de.fenrevia.funke_newsapp.presentation.page.push.model.PushInboxItem
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.launch

class PushInboxViewModel : ViewModel() {
    /**
     * Holds the newest notifications, at most the configured maximum, minus any skipped for a
     * missing id or url.
     */
    var cleverpushNotificationsList: MutableLiveData<ArrayList<PushInboxItem>> = MutableLiveData()
    /**
     * Set to View.VISIBLE when a load starts and to View.GONE after the list has been posted.
     */
    val loadingStatus = MutableLiveData<Int>()
    /**
     * Set to the size of the posted list on each load, so it counts listed items rather than any
     * read state.
     */
    val unreadItemsCount = MutableLiveData<Int>()
    val subscribedChannelsCount = MutableLiveData<Int>()
    val isPushFragmentShown = MutableLiveData<Boolean>()
    private var broadcastReceiver: BroadcastReceiver? = null

    /**
     * These formatters are created on first use and then reused across loads.
     */
    private var sdFormatCleverpush: SimpleDateFormat? = null
    private var sdFormatCleverpushWithOffset: SimpleDateFormat? = null
    private var sdFormatDisplay: SimpleDateFormat? = null

    companion object {
        const val OPEN_ARTICLE_SEPARATELY = "openArticleSeparately"
    }

    /**
     * Does nothing when the config has no pushInbox section, so neither the list nor the receiver
     * is set up.
     */
    fun initPushInbox(context: Context) {
        if (isPushInboxActive()) {
            getCleverpushNotifications(context)
            observeCleverPushRealtime(context)
        }
    }

    internal fun getCleverpushNotifications(context: Context) {
        var notifications = arrayListOf<Notification>()
        var pushInboxList = arrayListOf<PushInboxItem>()

        var maxNotifications = 0
        try {
            loadingStatus.postValue(View.VISIBLE)
            // Copies the SDK's notifications so that sorting does not reorder the SDK's own
            // collection.
            notifications = ArrayList(CleverPush.getInstance(context).notifications)

            // Newest notifications first
            notifications.sortWith(Comparator { first, second ->
                getNotificationTime(second.createdAt).compareTo(
                    getNotificationTime(first.createdAt)
                )
            })

            pushInboxList = arrayListOf()

            // Caps the loop at the smaller of the config limit and the stored count: a limit of 20
            // with 7 stored gives 7, and a missing limit gives 0, which posts an empty list.
            maxNotifications = getMaxItemsCountAllowed()
            maxNotifications =
                if (maxNotifications > notifications.size) notifications.size else maxNotifications

        } catch (e: Exception) {
            // A failure while fetching or sorting returns before anything is posted.
            e.printStackTrace()
            return
        }

        for (i in 0 until maxNotifications) {
            try {
                if (sdFormatDisplay == null) {
                    sdFormatDisplay = SimpleDateFormat("dd.MM.yy, HH:mm 'UHR'", Locale.GERMAN)
                }

                if (notifications.size > i) {
                    val item = notifications[i]

                    // A date that cannot be parsed has time 0 and is shown as the epoch start in
                    // the device's default time zone.
                    val dateStr =
                        sdFormatDisplay?.format(getNotificationTime(item.createdAt)) ?: ""

                    // A skipped item still uses up a loop step, so the list can hold fewer entries
                    // than maxNotifications.
                    if (item.id.isNullOrEmpty() ||
                        item.url.isNullOrEmpty()
                    ) {
                        continue
                    }

                    var mediaUrl: String? = item.mediaUrl
                    val customData = item.customData
                    // A mediaUrl in customData overrides the item's own value, unless the map
                    // holds null for that key.
                    if (customData != null && customData.containsKey("mediaUrl")) {
                        mediaUrl = customData["mediaUrl"] ?: item.mediaUrl
                    }
                    val pushInboxItem =
                        PushInboxItem(
                            item.id,
                            dateStr,
                            item.title ?: "",
                            item.text,
                            mediaUrl,
                            item.url,
                            item.customData
                        )

                    pushInboxList.add(pushInboxItem)
                }
            } catch (e: Exception) {
                // A failing item is logged and skipped, and the remaining items are still
                // processed.
                e.printStackTrace()
            }
        }
        // Uses postValue, so this method can be called from any thread.
        cleverpushNotificationsList.postValue(pushInboxList)
        unreadItemsCount.postValue(pushInboxList.size)
        loadingStatus.postValue(View.GONE)
    }

    private fun observeCleverPushRealtime(context: Context) {
        // Unregisters any previous receiver first, so repeated init calls never leave two
        // receivers registered.
        stopObservingCleverpush()
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(receiverContext: Context?, intent: Intent?) {
                // Each broadcast triggers a full reload, using the context captured when
                // observation started.
                viewModelScope.launch {
                    getCleverpushNotifications(context)
                }
            }
        }
        // The flags overload exists from API 26; RECEIVER_NOT_EXPORTED keeps other apps'
        // broadcasts from reaching the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            App.getApplication().registerReceiver(
                broadcastReceiver,
                IntentFilter(App.CP_NOTIFICATION_RECEIVED),
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            App.getApplication().registerReceiver(
                broadcastReceiver,
                IntentFilter(App.CP_NOTIFICATION_RECEIVED)
            )
        }
    }

    /**
     * Does nothing when no receiver is registered, so a second call has no effect.
     */
    fun stopObservingCleverpush() {
        val receiver = broadcastReceiver
        if (receiver != null) {
            App.getApplication()
                .unregisterReceiver(receiver)
            broadcastReceiver = null
        }
    }

    fun setIsPushFragmentShown(isVisible: Boolean) {
        isPushFragmentShown.postValue(isVisible)
    }

    /**
     * Removes the message from the SDK store first, so the reload that follows no longer lists it,
     * and then tracks the click.
     */
    fun doPushMessageClick(context: Context, id: String) {
        CleverPush.getInstance(context.applicationContext).removeNotification(id)
        getCleverpushNotifications(context)

        App.getComponent().dataModule.trackingRepository.trackEvent(
            "PushInboxScreen",
            "klick_auf_push_inbox_notification",
            null
        )
    }

    fun onSubscribedNotificationChannelsChanged(context: Context) {
        getCleverpushNotifications(context)
    }

    /**
     * Returns 0 when any part of the config chain is missing, which leaves the inbox empty.
     */
    private fun getMaxItemsCountAllowed(): Int {
        return App.getFirebaseDataHolder()?.config?.firebaseCleverPushSettings?.maxNotifications ?: 0
    }

    fun getNoPushesText(): String {
        return App.getFirebaseDataHolder()?.config?.pushInbox?.noPushItemsMessage ?: App.getApplication().getString(
            R.string.push_inbox_no_pushes_default
        )
    }
    fun getClearAllText(): String {
        return App.getFirebaseDataHolder()?.config?.pushInbox?.deleteAllText ?: App.getApplication().getString(
            R.string.push_inbox_delete_all_btn
        )
    }
    fun getHeaderTitleText(): String {
        // Only the configured title is uppercased, using the default locale; the resource fallback
        // is returned as it is.
        return App.getFirebaseDataHolder()?.config?.pushInbox?.title?.uppercase(Locale.getDefault()) ?: App.getApplication().getString(
            R.string.push_inbox_title_default
        )
    }

    /**
     * Each of these returns null when the style has no matching section.
     */
    fun getItemRemoteConfigStyle() = App.getFirebaseDataHolder().style.pushInbox?.item
    fun getNoPushesRemoteConfigStyle() = App.getFirebaseDataHolder().style.pushInbox?.noPushesText
    fun getTitleBackgroundColor() = App.getFirebaseDataHolder().style.tabLayout?.backgroundColor

    /**
     * Tries a pattern with a literal trailing Z first; if that fails on API 24+, it tries a
     * pattern with a numeric zone offset such as +02:00. If both fail, it returns 0, which sorts
     * the item last.
     */
    private fun getNotificationTime(dateString: String): Long {
        try {
            if (sdFormatCleverpush == null) {
                sdFormatCleverpush =
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.GERMAN)
            }
            // The Z in the first pattern is a literal and not parsed as a zone, so the time is
            // read as GMT.
            sdFormatCleverpush?.timeZone = TimeZone.getTimeZone("GMT")
            return sdFormatCleverpush?.parse(dateString)?.time ?: 0L
        } catch (e: Exception) {
            // Fallback with zone offset pattern "X", available from API 24
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    if (sdFormatCleverpushWithOffset == null) {
                        sdFormatCleverpushWithOffset =
                            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.GERMAN)
                    }

                    sdFormatCleverpushWithOffset?.timeZone = TimeZone.getTimeZone("GMT")
                    return sdFormatCleverpushWithOffset?.parse(dateString)?.time ?: 0L
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                e.printStackTrace()
            }
        }
        return 0L
    }

    fun isPushInboxActive(): Boolean {
        // The inbox counts as active whenever the config contains a pushInbox section, whatever
        // its contents.
        return App.getFirebaseDataHolder().config.pushInbox != null
    }

    fun getSubscribedNotificationChannelsCount(): Int {
        // Reads the stored set of subscribed channel ids; the returned count is the number of
        // distinct entries in it.
        val subscribedPushChannels =
            App.getComponent().dataModule.sharedPreferencesModule.getSetSynchronously(NotificationPresenter.SUBSCRIBED_PUSH_CHANNELS_KEY)
        val subscribedNotificationChannels = ArraySet(subscribedPushChannels)
        return subscribedNotificationChannels.size
    }

    fun clearAllMessages(context: Context) {
        // Works on a copy, so removing notifications from the SDK does not change the collection
        // being iterated.
        val cleverPushNotifications = ArrayList(CleverPush.getInstance(context.applicationContext).notifications)

        for (cleverPushNotification in cleverPushNotifications) {
            CleverPush.getInstance(context).removeNotification(cleverPushNotification.id)
        }

        // Reloads afterwards so that the LiveData reflects the emptied store.
        getCleverpushNotifications(context)
    }
}
