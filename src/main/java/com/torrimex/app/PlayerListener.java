/*
 * Passes each playback error from a media3 player to the NativePlayer it was built with, by
 * calling its onError; it handles no other player event.
 */
package com.torrimex.app;

// ============================================================ //
//   Listener do ExoPlayer — repassa o erro ao player nativo    //
// ============================================================ //
public class PlayerListener implements androidx.media3.common.Player.Listener {
    private NativePlayer player;
    public PlayerListener(NativePlayer player) { this.player = player; }
    @Override public void onPlayerError(androidx.media3.common.PlaybackException e) { player.onError(); }
}
