/*
 * Holds one interstitial ad for the whole app in static state. The static initializer starts the
 * Mobile Ads SDK when the class is first used. prepare creates the ad once and requests a load.
 * show displays the ad only if it has finished loading, and otherwise may create it. The single
 * AdManager instance is the ad's listener: it forwards open and close events to the callback
 * stored by show, loads the next ad after a close, and schedules a retry when a load fails.
 */
package com.synotor.trueorfalse.ads;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.synotor.trueorfalse.R;
import com.synotor.trueorfalse.supers.App;
import com.synotor.trueorfalse.utils.NetworkUtils;

public class AdManager extends AdListener {
	private static InterstitialAd interstitialAd;
	
	private static InterstitialCallback callback;
	
	/**
	 * Registered as the ad's listener; its listener methods read and write only the static fields.
	 */
	private static AdManager instance = new AdManager();
	
	static {
		// Runs once, on first use of the class, so the SDK is initialised before any call to
		// prepare.
		initSdk();
	}
	
	public static interface InterstitialCallback {
		public Activity getActivity();
		public void onAdShown();
		public void onAdClosed();
	}
	
	static void reloadAd() {
		loadAd();
	}
	
	private static void initSdk() {
		MobileAds.initialize(App.getAppInstance(), App.getTextById(R.string.admobAppId));
	}
	
	public static void prepare(Activity context) {
		try {
			// The ad is built only on the first call, bound to that call's Activity; later calls
			// only request another load.
			if(interstitialAd == null) {
				interstitialAd = new InterstitialAd(context);
				interstitialAd.setAdUnitId(App.getTextById(R.string.admobFullScreenId));
				interstitialAd.setAdListener(instance);
			}
			loadAd();
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void loadAd() {
		try {
			if(interstitialAd == null) {
				return;
			}
			
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns true only when a loaded ad was shown. If no ad exists yet, the callback's Activity
	 * is used to create one, so a later call may succeed.
	 */
	public static boolean show(InterstitialCallback activity) {
		try {
			if(interstitialAd != null && interstitialAd.isLoaded()) {
				// Stored only when an ad is actually shown, so shown and closed callbacks go to
				// the activity that showed it, until the ad closes.
				callback = activity;
				interstitialAd.show();
				return true;
			} else {
				if(interstitialAd == null && activity != null) {
					prepare(activity.getActivity());
				}
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	@Override
	public void onAdClosed() {
		if(callback != null) callback.onAdClosed();
		// Cleared so that events from a later ad do not reach this caller; the next ad is then
		// requested so it is ready before the next show.
		callback = null;
		loadAd();
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		// Retries only when Wi‑Fi is not connected, after 30 * 1000 = 30000 ms, on the looper of
		// the calling thread.
		if(!NetworkUtils.isWifiConnected()) {
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					reloadAd();
				}
			}, 30 * 1000);
		}
	}

	@Override
	public void onAdFailedToLoad(LoadAdError error) {
		if(!NetworkUtils.isWifiConnected()) {
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					reloadAd();
				}
			}, 30 * 1000);
		}
	}

	@Override
	public void onAdLeftApplication() {
	}

	@Override
	public void onAdLoaded() {
	}

	@Override
	public void onAdOpened() {
		if(callback != null) callback.onAdShown();
	}
	
}
