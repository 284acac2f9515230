/*
 * Robolectric tests for the ranking screen against a local GameServer: the weekly, all-time and
 * podium tabs, the statistics screen opened from a row, the error and maintenance dialogs, the
 * mapping of server replies to RankingUser rows, and the callbacks of RankingTask. Setup starts
 * and resets the server and signs up five players with falling scores, so every test starts from a
 * known table. The rows and podiums helpers flatten laid-out list children into strings, so a
 * whole list can be checked with one assertEquals. The openRanking, loaded and stats helpers wait
 * for the asynchronous loads through AccountsTest.await before anything is read.
 */
package com.synotor.trueorfalse;

import static com.synotor.trueorfalse.AccountsTest.await;
import static com.synotor.trueorfalse.AccountsTest.dialog;
import static com.synotor.trueorfalse.AccountsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.synotor.trueorfalse.api.API;
import com.synotor.trueorfalse.api.podium.PodiumData;
import com.synotor.trueorfalse.api.ranking.RankingData;
import com.synotor.trueorfalse.api.ranking.RankingSelfUser;
import com.synotor.trueorfalse.api.ranking.RankingSimpleUser;
import com.synotor.trueorfalse.api.ranking.RankingUser;
import com.synotor.trueorfalse.api.sync.SyncData;
import com.synotor.trueorfalse.data.StatsStore;
import com.synotor.trueorfalse.data.UserPrefs;
import com.synotor.trueorfalse.supers.App;
import com.synotor.trueorfalse.tasks.RankingTask;
import com.synotor.trueorfalse.tasks.SyncTask;
import com.synotor.trueorfalse.views.lists.ranking.RankingListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gameserver.GameServer;

