package com.evvania.goforregions.kmsapplication;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvania.kaltura.kmssdk.Controllers.KMSPlaylistsController;
import com.evvania.kaltura.kmssdk.KMS;
import com.evvania.kaltura.kmssdk.Models.KMSPlaylist;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the stand-in server (stubs/kms_server.py) on the configured port. It starts before the
 * class, so that the app's start-up load reaches it, and again before a test when one stopped it.
 */
public abstract class ServerTest {
    /**
     * One process shared by every test of a class.
     */
    private static Process sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        // Output is discarded so that an unread pipe cannot fill up and block the server.
        sServer = new ProcessBuilder("python3", "stubs/kms_server.py", "8089")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls up to 200 times at 50 ms, about 10 s, until the port accepts a connection.
        for (int i = 0; i < 200; i++) {
            try (Socket ignored = new Socket("localhost", 8089)) {
                return;
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("the stand-in server did not start");
    }

    @Before
    public void restartStoppedServer() throws Exception {
        // Restarts after a test that called stopServer, such as failedCreateShowsAlertAndStays.
        if (!sServer.isAlive()) startServer();
    }

    @AfterClass
    public static void stopServer() throws InterruptedException {
        // Child processes are destroyed first so that none outlive the parent. waitFor blocks
        // until the process has exited.
        sServer.descendants().forEach(ProcessHandle::destroy);
        sServer.destroy();
        sServer.waitFor();
    }

    /** The playlist as the server now holds it; null when it holds none with this id. */
    public static KMSPlaylist fetchPlaylist(String playlistId) {
        KMSPlaylist[] result = new KMSPlaylist[1];
        boolean[] failed = {false};
        KMS.getInstance(RuntimeEnvironment.getApplication()).getPlaylistsController().getPlaylist(playlistId,
                new KMSPlaylistsController.OnGetPlaylistListener() {
                    public void onGetPlaylistCompleted(KMSPlaylist playlist) {
                        result[0] = playlist;
                    }

                    public void onGetPlaylistFailed() {
                        failed[0] = true;
                    }
                });
        // Either callback ends the wait; after a failure the result stays null.
        waitFor(() -> result[0] != null || failed[0]);
        return result[0];
    }

    /** Whether a shown TextView under view has exactly this text. */
    public static boolean showsText(View view, String text) {
        // Only shown views count, so text that is hidden never matches.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Runs the main looper, advancing its clock, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time. Each round advances the looper clock by 20 ms and
        // sleeps 10 ms, so callbacks from other threads can arrive.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
