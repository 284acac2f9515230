/*
 * Wraps the game server's HTTP endpoints as blocking static calls built on Retrofit and OkHttp,
 * with one Gson instance shared by the converter and the error parsing. Each public call first
 * clears isOnMaintenance and wraps its payload with post, which adds a seconds timestamp and the
 * language. It then executes the request through run and passes the reply's error code to check,
 * which sets the flag again from that reply. The Service instance is cached and rebuilt only when
 * the apiBaseUrl resource changes. updateDatabase streams a download into a temporary file before
 * renaming it, and createHash and buildToken are the SHA-256 helpers behind the request checksum.
 */
package com.synotor.trueorfalse.api;

import android.os.AsyncTask;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.synotor.trueorfalse.BuildConfig;
import com.synotor.trueorfalse.R;
import com.synotor.trueorfalse.api.getuser.GetUserPostObject;
import com.synotor.trueorfalse.api.login.LoginUserPost;
import com.synotor.trueorfalse.api.podium.PodiumData;
import com.synotor.trueorfalse.api.podium.PodiumObject;
import com.synotor.trueorfalse.api.podium.PodiumPostObject;
import com.synotor.trueorfalse.api.post.PostData;
import com.synotor.trueorfalse.api.post.PostObject;
import com.synotor.trueorfalse.api.post.UserPostObject;
import com.synotor.trueorfalse.api.ranking.RankingData;
import com.synotor.trueorfalse.api.ranking.RankingPostObject;
import com.synotor.trueorfalse.api.ranking.RankingTimePostObject;
import com.synotor.trueorfalse.api.recoverpassword.RecoverPostObject;
import com.synotor.trueorfalse.api.signup.SignUpUserPost;
import com.synotor.trueorfalse.api.sync.StatsPostObject;
import com.synotor.trueorfalse.api.sync.SyncDataPostObject;
import com.synotor.trueorfalse.api.sync.SyncObject;
import com.synotor.trueorfalse.api.sync.SyncUserPost;
import com.synotor.trueorfalse.api.version.UpdateDBPostObject;
import com.synotor.trueorfalse.api.version.VersionData;
import com.synotor.trueorfalse.api.version.VersionPostObject;
import com.synotor.trueorfalse.data.StatsStore;
import com.synotor.trueorfalse.data.UserPrefs;
import com.synotor.trueorfalse.supers.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Streaming;

/**
 * Blocking calls to the game server; run them off the main thread. A call that cannot reach the
 * server, or gets a reply it cannot read, returns null (GENERAL_ERROR / false where the return
 * type has no null).
 */
public class API {

    /**
     * Set by every reply: true when the last reply carried the MAINTENANCE code.
     */
    public static boolean isOnMaintenance = false;

    /**
     * Sent as the platform field in every login, sign-up and sync payload.
     */
    private static final String PLATFORM = "android";
    private static final Gson gson = new Gson();
    /**
     * Type tokens keep the generic argument, so Gson fills Reply.data with RankingData or
     * VersionData; a plain Reply.class would lose it to erasure.
     */
    private static final Type RANKING_REPLY = new TypeToken<Reply<RankingData>>() {}.getType();
    private static final Type VERSION_REPLY = new TypeToken<Reply<VersionData>>() {}.getType();
    private static final Type PLAIN_REPLY = new TypeToken<Reply<Object>>() {}.getType();

    /**
     * The cached service and the URL it was built for; they are read and written only inside the
     * synchronized service().
     */
    private static Service service;
    private static String serviceUrl;

    /**
     * Error codes the server sends. -1 and -2 are left free: the screens use them for "cancelled"
     * and "no connection".
     */
    public enum ERROR_CODE {
        /**
         * Each value must equal the numeric errorCode the server sends, because getType matches on
         * it.
         */
        SUCCESS(0),
        GENERAL_ERROR(1),
        MAINTENANCE(2),
        INVALID_DATA(3),
        LOGIN_DATA_INVALID(4),
        ACCOUNT_EXISTS(5),
        RECOVER_PASSWORD_FACEBOOK(6);

        private final int value;

