/*
 * Loads a list of banner ad items and hands them to views that ask to show them, through one
 * shared instance. A call to show stores a listener under a tag kept on the view, then either
 * answers at once from the items already held or starts a background load if none is running. The
 * load parses the item string kept in preferences and reports it on the main thread, then
 * registers a callback: a successful remote config fetch parses the remote string and stores a
 * transformed copy, while a failed one re-reads preferences. Load results reach only the listener
 * of the most recent tagged view, so that listener may be called twice, first with stored items
 * and then with newer ones.
 */
package app.banner;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import ads.manager.LoadResult;

import analytics.AdsManager;
import analytics.BytesConverter;

import app.lifecycle.LifecycleApplication;

import scheduler.TaskScheduler;

import remoteconfig.ConfigManager;

import util2.PreferenceUtils;
import util2.XorDecoder;

import display.BannerHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerManager {

    /**
     * Single shared instance, also returned by getInstance.
     */
    public static BannerManager instance = new BannerManager();
    public final String className = BannerManager.class.getSimpleName();
    /**
     * Preference key under which fetchBanners reads the stored banner string.
     */
    public final String prefKey = BytesConverter.convert(new byte[]{}, new byte[]{});
    public boolean hasLoaded = false;
    /**
     * Listeners keyed by the tag string that ensureTag puts on each view.
     */
    public ArrayMap<String, PreloadListener> viewCallbacks = new ArrayMap<>();
    public ArrayMap<String, BannerState> states = new ArrayMap<>();
    /**
     * Items from the last successful load; show answers from this list at once when loadState is
     * 1.
     */
    public List<AdItem> banners = new ArrayList<>();
    /**
     * Tag of the most recent non-null view passed to show; load results go only to its listener,
     * so an earlier view still waiting gets nothing.
     */
    public String lastTag = "";
    // -1: not started, 0: loading, 1: loaded, 2: failed
    public AtomicInteger loadState = new AtomicInteger(-1);

    /**
     * Receives the outcome of the remote config fetch registered in fetchBanners and passes one
     * list to loadCallback, then clears it so later deliveries are dropped.
     */
    public class ConfigCallback implements LifecycleApplication.ConfigFetchCallback {

        public LifecycleApplication application;
        public LoadCallback loadCallback;

        public ConfigCallback(LifecycleApplication application, LoadCallback loadCallback) {
            this.application = application;
            this.loadCallback = loadCallback;
        }

        /**
         * Runs in the background after a failed fetch: transforms the stored string with the
         * package name and parses it; an empty string yields an empty list, which deliverCached
         * turns into onError.
         */
        private void loadCached() {
            String raw = XorDecoder.xorTransform(PreferenceUtils.getStringPref(application, BytesConverter.convert(new byte[]{}, new byte[]{}), ""), application.getPackageName());
            if (TextUtils.isEmpty(raw)) {
                TaskScheduler.getInstance().runOnMainThread(() -> deliverCached(new ArrayList<>()));
                return;
            }
            List<AdItem> list = parseBanners(raw, application);
            TaskScheduler.getInstance().runOnMainThread(() -> deliverCached(list));
        }

        /**
         * Runs on the main thread; nulling loadCallback makes delivery happen once per
         * ConfigCallback.
         */
        private void deliverCached(List<AdItem> list) {
            if (loadCallback != null) {
                if (list.isEmpty()) loadCallback.onError();
                else loadCallback.onLoaded(list);
                loadCallback = null;
            }
        }

        /**
         * Reads the remote value only when ad settings exist, else uses an empty string; stores
         * the transformed value in preferences but parses the untransformed remote string.
         */
        private void loadRemote() {
            String raw = "";
            if (AdsManager.getInstance().getSettings() != null) {
                raw = ConfigManager.getInstance().getString(getConfig().getRemoteKey());
            }
            String fresh = XorDecoder.xorTransform(raw, application.getPackageName());
            PreferenceUtils.putStringPref(application, BytesConverter.convert(new byte[]{}, new byte[]{}), fresh);
            List<AdItem> list = parseBanners(raw, application);
            TaskScheduler.getInstance().runOnMainThread(() -> deliverRemote(list));
        }

        private void deliverRemote(List<AdItem> list) {
            if (loadCallback != null) {
                if (list.isEmpty()) loadCallback.onError();
                else loadCallback.onLoaded(list);
                loadCallback = null;
            }
        }

        /**
         * Both outcomes move parsing and preference access onto a background thread.
         */
        @Override
        public void onConfigFetchFailed() {
            TaskScheduler.getInstance().runInBackground(this::loadCached);
        }

        @Override
        public void onConfigFetchSucceeded() {
            TaskScheduler.getInstance().runInBackground(this::loadRemote);
        }
    }

    /**
     * A null application fails synchronously on the calling background thread. Otherwise the
     * cached list is delivered on the main thread before cb is registered, so it always precedes
     * any result from cb.
     */
    private void fetchBanners(LifecycleApplication application, LoadCallback loadCallback) {
        BytesConverter.convert(new byte[]{}, new byte[]{});
        if (application == null) {
            loadState.set(2);
            if (loadCallback != null) loadCallback.onError();
            return;
        }

        String raw = XorDecoder.xorTransform(PreferenceUtils.getStringPref(application, prefKey, ""), application.getPackageName());
        List<AdItem> cached = parseBanners(raw, application);

        ConfigCallback cb = new ConfigCallback(application, loadCallback);
        TaskScheduler.getInstance().runOnMainThread(() -> {
            if (loadCallback != null && !cached.isEmpty()) loadCallback.onLoaded(cached);
            application.addFBRemoteConfigCallBack(cb);
        });
    }

    /**
     * Gives the view a random UUID tag when it has none or an empty one, so later calls reuse it;
     * a null view yields an empty string, which show treats as having no key.
     */
    public String ensureTag(ViewGroup vg) {
        if (vg == null) return "";
        Object tag = vg.getTag();
        if (tag == null || tag.equals(""))
            vg.setTag(UUID.randomUUID().toString());
        return vg.getTag().toString();
    }

    /**
     * Builds items from a JSON array string, one per object: enabled flag defaulting to true, id,
     * package, image and link URLs, plus localized text from a nested array. Empty data gives an
     * empty list; a JSON error stops parsing and returns the items collected so far.
     */
    public final List<AdItem> parseBanners(String data, LifecycleApplication application) {
        List<AdItem> items = new ArrayList<>();
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray arr = new JSONArray(data);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    AdItem item = new AdItem();
                    item.setEnabled(obj.optBoolean(BytesConverter.convert(new byte[]{}, new byte[]{}), true));
                    item.setId(obj.optString(BytesConverter.convert(new byte[]{}, new byte[]{})));
                    item.setPackageName(obj.optString(BytesConverter.convert(new byte[]{}, new byte[]{})));
                    item.setImageUrl(obj.optString(BytesConverter.convert(new byte[]{}, new byte[]{})));
                    item.setLinkUrl(obj.optString(BytesConverter.convert(new byte[]{}, new byte[]{})));

                    // pick the entry for the device language, else the fallback entry, else the first one
                    String lang = application.getResources().getConfiguration().locale.getLanguage();
                    JSONArray modes = obj.optJSONArray(BytesConverter.convert(new byte[]{}, new byte[]{}));
                    if (modes != null && modes.length() != 0) {
                        // Example: entries coded fr, the fallback code, de; with device language
                        // de, chosen moves from fr to the fallback at index 1, then to de at index
                        // 2 and breaks. With language es it stays on the fallback; with no
                        // fallback entry it stays on fr.
                        JSONObject chosen = modes.getJSONObject(0);
                        for (int j = 0; j < modes.length(); j++) {
                            String code = modes.getJSONObject(j).optString(BytesConverter.convert(new byte[]{}, new byte[]{}));
                            if (code.equalsIgnoreCase(BytesConverter.convert(new byte[]{}, new byte[]{})))
                                chosen = modes.getJSONObject(j);
                            if (code.equalsIgnoreCase(lang)) {
                                chosen = modes.getJSONObject(j);
                                break;
                            }
                        }
                        item.getContent().setTitle(chosen.optString(BytesConverter.convert(new byte[]{}, new byte[]{})));
                        item.getContent().setDescription(chosen.optString(BytesConverter.convert(new byte[]{}, new byte[]{})));
                        item.getContent().setButtonText(chosen.optString(BytesConverter.convert(new byte[]{}, new byte[]{})));
                        item.getContent().setIconUrl(chosen.optString(BytesConverter.convert(new byte[]{}, new byte[]{})));
                    }
                    // Only a non-empty id is required, so items whose enabled flag is false are
                    // still kept.
                    if (isValid(item)) items.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
                BytesConverter.convert(new byte[]{}, new byte[]{});
            }
        }
        return items;
    }

    /**
     * When ads are not allowed the view is hidden and the listener told of failure without
     * starting a load.
     */
    public void show(ViewGroup vg, @Nullable PreloadListener listener) {
        if (!AdsManager.getInstance().isAdsAllowed()) {
            if (vg != null) vg.setVisibility(View.GONE);
            if (listener != null) listener.onFailed(null);
            return;
        }

        // lastTag changes only for a non-null view; refresh passes null and leaves it as it was.
        String tag = ensureTag(vg);
        if (vg != null && vg.getTag() != null)
            lastTag = tag;

        // A null listener is stored too, replacing any earlier listener for that view.
        if (!TextUtils.isEmpty(tag))
            viewCallbacks.put(tag, listener);

        // Already loaded: the view's listener gets onLoaded then onShow and a remote config fetch
        // is started; with no listener the call just returns.
        if (banners != null && !banners.isEmpty() && loadState.get() == 1) {
            hasLoaded = true;
            if (viewCallbacks.get(tag) != null) {
                BannerLoadResult result = new BannerLoadResult(banners);
                viewCallbacks.get(tag).onLoaded(result);
                viewCallbacks.get(tag).onShow(result);
                getConfig().fetchRemoteConfig();
            }
            return;
        }

        // A load is in flight; the listener stored above is served through lastTag when it
        // finishes.
        if (loadState.get() == 0) return;

        loadState.set(0);

        // The synchronized blocks lock this anonymous callback object. Because fetchBanners may
        // deliver both stored and remote lists, onLoaded can run twice, replacing banners and
        // notifying lastTag's listener each time.
        LoadCallback cb = new LoadCallback() {
            @Override
            public void onLoaded(List<AdItem> items) {
                if (items == null || items.isEmpty()) {
                    loadState.set(2);
                    synchronized (this) {
                        if (!TextUtils.isEmpty(lastTag) && viewCallbacks.get(lastTag) != null)
                            viewCallbacks.get(lastTag).onFailed(null);
                    }
                    return;
                }
                loadState.set(1);
                banners.clear();
                banners.addAll(items);
                synchronized (this) {
                    if (!TextUtils.isEmpty(lastTag) && viewCallbacks.get(lastTag) != null) {
                        // The result is stamped with the current time, unlike the result built
                        // from held items in the loaded branch above.
                        LoadResult<List<AdItem>> result = new BannerLoadResult(items);
                        result.stampNow();
                        viewCallbacks.get(lastTag).onLoaded(result);
                        viewCallbacks.get(lastTag).onShow(result);
                        getConfig().fetchRemoteConfig();
                    }
                }
            }

            @Override
            public void onError() {
                loadState.set(2);
                synchronized (this) {
                    if (!TextUtils.isEmpty(lastTag) && viewCallbacks.get(lastTag) != null)
                        viewCallbacks.get(lastTag).onFailed(null);
                }
            }
        };

        loadAsync(AdsManager.getInstance().getApplication(), cb);
    }

    /**
     * The view keeps its tag, so showing it again reuses the same key.
     */
    public void remove(ViewGroup vg) {
        if (vg != null && vg.getTag() != null) {
            String tag = vg.getTag().toString();
            viewCallbacks.remove(tag);
            // Resetting cancels the state's timer before the entry is dropped.
            if (states.get(tag) != null) states.get(tag).reset();
            states.remove(tag);
        }
    }

    /**
     * Receives either a list of items or an error from a load.
     */
    public interface LoadCallback {
        void onLoaded(List<AdItem> items);

        void onError();
    }

    /**
     * An item counts as valid only when it is non-null and has a non-empty id.
     */
    public final boolean isValid(AdItem item) {
        return item != null && !TextUtils.isEmpty(item.getId());
    }

    /**
     * Banner helper supplying the remote config key and starting remote config fetches.
     */
    public BannerHelper getConfig() {
        return AdsManager.getInstance().getBannerHelper();
    }

    /**
     * With no view there is no tag: when banners are held this returns without notifying,
     * otherwise it starts a load whose results go to lastTag.
     */
    public void refresh() {
        show(null, null);
    }

    /**
     * Runs fetchBanners off the calling thread.
     */
    public void loadAsync(LifecycleApplication application, LoadCallback cb) {
        TaskScheduler.getInstance().runInBackground(() -> fetchBanners(application, cb));
    }

    public static BannerManager getInstance() {
        return instance;
    }

    /**
     * Same as show.
     */
    public void display(ViewGroup vg, PreloadListener listener) {
        show(vg, listener);
    }
}
