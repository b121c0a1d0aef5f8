/*
 * Robolectric tests that launch MainActivity and check the window flags, WebView settings and
 * JavaScript bridge it sets up. Each test gets a fresh activity from launch(). The vibration test
 * launches twice to show that a value written through the bridge carries over to the next launch.
 */
package com.lordaren.online;

import static android.view.WindowInsetsController.BEHAVIOR_DEFAULT;
import static android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;
import android.view.WindowInsetsController;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Registers a current WebView package on the shadow before setup(), so code that queries the
     * installed WebView finds one; setup() runs the activity through create, start and resume.
     */
    private MainActivity launch() {
        PackageInfo info = new PackageInfo();
        info.versionName = "120.0";
        ShadowWebView.setCurrentWebViewPackage(info);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void launchHostsTheWebAppFullScreen() {
        MainActivity a = launch();
        LayoutParams p = a.getWindow().getAttributes();
        assertTrue((p.flags & LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, p.layoutInDisplayCutoutMode);
        WebView w = a.getBridge().getWebView();
        assertFalse(w.getSettings().getMediaPlaybackRequiresUserGesture());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, w.getSettings().getMixedContentMode());
        assertEquals(View.OVER_SCROLL_NEVER, w.getOverScrollMode());
        assertEquals(BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, a.getWindow().getInsetsController().getSystemBarsBehavior());
        assertEquals("http://localhost", shadowOf(w).getLastLoadedUrl());
    }

    @Test
    public void vibrationSettingIsSavedAndAppliedOnTheNextLaunch() throws Exception {
        WebView w = launch().getBridge().getWebView();
        // The bridge is looked up by its registered interface name and is held only as Object, so
        // its methods are reached by reflection.
        Object nativo = shadowOf(w).getJavascriptInterface("LordarenNativo");
        Method set = nativo.getClass().getMethod("vibracao", boolean.class);
        Method get = nativo.getClass().getMethod("vibracaoLigada");
        assertTrue(w.isHapticFeedbackEnabled());
        assertEquals(true, get.invoke(nativo));
        set.invoke(nativo, false);
        assertFalse(w.isHapticFeedbackEnabled());
        assertEquals(false, get.invoke(nativo));

        // A second launch builds a new activity and WebView, so haptic feedback starting off shows
        // the earlier false was stored, not just kept on the old view.
        w = launch().getBridge().getWebView();
        assertFalse(w.isHapticFeedbackEnabled());
        set.invoke(shadowOf(w).getJavascriptInterface("LordarenNativo"), true);
        assertTrue(w.isHapticFeedbackEnabled());
        // The first launch's bridge object is queried, yet it is expected to report the value set
        // through the new one.
        assertEquals(true, get.invoke(nativo));
    }

    @Test
    public void regainingFocusHidesTheBarsAgain() {
        MainActivity a = launch();
        WindowInsetsController c = a.getWindow().getInsetsController();
        // Resetting the behavior first means only the later focus gain can restore swipe-to-show,
        // and the focus loss must leave it unchanged.
        c.setSystemBarsBehavior(BEHAVIOR_DEFAULT);
        a.onWindowFocusChanged(false);
        assertEquals(BEHAVIOR_DEFAULT, c.getSystemBarsBehavior());
        a.onWindowFocusChanged(true);
        assertEquals(BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, c.getSystemBarsBehavior());
    }
}
