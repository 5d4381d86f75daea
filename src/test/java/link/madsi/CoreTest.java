package link.madsi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The core's jobs, driven from the stand-in server's console and the gateway stand-in. */
class CoreTest {

    static final String TOKEN = ", \"token\": \"secret\"";
    static final String READY = "{\"type\":\"ready\",\"features\":[\"account_link\",\"whisper\",\"whisper_toggle\"]}";

    @Test
    void setupStatusAndReconnect() throws Exception {
        try (Stand stand = new Stand("")) {
            Stand.Proc server = stand.start().type("madsi status", "connect Alice", "op Alice 4");
            server.await("(red) [Madsi] Status: Not set up. Run /madsi setup <token>");
            server.await("Alice joined");
            server.type("as Alice madsi setup wrong").await("-> Alice: [Madsi] Couldn't connect: ");
            server.type("madsi status").await("(red) [Madsi] Status: Disconnected: ");
            server.type("madsi setup secret").await("(green) [Madsi] Token saved!");
            server.await("[Madsi] Connected to localhost");
            stand.gateway.await("open");
            server.type("madsi status").await("(green) [Madsi] Status: Connected to localhost");
            String saved = Files.readString(stand.dir.resolve("config/madsi.json"));
            assertTrue(saved.contains("\"token\": \"secret\"") && saved.contains("\"gateway\""), saved);
            server.type("as Alice madsi link").await("(red) [Madsi] In-game linking isn't available right now.");
            server.type("madsi reconnect").await("[Madsi] Disconnected from the gateway: Reconnecting");
            server.await("[Madsi] Connected to localhost");
            stand.gateway.await("close 1000 Reconnecting");
        }
    }

    @Test
    void botFeaturesWhispersAndTell() throws Exception {
        try (Stand stand = new Stand(TOKEN, READY)) {
            Stand.Proc server = stand.start();
            server.await("Connected to localhost");
            server.type("connect Alice", "connect Bob");
            String alice = stand.message().get("uuid").getAsString();
            server.type("as Alice madsi link", "as Alice madsi link abc", "as Alice madsi msg Bob hi",
                    "as Alice madsi r yo", "as Alice madsi whispers off");
            stand.message();
            assertTrue(stand.message().get("code").isJsonNull());
            assertEquals("{\"type\":\"link\",\"uuid\":\"" + alice + "\",\"name\":\"Alice\",\"code\":\"abc\"}",
                    stand.message().toString());
            assertEquals("{\"type\":\"whisper\",\"uuid\":\"" + alice + "\",\"name\":\"Alice\",\"target\":\"Bob\","
                    + "\"message\":\"hi\",\"reply\":false}", stand.message().toString());
            JsonObject reply = stand.message();
            assertEquals("", reply.get("target").getAsString());
            assertTrue(reply.get("reply").getAsBoolean());
            assertEquals("{\"type\":\"whispers\",\"uuid\":\"" + alice + "\",\"name\":\"Alice\",\"off\":true}",
                    stand.message().toString());
            server.type("as Alice madsi w Bob 3", "as Alice madsi w Bob 4", "as Alice madsi w Bob 5",
                    "as Alice madsi w Bob 6");
            server.await("-> Alice: (red) [Madsi] You're whispering too fast. Give it a minute.");
            stand.gateway.type("{\"type\":\"tell\",\"uuid\":\"" + alice + "\",\"text\":\"psst\"}");
            server.await("-> Alice: psst");
            server.type("as Alice madsi whispers on");
            for (String sent : new String[]{"3", "4", "5"}) {
                assertEquals(sent, stand.message().get("message").getAsString());
            }
            assertFalse(stand.message().get("off").getAsBoolean());
        }
    }
}
