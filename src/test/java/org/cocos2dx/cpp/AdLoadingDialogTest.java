/*
 * Checks AdLoadingDialog's static helpers on a resumed launcher activity. createLoading builds a
 * dialog that is not yet shown, cannot be cancelled and carries the loading texts. showLoading
 * shows one from a layout or a view, and dismissLoading closes the current one without being
 * passed it. An activity that is finishing gets no dialog at all.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testing.Host;
import warriors.idle.games.thelastofclans.battles.age.adventure.R;

@RunWith(RobolectricTestRunner.class)
public class AdLoadingDialogTest {

    private AppActivity activity;

    @Before
    public void setUp() {
        // Makes this test's Application the current instance, with its start fetch done, before
        // the activity is built.
        Host.app();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void loadingDialogShowsItsTextsUntilDismissed() {
        AdLoadingDialog dialog = AdLoadingDialog.createLoading(activity);
        assertFalse(dialog.isShowing());
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.loading_update_title_text), text(dialog, R.id.title_ads));
        assertEquals(activity.getString(R.string.loading_update_please_wait), text(dialog, R.id.sub_title_ads));
        assertFalse(shadowOf(dialog).isCancelable());
        // dismissLoading closes this dialog even though the dialog is not passed to it.
        AdLoadingDialog.dismissLoading();
        assertFalse(dialog.isShowing());

        // The same view shown again moves to the new dialog.
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_loading_ads, null);
        AdLoadingDialog.showLoading(activity, view);
        // Shown twice with the same view. The latest dialog is showing and the view's root is that
        // dialog's decor view, so the view moved into the second dialog.
        AdLoadingDialog.showLoading(activity, view);
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        assertSame(second.getWindow().getDecorView(), view.getRootView());
        AdLoadingDialog.dismissLoading();
        assertFalse(second.isShowing());
    }

    @Test
    public void finishingActivityGetsNoLoadingDialog() {
        activity.finish();
        assertNull(AdLoadingDialog.createLoading(activity));
        assertNull(AdLoadingDialog.createLoading(activity, R.layout.layout_loading_ads));
        AdLoadingDialog.showLoading(activity, R.layout.layout_loading_ads);
        AdLoadingDialog.showLoading(activity, LayoutInflater.from(activity).inflate(R.layout.layout_loading_ads, null));
        // No dialog was made anywhere in this test, so a null latest dialog shows that neither
        // showLoading call built one.
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
