// Part of the game server's stand-in (see GameServer): the ranking and podium endpoints, computed
// from the stored users.
package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Rankings {
    /** Top holds the first places; Rest a page of the places after them, or the places around the player. */
    static final int TOP = 3, REST = 20, PODIUMS_PER_PAGE = 10;

    private final Accounts accounts;

    Rankings(Accounts accounts) {
        this.accounts = accounts;
    }

    void addRoutes(GameServer server) {
        server.route("ranking", this::ranking);
        server.route("podium", this::podium);
    }

    /** One ranked player; user is null for the logged-out player asking. */
    private static final class Row {
        final Accounts.User user;
        final long score;

        Row(Accounts.User user, long score) {
            this.user = user;
            this.score = score;
        }
    }

    /**
     * Type 0 ranks by total score, type 1 by the week's score. A player not logged in (no id, or
     * one the server does not hold) is ranked by the score sent, as id -1000, after equal scores.
     */
    private Object ranking(JsonObject data, String language) {
        Long type = GameServer.number(data, "rankingType"), page = GameServer.number(data, "page"), sent = GameServer.number(data, "score");
        if (type == null || (type != 0 && type != 1)) return GameServer.Reply.of(GameServer.INVALID_DATA);
        long week = accounts.week();
        Accounts.User me = accounts.get(GameServer.number(data, "id"));
        List<Row> rows = new ArrayList<>();
        for (Accounts.User u : accounts.all()) {
            Stat totals = u.totals();
            rows.add(new Row(u, type == 1 ? totals.weekScore(week) : totals.score));
        }
        if (me == null) rows.add(new Row(null, sent == null ? 0 : sent));
        rows.sort(Comparator.comparingLong((Row r) -> -r.score).thenComparingLong(r -> r.user == null ? Long.MAX_VALUE : r.user.id));
        int mine = 0;
        while (rows.get(mine).user != me) mine++;

        int from = TOP + (page == null ? 0 : page.intValue()) * REST;
        if (from == TOP && mine >= TOP + REST) from = Math.max(TOP, mine - REST / 2);
        JsonArray top = new JsonArray(), rest = new JsonArray();
        for (int i = 0; i < Math.min(TOP, rows.size()); i++) top.add(row(rows.get(i).user, i + 1, rows.get(i).score));
        for (int i = from; i < Math.min(rows.size(), from + REST); i++) rest.add(row(rows.get(i).user, i + 1, rows.get(i).score));

        JsonObject global = new JsonObject();
        global.add("Top", top);
        global.add("Rest", rest);
        global.addProperty("Position", mine + 1);
        global.addProperty("TotalUsers", rows.size());
        JsonObject user = new JsonObject();
        user.addProperty("ID", me == null ? -1000 : me.id);
        user.addProperty("Score", rows.get(mine).score);
        user.addProperty("GlobalPosition", mine + 1);
        JsonObject reply = new JsonObject();
        reply.add("Global", global);
        reply.add("User", user);
        return new GameServer.Reply(GameServer.SUCCESS, reply);
    }

    /** One podium per past week in which somebody scored, newest first, with its three best players. */
    private Object podium(JsonObject data, String language) {
        Long page = GameServer.number(data, "page");
        List<Long> weeks = accounts.pastWeeks();
        JsonArray podiums = new JsonArray();
        int from = (page == null ? 0 : page.intValue()) * PODIUMS_PER_PAGE;
        for (int i = from; i < Math.min(weeks.size(), from + PODIUMS_PER_PAGE); i++) {
            long week = weeks.get(i);
            JsonObject podium = new JsonObject();
            podium.addProperty("week", week % 100);
            List<Accounts.User> placed = accounts.podium(week);
            String[] keys = {"firstPlace", "secondPlace", "thirdPlace"};
            for (int p = 0; p < placed.size(); p++) {
                podium.add(keys[p], row(placed.get(p), p + 1, placed.get(p).totals().weekScore(week)));
            }
            podiums.add(podium);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("numberOfPodiums", weeks.size());
        reply.add("podiums", podiums);
        return new GameServer.Reply(GameServer.SUCCESS, reply);
    }

    /** A RankingSimpleUser. */
    private static JsonObject row(Accounts.User u, int position, long score) {
        JsonObject o = new JsonObject();
        o.addProperty("position", position);
        o.addProperty("id", u == null ? -1000 : u.id);
        o.addProperty("score", score);
        if (u != null) {
            o.addProperty("name", u.name);
            o.addProperty("username", u.name);
            o.addProperty("avatar", u.avatar);
            o.addProperty("isPremium", "no");
            o.addProperty("language", u.language);
            o.addProperty("country", u.country);
        }
        return o;
    }
}
