/*
 * Ranking screen with three tabs: 0 is the all-time list, 1 the weekly list and 2 the podium. On
 * setup, syncAndLoad first syncs a logged-in user through SyncTask when possible, then force-loads
 * the selected tab. loadTab shows cached data or starts a RankingTask tagged with the current
 * time. The matching callback accepts an answer only when its time tag equals the tab's stored
 * request time, caches it, and hands it to showTab, which waits until both lists have a height
 * before setting an adapter. Errors reset the tab's flags and offer retry or close. Tapping a row
 * opens StatsActivity through its static fields.
 */
package com.synotor.trueorfalse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.synotor.trueorfalse.api.API;
import com.synotor.trueorfalse.api.podium.PodiumData;
import com.synotor.trueorfalse.api.ranking.RankingData;
import com.synotor.trueorfalse.api.ranking.RankingSimpleUser;
import com.synotor.trueorfalse.api.ranking.RankingUser;
import com.synotor.trueorfalse.api.sync.SyncObject;
import com.synotor.trueorfalse.tasks.RankingTask;
import com.synotor.trueorfalse.tasks.SyncTask;
import com.synotor.trueorfalse.tasks.UserLoadTask;
import com.synotor.trueorfalse.data.ThemeManager;
import com.synotor.trueorfalse.data.UserPrefs;
import com.synotor.trueorfalse.dialog.ProgressDialogManager;
import com.synotor.trueorfalse.utils.NetworkUtils;
import com.synotor.trueorfalse.utils.SoundManager;
import com.synotor.trueorfalse.supers.App;
import com.synotor.trueorfalse.supers.BaseActivity;
import com.synotor.trueorfalse.views.lists.ranking.RankingAdapter;
import com.synotor.trueorfalse.views.lists.ranking.RankingListItem;
import com.synotor.trueorfalse.views.lists.ranking.podium.PodiumAdapter;

public class RankingActivity extends BaseActivity implements View.OnClickListener, RankingTask.RankingCallback, RankingAdapter.AdapterListener {

    /**
     * Starts on the weekly tab. Because it already equals the tab loaded at setup, that first load
     * must pass force = true.
     */
    int selectedTab = 1;
    /**
     * The three tab caches: null means not loaded yet. Once set, a cache is reused for the life of
     * the activity, so switching back to a tab makes no new request.
     */
    RankingData globalRanking = null;
    RankingData weeklyRanking = null;
    PodiumData podiums = null;

    /**
     * Time tag of each tab's latest request, with 0 meaning none pending. Example: a weekly
     * request tagged 1000 fails and the tag resets to 0; a retry stores 2000; a late answer tagged
     * 1000 then fails the check in onUserRankingLoaded and is dropped.
     */
    long globalRequestTime = 0, weeklyRequestTime = 0, podiumRequestTime = 0;
    /**
     * Per-tab flags that stop a second request while one is pending. While syncing is true,
     * loadTab records the tab but starts nothing.
     */
    boolean globalLoading = false, weeklyLoading = false, podiumLoading = false, syncing = false;

    /**
     * Resolved lazily by getLoadingView and reset in onInitViews, because each inflation creates a
     * new loading view.
     */
    View loadingView;

    private ListView userListView, podiumListView;

