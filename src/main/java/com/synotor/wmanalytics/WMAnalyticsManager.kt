package com.synotor.wmanalytics

import android.app.Activity
import com.synotor.wmanalytics.trackers.WMSuperTracker

/**
 * Fans each call out to every registered tracker in the order they were added. With no trackers
 * registered, every method does nothing.
 */
class WMAnalyticsManager  {
    companion object {
        /**
         * Shared by every caller in the process. The list is a plain ArrayList with no locking, so
         * add and remove must not run while another thread is iterating it.
         */
        private val trackers = arrayListOf<WMSuperTracker>()

        /**
         * Nothing prevents adding the same tracker twice; a duplicate then receives every event
         * twice.
         */
        fun addTracker(tracker: WMSuperTracker) {
            trackers.add(tracker)
        }

        /**
         * Removes only the first matching entry, so a tracker added twice stays registered once.
         */
        fun removeTracker(tracker: WMSuperTracker) {
            trackers.remove(tracker)
        }

        /**
         * Throws IndexOutOfBoundsException if index is outside 0 until the current tracker count.
         * Indices of later trackers shift down by one after removal.
         */
        fun removeTracker(index: Int) {
            trackers.removeAt(index)
        }

        /**
         * This method will track screen views.
         * You should call each time when location in app changes ex: to new screen, to the website view...
         *
         * @param screenName Must be meaningful String like "registration","Product page", ect etc
         */
        fun logScreen(screenName: String) {
            // Calling addTracker or removeTracker from inside a tracker callback during this loop
            // throws ConcurrentModificationException.
            for (tracker in trackers) {
                tracker.sendPageView(screenName)
            }
        }

        /**
         * This method will track screen views.
         * You should call each time when location in app changes ex: to new screen, to the website view...
         * (this can be used if your provider seperate pageviews from other events)
         *
         * @param screenName Must be meaningful String like "registration","Product page", ect etc
         */
        fun setScreenName(screenName: String) {
            for (tracker in trackers) {
                tracker.setScreenName(screenName)
            }
        }

        /**
         * this method will add start session
         *
         * @param activity activity on which open
         */
        fun onStart(activity: Activity) {
            for (tracker in trackers) {
                tracker.onStart(activity)
            }
        }

        /**
         * this method will close session
         *
         * @param activity activity on which open
         */
        fun onStop(activity: Activity) {
            for (tracker in trackers) {
                tracker.onStop(activity)
            }
        }

        /**
         * This manager should update his consent state.
         * Normally be sending event to the analytics
         *
         * @param consentRequired
         * @param consentGiven
         */
        fun updateUserConsent(consentRequired: Boolean, consentGiven: Boolean) {
            for (tracker in trackers) {
                tracker.updateUserConsent(consentRequired, consentGiven)
            }
        }

        /**
         * This method wil track events
         *
         * @param category Category of event that should be honored in menu (left side) ex: "User interaction"
         * @param action Predefined action like "snackbar view" "snackbar click" "navigate to next screen" ect
         * @param label Some label that qualifies this action for more example if "navigate to next screen" and label can be "settings"
         */
        fun sendEvent(category: String, action: String = "-", label: String? = null) {
            // The default action "-" and null label are passed through unchanged, so each tracker
            // decides how a missing label is recorded.
            for (tracker in trackers) {
                tracker.sendEvent(category, action, label)
            }
        }

        /**
         * log share event
         *
         * method:
         * - Facebook
         * - Send friend request
         * - Cancel friend request
         * - Add to watch list
         * - Add to favorites
         * - Review
         * - SMS
         * - MMS
         * - twitter
         * - Cancel friend request
         * - Message
         * - LinkedIn
         * - Tumblr
         * - Vkontakte
         * - Draugiem
         * - Odnoklassniki
         * - Renren
         * - Printing
         * - Copy link
         * - Email
         * - Check-in
         * - Pinterest
         * - Flickr
         * - Instagram
         * - Longing in to service
         * - Answer
         * - Saving to folder
         *
         * object name:
         * - album
         * - book
         * - email
         * - page
         * - movie
         * - review
         * - app
         * - store
         * - custom app object
         * - article
         * - playlist
         * - internet webmedia
         * - story
         * - track
         * - website
         *
         * object type:
         * - Email
         * - Album
         * - Magazine
         * - Movie
         * - Book
         * - Web Conference
         * - Article
         * - App\Website
         * - Review
         * - Additional Choice
         * - Store
         * - Movie Trailer Event
         * - Playlist
         * - Interactive Ad
         * - Event
         * - Product
         * - User
         * - Call us
         * - Guide
         * - Newsletter
         *
         * @param method method of sharing
         * @param name name of shared object
         * @param type type of shared object
         * @param ID id of the shared object
         * @param params additional params
         */
        fun logShareWithMethod(method: String, name: String, type: String, ID: String, params: MutableMap<String, String>?) {
            for (tracker in trackers) {
                tracker.logShareWithMethod(method, name, type, ID, params)
            }
        }

        /**
         * log invite event
         *
         * @param method method of invitation
         * @param params additional params
         */
        fun logInviteWithMethod(method: String, params: MutableMap<String, String>?) {
            for (tracker in trackers) {
                tracker.logInviteWithMethod(method, params)
            }
        }

        /**
         * log custom event
         *
         * @param name name of the event
         * @param params additional params
         */
        fun logCustomEventWithName(name: String, params: MutableMap<String, String>?) {
            for (tracker in trackers) {
                tracker.logCustomEventWithName(name, params)
            }
        }

        /**
         * log error event
         *
         * @param error error string
         * @param ref reference object
         */
        fun logError(error: String, ref: Any?) {
            // ref may be null; each tracker decides what to record in its place.
            for (tracker in trackers) {
                tracker.logError(error, ref)
            }
        }

        /**
         * log start level event
         *
         * @param level name of the level
         * @param screen screen of the level
         * @param params additional params
         */
        fun logLevelStart(level: String, screen: String, params: MutableMap<String, String>?) {
            for (tracker in trackers) {
                tracker.logLevelStart(level, screen, params)
            }
        }

        /**
         * log end level event
         *
         * @param level name of the level
         * @param score score got on the level
         * @param success have you been succeeded
         * @param quit has the level been quit before the end
         * @param params additional params
         */
        fun logLevelEnd(level: String, score: Int, success: Boolean, quit: Boolean, params: MutableMap<String, String>?) {
            for (tracker in trackers) {
                tracker.logLevelEnd(level, score, success, quit, params)
            }
        }

        /**
         * log include login event
         *
         * @param method method of the login
         * @param success have you been succeeded
         * @param params additional params
         */
        fun logLogInWithMethod(method: String, success: Boolean, params: MutableMap<String, String>?) {
            for (tracker in trackers) {
                tracker.logLogInWithMethod(method, success, params)
            }
        }

        /**
         * log out event
         *
         * @param method method of the logout
         * @param success  have you been succeeded
         * @param params additional params
         */
        fun logLogOutWithMethod(method: String, success: Boolean, params: MutableMap<String, String>?) {
            for (tracker in trackers) {
                tracker.logLogOutWithMethod(method, success, params)
            }
        }

        /**
         * log purchase event
         *
         * @param cost amount of cost
         * @param currency currency of the cost
         * @param success have you been succeeded
         * @param itemName name of the purchased item
         * @param type item type of purchase
         * @param itemID id of the item that u purchased
         * @param params additional params
         */
        fun logPurchaseWithPrice(cost: Float, currency:String, success:Boolean, itemName:String, type:String, itemID:String, params: MutableMap<String, String>?) {
            // cost is a Float and is passed as given, with no rounding and no check on range or
            // sign.
            for (tracker in trackers) {
                tracker.logPurchaseWithPrice(cost, currency, success, itemName, type, itemID, params)
            }
        }
    }
}
