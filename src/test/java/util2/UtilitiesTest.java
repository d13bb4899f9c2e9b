/*
 * Tests the helpers in util2, util and transition under Robolectric: preferences, the xor
 * transform, network and package checks, and the task executor's thread. It also covers the order
 * in which the country detector picks a source, how closeWithSuppression handles a failing close,
 * and ViewGroupUtils' layout suppression and overlay. Most tests take the Application from Host
 * first. CountryDetector keeps its telephony manager and detected country in static fields, so
 * that test sets them before each step and resets them in a finally block so the next test starts
 * clean.
 */
package util2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.Closeable;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.lifecycle.LifecycleApplication;
import testing.Host;
import transition.ViewGroupOverlayApi;
import transition.ViewGroupUtils;
import util.Closeables;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void preferencesKeepValuesAndGiveDefaults() {
        LifecycleApplication app = Host.app();
        // Nothing stored under these keys yet, so each getter returns the default it was given.
        assertEquals("none", PreferenceUtils.getStringPref(app, "banners", "none"));
        assertEquals(-1L, PreferenceUtils.getLongPref(app, "timeout", -1L));
        assertEquals(-1f, PreferenceUtils.getFloatPref(app, "rate", -1f), 0f);
        PreferenceUtils.putStringPref(app, "banners", "[]");
        PreferenceUtils.putLongPref(app, "timeout", 3000L);
        PreferenceUtils.putFloatPref(app, "rate", 0.25f);
        assertEquals("[]", PreferenceUtils.getStringPref(app, "banners", "none"));
        assertEquals(3000L, PreferenceUtils.getLongPref(app, "timeout", -1L));
        // 0.25 is exact in binary, so a delta of zero is enough.
        assertEquals(0.25f, PreferenceUtils.getFloatPref(app, "rate", -1f), 0f);
    }

    @Test
    public void xorTransformRoundTripsWithARepeatedKey() {
        String text = "[{\"id\":1,\"url\":\"https://example.org\"}]";
        String key = Host.app().getPackageName();
        // The key is shorter than the text, so it repeats along the text. Applying the transform
        // again with the same key gives the text back.
        String hidden = XorDecoder.xorTransform(text, key);
        assertNotEquals(text, hidden);
        assertEquals(text, XorDecoder.xorTransform(hidden, key));
        // A one-character key, the shortest case of a repeated key.
        assertEquals(text, XorDecoder.xorTransform(XorDecoder.xorTransform(text, "k"), "k"));
    }

    @Test
    public void networkAndPackageChecks() {
        LifecycleApplication app = Host.app();
        // A null context gives false instead of throwing.
        assertFalse(NetworkUtils.isNetworkAvailable(null));
        // The connectivity service's name is a hidden string, so no service is found.
        assertFalse(NetworkUtils.isNetworkAvailable(app));
        // The app's own package is found as installed; an extra suffix on the name is not.
        assertTrue(PackageChecker.isPackageInstalled(app, app.getPackageName()));
        assertFalse(PackageChecker.isPackageInstalled(app, app.getPackageName() + ".other"));
    }

    @Test
    public void taskExecutorRunsWorkOnItsPool() throws Exception {
        AtomicReference<String> thread = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        TaskExecutor.getInstance().execute(() -> {
            thread.set(Thread.currentThread().getName());
            done.countDown();
        });
        // Waits up to five seconds for the task, then checks that it ran on a thread whose name
        // starts with "utils#".
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(thread.get(), thread.get().startsWith("utils#"));
    }

    @Test
    public void countryDetectorTriesNetworkThenSimThenLocale() {
        LifecycleApplication app = Host.app();
        // The telephony service's name is a hidden string: no manager, so no country.
        CountryDetector.telephonyManager = null;
        CountryDetector.detectedCountry = "";
        assertFalse(CountryDetector.isListedCountry(app));
        // The field is still null after the call, so the detector's own lookup found no manager.
        assertNull(CountryDetector.telephonyManager);

        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        CountryDetector.telephonyManager = phone;
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(phone).setNetworkCountryIso("vn");
        shadowOf(phone).setSimCountryIso("fr");
        // The listed codes are hidden strings too, so a found country is never listed.
        assertFalse(CountryDetector.isListedCountry(app));
        // GSM: the network country "vn" wins over the SIM country "fr".
        assertEquals("vn", CountryDetector.detectedCountry);

        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        // detectedCountry is reset before each call, because each step expects a newly detected
        // value.
        CountryDetector.detectedCountry = "";
        assertFalse(CountryDetector.isListedCountry(app));
        // CDMA: the network country is skipped and the SIM country "fr" is used.
        assertEquals("fr", CountryDetector.detectedCountry);

        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.CANADA);
            shadowOf(phone).setSimCountryIso("");
            CountryDetector.detectedCountry = "";
            assertFalse(CountryDetector.isListedCountry(app));
            // With no SIM country, the default locale's country is used; Locale.CANADA gives "CA".
            assertEquals("CA", CountryDetector.detectedCountry);
        } finally {
            Locale.setDefault(locale);
            CountryDetector.telephonyManager = null;
            CountryDetector.detectedCountry = "";
        }
    }

    @Test
    public void closeWithSuppressionRethrowsOrSuppresses() {
        // A null closeable with no earlier exception does nothing.
        Closeables.closeWithSuppression(null, null);
        IOException closeFailure = new IOException("close");
        Closeable failing = () -> {
            throw closeFailure;
        };
        try {
            Closeables.closeWithSuppression(failing, null);
            fail("close failure swallowed");
        } catch (Exception e) {
            // With no earlier exception, the close failure itself is thrown, the same instance.
            assertSame(closeFailure, e);
        }
        Exception first = new Exception("read");
        Closeables.closeWithSuppression(failing, first);
        // With an earlier exception, the close failure is added to it as suppressed instead of
        // being thrown.
        assertArrayEquals(new Throwable[]{closeFailure}, first.getSuppressed());
        boolean[] closed = {false};
        Closeables.closeWithSuppression(() -> closed[0] = true, first);
        assertTrue(closed[0]);
        // A close that succeeds adds nothing, so the single suppressed exception stays.
        assertEquals(1, first.getSuppressed().length);
    }

    @Test
    public void viewGroupUtilsSuppressLayoutAndReachTheOverlay() {
        Host.app();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroupUtils.setSuppressLayout(content, true);
        assertTrue(content.isLayoutSuppressed());
        ViewGroupUtils.setSuppressLayout(content, false);
        assertFalse(content.isLayoutSuppressed());
        // suppressLayoutSafely has the same effect as setSuppressLayout on the content view.
        ViewGroupUtils.suppressLayoutSafely(content, true);
        assertTrue(content.isLayoutSuppressed());

        ViewGroupOverlayApi overlay = ViewGroupUtils.getOverlay(content);
        View badge = new View(activity);
        overlay.add(badge);
        // Adding to the overlay gives the view a parent, and removing it clears the parent.
        assertNotNull(badge.getParent());
        overlay.remove(badge);
        assertNull(badge.getParent());
        ColorDrawable shade = new ColorDrawable();
        overlay.add(shade);
        // A drawable added to the overlay gets a callback, which is cleared again on removal.
        assertNotNull(shade.getCallback());
        overlay.remove(shade);
        assertNull(shade.getCallback());
    }
}
