/*
 * Checks the high score screen, error reporting and PlatformService.httpRequest against a local
 * ScoreServer. Setup starts that server on a free port before the game and points the score.url
 * and report.url system properties at it. openScores opens HighScoreView from the menu and waits
 * until it shows scores or a server failure. The tests stop the shared server and start it again
 * to produce each case.
 */
package com.taltavik.screens;

import com.badlogic.gdx.Input;
import com.taltavik.engine.PlatformService;
import com.taltavik.server.ScoreServer;
import org.junit.BeforeClass;
import org.junit.Test;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import static com.taltavik.GameHarness.*;
import static org.junit.Assert.*;

public class ScoresTest {
    static ScoreServer server;
    static String base;

    @BeforeClass
    public static void server() throws Exception {
        // Port 0 lets the system pick a free port, which port() then reports for the URLs.
        server = new ScoreServer(0);
        base = "http://127.0.0.1:" + server.port();
        System.setProperty("score.url", base + "/scores");
        System.setProperty("report.url", base + "/reports");
        start();
    }

    static HighScoreView openScores() throws Exception {
        menu();
        tap(320, 600);
        HighScoreView view = waitForScreen(HighScoreView.class);
        // An exception from field, while the view's members are not set yet, counts as not ready.
        waitFor(() -> { try { return (Boolean) field(view, "showingScores") || (Boolean) field(view, "serverFailed"); } catch (Exception e) { return false; } }, 10000);
        return view;
    }

    @Test
    public void scoresListThePlayersWithRankAndTheNewTopScore() throws Exception {
        // Bob's 700 is sent directly first, so Ann's 500 ranks second as "2". Raising her top
        // score to 900 puts her first with rank "1".
        assertNotNull(PlatformService.httpRequest(base + "/scores?UUID=bob&fname=Bob&score=700", null, null));
        GameController.userName = "Ann";
        GameController.topScore = 500;
        HighScoreView view = openScores();
        assertTrue((Boolean) field(view, "showingScores"));
        assertEquals("Bob", ((String[]) field(view, "names"))[0]);
        assertEquals("Ann", ((String[]) field(view, "names"))[1]);
        assertEquals("2", field(view, "rank"));

        GameController.topScore = 900;
        view = openScores();
        assertEquals("Ann", ((String[]) field(view, "names"))[0]);
        assertEquals("900", ((String[]) field(view, "scores"))[0]);
        assertEquals("1", field(view, "rank"));
    }

    @Test
    public void noAnswerShowsRetryAndRetryFetchesAgain() throws Exception {
        // With the server stopped, the view must end in serverFailed.
        server.stop();
        HighScoreView view = openScores();
        assertTrue((Boolean) field(view, "serverFailed"));
        // The port is taken back from base, so the new server answers at the same URLs; the tap at
        // (340, 620) must then load the list.
        int port = Integer.parseInt(base.substring(base.lastIndexOf(':') + 1));
        server = new ScoreServer(port);
        tap(340, 620);
        waitFor(() -> { try { return (Boolean) field(view, "showingScores"); } catch (Exception e) { return false; } }, 10000);

        // Enter held on Yes: the list answers before the release, which must not press the back button it focuses.
        server.stop();
        HighScoreView again = openScores();
        server = new ScoreServer(port);
        run(() -> app().keyDown(Input.Keys.ENTER));
        waitFor(() -> { try { return (Boolean) field(again, "showingScores"); } catch (Exception e) { return false; } }, 10000);
        run(() -> app().keyUp(Input.Keys.ENTER));
        frames(5);
        assertSame(again, screen());
    }

    @Test
    public void anErrorInAFrameReachesTheReportServerOnce() throws Exception {
        menu();
        // A null child is expected to make the frame update fail; it is removed after ten frames.
        run(() -> screen().children.add(null));
        frames(10);
        run(() -> screen().children.remove(null));
        // Waits up to 15 s for the first report. Its body must name GAME_MANAGER_UPDATE and end
        // with reportCount=3.
        waitFor(() -> { synchronized (server.reports) { return !server.reports.isEmpty(); } }, 15000);
        String report = server.reports.get(0);
        assertTrue(report, report.contains("=GAME_MANAGER_UPDATE&exception"));
        assertTrue(report, report.endsWith("reportCount=3"));
    }

    @Test
    public void aWaitingRequestGetsItsOwnAnswerWhileACallbackRequestIsOut() throws Exception {
        // This server answers each path with the path itself: /a after 300 ms and any other path
        // after 1 s. The cached pool lets both requests be served at once.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            try { Thread.sleep(path.equals("/a") ? 300 : 1000); } catch (InterruptedException e) { }
            exchange.sendResponseHeaders(200, path.length());
            exchange.getResponseBody().write(path.getBytes());
            exchange.close();
        });
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.start();
        String url = "http://127.0.0.1:" + slow.getAddress().getPort();
        List<String> heard = new CopyOnWriteArrayList<>();
        // /a goes out first with a callback. /b, sent 50 ms later and waited on, must still return
        // its own "/b", and the callback must still receive "/a".
        new Thread(() -> PlatformService.httpRequest(url + "/a", null, heard::add)).start();
        Thread.sleep(50);
        assertEquals("/b", PlatformService.httpRequest(url + "/b", null, null));
        waitFor(() -> heard.size() == 1, 5000);
        assertEquals("/a", heard.get(0));
        slow.stop(0);
    }

    @Test
    public void requestsAnswerTheirBodyOrNullAndQueueBadStatuses() throws Exception {
        // A request with a body to /reports returns the server's "OK"; an unreachable port gives
        // null.
        assertEquals("OK", PlatformService.httpRequest(base + "/reports", "title=x", null));
        assertNull(PlatformService.httpRequest("http://127.0.0.1:1/none", null, null));
        int queued = PlatformService.errorQueue.size();
        // HttpServer has no context for /missing and answers 404. That must give null and add one
        // entry to errorQueue.
        assertNull(PlatformService.httpRequest(base + "/missing", "a=b", null));
        assertEquals(queued + 1, PlatformService.errorQueue.size());
        // Two reportError calls with the same title and message must add only one more entry.
        PlatformService.reportError("same", new IllegalStateException("twice"));
        PlatformService.reportError("same", new IllegalStateException("twice"));
        assertEquals(queued + 2, PlatformService.errorQueue.size());
    }
}
