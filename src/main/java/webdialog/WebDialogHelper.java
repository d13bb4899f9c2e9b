/*
 * Shows a web page inside a dialog built with the f_2.d_2 builder, with a web view as its content.
 * One builder callback runs configureAndLoad to set up the view and load the URL, and another runs
 * onDialogDismiss, which destroys the view before passing the event to the caller's listener. The
 * privacy policy entry point is this path with a fixed URL and no listener.
 */
package webdialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.smart.droid.tech.ui.CompatWebView;

import r2.b_2;
import r2.f_2;

public class WebDialogHelper {

    public static void showPrivacyPolicy(Context context) {
        showWebDialog(context, "https://policy-site.example/PrivacyPolicy.html", null);
    }

    public static void showWebDialog(Context context, String url, final DialogInterface.OnDismissListener listener){
        // Created before the builder because both builder callbacks capture this same view, one to
        // configure and load it and one to destroy it.
        final CompatWebView webView = new CompatWebView(context);

        f_2 webDialog = new f_2.d_2(context)
                .e(webView, false)
                .h(y6.c_2.close)
                .j(dialog -> configureAndLoad(webView, url, dialog))
                .f(dialog -> onDialogDismiss(webView, listener, dialog))
                .b(false)
                .c(false)
                .a();
        webDialog.e(b_2.POSITIVE).setTextColor(Color.BLACK);
        webDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        if (! (context instanceof Activity)) {
            if (Build.VERSION.SDK_INT >= 26) {
                webDialog.getWindow().setType(2038);
            } else {
                webDialog.getWindow().setType(2003);
            }
        }
        webDialog.show();
    }

    public static void configureAndLoad(CompatWebView webView, String url, DialogInterface dialog) {
        // Set up the WebView with settings and load the URL
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSupportZoom(true);
        // Disables the cache, so each showing loads the page from the network instead of from
        // cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // A plain WebViewClient keeps link navigation inside this web view instead of handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());

        webView.loadUrl(url);
    }

    public static void onDialogDismiss(CompatWebView webView, DialogInterface.OnDismissListener listener, DialogInterface dialog) {
        // Clean up resources when dialog is dismissed
        webView.destroy();

        // The listener is optional; showPrivacyPolicy passes null.
        if(listener != null){
            listener.onDismiss(dialog);
        }
    }

}
