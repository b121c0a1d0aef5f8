/*
 * Sets up a Capacitor activity that keeps the screen on, draws into short-edge display cutouts,
 * tunes WebView settings and hides the system bars on create and whenever focus returns. A private
 * preference "vibracao", true by default, turns haptic feedback and long press on the WebView on
 * or off. JavaScript writes it through the interface object, which saves it and reapplies it, and
 * can read it back. The prefs field is set only inside the try block, so both interface methods
 * allow for it being null.
 */
package com.lordaren.online;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.getcapacitor.BridgeActivity;

/**
 * Hosts the Capacitor web app full screen and exposes the vibration setting to JavaScript as
 * LordarenNativo.
 */
public class MainActivity extends BridgeActivity {

    private SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        try {
            WebSettings ws = getBridge().getWebView().getSettings();
            ws.setMediaPlaybackRequiresUserGesture(false);
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            getBridge().getWebView().setOverScrollMode(View.OVER_SCROLL_NEVER);

            prefs = getSharedPreferences("lordaren", MODE_PRIVATE);
            // The default of true means a fresh install starts with vibration on.
            aplicaVibracao(prefs.getBoolean("vibracao", true));

            // If anything earlier in this try block throws, the exception is swallowed, the
            // interface is never registered and prefs may stay null.
            getBridge().getWebView().addJavascriptInterface(new Nativo(), "LordarenNativo");
        } catch (Exception ignored) {}

        hideSystemBars();
    }

    private void aplicaVibracao(boolean on) {
        WebView w = getBridge().getWebView();
        w.setHapticFeedbackEnabled(on);
        w.setLongClickable(on);
        if (!on) {
            // A listener returning true consumes the long press, so the WebView's own long-press
            // handling does not run; passing null below restores it.
            w.setOnLongClickListener(v -> true);
        } else {
            w.setOnLongClickListener(null);
        }
    }

    private class Nativo {
        @JavascriptInterface
        public void vibracao(boolean on) {
            if (prefs != null) prefs.edit().putBoolean("vibracao", on).apply();
            // JavaScript interface calls arrive off the UI thread, so the view changes are posted
            // to it.
            runOnUiThread(() -> { try { aplicaVibracao(on); } catch (Exception ignored) {} });
        }
        @JavascriptInterface
        public boolean vibracaoLigada() {
            // A null prefs reports true, matching the stored default.
            return prefs == null || prefs.getBoolean("vibracao", true);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-hides the bars after they were shown, such as by a swipe or another window taking
        // focus.
        if (hasFocus) hideSystemBars();
    }

    private void hideSystemBars() {
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        WindowInsetsControllerCompat controller =
            WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        controller.hide(WindowInsetsCompat.Type.systemBars());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
