/*
 * Implements an action mode whose menu lives in a MenuBuilder and whose title, subtitle and custom
 * view are delegated to an ActionBarContextView. The MenuBuilder reports item selections and mode
 * changes back here, and each is forwarded to the BaseActionMode.Callback: selections go to
 * onActionItemClicked, menu preparation to onPrepareActionMode, and the end of the mode to
 * onDestroyActionMode.
 */
package actionmode;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public class ActionModeImpl extends BaseActionMode implements MenuBuilder.Callback {
    public WeakReference<View> customViewRef;
    public boolean finished;
    public Context context;
    public ActionBarContextView actionBarContextView;
    public BaseActionMode.Callback callback;
    public MenuBuilder menu;
    public boolean titleOptional;

    public ActionModeImpl(Context context,
                               ActionBarContextView actionBarContextView,
                               BaseActionMode.Callback callback,
                               boolean isStartedByOs) {

        this.context = context;
        this.actionBarContextView = actionBarContextView;
        this.callback = callback;
        this.menu = new MenuBuilder(actionBarContextView.getContext()).setDefaultShowAsAction(1);
        // Registering this object routes the menu's item selections and mode changes to
        // onMenuItemSelected and onMenuModeChange.
        this.menu.setCallback(this);
        this.titleOptional = isStartedByOs;
    }

    @Override
    public void onMenuModeChange(@NonNull MenuBuilder menu) {
        // The callback re-prepares the menu for its new mode before the context view's l() is
        // called.
        invalidate();
        actionBarContextView.l();
    }

    @Override
    public void finish() {
        // Guards against a second call, so onDestroyActionMode reaches the callback at most once
        // per mode.
        if (finished) {
            return;
        }
        finished = true;
        callback.onDestroyActionMode(this);
    }

    @Override
    public void setCustomView(View view) {
        actionBarContextView.setCustomView(view);
        // Only a weak reference is kept here, so getCustomView returns null after null was set or
        // once the view is otherwise unreachable.
        customViewRef = view != null ? new WeakReference<View>(view) : null;
    }

    @Override
    public void setTitleOptionalHint(boolean titleOptional) {
        // The base class records the hint before the context view is told to apply it.
        super.setTitleOptionalHint(titleOptional);
        actionBarContextView.setTitleOptional(titleOptional);
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuBuilder menu, @NonNull MenuItem item) {
        // The callback's result goes back to the MenuBuilder as whether the click was handled.
        return callback.onActionItemClicked(this, item);
    }

    @Override
    public View getCustomView() {
        return customViewRef != null ? customViewRef.get() : null;
    }

    @Override
    public Menu getMenu() {
        return menu;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // A new inflater is built on each call, from the same context the menu was built with.
        return new SimpleMenuInflater(actionBarContextView.getContext());
    }

    @Override
    public CharSequence getSubtitle() {
        return actionBarContextView.getSubtitle();
    }

    @Override
    public CharSequence getTitle() {
        return actionBarContextView.getTitle();
    }

    @Override
    public void invalidate() {
        callback.onPrepareActionMode(this, menu);
    }

    @Override
    public boolean invalidateTitleArea() {
        return actionBarContextView.j();
    }

    @Override
    public void setSubtitleRes(int resId) {
        // Resolves the resource through the stored context, then takes the same path as
        // setSubtitle(CharSequence).
        setSubtitle(context.getString(resId));
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        actionBarContextView.setSubtitle(subtitle);
    }

    @Override
    public void setTitleRes(int resId) {
        setTitle(context.getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        actionBarContextView.setTitle(title);
    }
}
