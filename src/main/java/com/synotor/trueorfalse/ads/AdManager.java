package com.synotor.trueorfalse.ads;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.e_2;
import com.google.android.gms.ads.l;
import com.google.android.gms.ads.m;
import com.google.android.gms.ads.o;
import com.synotor.trueorfalse.R;
import com.synotor.trueorfalse.supers.App;
import com.synotor.trueorfalse.utils.NetworkUtils;

/**
 * Single listener for the shared interstitial; the static instance is registered once in prepare,
 * so every ad event lands here whichever activity asked for the ad.
 */
public class AdManager extends c_2 {
	private static l interstitialAd;
	
	private static InterstitialCallback callback;
	
	private static AdManager instance = new AdManager();
	
	static {
		initSdk();
	}
	
	public static interface InterstitialCallback {
		public Activity getActivity();
		public void onAdDismissed();
		public void onAdReloadRequested();
	}
	
	static void reloadAd() {
		loadAd();
	}
	
	private static void initSdk() {
		o.a(App.getAppInstance(), App.getTextById(R.string.admobAppId));
	}
	
	public static void prepare(Activity context) {
		try {
			if(interstitialAd == null) {
				interstitialAd = new l(context);
				interstitialAd.f(App.getTextById(R.string.admobFullScreenId));
				interstitialAd.d(instance);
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
			
			e_2 adRequest = new e_2.a_2().d();
			interstitialAd.c(adRequest);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static boolean show(InterstitialCallback activity) {
		try {
			if(interstitialAd != null && interstitialAd.b()) {
				// Stored only when an ad is actually shown, so dismiss and reload callbacks go to
				// the activity that showed it, until the ad closes.
				callback = activity;
				interstitialAd.i();
				return true;
			} else {
				// Nothing is ready: create and start loading the ad for a later call, but still
				// return false so the caller carries on without one.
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
	public void f() {
		if(callback != null) callback.onAdReloadRequested();
		callback = null;
		// Starts loading the next ad right away so a later show() can find one ready.
		loadAd();
	}

	@Override
	public void g(int errorCode) {
		// On a failed load a retry is scheduled 30 s later (30 * 1000 ms) only when Wi-Fi is not
		// connected; with Wi-Fi connected no retry is made here.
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
	public void h(m error) {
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
	public void j() {
	}

	@Override
	public void k() {
	}

	@Override
	public void l() {
		if(callback != null) callback.onAdDismissed();
	}
	
}
