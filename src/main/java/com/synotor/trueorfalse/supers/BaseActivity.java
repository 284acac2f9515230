/*
 * Shared base activity that hooks common behavior into the Android lifecycle. onCreate applies
 * immersive fullscreen, logs the screen, and registers a "killGlobal" receiver and a preference
 * listener; onDestroy undoes these and detaches any question sync task. Update checks run in
 * stages: checkForUpdates starts an app update check, and its result callback may start a question
 * sync, whose callbacks show dialogs through ProgressDialogManager and release the task. After a
 * configuration change the content view may be re-inflated, and once layout settles the registered
 * Callback listeners run. Subclasses customize behavior through empty hook methods and
 * getLayoutId.
 */
package com.synotor.trueorfalse.supers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.synotor.trueorfalse.MainActivity;
import com.synotor.trueorfalse.R;
import com.synotor.trueorfalse.SettingsActivity;
import com.synotor.trueorfalse.api.API;
import com.synotor.trueorfalse.data.UserPrefs;
import com.synotor.trueorfalse.dialog.Callback;
import com.synotor.trueorfalse.dialog.ProgressDialogManager;
import com.synotor.trueorfalse.utils.SoundManager;
import com.synotor.trueorfalse.utils.StringUtils;
import com.synotor.trueorfalse.utils.update.QuestionSyncTask;
import com.synotor.trueorfalse.utils.update.UpdateChecker;
import com.synotor.wmanalytics.WMAnalyticsManager;

import java.util.ArrayList;
import java.util.Iterator;

