package eu.evrezo.acrobatgeckonewyork;

import static dg.Launcher.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpServer;

import dg.Engine;
import dg.Launcher;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Music, the message dialog, links, web requests and ids to the game UI. */
public class EngineServicesTest extends GameTestBase {
    /**
     * Started only by the web tests; it stays null in the others.
     */
    private HttpServer server;
    /**
     * Body of the latest request, as text, written on the server's thread; it is an empty string
     * when no body was sent.
     */
    private String posted;

    @After
    public void stopServer() {
        // stop(0) ends the server without waiting for open exchanges.
        if (server != null) server.stop(0);
    }

    @Test
    public void musicPlaysAtItsVolumeStopsAndReportsItsEnd() {
        DGRenderer renderer = startEngine();
        // The file does not have to exist: the media info registered on the next line, 1000 ms
        // long with no preparation delay, is what the player uses for this path.
        String song = new File(activity.getFilesDir(), "theme.mp3").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(1000, 0));
        renderer.PlayMusic(song);
        renderer.SetMusicVolume(0.5f);
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(ActivityPlay.m_MusicPlayer).getState());
        // The left channel's volume must be exactly 0.5, with a tolerance of zero.
        assertEquals(0.5f, shadowOf(ActivityPlay.m_MusicPlayer).getLeftVolume(), 0f);
        renderer.StopMusic();
        idle();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(ActivityPlay.m_MusicPlayer).getState());

        renderer.PlayMusic(song);
        // Moving the main looper's clock on by 2 s passes the song's 1000 ms, so the song
        // completes and -601 is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(Engine.calls.contains("BackFromJava(-601)"));
    }

    @Test
    public void showDialogShowsTitleTextAndOk() {
        startEngine().ShowDialog("Level", "Well done");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Level", shadowOf(dialog).getTitle().toString());
        assertEquals("Well done", shadowOf(dialog).getMessage().toString());
        // The only button is the positive one, labelled "ok"; clicking it closes the dialog.
        assertEquals("ok", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void openUrlStartsAViewIntent() {
        startEngine().OpenURL("https://example.com/more", false);
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/more"), intent.getData());
    }

    /** A server on this machine: /num answers a number, /text two lines, /error a server error. */
    private String startServer() throws Exception {
        // Port 0 lets the system pick a free port; startServer reads the chosen port back from the
        // server's address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The body is read on every request, so a request with no body sets posted to an empty
            // string.
            posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Only /num answers "42\nrest"; every other path, /error too, answers the two text
            // lines.
            byte[] body = (path.equals("/num") ? "42\nrest" : "first line\nsecond line").getBytes(StandardCharsets.UTF_8);
            // /error gets status 500 with the same body, so a failure must come from the status
            // code and not from the content.
            exchange.sendResponseHeaders(path.equals("/error") ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void awaitAnswer(String answer) {
        // Passing the record as the message shows what did arrive if the wait runs out.
        assertTrue(Engine.calls.toString(), Launcher.waitFor(() -> Engine.calls.contains(answer)));
    }

    @Test
    public void webRequestsAnswerTheEngine() throws Exception {
        DGRenderer renderer = startEngine();
        String url = startServer();
        renderer.StartURL(url + "/num", 5f);
        // Only the first line, "42", is read as the number sent back, and the rest of the body is
        // ignored.
        awaitAnswer("BackFromJava(42)");

        Engine.calls.clear();
        // A null post value makes a request with no body, and only the first line of the answer is
        // saved, under the given name.
        renderer.StartURLToTextFile(url + "/text", null, 5f, "news.txt");
        awaitAnswer("BackFromJava(0)");
        assertTrue(Engine.calls.contains("AndroidSavePhtFile(news.txt, first line)"));

        Engine.calls.clear();
        renderer.StartURLToTextFile(url + "/text", "score=5", 5f, "score.txt");
        awaitAnswer("BackFromJava(0)");
        // With a post value, that exact text reaches the server as the request body.
        assertEquals("score=5", posted);
        assertTrue(Engine.calls.contains("AndroidSavePhtFile(score.txt, first line)"));

        Engine.calls.clear();
        File file = new File(activity.getFilesDir(), "level.bin");
        renderer.DownloadFileFromURL(url + "/text", 5f, file.getPath());
        awaitAnswer("BackFromJava(0)");
        // A download keeps the whole body byte for byte, both lines and the newline between them.
        assertArrayEquals("first line\nsecond line".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(file.toPath()));

        Engine.calls.clear();
        File map = new File(activity.getFilesDir(), "map.ui");
        renderer.DownloadGameUIMapFromURL(url + "/text", 5f, map.getPath(), 3, 2);
        awaitAnswer("BackFromJava(0)");
        assertTrue(map.isFile());
        // The two numbers, 3 and 2, are passed through unchanged to the engine together with the
        // saved file's path.
        assertTrue(Engine.calls.contains("AndroidSetGameUIMapFromFile(" + map.getPath() + ", 3, 2)"));
    }

    @Test
    public void webRequestsAnswerMinus404OnFailure() throws Exception {
        DGRenderer renderer = startEngine();
        String error = startServer() + "/error";
        String nobody;
        // The socket takes a free port and is closed at once, so nothing listens there and the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            nobody = "http://127.0.0.1:" + socket.getLocalPort() + "/num";
        }
        String file = new File(activity.getFilesDir(), "x").getPath();
        // Both kinds of failure, a 500 answer and a refused connection, are run through all four
        // request types.
        for (String url : new String[] {error, nobody}) {
            renderer.StartURL(url, 5f);
            renderer.StartURLToTextFile(url, null, 5f, "x");
            renderer.DownloadFileFromURL(url, 5f, file);
            renderer.DownloadGameUIMapFromURL(url, 5f, file, 1, 1);
            idle();
            assertTrue(Launcher.waitFor(() -> Engine.calls.stream().filter("BackFromJava(-404)"::equals).count() == 4));
            // After the wait, the record must hold exactly the four -404 answers and nothing more.
            assertEquals("[BackFromJava(-404), BackFromJava(-404), BackFromJava(-404), BackFromJava(-404)]", Engine.calls.toString());
            Engine.calls.clear();
        }
    }

    @Test
    public void idsReachTheGameUI() {
        DGRenderer renderer = startEngine();
        String[] token = new String[1];
        // The token is taken from the same FirebaseInstanceId, so the check holds whatever token
        // it hands out.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(activity, result -> token[0] = result.getToken());
        renderer.SetGameUITextFromFirebaseToken(7);
        idle();
        assertTrue(Engine.calls.contains("AndroidSendStrToGameUI(" + token[0] + ", 7)"));

        // The device's id, as the device shows it through Settings.System.
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        renderer.SetGameUITextFromDeviceID(8);
        // No idle before this check: the device id reaches the engine as soon as the method is
        // called.
        assertTrue(Engine.calls.contains("AndroidSendStrToGameUI(device-42, 8)"));
    }
}
