// Part of the game server's stand-in (see GameServer): the question endpoints version and database.
// Each language has its own questions file in stubs/server/questions; its version is the file's
// own SQLite header field "user version" (4 bytes, big-endian, at offset 60).
package gameserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

final class Questions {
    void addRoutes(GameServer server) {
        server.route("version", (data, language) -> {
            byte[] file = file(language);
            if (file == null) return GameServer.Reply.of(GameServer.GENERAL_ERROR);
            JsonObject version = new JsonObject();
            version.addProperty("Version", ByteBuffer.wrap(file, 60, 4).getInt());
            version.add("Images", new com.google.gson.JsonArray());
            return new GameServer.Reply(GameServer.SUCCESS, version);
        });
        server.route("database", (data, language) -> {
            byte[] file = file(GameServer.string(data, "databaseLanguage"));
            return file == null ? GameServer.Reply.of(GameServer.GENERAL_ERROR) : file;
        });
    }

    /** The questions file of a language, or null when the server has none. */
    private static byte[] file(String language) throws IOException {
        if (language == null || !language.matches("[a-z]{2}")) return null;
        Path path = Paths.get("stubs/server/questions/questions-" + language + ".sqlite");
        return Files.isRegularFile(path) ? Files.readAllBytes(path) : null;
    }
}
