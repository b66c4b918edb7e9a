/*
 * Closes the held activity on any click; NativePlayer sets it on its top title bar, so a tap
 * leaves the player.
 */
package com.torrimex.app;

// ============================================================ //
//   Listener da seta "←" — fecha o player ao tocar             //
// ============================================================ //
public class BackClick implements android.view.View.OnClickListener {
    private android.app.Activity activity;
    public BackClick(android.app.Activity activity) { this.activity = activity; }
    /**
     * Finishing the player runs its onPause, which saves the position and duration that
     * Bridge.progress reports to the page.
     */
    @Override public void onClick(android.view.View v) { activity.finish(); }
}
