/*
 * Drives NativePlayer end to end. Each test starts MainActivity, calls Bridge.play to produce the
 * intent, builds NativePlayer from it and records the player's states, while a local HttpServer
 * serves a one-second WAV or 404s. The server holds every request until open has attached the
 * state listener. The await helper pumps the main looper with real sleeps so the server and
 * loading threads can make progress. sSeek is reset before each test, and stop tears down any
 * player activity still open.
 */
package com.torrimex.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

// Opens NativePlayer through Bridge.play, against a WAV (/a.wav) and 404s served on 127.0.0.1.
@RunWith(RobolectricTestRunner.class)
public class NativePlayerTest {
    static final String FAILED = "Não foi possível reproduzir. Tente novamente.";
    private HttpServer server;
    private String wav, missing, userAgent;
    private MainActivity main;
    private Bridge bridge;
    private ActivityController<NativePlayer> controller;
    private NativePlayer activity;
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    /**
     * open counts this down only after it adds the state listener, so no state change can happen
     * before recording starts.
     */
    private final CountDownLatch listening = new CountDownLatch(1);   // the server answers after it

    @Before public void serve() throws Exception {
        // The buffer holds 44 header bytes plus 16000 data bytes, which is 8000 samples a second
        // at 2 bytes each.
        byte[] data = new byte[44 + 16000];   // 1 s of silence, 8 kHz mono 16-bit PCM
        // The RIFF size leaves out the 8 bytes of the tag and the size field itself. The fmt
        // fields are chunk size 16, PCM format 1, 1 channel, 8000 Hz, 16000 bytes/s, block 2 and
        // 16 bits.
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt(data.length - 8)
                .put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000)
                .putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(16000);
        // Port 0 lets the system pick a free port, which is read back below to build the URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            // The handler may throw only IOException, so an interrupt is wrapped in one.
            try { listening.await(); } catch (InterruptedException e) { throw new java.io.IOException(e); }
            userAgent = x.getRequestHeaders().getFirst("User-Agent");
            boolean ok = x.getRequestURI().getPath().equals("/a.wav");
            // A length of -1 tells HttpServer there is no body, so every path except /a.wav gets
            // an empty 404.
            x.sendResponseHeaders(ok ? 200 : 404, ok ? data.length : -1);
            if (ok) x.getResponseBody().write(data);
            x.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        wav = base + "/a.wav"; missing = base + "/missing.mp4";
        // sSeek is static and outlives a test, so this clears any start left by an earlier test.
        NativePlayer.sSeek = 0;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge = (Bridge) shadowOf(MainActivityTest.webOf(main)).getJavascriptInterface("Android");
    }

    @After public void stop() {
        // Tests that destroy the player themselves set the controller to null, so it is not torn
        // down twice.
        if (controller != null) controller.pause().stop().destroy();
        server.stop(0);
    }

    private void open(String url, String fallback) {
        bridge.play(url, fallback, "Filme");
        // Building from the intent that Bridge.play started means NativePlayer reads the same url,
        // fallback and title extras the page sent.
        controller = Robolectric.buildActivity(NativePlayer.class, shadowOf(main).getNextStartedActivity()).setup();
        activity = controller.get();
        activity.player.addListener(new Player.Listener() {
            @Override public void onPlaybackStateChanged(int state) { states.add(state); }
        });
        listening.countDown();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Each of up to 1000 rounds advances the paused main looper by 10 ms and sleeps 5 ms of
        // real time for the other threads. The final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    private View child(int i) {
        // This walks from the content frame to NativePlayer's root layout, whose child 0 is the
        // PlayerView and child 1 the header TextView.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(i);
    }

    @Test public void playsFullScreenUnderTheHeader() throws Exception {
        open(wav, null);
        // The header text is an arrow, three spaces, then the title extra.
        assertEquals("←   Filme", ((TextView) child(1)).getText().toString());
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertSame(activity.player, ((PlayerView) child(0)).getPlayer());
        await(() -> states.contains(Player.STATE_READY));
        assertEquals("TorriMex/1.0 (Linux;Android) ExoPlayer", userAgent);
    }

    @Test public void seekSetsTheStartOnceAndIgnoresNonNumbers() {
        // A value that is not a number is expected to leave sSeek at 0.
        bridge.seek("abc");
        assertEquals(0, NativePlayer.sSeek);
        bridge.seek("500");
        open(wav, null);
        // The stored 500 ms becomes the start position and is consumed, so a later play starts at
        // 0.
        assertEquals(500, activity.player.getCurrentPosition());
        assertEquals(0, NativePlayer.sSeek);
    }

    @Test public void pauseSavesProgressResumePlaysDestroyReleases() throws Exception {
        open(wav, null);
        await(() -> states.contains(Player.STATE_READY));
        controller.pause();
        assertFalse(activity.player.getPlayWhenReady());
        // progress returns position|duration in ms, and the one-second WAV gives a duration of
        // 1000.
        assertEquals(activity.player.getCurrentPosition() + "|1000", bridge.progress());
        controller.resume();
        assertTrue(activity.player.getPlayWhenReady());
        controller.pause().stop().destroy();
        controller = null;
        assertNull(activity.player);
    }

    @Test public void errorTriesTheFallbackOnce() throws Exception {
        bridge.seek("500");
        // /missing.mp4 returns 404, so the first load fails and onError switches to the WAV.
        open(missing, wav);
        await(() -> activity.tried);
        // The fallback starts at or after the 500 ms requested before opening.
        assertTrue(activity.player.getCurrentPosition() >= 500);
        await(() -> states.contains(Player.STATE_READY));
        assertEquals(wav, activity.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test public void toastWhenThereIsNoFallbackOrItFailsToo() throws Exception {
        open(missing, null);
        await(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        controller.pause().stop().destroy();
        // Clearing the toast keeps the first case's message from satisfying the second wait.
        ShadowToast.reset();
        // The latch is already at zero, so these requests are served at once. The fallback path
        // also gets a 404, so the toast comes after the one retry.
        open(missing, missing + "2");
        await(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.tried);
    }

    @Test public void backArrowClosesThePlayer() {
        open(wav, null);
        child(1).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test public void headerHidesAndShowsWithTheController() throws Exception {
        open(wav, null);
        PlayerView pv = (PlayerView) child(0);
        await(() -> states.contains(Player.STATE_ENDED));   // nothing moves the controller after this
        pv.hideController();
        // The header follows the controller's visibility, so each change is awaited rather than
        // checked only once.
        await(() -> child(1).getVisibility() != View.VISIBLE);
        pv.showController();
        await(() -> child(1).getVisibility() == View.VISIBLE);
    }
}
