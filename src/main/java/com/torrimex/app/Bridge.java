package com.torrimex.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

// ============================================================ //
//   Ponte exposta ao JavaScript da página                      //
// ============================================================ //
public class Bridge {
    private Activity act;
    public Bridge(Activity a) { act = a; }

    /** Id do aparelho (ANDROID_ID). */
    @JavascriptInterface
    public String deviceId() {
        String s = Settings.Secure.getString(
                act.getContentResolver(), Settings.Secure.ANDROID_ID);
        return s != null ? s : "";
    }

    /** Modelo do aparelho (ex.: "Pixel 7"). */
    @JavascriptInterface
    public String model() {
        return Build.MODEL != null ? Build.MODEL : "";
    }

    /** Abre uma URL externa. */
    @JavascriptInterface
    public void openUrl(String url) {
        try {
            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ignored) {}
    }

    /** Abre o player NATIVO (Media3/ExoPlayer) tocando a URL direto. */
    @JavascriptInterface
    public void play(String url, String fallback, String title) {
        NativePlayer.sPos = 0; NativePlayer.sDur = 0;
        Intent it = new Intent(act, NativePlayer.class);
        it.putExtra("url", url);
        it.putExtra("fallback", fallback);
        it.putExtra("title", title);
        act.startActivity(it);
    }

    /** Retorna "posicao|duracao" (ms) do player nativo. */
    @JavascriptInterface
    public String progress() {
        return NativePlayer.sPos + "|" + NativePlayer.sDur;
    }

    /** Pede para o player nativo pular para esta posição (ms) ao abrir. */
    @JavascriptInterface
    public void seek(String ms) {
        try { NativePlayer.sSeek = Long.parseLong(ms); } catch (Exception ignored) {}
    }

    /** Versão da ponte. */
    @JavascriptInterface
    public String version() { return "1.0"; }
}
