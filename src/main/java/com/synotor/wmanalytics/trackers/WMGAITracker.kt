/*
 * Sends app analytics to Firebase Analytics as named events. One shared instance is built by init,
 * which also applies the consent setting, and onStart swaps in a FirebaseAnalytics obtained from
 * the activity. Each typed log call is turned into the three-part sendEvent, whose category
 * becomes the event name and whose action and label become bundle entries. Page views and onStop
 * do nothing here.
 */
package com.synotor.wmanalytics.trackers

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class WMGAITracker:WMSuperTracker() {

    /**
     * Assigned in init and again in onStart; calling sendEvent on an object whose field was never
     * assigned throws UninitializedPropertyAccessException.
     */
    internal lateinit var tracker: FirebaseAnalytics

    override fun sendPageView(screenName: String) {
        // page views are not sent by this tracker
    }

    override fun setScreenName(screenName: String) {
        // page views are not sent by this tracker
    }

    override fun onStop(activity: Activity) {
        // nothing to do here
    }

    override fun updateUserConsent(consentRequired: Boolean, consentGiven: Boolean) {
        // Collection follows consentGiven only when consent is required, otherwise it stays on:
        // (true, false) disables it, while (false, false) keeps it enabled. This acts on the
        // shared instance rather than on this object, and does nothing if init never ran.
        instance?.tracker?.setAnalyticsCollectionEnabled(if (consentRequired) {consentGiven} else {true})
    }

    override fun sendEvent(category: String?, action: String?, label: String?) {
        // A null category sends nothing. Spaces in the category become underscores in the event
        // name, so "level start" is logged as "level_start", with Action and Label entries added
        // only for non-null values.
        category?.let { eventCategory ->
            val params = Bundle()
            action?.let { params.putString("Action", it) }
            label?.let { params.putString("Label", it) }
            tracker.logEvent(eventCategory.replace(" ", "_"),params)
        }
    }

    override fun logShareWithMethod(method: String, name: String, type: String, ID: String, params: MutableMap<String, String>?)
            = sendEvent("share",method,name)

    override fun logInviteWithMethod(method: String, params: MutableMap<String, String>?)
            = sendEvent("invite",method,"-")

    override fun logCustomEventWithName(name: String, params: MutableMap<String, String>?)
            = sendEvent(name,"-","-")

    /**
     * The label is the simple class name of ref, or "-" when ref is null.
     */
    override fun logError(error: String, ref: Any?)
            = sendEvent("error",error,ref?.javaClass?.simpleName ?: "-")

    override fun logLevelStart(level: String, screen: String, params: MutableMap<String, String>?)
            = sendEvent("level start", screen,level)

    /**
     * Only quit picks the action: a quitting run logs "Quit Half Game", otherwise "Finished Game".
     */
    override fun logLevelEnd(level: String, score: Int, success: Boolean, quit: Boolean, params: MutableMap<String, String>?)
            = sendEvent("level end", if (quit) "Quit Half Game" else "Finished Game", "-")

    override fun logLogInWithMethod(method: String, success: Boolean, params: MutableMap<String, String>?)
            = sendEvent("login", method,if (success) "Success" else "Fail")

    override fun logLogOutWithMethod(method: String, success: Boolean, params: MutableMap<String, String>?)
            = sendEvent("log out", method,if (success) "Success" else "Fail")

    override fun logPurchaseWithPrice(cost: Float, currency: String, success: Boolean, itemName: String, type: String, itemID: String, params: MutableMap<String, String>?) {
        sendEvent("purchase",if (success) "Success" else "Fail", itemName)
    }

    @SuppressLint("MissingPermission")
    override fun onStart(activity: Activity) {
        // Needs init to have run first, because instance is dereferenced with !!. It replaces the
        // shared instance's FirebaseAnalytics with one taken from this activity.
        instance!!.tracker = FirebaseAnalytics.getInstance(activity)
    }

    companion object {
        private var instance:WMGAITracker? = null

        @SuppressLint("MissingPermission")
        fun init(context: Context,consentRequired: Boolean = false, consentGiven:Boolean = true):WMGAITracker {
            // Only the first call builds the instance and applies its consent flags. Later calls
            // return the same object and ignore their arguments, so consent changes must go
            // through updateUserConsent.
            if (instance == null) {
                instance = WMGAITracker()
                instance!!.tracker = FirebaseAnalytics.getInstance(context)
                instance!!.tracker.setAnalyticsCollectionEnabled(if (consentRequired) {consentGiven} else {true})
            }
            return instance!!
        }
    }

}
