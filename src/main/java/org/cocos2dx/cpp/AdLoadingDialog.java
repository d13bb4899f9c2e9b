/*
 * Shows an undimmed, non-cancelable loading dialog over an Activity and fills its title and
 * subtitle from string resources. The factory and show methods build a dialog only while the
 * Activity is not finishing, destroyed or restricted. They keep the newest instance in one static
 * field so that dismissLoading can close it later. Showing the dialog also clears the fullscreen
 * flag so the status bar stays visible.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import warriors.idle.games.thelastofclans.battles.age.adventure.R;

public class AdLoadingDialog extends Dialog {
    /**
     * Holds the dialog from the most recent create or show call. Each call replaces it without
     * dismissing the earlier one, so dismissLoading reaches only the latest.
     */
    private static AdLoadingDialog sDialog;

    private AdLoadingDialog(Activity context, int layoutId) {
        this(context, LayoutInflater.from(context).inflate(layoutId,null));
    }

    private AdLoadingDialog(Activity context, View view) {
        super(context, R.style.loading_ad_dialog);

        Window window = getWindow();
        if (window != null) {
            window.setDimAmount(0.0f);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setType(WindowManager.LayoutParams.LAST_SUB_WINDOW);
        }
        // A View can have only one parent, so a view still attached elsewhere is detached first;
        // otherwise setContentView would throw.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        setContentView(view);
        // The layout must contain TextViews with ids title_ads and sub_title_ads. Otherwise
        // findViewById returns null and setText fails.
        TextView titleTextView = view.findViewById(R.id.title_ads);
        titleTextView.setText(R.string.loading_update_title_text);

        TextView subTitleTextView = view.findViewById(R.id.sub_title_ads);
        subTitleTextView.setText(R.string.loading_update_please_wait);
        setCancelable(false);
    }

    public static AdLoadingDialog createLoading(@NonNull Activity context) {
        // Returns null instead of a dialog when the Activity is going away or restricted, so
        // callers must check the result.
        if (!context.isFinishing() && !context.isDestroyed() && !context.isRestricted()) {
            sDialog = new AdLoadingDialog(context, R.layout.layout_loading_ads);
            return sDialog;
        }

        return null;
    }

    public static AdLoadingDialog createLoading(@NonNull Activity context, int resId) {
        if (!context.isFinishing() && !context.isDestroyed() && !context.isRestricted()) {
            sDialog = new AdLoadingDialog(context, resId);
            return sDialog;
        }

        return null;
    }

    public static void showLoading(@NonNull Activity context, View view) {
        // Unlike createLoading, this does nothing when the Activity check fails, and the previous
        // sDialog is left as it was.
        if (!context.isFinishing() && !context.isDestroyed() && !context.isRestricted()) {
            sDialog = new AdLoadingDialog(context, view);
            sDialog.show();
        }
    }

    public static void showLoading(@NonNull Activity context, int resId) {
        if (!context.isFinishing() && !context.isDestroyed() && !context.isRestricted()) {
            sDialog = new AdLoadingDialog(context, resId);
            sDialog.show();
        }
    }

    public static void dismissLoading() {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so repeated calls are
        // harmless.
        sDialog = null;
    }

    private void showStatusBar() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        /*
         * clear the fullscreen flag so that the status bar is shown
         */
        params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setAttributes(params);
    }

    @Override
    public void show() {
        super.show();
        showStatusBar();
    }
}
