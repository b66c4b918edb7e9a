/*
 * Shows the site from the site_url string in a full-window WebView with JavaScript on, and hands
 * page scripts a Bridge.
 */
package com.torrimex.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

// ============================================================ //
//   Tela inicial: o site num WebView, com a ponte "Android"    //
// ============================================================ //
public class MainActivity extends Activity {
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the Bridge under this name, and the tests look it up by the same
        // name.
        web.addJavascriptInterface(new Bridge(this), "Android");
        setContentView(web);
        web.loadUrl(getString(R.string.site_url));
    }
}
