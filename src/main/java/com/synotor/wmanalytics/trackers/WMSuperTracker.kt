/*
 * Declares the calls every analytics backend must handle. WMAnalyticsManager keeps a list of these
 * and forwards each of its calls to every registered tracker in list order. Subclasses such as
 * WMGAITracker decide how each call maps onto their service, and may leave some empty.
 */
package com.synotor.wmanalytics.trackers

import android.app.Activity

abstract class WMSuperTracker {
    abstract fun updateUserConsent(consentRequired: Boolean, consentGiven: Boolean)
    abstract fun sendPageView(screenName: String)
    abstract fun setScreenName(screenName: String)
    /**
     * Category, action and label are nullable, so each backend chooses how to treat a missing
     * value.
     */
    abstract fun sendEvent(category: String?, action: String?, label: String?)
    @JvmOverloads
    fun sendEvent(category: String, action: String = "-") = sendEvent(category,action,null)
    abstract fun onStart(activity: Activity)
    abstract fun onStop(activity: Activity)
    abstract fun logShareWithMethod(method: String, name: String, type: String, ID: String, params: MutableMap<String, String>?)
    abstract fun logInviteWithMethod(method: String, params: MutableMap<String, String>?)
    abstract fun logCustomEventWithName(name: String, params: MutableMap<String, String>?)
    abstract fun logError(error: String, ref: Any?)
    abstract fun logLevelStart(level: String, screen: String, params: MutableMap<String, String>?)
    abstract fun logLevelEnd(level: String, score: Int, success: Boolean, quit: Boolean, params: MutableMap<String, String>?)
    abstract fun logLogInWithMethod(method: String, success: Boolean, params: MutableMap<String, String>?)
    abstract fun logLogOutWithMethod(method: String, success: Boolean, params: MutableMap<String, String>?)
    abstract fun logPurchaseWithPrice(cost: Float, currency:String, success:Boolean, itemName:String, type:String, itemID:String, params: MutableMap<String, String>?)
}
