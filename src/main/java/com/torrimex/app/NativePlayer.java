package com.torrimex.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

// ============================================================ //
//   Player NATIVO: Activity exibindo Media3/ExoPlayer.          //
//   Em erro, tenta uma vez a URL alternativa.                    //
// ============================================================ //
public class NativePlayer extends Activity {
    public androidx.media3.exoplayer.ExoPlayer player;
    public String fallback;
    public boolean tried;
    public long seek;

    // Ponte JS ⇄ player nativo: o site lê o progresso daqui
    // e pede para o player nativo pular para uma posição ao abrir.
    public static long sPos = 0, sDur = 0, sSeek = 0;

    @androidx.media3.common.util.UnstableApi
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideUi();

        android.content.Intent in = getIntent();
        String url = in.getStringExtra("url");
        fallback = in.getStringExtra("fallback");

        androidx.media3.ui.PlayerView pv = new androidx.media3.ui.PlayerView(this);
        pv.setBackgroundColor(Color.BLACK);
        pv.setShowBuffering(androidx.media3.ui.PlayerView.SHOW_BUFFERING_WHEN_PLAYING);

        // Container: vídeo cheio + cabeçalho (seta ← e título) no topo.
        android.widget.FrameLayout root = new android.widget.FrameLayout(this);
        root.addView(pv);

        android.widget.TextView back = new android.widget.TextView(this);
        back.setText("←   " + (getIntent().getStringExtra("title") != null
                ? getIntent().getStringExtra("title") : ""));
        back.setTextColor(Color.WHITE);
        back.setTextSize(20); back.setSingleLine(true);
        back.setPadding(56, 44, 56, 44);
        back.setShadowLayer(6, 0, 0, Color.BLACK);
        back.setBackgroundColor(0x73000000);
        back.setOnClickListener(new BackClick(this));
        android.widget.FrameLayout.LayoutParams blp =
                new android.widget.FrameLayout.LayoutParams(
                        android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                        android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                        android.view.Gravity.TOP);
        root.addView(back, blp);

        // Mostra/esconde a seta junto com os botões (controller)
        pv.setControllerVisibilityListener(new CtlVis(back));

        setContentView(root);

        // Fonte HTTP com UA e suporte a redirect entre protocolos (http↔https).
        androidx.media3.datasource.DefaultHttpDataSource.Factory http =
                new androidx.media3.datasource.DefaultHttpDataSource.Factory();
        http.setUserAgent("TorriMex/1.0 (Linux;Android) ExoPlayer");
        http.setAllowCrossProtocolRedirects(true);

        androidx.media3.exoplayer.source.DefaultMediaSourceFactory msf =
                new androidx.media3.exoplayer.source.DefaultMediaSourceFactory(http);

        player = new androidx.media3.exoplayer.ExoPlayer.Builder(this)
                .setMediaSourceFactory(msf).build();
        pv.setPlayer(player);

        player.addListener(new PlayerListener(this));

        load(url);
    }

    // Carrega uma URL, aplica a posição pedida pela ponte JS e começa a tocar.
    public void load(String url) {
        if (player == null || url == null) return;
        player.setMediaItem(androidx.media3.common.MediaItem.fromUri(url));
        seek = sSeek; if (seek > 0) { player.seekTo(seek); sSeek = 0; }
        player.prepare();
        player.setPlayWhenReady(true);
    }

    // Tela cheia imersiva, sem barras do sistema.
    @SuppressWarnings("deprecation")
    private void hideUi() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) hideUi();
    }

    @Override protected void onResume() {
        super.onResume();
        if (player != null) player.setPlayWhenReady(true);
    }
    @Override protected void onPause() {
        super.onPause();
        if (player != null) {
            sPos = player.getCurrentPosition();   // ponte JS retorna este valor
            sDur = player.getDuration();          // e lido pelo site
            player.setPlayWhenReady(false);
        }
    }
    @Override protected void onDestroy() {
        if (player != null) { player.release(); player = null; }
        super.onDestroy();
    }

    // Em erro, tenta uma única vez a URL alternativa; senão avisa o usuário.
    public void onError() {
        if (!tried && fallback != null && fallback.length() != 0) {
            tried = true; sSeek = seek;
            load(fallback);
        } else {
            Toast.makeText(this, "Não foi possível reproduzir. Tente novamente.",
                    Toast.LENGTH_LONG).show();
        }
    }
}
