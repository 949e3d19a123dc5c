/*
 * Robolectric tests that start MainActivity with a WebView package set and every WebView reporting
 * full load progress. They check that the bridge's WebView opens the portal URL. They also check
 * that the assets script public/native-bridge.js is evaluated at startup and after a page
 * finishes, but only for https pages on the exact portal host, matched without regard to case.
 */
package it.belvatec.assistenzatintometri;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.LoadedWebView.class)
public class MainActivityTest {
    @Implements(WebView.class)
    public static class LoadedWebView extends ShadowWebView {
        @Implementation
        protected int getProgress() {
            // Full progress lets any code that checks load progress treat each page as finished.
            return 100;
        }
    }

    private MainActivity start() {
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.android.webview";
        webViewPackage.versionName = "120.0";
        // The package is set before setupActivity, so the activity starts with a WebView package
        // present.
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        return Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void opensPortal() {
        assertEquals("https://portal.example", start().getBridge().getWebView().getUrl());
    }

    @Test
    public void injectsBridgeScriptIntoPortalPagesOnly() throws Exception {
        String script = new String(
            RuntimeEnvironment.getApplication().getAssets().open("public/native-bridge.js").readAllBytes(), UTF_8);
        WebView webView = start().getBridge().getWebView();
        assertEquals(script, shadowOf(webView).getLastEvaluatedJavascript());
        assertEquals(script, load(webView, "https://PORTAL.Example/page"));
        // Plain http, a www subdomain and a foreign host must each evaluate nothing.
        assertEquals("", load(webView, "http://portal.example"));
        assertEquals("", load(webView, "https://www.portal.example"));
        assertEquals("", load(webView, "https://other.example"));
    }

    private String load(WebView webView, String url) {
        // Evaluating an empty script resets the last evaluated value, so an empty result means
        // onPageFinished injected nothing.
        webView.evaluateJavascript("", null);
        webView.loadUrl(url);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        return shadowOf(webView).getLastEvaluatedJavascript();
    }
}
