/*
 * Robolectric tests for MainActivity and its Bridge. Each test gets a fresh activity, its WebView
 * and the Bridge registered as Android, then checks what the page's calls return or which intents
 * they start. NativePlayerTest reuses the static webOf helper.
 */
package com.torrimex.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Starts the app the way the launcher does and calls the Bridge the way the page calls it.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private WebView web;
    private Bridge bridge;

    /**
     * setup() takes the activity through create, start and resume, so onCreate has already loaded
     * the page when the Bridge is fetched.
     */
    @Before public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = webOf(activity);
        bridge = (Bridge) shadowOf(web).getJavascriptInterface("Android");
    }

    /**
     * setContentView(web) makes the WebView the only child of the content frame, so index 0 finds
     * it.
     */
    static WebView webOf(MainActivity a) {
        return (WebView) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test public void opensTheSiteWithJavaScriptAndTheBridge() {
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertNotNull(bridge);
        assertEquals(activity.getString(R.string.site_url), shadowOf(web).getLastLoadedUrl());
    }

    @Test public void deviceInfo() {
        // With no ANDROID_ID stored, deviceId is expected to return an empty string rather than
        // null.
        assertEquals("", bridge.deviceId());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", bridge.deviceId());
        assertEquals(Build.MODEL, bridge.model());
        assertEquals("1.0", bridge.version());
    }

    @Test public void openUrlViewsItAndIgnoresWhatNothingOpens() {
        bridge.openUrl("https://example.com/page");
        Intent it = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        assertEquals(Uri.parse("https://example.com/page"), it.getData());

        // From here Robolectric starts only intents that some activity resolves. No activity
        // resolves the nothing scheme, so openUrl must swallow the failure and start nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        bridge.openUrl("nothing://opens/this");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test public void playClearsProgressAndOpensTheNativePlayer() {
        // The progress values are set to nonzero first, so the 0|0 result shows that play reset
        // both of them.
        NativePlayer.sPos = 5; NativePlayer.sDur = 9;
        bridge.play("http://h/v.mp4", "http://h/f.mp4", "Filme");
        assertEquals("0|0", bridge.progress());
        Intent it = shadowOf(activity).getNextStartedActivity();
        assertEquals(NativePlayer.class.getName(), it.getComponent().getClassName());
        assertEquals("http://h/v.mp4", it.getStringExtra("url"));
        assertEquals("http://h/f.mp4", it.getStringExtra("fallback"));
        assertEquals("Filme", it.getStringExtra("title"));
    }
}
