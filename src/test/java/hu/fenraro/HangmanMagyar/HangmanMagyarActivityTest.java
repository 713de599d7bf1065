/*
 * Drives the hangman activity under Robolectric and checks what it sends to its embedded page,
 * what it stores and which ads it opens. A shadow on WebView records every URL the activity loads
 * in one static list, so assertions read the javascript: calls in the order they were issued. Each
 * test first calls start, which builds the activity, sets the network state and builds the options
 * menu by hand, and select then hands menu items to the activity. Preferences, toasts and log
 * lines under the "Ads" tag are the other effects observed, and a second start in the same test
 * sees what the first one stored.
 */
package hu.fenraro.HangmanMagyar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.view.*;
import android.webkit.WebView;
import android.widget.PopupMenu;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Collectors;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HangmanMagyarActivityTest.RecordingWebView.class)
public class HangmanMagyarActivityTest {

    /** Keeps every URL that the activity loads into the page, in order. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static because Robolectric creates the shadow per WebView and the test reads it through
         * the class, so URLs from every activity started in one test land here together.
         */
        static final List<String> urls = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            urls.add(url);
            // Passing the load on keeps ShadowWebView's own handling of it.
            super.loadUrl(url);
        }
    }

    private final List<String> urls = RecordingWebView.urls;
    private ActivityController<HangmanMagyarActivity> controller;
    private HangmanMagyarActivity activity;
    private Menu menu;

    @Before
    public void clearUrls() {
        // Needed because the static list outlives each test and would otherwise carry URLs into
        // the next one.
        urls.clear();
    }

    /** Starts the activity as the launcher does, and makes its options menu as the window does. */
    private void start(boolean connected) {
        controller = Robolectric.buildActivity(HangmanMagyarActivity.class).setup();
        activity = controller.get();
        // The network state is set only after setup, so it affects only checks the activity makes
        // later, such as on menu actions or delayed work.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        // A PopupMenu supplies a working Menu without a window; its anchor view is only needed to
        // build it.
        menu = new PopupMenu(activity, activity.adView).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // Prepare follows create as on a device, so whatever either step sets on the items is in
        // place before tests read checked states.
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
    }

    private void select(int id) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
    }

    private String lastUrl() {
        // Throws if nothing has been loaded yet.
        return urls.get(urls.size() - 1);
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(HangmanMagyarActivity.PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String ads() {
        // Joins messages with ", " so an expected sequence is one string, and gives "" when
        // nothing was logged.
        return ShadowLog.getLogsForTag("Ads").stream().map(log -> log.msg).collect(Collectors.joining(", "));
    }

    @Test
    public void startLoadsThePageWithItsBridgesThenPushesVibration() {
        start(true);
        WebView web = activity.findViewById(R.id.webView);
        assertEquals("file:///android_asset/www/index.html", urls.get(0));
        assertTrue(web.getSettings().getJavaScriptEnabled() && web.getSettings().getDomStorageEnabled());
        assertSame(activity.JSInterface, shadowOf(web).getJavascriptInterface("JSInterface"));
        assertSame(activity, shadowOf(web).getJavascriptInterface("backButtonHandler"));
        assertSame(activity, shadowOf(web).getJavascriptInterface("closeApp"));
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals("Mostantól választhatsz hirdetés típust a menüben!", ShadowToast.getTextOfLatestToast());
        // Six seconds lets delayed work posted at start run, which is where the vibration setting
        // is pushed.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals("javascript:changerezges(false);", lastUrl());
        assertEquals(View.GONE, activity.adView.getVisibility());
    }

    @Test
    public void designSetsTheStyleThenRestoresThePageShownBefore() {
        start(true);
        // The bridge records the page being shown, so the style change can return to it
        // afterwards.
        activity.JSInterface.appPage("sugo");
        select(R.id.design3);
        // Only the last three URLs are compared, since earlier ones come from start.
        int n = urls.size();
        assertEquals(List.of("javascript:return_page()", "javascript:setStyle(3)", "javascript:set_app_page('sugo');"),
                urls.subList(n - 3, n));
    }

    @Test
    public void helpOpensAndAnyOtherItemClosesIt() {
        start(true);
        select(R.id.help);
        assertEquals("javascript:openHelp()", lastUrl());
        // An item added here has no id, so it stands for any item other than help.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.add("más"));
        // contains rather than lastUrl, because further URLs may follow the close.
        assertTrue(urls.contains("javascript:closeHelp()"));
    }

    @Test
    public void vibrationFlipsIsStoredPushedAndShownAtTheNextStart() {
        start(true);
        assertFalse(menu.findItem(R.id.vibrate).isChecked());
        select(R.id.vibrate);
        assertTrue(prefs().getBoolean("silentMode", false));
        assertTrue(urls.contains("javascript:changerezges(true);"));
        assertEquals("Rezgés bekapcsolva.", ShadowToast.getTextOfLatestToast());
        // The second start reads the stored flag, so the item comes up checked while the URL list
        // still holds the first activity's calls.
        start(true);
        assertTrue(menu.findItem(R.id.vibrate).isChecked());
        select(R.id.vibrate);
        assertFalse(prefs().getBoolean("silentMode", true));
        // size minus two because one more URL is loaded after the push.
        assertEquals("javascript:changerezges(false);", urls.get(urls.size() - 2));
        assertEquals("Rezgés kikapcsolva.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adTypeIsStoredCheckedAndOpened() {
        start(true);
        // With nothing stored, the pre-game type is checked by default.
        assertTrue(menu.findItem(R.id.hirdetestipusinterstitial).isChecked());
        select(R.id.hirdetestipusinterstitial);
        assertTrue(prefs().getBoolean("Interstitial", false));
        assertEquals("játék előtti hirdetés kiválasztva", ShadowToast.getTextOfLatestToast());
        assertEquals("interstitial loaded, interstitial shown", ads());
        select(R.id.hirdetestipusbanner);
        assertFalse(prefs().getBoolean("Interstitial", true));
        assertEquals("játék alatti hirdetés kiválasztva", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.adView.getVisibility());

        int toasts = ShadowToast.shownToastCount();
        start(true);
        // An unchanged toast count shows that restarting with a stored choice shows no toast.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(menu.findItem(R.id.hirdetestipusbanner).isChecked());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Two banner loads are logged after the two interstitial entries logged before the
        // restart.
        assertEquals("interstitial loaded, interstitial shown, banner loaded, banner loaded", ads());
    }

    @Test
    public void backKeyGoesToThePageWhichMayCloseTheApp() {
        start(true);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both halves of the key press are sent; the page only receives the call, and the activity
        // keeps running until the page asks to close through the bridge.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:onBackKeyDown();", lastUrl());
        assertFalse(activity.isFinishing());
        activity.JSInterface.closeApp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void turningTheDeviceTellsThePage() {
        start(true);
        // A copy is changed so the controller sees a real difference from the current
        // configuration.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        assertEquals("javascript:orientationChange('lsc');", lastUrl());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config);
        assertEquals("javascript:orientationChange('prt');", lastUrl());
    }

    @Test
    public void bridgeVibratesAndOpensTheAdOfTheStoredType() {
        start(true);
        activity.JSInterface.vibrate(300);
        assertEquals(300, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        activity.JSInterface.domyAd();
        // After the off-main-thread call returns, one load and one show are logged; running the
        // main looper then adds a second pair, so part of this work was queued to the main thread.
        CompletableFuture.runAsync(activity::loadAd).join();
        assertEquals("interstitial loaded, interstitial shown", ads());
        ShadowLooper.idleMainLooper();
        assertEquals("interstitial loaded, interstitial shown, interstitial loaded, interstitial shown", ads());
        // Clearing the log lets the banner check start from an empty string.
        ShadowLog.clear();
        select(R.id.hirdetestipusbanner);
        activity.JSInterface.domyAd();
        activity.loadAd();
        // With banner stored, the two calls together log two banner loads and no interstitial.
        assertEquals("banner loaded, banner loaded", ads());
    }

    @Test
    public void withoutNetworkTheBannerStaysHiddenAndNoPreGameAdOpens() {
        start(false);
        activity.JSInterface.domyAd();
        select(R.id.hirdetestipusbanner);
        assertEquals(View.GONE, activity.adView.getVisibility());
        // An empty string means no ad was loaded or shown at all without a network.
        assertEquals("", ads());
    }
}
