/*
 * Robolectric tests that drive the account screens against a local GameServer: login, sign-up,
 * password recovery, profile edit, logout and the results-screen sync. Direct tests also cover API
 * error mapping, SyncTask.saveSyncResult and the request envelope the converter writes. Before
 * each test the server is started and reset, and the maintenance flag and
 * LoginActivity.finishOnResume are cleared, so no test sees another's state. The helpers open each
 * screen by clicking and following the started intent, fill in fields, and poll the main looper
 * until background tasks have posted their results.
 */
package com.synotor.trueorfalse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.synotor.trueorfalse.api.API;
import com.synotor.trueorfalse.api.SynoTorConverterFactory;
import com.synotor.trueorfalse.api.post.PostObject;
import com.synotor.trueorfalse.api.recoverpassword.RecoverPostObject;
import com.synotor.trueorfalse.api.sync.SyncObject;
import com.synotor.trueorfalse.supers.App;
import com.synotor.trueorfalse.data.GameProgress;
import com.synotor.trueorfalse.data.StatsStore;
import com.synotor.trueorfalse.data.UserPrefs;
import com.synotor.trueorfalse.tasks.SyncTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.annotation.Annotation;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import retrofit2.Converter;

import org.json.JSONObject;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Static so that the static helpers such as totals can query it.
     */
    static GameServer server;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start();
        server.reset();
        API.isOnMaintenance = false;
        LoginActivity.finishOnResume = false;
    }

    /** Clicks a view and builds the activity of the given class that the click started. */
    static <T extends Activity> ActivityController<T> open(Activity from, int id, Class<T> next) {
        // Asserts that the click started exactly the expected activity, then builds it from that
        // same intent through setup (create, start and resume).
        from.findViewById(id).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup();
    }

    /** Runs the main looper until the condition holds, while background tasks finish. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 400 rounds of 25 ms, about 10 seconds. Each round sleeps so background
        // threads can progress, then idles the main looper so their results are delivered; the
        // final assert fails if the condition never held.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        StartTest.idle();
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for a message dialog and returns its message; closeId (if not 0) is clicked after. */
    static String dialog(int closeId) throws InterruptedException {
        // Requires the popupTextView as well, so a showing spinner dialog, which lacks it, is not
        // taken for the message dialog.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.popupTextView) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        String message = StartTest.text(d, R.id.popupTextView);
        if (closeId != 0) {
            d.findViewById(closeId).performClick();
            StartTest.idle();
        }
        return message;
    }

    static String error(Activity a, int id) {
        // A field without a validation message returns null, which the assertions compare
        // directly.
        CharSequence error = ((EditText) a.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    static void submit(Activity a, int buttonId, int[] fields, String... texts) {
        // Texts are matched to fields by index, so a call needs at least as many texts as fields.
        for (int i = 0; i < fields.length; i++) ((EditText) a.findViewById(fields[i])).setText(texts[i]);
        a.findViewById(buttonId).performClick();
    }

    static final int[] LOGIN = {R.id.usernameEditText, R.id.passwordEditText};
    static final int[] SIGN_UP = {R.id.usernameEditText, R.id.emailEditText, R.id.passwordEditText, R.id.confirmPasswordEditText};
    static final String FILL = "Please fill in all fields", EXISTS = "This email is already registered.",
            MAINTENANCE = "The server is under maintenance. Please try again later.";

    static LoginActivity openLogin() throws Exception {
        // Reaches the login screen through Main and then Settings, so each screen is started from
        // its real parent.
        SettingsActivity settings = open(Start.launch(), R.id.settingsButton, SettingsActivity.class).get();
        return open(settings, R.id.loginButton, LoginActivity.class).get();
    }

    /** A user on the server whose account this app is logged in to, holding the given score. */
    static void signedUp(String name, String email, long score) {
        // The scores are recorded under category -1 before sign-up, so the sign-up request carries
        // them. The assert requires the reply to be stored, which leaves the app logged in as that
        // user.
        StatsStore.addScore(score, -1);
        StatsStore.addWeekScore(score, -1);
        assertTrue(SyncTask.saveSyncResult(API.signUp(name, email, "secret1")));
    }

    /** The server's -2 totals of a user. */
    static JsonObject totals(String email) {
        // Category -2 holds the user's totals on the server; null is returned if it is absent.
        for (com.google.gson.JsonElement stat : server.user(email).getAsJsonArray("stats")) {
            if (stat.getAsJsonObject().get("idCategory").getAsInt() == -2) return stat.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void logInFromSettingsShowsTheUserThere() throws Exception {
        StatsStore.addScore(1200, -1);
        StatsStore.addTotalGames(1, -1);
        // This local worst game is set before the account exists. The last assertion checks that
        // logging in leaves it unchanged.
        StatsStore.setWorstGame(6475, -1);
        API.signUp("Ann", "ann@example.org", "secret1");
        // Clearing the user prefs file makes the app start logged out while the account stays on
        // the server.
        App.getContext().getSharedPreferences("tqg_trueorfalse_user_prefs", 0).edit().clear().commit(); // cleared app data
        MainActivity main = Start.launch();
        SettingsActivity settings = open(main, R.id.settingsButton, SettingsActivity.class).get();
        LoginActivity login = open(settings, R.id.loginButton, LoginActivity.class).get();

        // Empty fields flag both inputs, a name that is not an email flags the username, and a
        // wrong password reaches the server and shows its reply in a dialog.
        submit(login, R.id.loginButton, LOGIN, "", "");
        assertEquals(FILL, error(login, R.id.usernameEditText));
        assertEquals(FILL, error(login, R.id.passwordEditText));
        submit(login, R.id.loginButton, LOGIN, "ann", "secret1");
        assertEquals("Invalid email address", error(login, R.id.usernameEditText));
        submit(login, R.id.loginButton, LOGIN, "ann@example.org", "wrong");
        assertEquals("Invalid email or password.", dialog(R.id.popupButton));

        submit(login, R.id.loginButton, LOGIN, "ann@example.org", "secret1");
        await(login::isFinishing);
        assertEquals("Ann", StartTest.text(settings, R.id.usernameTextView));
        // The score comes back from the server and is shown with digit grouping, so 1200 appears
        // as "1,200".
        assertEquals("1,200", StartTest.text(settings, R.id.scoreTextView));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.logoutContainer).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.editUserInfoButton).getVisibility());
        assertEquals(6475, StatsStore.getWorstGame()); // no worst game was sent from here
    }

    @Test
    public void signUpFromLoginChecksItsFieldsAndClosesBothScreens() throws Exception {
        API.signUp("Ann", "ann@example.org", "secret1");
        SettingsActivity settings = open(Start.launch(), R.id.settingsButton, SettingsActivity.class).get();
        ActivityController<LoginActivity> login = open(settings, R.id.loginButton, LoginActivity.class);
        SignUpActivity signUp = open(login.get(), R.id.registerButton, SignUpActivity.class).get();

        submit(signUp, R.id.registerButton, SIGN_UP, "", "", "", "");
        for (int id : SIGN_UP) assertEquals(FILL, error(signUp, id));
        submit(signUp, R.id.registerButton, SIGN_UP, "Bob", "bob@", "pass1", "pass2");
        assertEquals("Invalid email address", error(signUp, R.id.emailEditText));
        assertEquals("Passwords do not match", error(signUp, R.id.confirmPasswordEditText));
        submit(signUp, R.id.registerButton, SIGN_UP, "Bob", "ann@example.org", "pass1", "pass1");
        assertEquals(EXISTS, dialog(R.id.popupButton));

        submit(signUp, R.id.registerButton, SIGN_UP, "Bob", "bob@example.org", "pass1", "pass1");
        await(signUp::isFinishing);
        // The login screen opened the sign-up screen, so after a successful sign-up it must finish
        // itself when resumed.
        login.pause().resume();
        assertTrue(login.get().isFinishing());
        assertEquals("Bob", UserPrefs.getDisplayName());
        assertEquals("Bob", server.user("bob@example.org").get("name").getAsString());
    }

    @Test
    public void signUpFromSettingsLeavesALaterLoginScreenOpen() throws Exception {
        ActivityController<SettingsActivity> settings = open(Start.launch(), R.id.settingsButton, SettingsActivity.class);
        SignUpActivity signUp = open(settings.get(), R.id.registerButton, SignUpActivity.class).get();
        submit(signUp, R.id.registerButton, SIGN_UP, "Kai Moreno", "kai@example.org", "pass1", "pass1");
        await(signUp::isFinishing);
        // After logging out, a login screen opened later from settings must not close itself on
        // resume.
        UserPrefs.logout();
        settings.pause().resume();
        assertFalse(open(settings.get(), R.id.loginButton, LoginActivity.class).get().isFinishing());
    }

    @Test
    public void recoverPasswordAnswersPerAccount() throws Exception {
        API.signUp("Ann", "ann@example.org", "secret1");
        // Logging in with a facebookId and a name creates a social-login account, which the
        // recovery screen must refuse.
        API.login("fay@example.org", "", "fb-7", "Fay");
        RecoverPasswordActivity recover = open(openLogin(), R.id.forgotPasswordButton, RecoverPasswordActivity.class).get();
        int[] email = {R.id.usernameEditText};

        // An invalid email, an unknown account, a social-login account and a regular account each
        // give a distinct result; only the last one closes the screen.
        submit(recover, R.id.forgotPasswordButton, email, "ann@");
        assertEquals("Invalid email address", error(recover, R.id.usernameEditText));
        submit(recover, R.id.forgotPasswordButton, email, "zed@example.org");
        assertEquals("No account was found for this email.", dialog(R.id.popupButton));
        submit(recover, R.id.forgotPasswordButton, email, "fay@example.org");
        assertEquals("This account uses Facebook login, so its password cannot be recovered.", dialog(R.id.popupButton));
        submit(recover, R.id.forgotPasswordButton, email, "ann@example.org");
        await(recover::isFinishing);
    }

    @Test
    public void editProfileSyncsTheNewName() throws Exception {
        API.signUp("Bob", "bob@example.org", "secret1");
        signedUp("Ann", "ann@example.org", 0);
        ActivityController<SettingsActivity> settings = open(Start.launch(), R.id.settingsButton, SettingsActivity.class);
        EditUserActivity edit = open(settings.get(), R.id.editUserInfoButton, EditUserActivity.class).get();
        assertEquals("Ann", StartTest.text(edit, R.id.usernameEditText));
        assertEquals("ann@example.org", StartTest.text(edit, R.id.emailEditText));

        // Changing the email to one that another account owns is refused with the same message as
        // sign-up.
        submit(edit, R.id.registerButton, SIGN_UP, "Ann", "bob@example.org", "", "");
        assertEquals(EXISTS, dialog(R.id.popupButton));
        submit(edit, R.id.registerButton, SIGN_UP, "Annie", "ann@example.org", "", "");
        // After the spinner is cancelled, the test waits for the thread pool to drain and then 200
        // ms more, so any late reply would have arrived; the screen must still be open.
        ShadowDialog.getLatestDialog().cancel(); // the sync's spinner: a cancel is its only result
        await(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        Thread.sleep(200);
        StartTest.idle();
        assertFalse(edit.isFinishing());
        submit(edit, R.id.registerButton, SIGN_UP, "Annie", "ann@example.org", "", "");
        await(edit::isFinishing);
        settings.pause().resume();
        assertEquals("Annie", StartTest.text(settings.get(), R.id.usernameTextView));
        assertEquals("Annie", server.user("ann@example.org").get("name").getAsString());
    }

    @Test
    public void logOutFromSettingsResetsTheStats() throws Exception {
        signedUp("Ann", "ann@example.org", 900);
        SettingsActivity settings = open(Start.launch(), R.id.settingsButton, SettingsActivity.class).get();
        assertEquals("900", StartTest.text(settings, R.id.scoreTextView));

        settings.findViewById(R.id.logoutButton).performClick();
        assertEquals("Do you really want to log out?", dialog(R.id.positiveActionButton));
        await(() -> !ShadowDialog.getLatestDialog().isShowing()); // the log-out task's spinner
        assertEquals(View.VISIBLE, settings.findViewById(R.id.loginContainer).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.logoutContainer).getVisibility());
        assertEquals("Log in", StartTest.text(settings, R.id.loginButton));
        assertEquals("Register", StartTest.text(settings, R.id.registerButton));
        assertEquals(0, StatsStore.getScore());
        assertEquals(0, StatsStore.getWeekScore());
        assertFalse(UserPrefs.isLoggedIn());
    }

    @Test
    public void theResultsScreenSyncsTheGame() throws Exception {
        signedUp("Ann", "ann@example.org", 0);
        MainActivity main = Start.launch();
        main.findViewById(R.id.playButton).performClick();
        // The game's answers, recorded as GameActivity and QuestionDatabase record them
        for (int i = 0; i < 10; i++) {
            StatsStore.addQuestions(1, 1 + i % 6);
            if (i < 7) StatsStore.addQuestionsCorrect(1, 1 + i % 6);
            // The awaited server score of 5600 is 7 × 800, the points passed for the seven correct
            // answers.
            GameProgress.onAnswer(i < 7 ? 800 : 0, 2000);
        }
        GameProgress.reportStats();
        FinalScreenActivity results = Robolectric.buildActivity(FinalScreenActivity.class).setup().get();
        assertEquals("7/10", StartTest.text(results, R.id.resultsQuestionsTextView));

        // Also waits for SyncTask.inSync to clear, so the two syncs below do not overlap one still
        // running.
        await(() -> totals("ann@example.org").get("score").getAsLong() == 5600 && !SyncTask.inSync);
        JsonObject totals = totals("ann@example.org");
        assertEquals(1, totals.get("totalGames").getAsInt());
        assertEquals(10, totals.get("totalQuestions").getAsInt());
        assertEquals(7, totals.get("totalQuestionsCorrect").getAsInt());

        StatsStore.addPerfectGames(1, -1); // as a perfect game records it, then two syncs
        // Two syncs after one perfect game must leave the server count at 1, so the second sync
        // does not send the same game again.
        for (int sync = 0; sync < 2; sync++) assertTrue(SyncTask.saveSyncResult(API.sync(null, null, null)));
        assertEquals(1, totals("ann@example.org").get("totalPerfectGames").getAsInt());
    }

    @Test
    public void theFacebookButtonShowsTheErrorWhenSignInIsCancelled() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.facebookButton).performClick();
        // The sign-in does not complete here, so the generic error dialog shows and the user stays
        // logged out.
        assertEquals("Something went wrong. Please try again.", dialog(R.id.popupButton));
        assertFalse(UserPrefs.isLoggedIn());
    }

    @Test
    public void underMaintenanceTheAccountCallsShowTheMaintenanceMessage() throws Exception {
        API.signUp("Ann", "ann@example.org", "secret1");
        // With maintenance on, login, sign-up and recovery each show the maintenance dialog;
        // nobody is logged in and no account is created.
        server.setMaintenance(true);
        LoginActivity login = openLogin();
        submit(login, R.id.loginButton, LOGIN, "ann@example.org", "secret1");
        assertEquals(MAINTENANCE, dialog(R.id.popupButton));

        SignUpActivity signUp = open(login, R.id.registerButton, SignUpActivity.class).get();
        submit(signUp, R.id.registerButton, SIGN_UP, "Bob", "bob@example.org", "pass1", "pass1");
        assertEquals(MAINTENANCE, dialog(R.id.popupButton));

        RecoverPasswordActivity recover = open(login, R.id.forgotPasswordButton, RecoverPasswordActivity.class).get();
        submit(recover, R.id.forgotPasswordButton, new int[] {R.id.usernameEditText}, "ann@example.org");
        assertEquals(MAINTENANCE, dialog(R.id.popupButton));
        assertFalse(UserPrefs.isLoggedIn());
        assertNull(server.user("bob@example.org"));
    }

    @Test
    public void errorCodesMapTheRepliesAndEveryReplyUpdatesTheMaintenanceFlag() throws Exception {
        // Every code must round-trip through getType and stay non-negative, keeping clear of the
        // screens' own -1 and -2.
        for (API.ERROR_CODE code : API.ERROR_CODE.values()) {
            assertEquals(code, API.ERROR_CODE.getType((long) code.value()));
            assertTrue(code.value() >= 0); // -1 and -2 mean "cancelled" and "no connection" on the screens
        }
        assertEquals(API.ERROR_CODE.GENERAL_ERROR, API.ERROR_CODE.getType(null));
        assertEquals(API.ERROR_CODE.GENERAL_ERROR, API.ERROR_CODE.getType(42L));

        API.signUp("Ann", "ann@example.org", "secret1");
        // A repeated sign-up gives ACCOUNT_EXISTS. A wrong password with an empty facebookId takes
        // the email path and gives LOGIN_DATA_INVALID.
        assertEquals(API.ERROR_CODE.ACCOUNT_EXISTS, API.ERROR_CODE.getType(API.signUp("Ann", "ann@example.org", "x").getErrorCode()));
        assertEquals(API.ERROR_CODE.LOGIN_DATA_INVALID, API.ERROR_CODE.getType(API.login("ann@example.org", "x", "", "").getErrorCode()));
        server.setMaintenance(true);
        // The flag follows the latest reply: a MAINTENANCE reply sets it and the next SUCCESS
        // clears it.
        assertEquals(API.ERROR_CODE.MAINTENANCE, API.recoverPassword("ann@example.org"));
        assertTrue(API.isOnMaintenance);
        server.setMaintenance(false);
        assertEquals(API.ERROR_CODE.SUCCESS, API.recoverPassword("ann@example.org"));
        assertFalse(API.isOnMaintenance);
        // With the server stopped no reply arrives, so recoverPassword gives GENERAL_ERROR and
        // getUser gives null; the next test's setup starts the server again.
        GameServer.stop();
        assertEquals(API.ERROR_CODE.GENERAL_ERROR, API.recoverPassword("ann@example.org"));
        assertNull(API.getUser(1));
    }

    @Test
    public void saveSyncResultStoresOnlyASuccessfulReplyWithAUser() {
        Gson gson = new Gson();
        assertFalse(SyncTask.saveSyncResult(null));
        // A non-zero error code is rejected even when the reply carries a user.
        assertFalse(SyncTask.saveSyncResult(gson.fromJson("{errorCode:4,data:{id:3,name:'Eve'}}", SyncObject.class)));
        assertFalse(UserPrefs.isLoggedIn());

        UserPrefs.setUserId(5);
        StatsStore.addScore(100, -1);
        // A successful reply without an id is rejected, and it also logs out and resets the local
        // score of 100 to 0.
        assertFalse(SyncTask.saveSyncResult(gson.fromJson("{errorCode:0,data:{name:'Eve'}}", SyncObject.class)));
        assertFalse(UserPrefs.isLoggedIn()); // a reply without an id logs out
        assertEquals(0, StatsStore.getScore());

        StatsStore.addScore(300, -1);
        // A full reply stores the id, the name and the email. It marks premium from 'yes', treats
        // an empty facebookId as no social login, and takes the scores from category -1.
        assertTrue(SyncTask.saveSyncResult(gson.fromJson("{errorCode:0,data:{id:7,name:'Ann',email:'ann@example.org',isPremium:'yes',"
                + "facebookId:'',stats:[{idCategory:-1,score:1000,scoreWeek:200},{idCategory:-2,score:1000,scoreWeek:200}]}}", SyncObject.class)));
        assertEquals(7, UserPrefs.getUserId());
        assertEquals("Ann", UserPrefs.getDisplayName());
        assertEquals("ann@example.org", UserPrefs.getUserEmail());
        assertTrue(UserPrefs.isPremium());
        assertFalse(UserPrefs.hasFacebookLogin());
        assertEquals(1000, StatsStore.getScore());
        assertEquals(200, StatsStore.getWeekScore());
        // The temporary total for category -1 goes back to 0 once it has been sent.
        assertEquals(0, StatsStore.getTotalScoreTemp(-1)); // what was sent is not sent again
    }

    @Test
    public void theEnvelopeCarriesBase64DataAndTheChecksumTheServerChecks() throws Exception {
        // createHash is checked against a fixed digest of "abc", and buildToken against the hash
        // of "en:1700000000".
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", API.createHash("abc", "", true));
        assertEquals(API.createHash("en:1700000000", "", true), API.buildToken("en", "1700000000"));
        JSONObject sent = envelope(new PostObject("token", 1700000000L, "en", new RecoverPostObject("en", "ann@example.org")));
        // The converter drops the token, writes data as Base64 of the payload's JSON, and sets
        // checksum to the hex SHA-256 of that data keyed with buildToken(language, timestamp).
        assertFalse(sent.has("token"));
        String data = sent.getString("data");
        assertEquals("{\"email\":\"ann@example.org\",\"language\":\"en\"}", new String(Base64.decode(data, Base64.NO_WRAP), "UTF-8"));
        assertEquals(API.createHash(data, API.buildToken("en", "1700000000"), true), sent.getString("checksum"));
        // An envelope with only a language gets "-" as its timestamp and an empty checksum.
        JSONObject empty = envelope(new PostObject("en"));
        assertEquals("-", empty.getString("timestamp"));
        assertEquals("", empty.getString("checksum"));

        API.signUp("Ann", "ann@example.org", "secret1");
        // The unchanged envelope is accepted with 0. A changed timestamp, changed data without a
        // new checksum, or the empty envelope each get INVALID_DATA (3).
        assertEquals(0, post(sent));
        assertEquals(3, post(new JSONObject(sent.toString()).put("timestamp", 1700000001L)));
        String other = Base64.encodeToString("{\"email\":\"eve@example.org\",\"language\":\"en\"}".getBytes("UTF-8"), Base64.NO_WRAP);
        assertEquals(3, post(new JSONObject(sent.toString()).put("data", other)));
        assertEquals(3, post(empty));
    }

    /**
     * Runs the real request converter on a PostObject and parses the JSON bytes it would send; no
     * Retrofit instance is needed, so null is passed.
     */
    static JSONObject envelope(PostObject post) throws Exception {
        Buffer body = new Buffer();
        ((RequestBody) ((Converter<PostObject, ?>) SynoTorConverterFactory.create()
                .requestBodyConverter(PostObject.class, new Annotation[0], new Annotation[0], null)).convert(post)).writeTo(body);
        return new JSONObject(body.readUtf8());
    }

    /** Posts an envelope to the server's recoverPassword and returns the reply's error code. */
    static long post(JSONObject envelope) throws Exception {
        // Posts raw JSON without going through API, so the altered envelopes reach the server
        // exactly as built.
        Request request = new Request.Builder().url(App.getStringById(R.string.apiBaseUrl) + "recoverPassword")
                .post(RequestBody.create(MediaType.parse("application/json"), envelope.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getLong("errorCode");
        }
    }
}