/**
 * The tall 1000dp screen lets each ListView lay out all its rows as children, which loaded and
 * rows rely on when they count and read children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class RankingTest {
    GameServer server;

    @Before
    public void players() throws Exception {
        // Reset clears the players and weeks left by an earlier test, since the server instance is
        // started again for each test.
        server = GameServer.start();
        server.reset();
        // These statics outlive a test; a maintenance reply leaves API.isOnMaintenance set, and a
        // cached StatsActivity.rankingUser would be reused.
        API.isOnMaintenance = false;
        StatsActivity.rankingUser = null;
        String[] names = {"Ada", "Bea", "Cal", "Dan", "Eve"};
        for (int i = 0; i < names.length; i++) {
            // Stats are played before signing up so the sign-up sends them: i = 0 gives Ada 5000
            // all-time and 900 weekly, and i = 4 gives Eve 1000 and 500.
            play(5000 - 1000 * i, 900 - 100 * i);
            API.signUp(names[i], names[i].toLowerCase() + "@example.org", "secret1");
        }
        // Clears the last player's stats from the device, so each test starts as an anonymous
        // player with no scores.
        StatsStore.resetStats(true);
    }

    /** A game's scores in this app's stats, sent by its next sign-up, log-in or sync. */
    static void play(long score, long weekScore) {
        // Resetting first makes the three counters replace the earlier stats instead of adding to
        // them.
        StatsStore.resetStats(true);
        StatsStore.addScore(score, -1);
        StatsStore.addWeekScore(weekScore, -1);
        StatsStore.addTotalGames(1, -1);
    }

    /** What each row of a ranking list shows: position, star (*), name, score, and "<" on the own row. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // The own row is recognised only by this background colour on its name and score box.
        int own = list.getContext().getColor(R.color.rankingUserPosition);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Any child that is not a RankingListItem is the gap between the top three and the
            // rest, shown as "...".
            if (!(row instanceof RankingListItem)) {
                rows.add("...");
                continue;
            }
            View box = row.findViewById(R.id.usernamePointsContainer);
            // A row reads like "4 You 650 <": position, a star when the position image has a
            // drawable, then name and score.
            rows.add(text(row, R.id.userPositionValueTextView)
                    + (((ImageView) row.findViewById(R.id.userPositionImageView)).getDrawable() != null ? "*" : "")
                    + " " + text(row, R.id.userNametextView) + " " + text(row, R.id.userScoretextView)
                    + (((ColorDrawable) box.getBackground()).getColor() == own ? " <" : ""));
        }
        return rows;
    }

    static List<String> podiums(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each podium row becomes the week label followed by ", name score" for first, second
            // and third place, in that order.
            StringBuilder row = new StringBuilder(text(list.getChildAt(i), R.id.podiumWeekTextView));
            for (int[] ids : new int[][] {{R.id.podiumFirstNameTextView, R.id.podiumFirstScoreTextView},
                    {R.id.podiumSecondNameTextView, R.id.podiumSecondScoreTextView}, {R.id.podiumThirdNameTextView, R.id.podiumThirdScoreTextView}}) {
                row.append(", ").append(text(list.getChildAt(i), ids[0])).append(" ").append(text(list.getChildAt(i), ids[1]));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    static RankingActivity openRanking() throws Exception {
        // Launches the start screen and taps its ranking button, then returns the RankingActivity
        // that the tap opened.
        return open(Start.launch(), R.id.rankingButton, RankingActivity.class).get();
    }

    static ListView loaded(RankingActivity ranking, int listId) throws Exception {
        ListView list = ranking.findViewById(listId);
        // Waits until the adapter is set and every item has a laid-out child, so rows() sees the
        // whole list and not a partial layout.
        await(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
        return list;
    }

    static StatsActivity stats(RankingActivity ranking) throws Exception {
        // The statistics screen starts only after the player's data comes back, so the test waits
        // for the started intent.
        await(() -> shadowOf(ranking).peekNextStartedActivity() != null);
        Intent intent = shadowOf(ranking).getNextStartedActivity();
        assertEquals(StatsActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records the intent but does not start the activity, so it is built and set
        // up by hand from that intent.
        return Robolectric.buildActivity(StatsActivity.class, intent).setup().get();
    }

    @Test
    public void theWeeklyListShowsTopRestStarsAndTheOwnRowAfterASync() throws Exception {
        // The device's own 650 weekly points place "You" fourth, between Cal's 700 and Dan's 600,
        // below the gap after the starred top three.
        play(650, 650);
        RankingActivity ranking = openRanking();
        assertEquals(Arrays.asList("1* Ada 900", "2* Bea 800", "3* Cal 700", "...", "4 You 650 <", "5 Dan 600", "6 Eve 500"),
                rows(loaded(ranking, R.id.rankingListView)));
        ranking.finish();

        // Eve logs in with zero points, and saveSyncResult stores her as the signed-in user.
        play(0, 0);
        assertTrue(SyncTask.saveSyncResult(API.login("eve@example.org", "secret1", "", "")));
        // Her 500 weekly points plus these 450 give 950, which puts her row first and marks it as
        // her own.
        play(450, 450);
        ranking = openRanking();
        assertEquals(Arrays.asList("1* Eve 950 <", "2* Ada 900", "3* Bea 800", "...", "4 Cal 700", "5 Dan 600"),
                rows(loaded(ranking, R.id.rankingListView)));
    }

    @Test
    public void tabsSwitchListsAndShowALoadedTabAgainWithoutARequest() throws Exception {
        RankingActivity ranking = openRanking();
        ListView list = loaded(ranking, R.id.rankingListView);
        // The tab that is showing has its button disabled, so the weekly button starts disabled.
        assertFalse(ranking.findViewById(R.id.weeklyButton).isEnabled());
        ranking.findViewById(R.id.allTimeButton).performClick();
        assertEquals("1* Ada 5,000", rows(loaded(ranking, R.id.rankingListView)).get(0));
        assertFalse(ranking.findViewById(R.id.allTimeButton).isEnabled());
        assertTrue(ranking.findViewById(R.id.weeklyButton).isEnabled());
        ranking.findViewById(R.id.podiumButton).performClick();
        loaded(ranking, R.id.rankingPodiumView);
        // The podium tab hides the rank list container instead of replacing it.
        assertEquals(View.INVISIBLE, ranking.findViewById(R.id.rankingListContainer).getVisibility());

        // With the server stopped, the weekly tab can only show what was already loaded, and the
        // old list reference still holds its rows.
        GameServer.stop();
        ranking.findViewById(R.id.weeklyButton).performClick();
        StartTest.idle();
        assertEquals("1* Ada 900", rows(list).get(0));
        assertEquals(View.VISIBLE, ranking.findViewById(R.id.rankingListContainer).getVisibility());
        assertFalse(ranking.findViewById(R.id.weeklyButton).isEnabled());
    }

    @Test
    public void afterTheDeviceTurnsATabThatLoadsShowsTheLoadingViewOfTheNewLayout() throws Exception {
        ActivityController<RankingActivity> controller = open(Start.launch(), R.id.rankingButton, RankingActivity.class);
        RankingActivity ranking = controller.get();
        loaded(ranking, R.id.rankingListView);
        // Switching to landscape and applying the change recreates the layout, so views must be
        // looked up again after it.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(ranking.getResources().getConfiguration()));
        StartTest.idle();
        ranking.findViewById(R.id.allTimeButton).performClick();
        // The loading view is looked up after the tap, so it belongs to the landscape layout.
        View loading = ranking.findViewById(R.id.loadingView);
        assertEquals(View.VISIBLE, loading.getVisibility());
        await(() -> loading.getVisibility() == View.GONE);
        assertEquals("1* Ada 5,000", rows(ranking.findViewById(R.id.rankingListView)).get(0));
    }

    @Test
    public void podiumShowsEachPastWeeksThreeBestAndOpensTheirStatistics() throws Exception {
        // Advancing a week closes the setup week, whose top three are Ada, Bea and Cal.
        server.advanceWeeks(1);
        // Bea, Dan and Eve log in with new games, so the login sends their scores into the new
        // week.
        for (String[] game : new String[][] {{"bea", "1000"}, {"dan", "900"}, {"eve", "100"}}) {
            play(Long.parseLong(game[1]), Long.parseLong(game[1]));
            API.login(game[0] + "@example.org", "secret1", "", "");
        }
        StatsStore.resetStats(true);
        // Closing the second week as well gives the podium two past weeks, listed newest first.
        server.advanceWeeks(1);
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        // Labels are ISO week numbers in UTC: the setup week carries this week's number, and the
        // week after it the following number.
        String thisWeek = "#" + today.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR), nextWeek = "#" + today.plusWeeks(1).get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);

        RankingActivity ranking = openRanking();
        loaded(ranking, R.id.rankingListView);
        ranking.findViewById(R.id.podiumButton).performClick();
        ListView podium = loaded(ranking, R.id.rankingPodiumView);
        assertEquals(Arrays.asList(nextWeek + ", 1. Bea 1,000, 2. Dan 900, 3. Eve 100", thisWeek + ", 1. Ada 900, 2. Bea 800, 3. Cal 700"),
                podiums(podium));

        // The second place of the newest podium is Dan, whose 2,000 setup points plus 900 make
        // 2,900 over his 2 games.
        podium.getChildAt(0).findViewById(R.id.podiumSecondContainer).performClick();
        StatsActivity dan = stats(ranking);
        assertEquals("2,900", StartTest.text(dan, R.id.scoreTextView));
        assertEquals("2", StartTest.text(dan, R.id.gamesPlayedValueTextView));
    }

    @Test
    public void tappingARowOpensThatPlayersStatisticsAndTheOwnRowTheOwn() throws Exception {
        play(650, 650);
        RankingActivity ranking = openRanking();
        ListView list = loaded(ranking, R.id.rankingListView);
        // Child 1 is Bea, whose all-time score is 4,000.
        list.getChildAt(1).performClick();
        assertEquals("4,000", StartTest.text(stats(ranking), R.id.scoreTextView));
        server.setMaintenance(true); // a reply without the user's data opens nothing
        // Child 2 is Cal; the dialog that opens is waited out so the check below sees the result
        // after the reply.
        list.getChildAt(2).performClick();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(ranking).getNextStartedActivity());
        server.setMaintenance(false);

        // Child 3 is the "..." gap, so child 4 is the device's own row at 650.
        list.getChildAt(4).performClick();
        StatsActivity own = stats(ranking);
        assertTrue(StatsActivity.firstLoad);
        assertEquals("650", StartTest.text(own, R.id.scoreTextView));
    }

    @Test
    public void withoutServerOrUnderMaintenanceTheRankingShowsItsDialogs() throws Exception {
        MainActivity main = Start.launch();
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // No active network makes the screen show the offline dialog, with Try again and Close
        // buttons.
        shadowOf(network).setActiveNetworkInfo(null);
        RankingActivity ranking = open(main, R.id.rankingButton, RankingActivity.class).get();
        assertEquals("No internet connection.", dialog(0));
        Dialog offline = ShadowDialog.getLatestDialog();
        assertEquals("Try again", StartTest.text(offline, R.id.positiveActionButton));
        assertEquals("Close", StartTest.text(offline, R.id.negativeActionButton));

        shadowOf(network).setActiveNetworkInfo(online);
        // The network is back but the server is down, so the retry ends in the general error
        // dialog.
        GameServer.stop();
        offline.findViewById(R.id.positiveActionButton).performClick();
        StartTest.idle();
        assertEquals("Something went wrong. Please try again.", dialog(0));
        GameServer.start();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveActionButton).performClick();
        assertEquals("1* Ada 900", rows(loaded(ranking, R.id.rankingListView)).get(0));

        // Under maintenance the popup dialog is shown and the ranking activity finishes.
        server.setMaintenance(true);
        ranking.findViewById(R.id.allTimeButton).performClick();
        assertEquals("The server is under maintenance. Please try again later.", dialog(R.id.popupButton));
        assertTrue(ranking.isFinishing());
    }

    @Test
    public void aFailedSyncsRetryWithoutANetworkShowsTheConnectionDialog() throws Exception {
        // A signed-up user makes opening the ranking sync first, so the stopped server fails that
        // sync.
        AccountsTest.signedUp("Ann", "ann@example.org", 0);
        MainActivity main = Start.launch();
        GameServer.stop();
        RankingActivity ranking = open(main, R.id.rankingButton, RankingActivity.class).get();
        assertEquals("Something went wrong. Please try again.", dialog(0));
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The retry now finds no network and shows the connection dialog, while the activity stays
        // open.
        shadowOf(network).setActiveNetworkInfo(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveActionButton).performClick();
        assertEquals("No internet connection.", dialog(0));
        assertFalse(ranking.isFinishing());
    }

    @Test
    public void rankingUsersAreMappedFromGetUserAndFromTheOwnEntry() {
        Gson gson = new Gson();
        // The stats entry with idCategory -2 holds the totals; its 2900 points become both the row
        // score and the aggregated score.
        RankingUser dan = RankingUser.initWithSyncData(gson.fromJson("{id:4,name:'Dan',isPremium:'yes',avatar:'dan.png',"
                + "stats:[{idCategory:1,totalQuestions:3},{idCategory:-2,score:2900}]}", SyncData.class));
        assertEquals(4, dan.getID());
        assertEquals("Dan", dan.getName());
        assertEquals(2900L, (long) dan.getScore());
        assertTrue(dan.getIsPremium());
        assertEquals("dan.png", dan.getAvatar());
        assertEquals(3, dan.getUser().getTotalQuestions(1));
        assertEquals(2900L, (long) dan.getUser().getAggregatedStats().getScore());
        assertNull(RankingUser.initWithSyncData(gson.fromJson("{id:5,stats:[{idCategory:1}]}", SyncData.class))); // no -2 totals

        // The own entry maps to id -1000 and the name "You"; the simple row gets position 1 even
        // though GlobalPosition is 4.
        RankingSelfUser self = gson.fromJson("{ID:-1000,Score:650,GlobalPosition:4}", RankingSelfUser.class);
        RankingUser me = RankingUser.initWithRankingSelfUser(self);
        RankingSimpleUser row = RankingSimpleUser.initWithRankingSelfUser(self);
        assertEquals(-1000, me.getID());
        assertEquals("You", me.getName());
        assertEquals(650L, (long) me.getScore());
        assertFalse(me.getIsPremium());
        assertEquals(-1000, row.getID());
        assertEquals("You", row.getName());
        assertEquals(1L, (long) row.getPosition());

        // Once a user id and name are stored, the own entry takes the stored name, and a row
        // without an id is filled with them.
        UserPrefs.setUserId(7);
        UserPrefs.setUserName("Ann");
        assertEquals("Ann", RankingUser.initWithRankingSelfUser(self).getName());
        RankingSimpleUser unnamed = new RankingSimpleUser();
        unnamed.fillIfSelf(); // a row without an id is the own one
        assertEquals(7, unnamed.getID());
        assertEquals("Ann", unnamed.getUsername());
    }

    /** Records what a RankingTask reports. */
    static class Report implements RankingTask.RankingCallback {
        /**
         * error stays null unless onLoadError is called; each success callback stores its data and
         * sets done.
         */
        Integer error;
        Object data;
        boolean done;

        public void onLoadError(int message, int type) { error = message; }
        public void onGlobalRankingLoaded(long id, RankingData d) { data = d; done = true; }
        public void onUserRankingLoaded(long id, RankingData d) { data = d; done = true; }
        public void onPodiumLoaded(long id, PodiumData d) { data = d; done = true; }
    }

    static Report load(int type, boolean cancel) throws Exception {
        Report report = new Report();
        RankingTask task = new RankingTask(report, type, 1);
        // Cancelling before execution makes the task report error -1 and no data.
        if (cancel) task.cancel(true);
        // Runs on the thread pool executor, and the test waits until report.done is set.
        task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        await(() -> report.done);
        return report;
    }

    @Test
    public void rankingTaskReportsSuccessErrorMaintenanceAndCancel() throws Exception {
        Report weekly = load(1, false), podium = load(2, false);
        assertNull(weekly.error);
        // The weekly reply counts 6 users in its global section.
        assertEquals(6, (int) ((RankingData) weekly.data).getGlobal().getTotalUsers());
        assertNull(podium.error);
        assertNotNull(podium.data);
        assertEquals(-1, (int) load(0, true).error);

        server.setMaintenance(true);
        Report maintenance = load(0, false);
        // A maintenance reply is reported as the MAINTENANCE code, with no data.
        assertEquals(API.ERROR_CODE.MAINTENANCE.value(), (int) maintenance.error);
        assertNull(maintenance.data);
        GameServer.stop();
        // A stopped server is reported as GENERAL_ERROR.
        assertEquals(API.ERROR_CODE.GENERAL_ERROR.value(), (int) load(2, false).error);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