        ERROR_CODE(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * A null or unknown code gives GENERAL_ERROR.
         */
        public static ERROR_CODE getType(Long code) {
            // code is a boxed Long, and the comparison below unboxes it, so without this null
            // check a missing code would throw instead of giving GENERAL_ERROR.
            if (code != null) {
                for (ERROR_CODE type : values()) {
                    // The int value is widened and compared with the unboxed code, so for example
                    // 3L matches INVALID_DATA and 42L matches nothing.
                    if (type.value == code) {
                        return type;
                    }
                }
            }
            return GENERAL_ERROR;
        }
    }

    /**
     * Ranking type 0 is all time, 1 weekly, 2 podium. Each load ends in exactly one of the two
     * finish callbacks, with null on failure; maintenanceWarning comes first on maintenance.
     */
    public interface RankingLoadListener {
        int getPage();

        int getRankingType();

        void maintenanceWarning();

        void onPodiumLoadFinish(PodiumData data);

        void onRankingLoadFinish(RankingData data);
    }

    /**
     * Reply envelope for the calls that have no envelope class of their own.
     */
    static class Reply<T> {
        /**
         * Boxed so that a reply without errorCode leaves it null, which getType then maps to
         * GENERAL_ERROR.
         */
        Long errorCode;
        String errorMessage;
        T data;
    }

    /**
     * The server's endpoints, relative to the apiBaseUrl string resource.
     */
    interface Service {
        /**
         * These four endpoints share the SyncObject envelope, so all of them go through syncReply.
         */
        @POST("login")
        Call<SyncObject> login(@Body PostObject body);

        @POST("signup")
        Call<SyncObject> signUp(@Body PostObject body);

        @POST("sync")
        Call<SyncObject> sync(@Body PostObject body);

        @POST("user")
        Call<SyncObject> getUser(@Body PostObject body);

        @POST("recoverPassword")
        Call<Reply<Object>> recoverPassword(@Body PostObject body);

        @POST("ranking")
        Call<Reply<RankingData>> ranking(@Body PostObject body);

        @POST("podium")
        Call<PodiumObject> podium(@Body PostObject body);

        @POST("version")
        Call<Reply<VersionData>> version(@Body PostObject body);

        @Streaming
        @POST("database")
        Call<ResponseBody> database(@Body PostObject body);
    }

