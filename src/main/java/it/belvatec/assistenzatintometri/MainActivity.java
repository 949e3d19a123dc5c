/*
 * Loads a JavaScript asset once at startup and runs it in the Capacitor WebView whenever the shown
 * page is an HTTPS address on the portal host. onCreate reads the script into a field, then
 * registers a page-load listener that evaluates it on matching pages. If the asset cannot be read,
 * a toast is shown and whatever was read, possibly nothing, is injected.
 */
package it.belvatec.assistenzatintometri;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.WebViewListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class MainActivity extends BridgeActivity {
    private static final String PORTAL_HOST = "portal.example";
    private String nativeBridgeScript = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a bridge there is no WebView to inject into, so setup stops here.
        if (bridge == null) {
            return;
        }
        WebView webView = bridge.getWebView();

        nativeBridgeScript = readNativeBridgeScript();
        bridge.addWebViewListener(new WebViewListener() {
            @Override
            public void onPageLoaded(WebView pageWebView) {
                if (isPortalUrl(pageWebView.getUrl())) {
                    pageWebView.evaluateJavascript(nativeBridgeScript, null);
                }
            }
        });

        // Covers a page that finished loading before the listener was registered.
        if (isPortalUrl(webView.getUrl())) {
            webView.evaluateJavascript(nativeBridgeScript, null);
        }
    }

    private String readNativeBridgeScript() {
        StringBuilder script = new StringBuilder();

        try (BufferedReader reader = new BufferedReader(
            new InputStreamReader(getAssets().open("public/native-bridge.js"), StandardCharsets.UTF_8))
        ) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings; re-adding them stops a trailing // comment from
                // swallowing the next line.
                script.append(line).append('\n');
            }
        } catch (Exception error) {
            Toast.makeText(this, "Navigazione mobile non disponibile", Toast.LENGTH_LONG).show();
        }

        return script.toString();
    }

    private boolean isPortalUrl(String url) {
        if (url == null) {
            return false;
        }

        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme()) && PORTAL_HOST.equalsIgnoreCase(uri.getHost());
    }
}
