package link.madsi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void startsAnswersAndStops() throws Exception {
        try (Stand stand = new Stand("")) {
            Stand.Proc server = stand.start();
            server.type("madsi");
            server.await("-> console: (yellow) [Madsi] /madsi <status|reconnect|update|setup|link|r|whispers|msg|whisper|tell|w>");
            server.type("stop");
            server.await("Stopped");
            assertEquals(0, server.process.waitFor());
        }
    }
}
