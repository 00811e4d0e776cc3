/*
 * Wraps one resort pager item built from one of three payloads: a paywall teaser with optional
 * push data, plain pager data, or push-based pager data. Each constructor keeps its own arguments
 * and nulls every other field, so callers tell the kinds apart by which getter returns non-null.
 * Title and id lookups prefer pager data over paywall data and fall back to an empty string.
 */
package de.fenrevia.funke_newsapp.data.app.model.resortpager

import de.fenrevia.funke_newsapp.PushNotificationData
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.data.app.model.ressort.PaywallTeaserData
import de.fenrevia.funke_newsapp.data.app.model.ressort.ResortPagerData
import de.fenrevia.funke_newsapp.data.app.model.ressort.ResortPagerPushData
import de.fenrevia.funke_newsapp.presentation.page.paywall.PaywallTeaserTimerData

open class ResortPager {

    /**
     * All fields are vals set only in the constructors, so an item never changes kind after it is
     * built.
     */
    private val paywallData: PaywallTeaserData?
    private val pushNotificationData: PushNotificationData?
    private val resortPagerData: ResortPagerData?
    private val paywallDataTimer: PaywallTeaserTimerData?
    private val resortPagerPushData: ResortPagerPushData?

    fun getPushNotificationData(): PushNotificationData? {
        return pushNotificationData
    }

    fun getPaywallData(): PaywallTeaserData? {
        return paywallData
    }

    fun getPaywallDataTimer(): PaywallTeaserTimerData? {
        return paywallDataTimer
    }

    fun getResortPagerData(): ResortPagerData? {
        return resortPagerData
    }

    fun getResortPagerPushData(): ResortPagerPushData? {
        return resortPagerPushData
    }

    /**
     * Paywall case: both arguments are kept, and the pager, timer and pager-push fields are
     * cleared.
     */
    constructor(paywallData: PaywallTeaserData?, pushNotificationData: PushNotificationData?) : super() {
        this.paywallData = paywallData
        this.pushNotificationData = pushNotificationData
        this.resortPagerData = null
        this.paywallDataTimer = null
        this.resortPagerPushData = null
    }

    constructor(resortPagerData: ResortPagerData?) : super() {
        this.resortPagerData = resortPagerData
        this.paywallData = null
        this.paywallDataTimer = null
        this.resortPagerPushData = null
        this.pushNotificationData = null
    }

    constructor(resortPagerPushData: ResortPagerPushData?) : super() {
        this.resortPagerPushData = resortPagerPushData
        this.paywallData = null
        this.resortPagerData = null
        this.paywallDataTimer = null
        this.pushNotificationData = null
    }

    /**
     * Built from ResortPagerData, this returns that object's articleTitle; built from
     * ResortPagerPushData, both checks fail and the result is empty.
     */
    fun getArticleTitle(): String {
        if (resortPagerData != null) {
            return resortPagerData.articleTitle
        }
        if (paywallData != null) {
            return paywallData.articleTitle
        }
        return ""
    }

    /**
     * The pager case reads the id from the nested article card, while a push-based item yields an
     * empty id.
     */
    fun getArticleId(): String {
        if (resortPagerData != null) {
            return resortPagerData.articleCard.articleId
        }
        if (paywallData != null) {
            return paywallData.articleId
        }
        return ""
    }

    /**
     * Only the ResortPagerData constructor can make this non-null.
     */
    fun getArticleCard(): ArticleCard? {
        return if (resortPagerData != null) resortPagerData.articleCard else null
    }
}