    //// START OF BASE ACTIVITY IMPLEMENTATIONS

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ranking;
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        setContentView(getLayoutId());
        // setContentView has just replaced the layout, so the old cached reference must be dropped
        // or show/hide would act on a detached view.
        loadingView = null;
        registerClickListeners();
        userListView = (ListView) findViewById(R.id.rankingListView);
        podiumListView = (ListView) findViewById(R.id.rankingPodiumView);
        userListView.setAdapter(null);
        podiumListView.setAdapter(null);
        hideLoading();
        // Starts the first load. Cached tab data survives the relayout, so after a rotation
        // loadTab can show it at once.
        syncAndLoad();
    }

    @Override
    public void onPreferencesChanged() {
        super.onPreferencesChanged();
        applyTheme();
    }

    @Override
    protected void onUserIdChanged() {
        super.onUserIdChanged();
    }

    //// END OF BASE ACTIVITY IMPLEMENTATIONS

    //// START OF OTHER CLASS METHODS

    private void onTabSelected(int tab) {
        SoundManager.prepare();
        loadTab(tab, false);
    }

    private void loadTab(final int tab, boolean force) {
        // Re-tapping the current tab does nothing. Setup, retry and post-sync reloads pass force
        // to get past this check.
        if (selectedTab == tab && !force) {//already showing ranking
            return;
        }

        selectedTab = tab;
        // selectedTab is set first because updateTabButtons only acts when its argument equals
        // selectedTab.
        updateTabButtons(tab);

        boolean hasData, taskLoading;
        switch (tab) {
            case 0:
                hasData = globalRanking != null;
                taskLoading = globalLoading;
                break;
            case 1:
                hasData = weeklyRanking != null;
                taskLoading = weeklyLoading;
                break;
            case 2:
                hasData = podiums != null;
                taskLoading = podiumLoading;
                break;
            default:
                hasData = false;
                taskLoading = false;
                break;
        }
        // This check comes after the tab has been recorded and the buttons updated, so a tab
        // chosen during a sync is the one that loads once the sync succeeds.
        if(syncing) {
            return;
        }
        // Cached data is shown without a network call. A request that is already running is left
        // alone, so a second one is never queued; its tab shows the loading view until it answers.
        if (hasData) {
            hideLoading();
            showTab(tab);
        } else if (!taskLoading) {
            if (NetworkUtils.isWifiConnected()) {
                showLoading();
                // Both lists are emptied so the previous tab's rows do not linger behind the
                // loading view.
                userListView.setAdapter(null);
                podiumListView.setAdapter(null);
                // The same value is stored as the tab's request time and given to RankingTask,
                // which passes it back as the timeStamp of its callback.
                long now = System.currentTimeMillis();
                switch (tab) {
                    case 0:
                        globalRequestTime = now;
                        globalLoading = true;
                        break;
                    case 1:
                        weeklyRequestTime = now;
                        weeklyLoading = true;
                        break;
                    case 2:
                        podiumRequestTime = now;
                        podiumLoading = true;
                        break;
                    default:
                        break;
                }
                // Runs on the thread pool, so requests for different tabs can run side by side
                // instead of waiting in AsyncTask's default serial queue.
                new RankingTask(this, tab, now).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // -2 marks a missing internet connection
                onLoadError(-2, tab);
            }
        } else {
            // A request for this tab is already pending, so only the loading state is shown. The
            // pending callback fills the list if the tab is still selected.
            showLoading();
            userListView.setAdapter(null);
            podiumListView.setAdapter(null);
        }
    }

    private void syncAndLoad() {
        // A sync runs only for a logged-in user, on Wi-Fi, and when no other SyncTask is active
        // (the static inSync flag). Otherwise the tab loads directly.
        if (UserPrefs.isLoggedIn() && !SyncTask.inSync && NetworkUtils.isWifiConnected()) {
            syncing = true;
            // Passing selectedTab makes updateTabButtons apply, so the buttons and list visibility
            // match the current tab while the sync runs.
            updateTabButtons(selectedTab);
            showLoading();
            new SyncTask(new SyncTask.Callback() {
                @Override
                public void onResult(boolean successful, SyncObject syncObject) {
                    if (successful) {
                        syncing = false;
                        // Reloads whichever tab is selected now, which may differ from the tab
                        // selected when the sync began.
                        loadTab(selectedTab, true);
                    } else {
                        hideLoading();
                        // If the sync fails, syncing stays true, so tab loads stay blocked until a
                        // retry or the screen closes.
                        ProgressDialogManager.show(RankingActivity.this, false);
                        ProgressDialogManager.setTitleAndMessage(App.getLocalizedString(R.string.error), App.getLocalizedString(R.string.generalError));
                        ProgressDialogManager.addButton(App.getLocalizedString(R.string.tryAgain), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ProgressDialogManager.hideDialog();
                                SoundManager.prepare();
                                // Retrying restarts the whole sync-then-load sequence.
                                syncAndLoad();
                            }
                        }, 1);
                        ProgressDialogManager.addButton(App.getLocalizedString(R.string.close), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ProgressDialogManager.hideDialog(true);
                                SoundManager.prepare();
                                finish();
                            }
                        }, 2);
                    }
                }

                @Override
                public Activity getActivity() {
                    return RankingActivity.this;
                }

                @Override
                public Context getContext() {
                    return RankingActivity.this;
                }
            }).execute();
        } else {
            syncing = false;
            loadTab(selectedTab, true);
        }
    }

    private View getLoadingView() {
        // The lookup is cached after the first success, and callers null-check the result in case
        // the layout has no such view.
        if (loadingView == null) {
            loadingView = findViewById(R.id.loadingView);
        }
        return loadingView;
    }

    private void hideLoading() {
        if (getLoadingView() != null) {
            getLoadingView().setVisibility(View.GONE);
        }
    }

    private void openUserStats(RankingSimpleUser user, boolean itsMe) {
        // The player's own row opens their local stats: a null user with firstLoad true.
        if (itsMe) {
            openStats(null, true);
            return;
        }
        // If StatsActivity still holds this same user with an equal score, that data is reused and
        // no network call is made. The score is compared with equals because getScore returns an
        // object.
        if (StatsActivity.rankingUser != null && StatsActivity.rankingUser.getID() == user.getID() && StatsActivity.rankingUser.getScore().equals(user.getScore())) {
            openStats(StatsActivity.rankingUser, StatsActivity.firstLoad);
        } else {
            // Otherwise the user is fetched by ID. A null result, a null conversion from
            // initWithSyncData or a thrown exception leaves the screen as it is; the exception is
            // only printed.
            new UserLoadTask(new UserLoadTask.UserLoadListener() {
                @Override
                public Activity getActivity() {
                    return RankingActivity.this.getActivity();
                }

                @Override
                public void onUserLoaded(SyncObject user) {
                    if (user != null) {
                        try {
                            RankingUser rankingUser = RankingUser.initWithSyncData(user.getData());
                            if (rankingUser != null) {
                                openStats(rankingUser, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, user.getID()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void openStats(RankingUser user, boolean itsMe) {
        // StatsActivity reads these static fields, so they must be set before startActivity.
        StatsActivity.rankingUser = user;
        StatsActivity.firstLoad = itsMe;
        startActivity(new Intent(getActivity(), StatsActivity.class));
    }

    private void registerClickListeners() {
        findViewById(R.id.pauseButton).setOnClickListener(this);
        findViewById(R.id.weeklyButton).setOnClickListener(this);
        findViewById(R.id.podiumButton).setOnClickListener(this);
        findViewById(R.id.allTimeButton).setOnClickListener(this);
    }

    private void updateTabButtons(int tab) {
        // Only the selected tab updates the buttons. Example for tab 2: the all-time and weekly
        // buttons are enabled, the podium button is disabled, the ranking container is hidden and
        // the podium list is shown.
        if (selectedTab != tab) {
            return;
        }
        findViewById(R.id.allTimeButton).setEnabled(tab != 0);
        findViewById(R.id.weeklyButton).setEnabled(tab != 1);
        findViewById(R.id.podiumButton).setEnabled(tab != 2);
        // INVISIBLE rather than GONE keeps both lists laid out with a real height, which showTab
        // waits for on both lists whatever the tab.
        findViewById(R.id.rankingListContainer).setVisibility(tab == 2 ? View.INVISIBLE : View.VISIBLE);
        podiumListView.setVisibility(tab != 2 ? View.INVISIBLE : View.VISIBLE);
    }

    private void showTab(final int tab) {
        try {
            // An answer for a tab that is no longer selected is only cached by its callback; it
            // shows when the user returns to that tab.
            if (selectedTab != tab) {
                return;
            }
            BaseAdapter adapter;
            if (tab == 2) {
                adapter = new PodiumAdapter(this, podiums.getPodiums());
            } else {
                RankingData ranking;
                if (tab == 0) {
                    ranking = globalRanking;
                } else {
                    ranking = weeklyRanking;
                }
                if (ranking == null) {
                    return;
                }
                // Tabs 0 and 1 both read the player's entry, the top rows and the rest from
                // getGlobal() of their own RankingData. The tab index goes to the adapter.
                adapter = new RankingAdapter(this, ranking.getUser(), ranking.getGlobal().getTop(), ranking.getGlobal().getRest(), tab);
            }
            if (userListView == null) {
                try {
                    userListView = (ListView) findViewById(R.id.rankingListView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (podiumListView == null) {
                try {
                    podiumListView = (ListView) findViewById(R.id.rankingPodiumView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Until a list has been measured, setting an adapter is postponed: a one-shot layout
            // listener removes itself at the first non-zero height and calls showTab again. That
            // retry rebuilds the adapter and re-checks selectedTab, so a tab switch in between
            // drops it.
            if (userListView.getHeight() == 0) {
                userListView.getViewTreeObserver().addOnGlobalLayoutListener((new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (userListView.getHeight() > 0) {
                            userListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            showTab(tab);
                        }
                    }
                }));
            } else if (podiumListView.getHeight() == 0){
                podiumListView.getViewTreeObserver().addOnGlobalLayoutListener((new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (podiumListView.getHeight() > 0) {
                            podiumListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            showTab(tab);
                        }
                    }
                }));
            } else {
                if(tab == 2) {
                    podiumListView.setAdapter(adapter);
                } else {
                    userListView.setAdapter(adapter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoading() {
        if (getLoadingView() != null) {
            getLoadingView().setVisibility(View.VISIBLE);
        }
    }

    private void applyTheme() {

        View rootLayout = findViewById(R.id.activity_main);
        View topButtonsContainer = findViewById(R.id.topButtonsContainer);
        View playersBox = findViewById(R.id.scoreBox);
        View statisticsBox = findViewById(R.id.statisticsBox);
        ImageButton pauseButton = (ImageButton) findViewById(R.id.pauseButton);
        TextView rankingLabelTextView = (TextView) findViewById(R.id.rankingLabelTextView);
        TextView playersLabelTextView = (TextView) findViewById(R.id.playersLabelTextView);

        // Only colours and drawables are changed here; the rows pick up the new theme through the
        // adapter refresh below.
        rootLayout.setBackgroundColor(ThemeManager.getSelectedTheme().getBackgroundColor());

        topButtonsContainer.setBackgroundResource(ThemeManager.getSelectedTheme().getStrokeDrawable());
        statisticsBox.setBackgroundResource(ThemeManager.getSelectedTheme().getStrokeDrawable());
        playersBox.setBackgroundResource(ThemeManager.getSelectedTheme().getStrokeDrawable());

        pauseButton.setImageResource(ThemeManager.getSelectedTheme().getPauseIcon());

        rankingLabelTextView.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        rankingLabelTextView.setBackgroundColor(ThemeManager.getSelectedTheme().getScreenBackgroundColor());

        playersLabelTextView.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        playersLabelTextView.setBackgroundColor(ThemeManager.getSelectedTheme().getScreenBackgroundColor());

        // The casts rely on showTab putting only a RankingAdapter in the user list and only a
        // PodiumAdapter in the podium list.
        if(userListView != null && userListView.getAdapter() != null) {
            ((RankingAdapter) userListView.getAdapter()).notifyDataSetChanged();
        }

        if(podiumListView != null && podiumListView.getAdapter() != null) {
            ((PodiumAdapter) podiumListView.getAdapter()).notifyDataSetChanged();
        }
    }

    //// END OF OTHER CLASS METHODS

    @Override
    public Activity getActivity() {
        // Used by the anonymous UserLoadTask listener, which returns
        // RankingActivity.this.getActivity().
        return this;
    }

    //// START OF RANKING CALLBACK IMPLEMENTATIONS

    @Override
    public void onGlobalRankingLoaded(long timeStamp, RankingData ranking) {
        // Drops answers that are not from the tab's latest request. System time is never 0, so an
        // answer arriving after the tag was reset is also dropped.
        if (globalRequestTime != timeStamp) {
            return;
        }
        globalRequestTime = 0;
        globalRanking = ranking;
        globalLoading = false;
        // The answer is cached whatever tab is selected; showTab(0) displays it only if tab 0 is
        // still the selected one.
        hideLoading();
        showTab(0);
    }

    @Override
    public void onUserRankingLoaded(long timeStamp, RankingData ranking) {
        if (weeklyRequestTime != timeStamp) {
            return;
        }
        weeklyRequestTime = 0;
        weeklyRanking = ranking;
        weeklyLoading = false;
        hideLoading();
        showTab(1);
    }

    @Override
    public void onPodiumLoaded(long timeStamp, PodiumData podiums) {
        if (podiumRequestTime != timeStamp) {
            return;
        }
        podiumRequestTime = 0;
        this.podiums = podiums;
        podiumLoading = false;
        hideLoading();
        showTab(2);
    }

    @Override
    public void onLoadError(int errorCode, int tab) {
        // Clearing the flag and the request time lets the retry start a fresh request, and makes
        // any late answer to the failed one fail its time check.
        hideLoading();
        switch (tab) {
            case 0:
                globalLoading = false;
                globalRequestTime = 0;
                break;
            case 1:
                weeklyLoading = false;
                weeklyRequestTime = 0;
                break;
            case 2:
                podiumLoading = false;
                podiumRequestTime = 0;
                break;
            default:
                break;
        }
        // Maintenance offers only OK, which closes the screen. Every other code offers retry and
        // close, with -2 showing the no-connection text.
        if(errorCode == API.ERROR_CODE.MAINTENANCE.value()) {
            ProgressDialogManager.show(this, true);
            ProgressDialogManager.setTitleAndMessage(App.getLocalizedString(R.string.error), App.getLocalizedString(R.string.underMaintainance));
            ProgressDialogManager.addButton(App.getLocalizedString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.prepare();
                    ProgressDialogManager.hideDialog(true);
                    finish();
                }
            }, 1);
        } else {
            ProgressDialogManager.show(this, false);
            ProgressDialogManager.setTitleAndMessage(App.getLocalizedString(R.string.error), App.getLocalizedString(errorCode == -2 ? R.string.noInternetConnection : R.string.generalError));
            ProgressDialogManager.addButton(App.getLocalizedString(R.string.tryAgain), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProgressDialogManager.hideDialog();
                    SoundManager.prepare();
                    // Retry force-reloads whichever tab is selected when the button is pressed,
                    // not necessarily the tab that failed.
                    loadTab(selectedTab, true);
                }
            }, 1);
            ProgressDialogManager.addButton(App.getLocalizedString(R.string.close), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProgressDialogManager.hideDialog(true);
                    SoundManager.prepare();
                    finish();
                }
            }, 2);
        }
    }

    //// END OF RANKING CALLBACK IMPLEMENTATIONS

    //// START OF RANKING LIST IMPLEMENTATIONS

    @Override
    public void onUserSelected(RankingSimpleUser user) {
        if (user == null) {
            return;
        }
        SoundManager.prepare();
        // Whether the row is the player's own is decided by comparing its ID with the stored user
        // ID.
        openUserStats(user, user.getID() == UserPrefs.getUserId());
    }

    @Override
    public void onItemClick(RankingListItem item) {
        if(item == null) {
            return;
        }
        SoundManager.prepare();
        // A list item carries its own itsMe flag, so no ID comparison is needed here.
        openUserStats(item.getUser(), item.isItsMe());
    }

    //// END OF RANKING LIST IMPLEMENTATIONS

    @Override
    public void onClick(View v) {
        if(v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.pauseButton: {
                // The pause button behaves the same as the system back action.
                handleBackPress();
                break;
            }
            case R.id.allTimeButton: {
                onTabSelected(0);
                break;
            }
            case R.id.weeklyButton: {
                onTabSelected(1);
                break;
            }
            case R.id.podiumButton: {
                onTabSelected(2);
                break;
            }
            default: {

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onBeforeRelayout() {
        onPaused();
    }

    @Override
    protected void onOrientationChanged(boolean isLandScape) {
        // The new layout gets fresh, empty lists, and onInitViews then runs syncAndLoad again,
        // which refills them from the caches or from new requests.
        onInitViews();
        onPreferencesChanged();
        onResumed();
    }
}
