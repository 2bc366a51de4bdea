/*
 * Checks the main tab's weather and supporter pages, and the in-app web page, on a dashboard
 * opened through MainTabTestBase. imageHost swaps Glide's network loader for one that records each
 * address and answers with an 8×8 PNG, failing for road.png. This lets the weather test check the
 * wheel, the selected button and the image shown without a network. The web tests open a row onto
 * a WebViewFragment and drive its clients through Robolectric's shadow WebView to check loads,
 * progress, history, back and rotation. The last test calls the link client directly on a bare
 * activity.
 */
package com.elrivio.rainbirdgeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.elrivio.ckpushapi.customize.AppWebViewClient;
import com.elrivio.rainbirdgeo.fragment.WebViewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WeatherSupportersWebTest extends MainTabTestBase {
    /**
     * Prefix of every weather image address. The file name is appended to it, as the weather test
     * checks against the last address asked for.
     */
    static final String METEO = "http://www.cambodiameteo.com/data/products/cambodia/";

    /**
     * The image host for Glide, on no network: each weather image is a small PNG, but road.png
     * fails as an unreachable host would. Returns the addresses asked for.
     */
    static List<String> imageHost() {
        List<String> asked = new ArrayList<>();
        // Tearing Glide down makes the next get build a fresh instance, so the replaced loader
        // applies and nothing cached by an earlier test answers.
        Glide.tearDown();
        // Registry.replace drops the other GlideUrl-to-stream loaders, so every network image
        // request goes through this one.
        Glide.get(app()).getRegistry().replace(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory factory) {
                return new ModelLoader<GlideUrl, InputStream>() {
                    public LoadData<InputStream> buildLoadData(GlideUrl url, int w, int h, Options options) {
                        return new LoadData<>(url, new DataFetcher<InputStream>() {
                            public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
                                // Recorded before success or failure, so the list holds road.png
                                // too.
                                asked.add(url.toStringUrl());
                                if (url.toStringUrl().endsWith("road.png")) {
                                    // Failing road.png ends the load as an error, which leaves the
                                    // gray placeholder the weather test expects.
                                    callback.onLoadFailed(new IOException("host unreachable"));
                                    return;
                                }
                                ByteArrayOutputStream png = new ByteArrayOutputStream();
                                // A real encoded PNG is needed so that Glide's decoder yields a
                                // bitmap.
                                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
                                callback.onDataReady(new ByteArrayInputStream(png.toByteArray()));
                            }
                            public void cleanup() {}
                            public void cancel() {}
                            public Class<InputStream> getDataClass() { return InputStream.class; }
                            public DataSource getDataSource() { return DataSource.REMOTE; }
                        });
                    }
                    // Accepting every URL keeps all image requests away from the real network.
                    public boolean handles(GlideUrl url) { return true; }
                };
            }
            public void teardown() {}
        });
        return asked;
    }

    @Test
    public void eachWeatherButtonShowsItsImageWithTheWheelWhileLoading() throws Exception {
        openMainTab();
        List<String> asked = imageHost();
        // The three arrays run in parallel: step i clicks buttons[i], expects images[i] and
        // expects only selected[i] to be selected. For example, the weather icon shows D_TV.png
        // and selects today's button.
        int[] buttons = {R.id.iv_tab_weather, R.id.btn_tab_tomorrow, R.id.btn_tab_day_after_tomorrow,
                R.id.btn_tab_fish, R.id.btn_tab_road, R.id.btn_tab_tourism};
        String[] images = {"D_TV.png", "D1_TV.png", "D2_TV.png", "FISHERIES_WALLSCREEN.png", "road.png",
                "tourism.png"};
        int[] selected = {R.id.btn_tab_today, R.id.btn_tab_tomorrow, R.id.btn_tab_day_after_tomorrow,
                R.id.btn_tab_fish, R.id.btn_tab_road, R.id.btn_tab_tourism};
        for (int i = 0; i < buttons.length; i++) {
            v(buttons[i]).performClick();
            // The wheel shows as soon as the click starts a load, before looper work finishes it.
            assertEquals(View.VISIBLE, v(R.id.progress_wheel).getVisibility());
            // Exactly one of the six selection buttons is selected, the one for this step.
            for (int b : selected) assertEquals(b == selected[i], v(b).isSelected());
            assertTrue(images[i], runUntil(() -> v(R.id.progress_wheel).getVisibility() == View.GONE, 10000));
            Drawable shown = ((ImageView) v(R.id.iv_main)).getDrawable();
            if (images[i].equals("road.png")) {
                // a failed load leaves the placeholder colour
                assertEquals(ContextCompat.getColor(app(), R.color.gray), ((ColorDrawable) shown).getColor());
            } else {
                // The last address asked for must be this image's, so an earlier request cannot
                // make the check pass.
                assertEquals(METEO + images[i], asked.get(asked.size() - 1));
                assertTrue(images[i], shown instanceof BitmapDrawable);
            }
        }
        assertEquals(View.VISIBLE, v(R.id.lv_weather).getVisibility());
    }

    WebView openPage(int row) {
        click(row);
        // The page is added asynchronously, so its view must exist before the web view is looked
        // up.
        assertTrue(runUntil(() -> top() instanceof WebViewFragment && top().getView() != null, 3000));
        return top().getView().findViewById(R.id.webView);
    }

    void back() {
        dashboard.get().onBackPressed();
        // A short run lets the fragment change from the back press complete.
        run(100);
    }

    @Test
    public void eachSupporterAndTheMowramLinkOpenTheirPageInTheApp() throws Exception {
        openMainTab();
        click(R.id.iv_tab_supporter);
        assertEquals(View.VISIBLE, v(R.id.scrollView).getVisibility());
        int[] rows = {R.id.rv_rainbirdgeo, R.id.rv_kmi, R.id.rv_nrf, R.id.rv_merry, R.id.rv_mowram, R.id.rv_preah,
                R.id.rv_ewha, R.id.rv_rupp, R.id.rv_adpc, R.id.rv_ckstack, R.id.iv_mowram_web};
        String[] urls = {"http://app-home.example/", "http://www.hmei.org/company/kmipa/",
                "https://www.nrf.re.kr/eng/main", "http://merryyear.org/main/main_index.asp",
                "http://www.mowram.gov.kh/", "http://www.preahvihearauthority.gov.kh",
                "http://www.ewha.ac.kr/mbs/ewhaen/index.jsp", "http://www.rupp.edu.kh/", "https://www.adpc.net/igo/?",
                "http://www.vendor-home.example/", "http://www.mowram.gov.kh/"};
        for (int i = 0; i < rows.length; i++) {
            // That link sits on the weather tab, so the test switches there first.
            if (rows[i] == R.id.iv_mowram_web) click(R.id.iv_tab_weather);
            WebView web = openPage(rows[i]);
            assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
            back();
            // Back on a page with no history closes the page, and the tab is on top again.
            assertTrue(urls[i], runUntil(() -> top() == tab(), 3000));
        }
    }

    @Test
    public void webPageShowsProgressFollowsLinksAndGoesBackBeforeClosing() throws Exception {
        openMainTab();
        WebView web = openPage(R.id.rv_mowram);
        ProgressBar bar = top().getView().findViewById(R.id.pb_webview);
        ProgressBar init = top().getView().findViewById(R.id.pb_init);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Below 100, both progress bars show and the bar holds the value. At 100, both become
        // invisible rather than gone.
        chrome.onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, init.getVisibility());
        assertEquals(40, bar.getProgress());
        chrome.onProgressChanged(web, 100);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals(View.INVISIBLE, init.getVisibility());
        // The page passes the dashboard's pause and resume on to its web view.
        dashboard.pause();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        dashboard.resume();
        assertTrue(shadowOf(web).wasOnResumeCalled());

        // the page's history as the engine keeps it: the address opened, then the link followed
        shadowOf(web).pushEntryToHistory(web.getOriginalUrl());
        // True means the client handled the link itself by loading it in the same view, so the
        // view's original url becomes the link.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.mowram.gov.kh/news.html"));
        assertEquals("http://www.mowram.gov.kh/news.html", web.getOriginalUrl());
        shadowOf(web).pushEntryToHistory(web.getOriginalUrl());
        // An http link starts no other activity.
        assertNull(shadowOf(dashboard.get()).getNextStartedActivity());
        // a link that opens a new window loads in this page
        WebView.WebViewTransport transport = web.new WebViewTransport();
        // onCreateWindow fills the transport with a new view, and that view's client loads links
        // into the first page, as its last loaded url shows.
        chrome.onCreateWindow(web, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        WebView popup = transport.getWebView();
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "http://www.mowram.gov.kh/map.html"));
        assertEquals("http://www.mowram.gov.kh/map.html", shadowOf(web).getLastLoadedUrl());
        // The first back goes to the previous history entry, the address opened, and keeps the
        // page on top. The second back closes the page.
        back();
        assertEquals("http://www.mowram.gov.kh/", web.getOriginalUrl());
        assertTrue(top() instanceof WebViewFragment);
        back();
        assertTrue(runUntil(() -> top() == tab(), 3000));
    }

    /** A rotation: the page stacked over the report list stays, with its history. */
    @Test
    public void rotationKeepsTheWebPageHistory() throws Exception {
        openMainTab();
        click(R.id.iv_tab_setting);
        // The report list is opened first, so the web page is stacked above another page rather
        // than directly over the tab.
        click(R.id.rv_calamity_list);
        run(300);
        WebView web = openPage(R.id.rv_kmi);
        // The shadow keeps history only through pushEntryToHistory, so the opened address and the
        // followed link are pushed by hand.
        shadowOf(web).pushEntryToHistory(web.getOriginalUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.hmei.org/news.html");
        shadowOf(web).pushEntryToHistory(web.getOriginalUrl());
        WebViewFragment page = (WebViewFragment) top();
        // After recreate, the same fragment is read again. Its view must still show the link and
        // be able to go back, which shows the history survived.
        dashboard.recreate();
        WebView again = page.getView().findViewById(R.id.webView);
        assertEquals("http://www.hmei.org/news.html", again.getOriginalUrl());
        assertTrue(again.canGoBack());
    }

    /** Store, video, audio, intent:// and other schemes leave the app; http(s) stays in the page. */
    @Test
    public void linksAreRoutedByAddress() throws Exception {
        // A bare activity receives each intent the client starts, and its shadow reads them back
        // one at a time.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        WebView web = new WebView(activity);
        WebViewClient client = new AppWebViewClient(activity, "T");
        String[] leave = {"market://details?id=a.b", "vnd.youtube:abc", "http://www.youtube.com/watch?v=abc",
                "rtsp://media.example/s", "tel:012345678"};
        for (String url : leave) {
            assertTrue(url, client.shouldOverrideUrlLoading(web, url));
            Intent started = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(url, started.getDataString());
        }
        String[][] media = {{"http://media.example/clip.mp4", "video/*"}, {"http://media.example/song.MP3?x=1", "audio/mp3"}};
        for (String[] m : media) {
            assertTrue(client.shouldOverrideUrlLoading(web, m[0]));
            Intent chooser = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent play = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(m[0], play.getDataString());
            assertEquals(m[1], play.getType());
        }
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://scan/#Intent;scheme=zxing;package=a.scanner;end"));
        Intent app = shadow.getNextStartedActivity();
        assertEquals("zxing://scan/", app.getDataString());
        assertEquals("a.scanner", app.getPackage());

        for (String url : new String[] {"https://site.example/a", "http://site.example/index.html"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, url));
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
        }
        // http and https load in the same view and start nothing, so no activity is left queued.
        assertNull(shadow.getNextStartedActivity());

        // a page with a bad certificate is not opened, whichever button is tapped
        List<String> answers = new ArrayList<>();
        client.onReceivedSslError(web, new SslErrorHandler() {
            public void proceed() { answers.add("proceed"); }
            public void cancel() { answers.add("cancel"); }
        }, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Even the positive button leads to cancel, as the single recorded answer shows.
        assertEquals(Arrays.asList("cancel"), answers);
    }
}
