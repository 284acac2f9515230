// Part of the game server's stand-in (see GameServer): the users it keeps in memory and the
// account endpoints login, signup, sync, user and recoverPassword.
package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Accounts {
    static final class User {
        final long id;
        String name, email, password, facebookId, avatar = "", language = "", country = "";
        /** Categories as the app sends them: -1 (its games) and 1..6 (question totals). */
        final Map<Integer, Stat> stats = new TreeMap<>();

        User(long id) {
            this.id = id;
        }

        /** The -2 totals: every category merged. */
        Stat totals() {
            Stat total = new Stat(-2);
            stats.values().forEach(total::merge);
            return total;
        }
    }

    private final GameServer server;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private long nextId = 1;

    Accounts(GameServer server) {
        this.server = server;
    }

    void addRoutes() {
        server.route("login", this::login);
        server.route("signup", this::signUp);
        server.route("sync", this::sync);
        server.route("user", (data, language) -> reply(users.get(GameServer.number(data, "id"))));
        server.route("recoverPassword", this::recoverPassword);
    }

    void clear() {
        users.clear();
        nextId = 1;
    }

    List<User> all() {
        return new ArrayList<>(users.values());
    }

    User get(Long id) {
        return id == null ? null : users.get(id);
    }

    /** The current week of the server's clock as year * 100 + ISO week. */
    long week() {
        LocalDate day = LocalDate.now(server.clock());
        return day.get(IsoFields.WEEK_BASED_YEAR) * 100L + day.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
    }

    /** The week's three best players with a score that week, best first (ties: the older account). */
    List<User> podium(long week) {
        List<User> placed = new ArrayList<>();
        for (User u : users.values()) {
            if (u.totals().weekScore(week) > 0) placed.add(u);
        }
        placed.sort(Comparator.comparingLong((User u) -> -u.totals().weekScore(week)).thenComparingLong(u -> u.id));
        return placed.subList(0, Math.min(3, placed.size()));
    }

    /** The past weeks in which somebody scored, newest first. */
    List<Long> pastWeeks() {
        long now = week();
        TreeMap<Long, Boolean> weeks = new TreeMap<>(Comparator.reverseOrder());
        for (User u : users.values()) {
            u.totals().weekScores.forEach((week, score) -> {
                if (week < now && score > 0) weeks.put(week, true);
            });
        }
        return new ArrayList<>(weeks.keySet());
    }

    /** The SyncData of a stored user: profile and stats, the -2 totals with the podium counts. */
    JsonObject userData(User u) {
        long week = week();
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("email", u.email);
        o.addProperty("facebookId", u.facebookId);
        o.addProperty("avatar", u.avatar);
        o.addProperty("isPremium", "no"); // no billing here: nobody has paid
        o.add("friends", new JsonArray());
        JsonArray stats = new JsonArray();
        for (Stat s : u.stats.values()) stats.add(s.toJson(u.id, week));
        JsonObject totals = u.totals().toJson(u.id, week);
        int[] places = new int[3];
        for (long past : pastWeeks()) {
            int place = podium(past).indexOf(u);
            if (place >= 0) places[place]++;
        }
        totals.addProperty("totalPodiumFirstPlace", places[0]);
        totals.addProperty("totalPodiumSecondPlace", places[1]);
        totals.addProperty("totalPodiumThirdPlace", places[2]);
        stats.add(totals);
        o.add("stats", stats);
        return o;
    }

    /** A test's look at a stored user, as get-user would send it; null when no user has that email. */
    JsonObject userData(String email) {
        User u = byEmail(email);
        return u == null ? null : userData(u);
    }

    private GameServer.Reply reply(User u) {
        return u == null ? GameServer.Reply.of(GameServer.INVALID_DATA) : new GameServer.Reply(GameServer.SUCCESS, userData(u));
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (email != null && !email.isEmpty() && email.equalsIgnoreCase(u.email)) return u;
        }
        return null;
    }

    private User create(String name, String email, String password, String facebookId) {
        User u = new User(nextId++);
        u.name = name;
        u.email = email;
        u.password = password;
        u.facebookId = facebookId;
        users.put(u.id, u);
        return u;
    }

    /** Keeps the device fields of the request's user and adds the stats deltas it sent. */
    private GameServer.Reply apply(User u, JsonObject data, String language) {
        JsonObject sent = data.getAsJsonObject("user");
        if (GameServer.string(sent, "country") != null) u.country = GameServer.string(sent, "country");
        u.language = language;
        JsonObject stats = data.getAsJsonObject("stats");
        if (stats != null) {
            long week = week();
            for (String key : stats.keySet()) {
                u.stats.computeIfAbsent(Integer.parseInt(key), Stat::new).add(stats.getAsJsonObject(key), week);
            }
        }
        return reply(u);
    }

    /** By email and password; a Facebook login (facebookId set) makes the account the first time. */
    private Object login(JsonObject data, String language) {
        JsonObject sent = data.getAsJsonObject("user");
        String email = GameServer.string(sent, "email"), facebookId = GameServer.string(sent, "facebookId");
        User user = null;
        if (facebookId != null && !facebookId.isEmpty()) {
            for (User u : users.values()) {
                if (facebookId.equals(u.facebookId)) user = u;
            }
            if (user == null) {
                if (byEmail(email) != null) return GameServer.Reply.of(GameServer.ACCOUNT_EXISTS);
                user = create(GameServer.string(sent, "name"), email, "", facebookId);
            }
        } else {
            user = byEmail(email);
            if (user == null || !user.password.equals(GameServer.string(sent, "password"))) {
                return GameServer.Reply.of(GameServer.LOGIN_DATA_INVALID);
            }
        }
        return apply(user, data, language);
    }

    private Object signUp(JsonObject data, String language) {
        JsonObject sent = data.getAsJsonObject("user");
        String name = GameServer.string(sent, "name"), email = GameServer.string(sent, "email"), password = GameServer.string(sent, "password");
        if (name == null || name.isEmpty() || email == null || email.isEmpty() || password == null || password.isEmpty()) {
            return GameServer.Reply.of(GameServer.INVALID_DATA);
        }
        if (byEmail(email) != null) return GameServer.Reply.of(GameServer.ACCOUNT_EXISTS);
        return apply(create(name, email, password, ""), data, language);
    }

    /** Stores the profile fields sent (name, email, password, avatar) and adds the stats. */
    private Object sync(JsonObject data, String language) {
        JsonObject sent = data.getAsJsonObject("user");
        User user = get(GameServer.number(sent, "id"));
        if (user == null) return GameServer.Reply.of(GameServer.INVALID_DATA);
        String email = GameServer.string(sent, "email");
        User owner = byEmail(email);
        if (owner != null && owner != user) return GameServer.Reply.of(GameServer.ACCOUNT_EXISTS);
        if (GameServer.string(sent, "name") != null) user.name = GameServer.string(sent, "name");
        if (email != null) user.email = email;
        if (GameServer.string(sent, "password") != null) user.password = GameServer.string(sent, "password");
        if (GameServer.string(sent, "avatar") != null) user.avatar = GameServer.string(sent, "avatar");
        return apply(user, data, language);
    }

    private Object recoverPassword(JsonObject data, String language) {
        User user = byEmail(GameServer.string(data, "email"));
        if (user == null) return GameServer.Reply.of(GameServer.INVALID_DATA);
        return GameServer.Reply.of(user.facebookId.isEmpty() ? GameServer.SUCCESS : GameServer.RECOVER_PASSWORD_FACEBOOK);
    }
}