public class BaseActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
		UpdateChecker.UpdateListener, QuestionSyncTask.UpdateListener {
	/**
	 * resumed is true only between onResume and onPause and gates the sync callbacks; backPressed
	 * stops a second quit dialog from opening while one is showing.
	 */
	protected boolean resumed = false, backPressed = false;
	/**
	 * -1 means no configuration change has been seen yet, so the first onConfigurationChanged
	 * always proceeds; package-private because LayoutStabilizer reads it to report the
	 * orientation.
	 */
	int orientation = -1;
	/**
	 * Last screen size in dp. It is compared only on API 24+, so there a size change without
	 * rotation also counts as a change.
	 */
	private int lastScreenWidth = -1, lastScreenHeight = -1;
	/**
	 * Kept in insertion order without duplicates; run after layout settles following a
	 * configuration change.
	 */
	private ArrayList<Callback> listeners = new ArrayList<>();
	/**
	 * When false, onBackPressed, handleBackPress and openSettings do nothing.
	 */
	protected boolean backEnabled = true;

	/**
	 * Attached only when the content view was re-inflated, so the new layout can settle over up to
	 * two passes.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutStabilizer = new LayoutStabilizer(BaseActivity.this);

	/**
	 * Attached when the layout was kept; it removes itself before running the listeners, so it
	 * fires once per configuration change.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener contentLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			try {
				((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).getViewTreeObserver().removeOnGlobalLayoutListener(this);
				runListeners();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private BroadcastReceiver killReceiver;

	/**
	 * Every BaseActivity except MainActivity finishes on the "killGlobal" broadcast, which
	 * onDatabaseUpdated sends after a successful update.
	 */
	private void registerKillReceiver() {
		killReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (!(BaseActivity.this instanceof MainActivity)) // MainActivity stays open
					finish();
			}
		};

		registerReceiver(killReceiver, new IntentFilter("killGlobal"));
	}

	private QuestionSyncTask questionSyncTask;

	// notifies registered callbacks, dropping null entries
	final void runListeners() {
		try {
			Callback c;
			for (Iterator<Callback> it = listeners.iterator(); it.hasNext();) {
				c = it.next();
				if (c == null)
					it.remove();
				else
					c.onResult();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	protected void applyFullscreen() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * Re-adding a present callback moves it to the end: with [A, B], adding A gives [B, A].
	 */
	public void addListener(Callback call) {
		if (call == null)
			return;

		if (listeners.contains(call))
			listeners.remove(call);

		listeners.add(call);
	}

	// check versions
	public synchronized void checkForUpdates() {
		// check for app update first.
		if (UpdateChecker.isCheckDue() && !UpdateChecker.checkStarted) {
			UpdateChecker.checkStarted = true;
			new UpdateChecker(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			// check for questions
			if (QuestionSyncTask.shouldCheckForUpdate())
				startQuestionSync(false);
		}
	}

	// checks for question updates
	protected void startQuestionSync(boolean quiet) {
		if (questionSyncTask != null) {
			try {
				questionSyncTask.detach();
			} catch (Exception e) {
				e.printStackTrace();
			}
			questionSyncTask = null;
		}

		questionSyncTask = new QuestionSyncTask(this, quiet);
		questionSyncTask.startVersionCheck();
	}

	public void removeListener(Callback call) {
		if (call == null)
			return;

		if (listeners.contains(call))
			listeners.remove(call);
	}

	@Override
	public void onVersionChecked(boolean newQuestions, boolean manual) {
		if (!resumed)
			return;

		if (newQuestions) {
			ProgressDialogManager.show(this, false);
			ProgressDialogManager.setTitleAndMessage(App.getStringById(R.string.updateQuestions), App.getStringById(R.string.downloadNewQuestions));
			ProgressDialogManager.addButton(App.getStringById(R.string.yes), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						ProgressDialogManager.hideDialog();
						SoundManager.prepare();
						questionSyncTask.startDatabaseUpdate();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 1);
			ProgressDialogManager.addButton(App.getStringById(R.string.no), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProgressDialogManager.hideDialog();
					SoundManager.prepare();
					try {
						questionSyncTask.detach();
					} catch (Exception e) {
						e.printStackTrace();
					}
					questionSyncTask = null;
				}
			}, 2);
		} else {
			try {
				questionSyncTask.detach();
			} catch (Exception e) {
				e.printStackTrace();
			}

			questionSyncTask = null;

			if (manual) {
				ProgressDialogManager.show(this, true);
				ProgressDialogManager.setTitleAndMessage(App.getStringById(R.string.updateQuestions), App.getStringById(R.string.noNewQuestions));
				ProgressDialogManager.addButton(App.getStringById(R.string.ok), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ProgressDialogManager.hideDialog();
						SoundManager.prepare();
					}
				}, 1);
			}
		}
	}

	@Override
	public void finish() {
		StringUtils.prepareTransition(this);
		super.finish();
	}

	@Override
	public void onDatabaseUpdated(boolean success) {
		if (!resumed)
			return;

		try {
			questionSyncTask.detach();
		} catch (Exception e) {
			e.printStackTrace();
		}

		questionSyncTask = null;

		if (success) {
			ProgressDialogManager.show(this, true);
			ProgressDialogManager.setTitleAndMessage(App.getStringById(R.string.updateQuestions), App.getStringById(R.string.questionsSucess));
			ProgressDialogManager.addButton(App.getStringById(R.string.ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProgressDialogManager.hideDialog(true);
					SoundManager.prepare();

					// close the other activities
					sendBroadcast(new Intent("killGlobal"));

					// finish self, so only Main remains
					finish();

					// restart main
					startActivity(new Intent(BaseActivity.this, MainActivity.class));
				}
			}, 1);
		} else {
			ProgressDialogManager.show(this, true);
			ProgressDialogManager.setTitleAndMessage(App.getStringById(R.string.error), App.getStringById(API.isOnMaintenance ? R.string.underMaintainance : R.string.generalError));
			ProgressDialogManager.addButton(App.getStringById(R.string.ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundManager.prepare();
					ProgressDialogManager.hideDialog();
				}
			}, 1);
		}
	}

	@Override
	public void onAppUpdateResult(boolean newVer) {
		if (newVer) {
			ProgressDialogManager.show(this, false);
			ProgressDialogManager.setTitleAndMessage(App.getStringById(R.string.update), App.getStringById(R.string.appUpdateAvailable));
			ProgressDialogManager.addButton(App.getStringById(R.string.update), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						ProgressDialogManager.hideDialog();
						SoundManager.prepare();
						startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(App.getStringById(R.string.googlePlayLink))));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 1);
			ProgressDialogManager.addButton(App.getStringById(R.string.later), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						ProgressDialogManager.hideDialog();
						SoundManager.prepare();

						// check ver
						if (QuestionSyncTask.shouldCheckForUpdate())
							startQuestionSync(false);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 2);
		} else {
			// check for questions
			if (QuestionSyncTask.shouldCheckForUpdate())
				startQuestionSync(false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		if (!backEnabled)
			return;

		SoundManager.prepare();

		if (!isTaskRoot()) {
			App.transitioning = true;
			super.onBackPressed();
		} else {
			if (backPressed)
				return;

			backPressed = true;

			try {
				ProgressDialogManager.show(this, false);
				ProgressDialogManager.setTitleAndMessage(App.getStringById(R.string.quit), App.getStringById(R.string.leaveGameConfirmation));
				ProgressDialogManager.addButton(App.getStringById(R.string.yes), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ProgressDialogManager.hideDialog(true);
						SoundManager.prepare();
						// Calls the superclass directly to skip this override's confirmation,
						// which finishes the root activity.
						BaseActivity.super.onBackPressed();
						backPressed = false;
					}
				}, 1);

				ProgressDialogManager.addButton(App.getStringById(R.string.no), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ProgressDialogManager.hideDialog();
						SoundManager.prepare();
						backPressed = false;
					}
				}, 2);

				ProgressDialogManager.setDismissListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ProgressDialogManager.hideDialog();
						SoundManager.prepare();
						backPressed = false;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				backPressed = false;
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		boolean isAndroid7Plus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

		if (orientation == -1 || newConfig.orientation != orientation ||
				(isAndroid7Plus && (lastScreenWidth != newConfig.screenWidthDp || lastScreenHeight != newConfig.screenHeightDp))) {
			orientation = newConfig.orientation;
			lastScreenWidth = newConfig.screenWidthDp;
			lastScreenHeight = newConfig.screenHeightDp;
		} else
			return;

		// When R.bool.isTablet is false and the API level is below 24, only the new values are
		// recorded.
		if (!getResources().getBoolean(R.bool.isTablet) && !isAndroid7Plus)
			return;

		((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).getViewTreeObserver().removeOnGlobalLayoutListener(layoutStabilizer);
		((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).getViewTreeObserver().removeOnGlobalLayoutListener(contentLayoutListener);

		// new orientation, time to fix stuff
		boolean mustRelayout = StringUtils.needsRelayout(getLayoutId());
		if (mustRelayout) {
			onBeforeRelayout(); // alert custom ui code

			if (mustRelayout)
				setContentView(getLayoutId()); // change layout id only if needed

			((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).getViewTreeObserver().addOnGlobalLayoutListener(layoutStabilizer);
		} else
			((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).getViewTreeObserver().addOnGlobalLayoutListener(contentLayoutListener);
	}

	/**
	 * Subclasses return their layout resource; onConfigurationChanged uses it both to test and to
	 * re-inflate.
	 */
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyFullscreen();

		if (App.analyticsPending) {
			App.analyticsPending = false;
			App.initAnalytics(this);
		}

		WMAnalyticsManager.Companion.logScreen(getClass().getSimpleName());
		registerKillReceiver();
		onInitViews();
		UserPrefs.registerPrefsListener(this);
	}

	protected void onInitViews() {

	}

	@Override
	public void onDestroy() {
		UserPrefs.unregisterPrefsListener(this);

		if (killReceiver != null) {
			unregisterReceiver(killReceiver);
			killReceiver = null;
		}

		if (questionSyncTask != null) {
			questionSyncTask.detach();
			questionSyncTask = null;
		}

		ProgressDialogManager.hideDialog();
		super.onDestroy();
		Log.e(getLocalClassName(), "DESTROY");
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		Log.e(getLocalClassName(), "F: " + (isFinishing() ? "TRUE" : "FALSE"));

		onPaused();
	}

	protected void onOrientationChanged(boolean landscape) {

	}

	protected void onPaused() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;

		onPreferencesChanged();

		try {
			FirebaseCrashlytics.getInstance().log(getClass().getSimpleName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		onResumed();
	}

	protected void onResumed() {

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences p, String key) {
		switch (key) {
			case "preferences_language":
			case "theme_manager_selected_theme":
				try {
					onPreferencesChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "user_prefs_user_id":
				try {
					onUserIdChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	protected void onUserIdChanged() {
	}

	public void onPreferencesChanged() {
		return;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// disable default menu
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// disable default menu
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		WMAnalyticsManager.Companion.onStart(this);

		if (App.appClosed) {
			App.appClosed = false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		WMAnalyticsManager.Companion.onStop(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
			applyFullscreen();
	}

    protected void onBeforeRelayout() {
        return;
    }

	@Override
	public void startActivity(Intent intent) {
		App.transitioning = true;
		StringUtils.prepareTransition(this);
		super.startActivity(intent);
	}

	/**
	 * Checks the same gate as onBackPressed, so taps are ignored while back is disabled.
	 */
	protected void handleBackPress() {
		if (!backEnabled)
			return;

		onBackPressed();
	}

	/**
	 * Opens settings through the overridden startActivity, so the transition setup applies.
	 */
	protected void openSettings() {
		if (!backEnabled)
			return;

		SoundManager.prepare();
		startActivity(new Intent(this, SettingsActivity.class));
	}
}