    /**
     * Synchronized because the calls run on background threads; without it two threads could each
     * build a service. The URL resource is read on every call, so a changed apiBaseUrl builds a
     * new client. A request that exceeds the 10 s connect or 30 s read timeout throws inside run
     * and gives null.
     */
    private static synchronized Service service() {
        String url = App.getStringById(R.string.apiBaseUrl);
        if (service == null || !url.equals(serviceUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            service = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(SynoTorConverterFactory.create(gson))
                    .build()
                    .create(Service.class);
            serviceUrl = url;
        }
        return service;
    }

    private static String language() {
        return UserPrefs.getLanguageCode();
    }

    /**
     * The request envelope; the converter drops the token and adds the checksum.
     */
    private static PostObject post(PostData data) {
        // The timestamp is in whole seconds: 1700000000123 ms becomes 1700000000. The token slot
        // is left null.
        return new PostObject(null, System.currentTimeMillis() / 1000, language(), data);
    }

    private static Long userId() {
        long id = UserPrefs.getUserId();
        // -1000 is the stored "no user" value, and it becomes null so requests carry no id rather
        // than -1000.
        return id == -1000 ? null : id;
    }

    /**
     * Runs the call. A reply outside 2xx is still read as errorType, so its error code counts.
     */
    private static <T> T run(Call<T> call, Type errorType) {
        // A non-2xx reply is parsed from errorBody as errorType, so for example a 503 carrying
        // errorCode 2 still reaches check as MAINTENANCE. An exception, or a failed reply with no
        // body, gives null.
        try {
            Response<T> response = call.execute();
            if (response.isSuccessful()) {
                return response.body();
            }
            ResponseBody error = response.errorBody();
            if (error != null) {
                try {
                    return gson.fromJson(error.charStream(), errorType);
                } finally {
                    // Closing the error body releases the connection even when Gson throws.
                    error.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The only place that sets isOnMaintenance from a reply. Each reply overwrites it, so a
     * SUCCESS after a MAINTENANCE clears the flag.
     */
    private static ERROR_CODE check(Long code) {
        ERROR_CODE type = ERROR_CODE.getType(code);
        isOnMaintenance = type == ERROR_CODE.MAINTENANCE;
        return type;
    }

    /**
     * A sync reply without an error code is malformed and counts as GENERAL_ERROR.
     */
    private static SyncObject syncReply(Call<SyncObject> call) {
        SyncObject reply = run(call, SyncObject.class);
        if (reply != null) {
            // After this fill-in, callers of a non-null reply can rely on getErrorCode being set.
            if (reply.getErrorCode() == null) {
                reply.setErrorCode((long) ERROR_CODE.GENERAL_ERROR.value());
            }
            check(reply.getErrorCode());
        }
        return reply;
    }

    private static PostObject userPost(UserPostObject user) {
        // Each account request bundles the current local stats from StatsPostObject.build() with
        // the user payload.
        return post(new SyncDataPostObject(language(), user, StatsPostObject.build()));
    }

    /**
     * A Facebook login (facebookId set) also sends the Facebook name, so the account can be made.
     */
    public static SyncObject login(String email, String password, String facebookId, String facebookName) {
        // Reset before the request, so a call that fails without any reply leaves the flag false.
        isOnMaintenance = false;
        try {
            UserPostObject user;
            // A null or empty facebookId takes the email and password path with "" as the id.
            // Otherwise a SignUpUserPost carrying the name goes to the login endpoint.
            if (facebookId == null || facebookId.length() == 0) {
                user = new LoginUserPost(BuildConfig.VERSION_NAME, PLATFORM, UserPrefs.getPremiumYesNo(), UserPrefs.getSavedRegion(),
                        email, password, "", UserPrefs.getOriginalCountry());
            } else {
                user = new SignUpUserPost(BuildConfig.VERSION_NAME, PLATFORM, UserPrefs.getPremiumYesNo(), UserPrefs.getSavedRegion(),
                        facebookName, email, password, facebookId, UserPrefs.getOriginalCountry());
            }
            return syncReply(service().login(userPost(user)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static SyncObject signUp(String name, String email, String password) {
        isOnMaintenance = false;
        try {
            // A plain sign-up sends "" as the facebookId.
            UserPostObject user = new SignUpUserPost(BuildConfig.VERSION_NAME, PLATFORM, UserPrefs.getPremiumYesNo(), UserPrefs.getSavedRegion(),
                    name, email, password, "", UserPrefs.getOriginalCountry());
            return syncReply(service().signUp(userPost(user)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends the stats and, when not null, a new name, email or password.
     */
    public static SyncObject sync(String name, String email, String password) {
        isOnMaintenance = false;
        try {
            // userId() is null when nobody is logged in; name, email and password are passed as
            // given.
            UserPostObject user = new SyncUserPost(userId(), BuildConfig.VERSION_NAME, PLATFORM, UserPrefs.getPremiumYesNo(), UserPrefs.getSavedRegion(),
                    UserPrefs.getUserPhoto(), UserPrefs.getOriginalCountry(), name, email, password);
            return syncReply(service().sync(userPost(user)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static SyncObject getUser(long id) {
        isOnMaintenance = false;
        try {
            return syncReply(service().getUser(post(new GetUserPostObject(language(), id))));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ERROR_CODE recoverPassword(String email) {
        isOnMaintenance = false;
        try {
            Reply<Object> reply = run(service().recoverPassword(post(new RecoverPostObject(language(), email))), PLAIN_REPLY);
            if (reply != null) {
                // A null reply, from a network failure or an exception, falls through to
                // GENERAL_ERROR below.
                return check(reply.errorCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ERROR_CODE.GENERAL_ERROR;
    }

    public static void ranking(RankingLoadListener listener) {
        isOnMaintenance = false;
        // Type 2 selects the podium endpoint. It is computed before the try so the matching finish
        // callback is still chosen after an exception.
        boolean podium = listener.getRankingType() == 2;
        PodiumData podiumData = null;
        RankingData rankingData = null;
        try {
            int type = listener.getRankingType();
            int page = listener.getPage();
            if (podium) {
                PodiumObject reply = run(service().podium(post(new PodiumPostObject(language(), page))), PodiumObject.class);
                // Data is kept only on SUCCESS. Any other code, MAINTENANCE included, leaves it
                // null for the callback.
                if (reply != null && check(reply.getErrorCode()) == ERROR_CODE.SUCCESS) {
                    podiumData = reply.getData();
                }
            } else {
                // Type 1 sends the week score in a RankingTimePostObject, and every other type
                // sends the all-time score. For example, type 0 on page 3 sends
                // StatsStore.getScore() with page 3.
                RankingPostObject data = type == 1
                        ? new RankingTimePostObject(language(), userId(), type, StatsStore.getWeekScore(), page)
                        : new RankingPostObject(language(), userId(), type, StatsStore.getScore(), page);
                Reply<RankingData> reply = run(service().ranking(post(data)), RANKING_REPLY);
                if (reply != null && check(reply.errorCode) == ERROR_CODE.SUCCESS) {
                    rankingData = reply.data;
                }
            }
            // The warning is given before the finish callback, which runs after the try whatever
            // happened inside it.
            if (isOnMaintenance) {
                listener.maintenanceWarning();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (podium) {
            listener.onPodiumLoadFinish(podiumData);
        } else {
            listener.onRankingLoadFinish(rankingData);
        }
    }

    /**
     * The server's newest question database version for the current language, or null.
     */
    public static VersionData version() {
        isOnMaintenance = false;
        try {
            // Sends the locally stored online version along with the language.
            Reply<VersionData> reply = run(service().version(post(new VersionPostObject(language(), UserPrefs.getOnlineVersion()))), VERSION_REPLY);
            if (reply != null && check(reply.errorCode) == ERROR_CODE.SUCCESS) {
                return reply.data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Downloads the questions database for the current language into file. The old file is
     * replaced only once the whole download is on disk; a JSON reply is an error envelope.
     */
    public static boolean updateDatabase(File file, AsyncTask<?, ?, ?> task) {
        isOnMaintenance = false;
        // The temp file sits next to the target with a ".download" suffix. The outer finally
        // deletes it whatever the outcome; after a successful rename nothing is left at that path.
        File temp = new File(file.getPath() + ".download");
        try {
            Response<ResponseBody> response = service().database(post(new UpdateDBPostObject(language()))).execute();
            // For a non-2xx status the error body is read instead, so its error code still updates
            // the maintenance flag.
            ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
            if (body == null) {
                return false;
            }
            try {
                MediaType type = body.contentType();
                // A failed status or a JSON content type means an error envelope rather than a
                // database, so only its code is checked and false is returned.
                if (!response.isSuccessful() || (type != null && "json".equalsIgnoreCase(type.subtype()))) {
                    Reply<Object> reply = gson.fromJson(body.charStream(), PLAIN_REPLY);
                    check(reply == null ? null : reply.errorCode);
                    return false;
                }
                File dir = file.getParentFile();
                if (dir != null) {
                    // Creates missing parent folders so that opening the output stream does not
                    // fail.
                    dir.mkdirs();
                }
                InputStream in = body.byteStream();
                OutputStream out = new FileOutputStream(temp);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        // Cancellation is checked once per 8 KB chunk. Returning here leaves a
                        // partial temp file, which the outer finally deletes.
                        if (task != null && task.isCancelled()) {
                            return false;
                        }
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            } finally {
                body.close();
            }
            // An empty download is rejected. The old file is deleted first because File.renameTo
            // onto an existing file is platform-dependent; if that delete fails, the old file is
            // kept and false is returned.
            if (temp.length() == 0 || (file.exists() && !file.delete())) {
                return false;
            }
            return temp.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            temp.delete();
        }
    }

    /**
     * SHA-256 over value followed by key: lowercase hex when hex is true, Base64 otherwise.
     */
    public static String createHash(String value, String key, boolean hex) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // A null value or key counts as "". The hash is taken over value followed by key,
            // encoded as UTF-8.
            byte[] hash = digest.digest(((value == null ? "" : value) + (key == null ? "" : key)).getBytes("UTF-8"));
            if (!hex) {
                // NO_WRAP gives a single line with no trailing newline.
                return Base64.encodeToString(hash, Base64.NO_WRAP);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff turns the signed byte into 0–255, so (byte) -1 prints as "ff"
                // rather than a sign-extended value.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure gives an empty string rather than null.
            return "";
        }
    }

    /**
     * The per-request key the checksum is taken with: the hex SHA-256 of "language:timestamp".
     */
    public static String buildToken(String language, String timestamp) {
        // For example, buildToken("en", "1700000000") is the hex SHA-256 of "en:1700000000" with
        // an empty key.
        return createHash(language + ":" + timestamp, "", true);
    }
}
