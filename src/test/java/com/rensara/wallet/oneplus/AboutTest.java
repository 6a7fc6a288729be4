/*
 * Drives the announcement list, settings, guide, feedback and agreement screens under Robolectric,
 * with Screens.serverAndNfc(true) run before each test. Tests start screens with Screens.start and
 * click views. They then compare the screen text from Screens.shows, the toasts, the clipboard and
 * the intents taken with Screens.next. Server answers arrive later, so tests pass Screens.waitFor
 * a condition to hold before they assert.
 */
package com.rensara.wallet.oneplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.rensara.wallet.oneplus.constant.RequestUri;
import com.rensara.wallet.oneplus.model.ADInfo;
import com.rensara.wallet.oneplus.model.ADInfoList;
import com.rensara.wallet.oneplus.task.bean.response.AgreementContent;
import com.rensara.wallet.oneplus.utils.DialogUtils;
import com.rensara.wallet.oneplus.utils.PreferencesUtil;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The announcements and the About screens, as the card list and the settings start them. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Before
    public void phone() throws Exception {
        Screens.serverAndNfc(true);
    }

    @Test
    public void announcementsComeFromTheCacheAndOpenTheirText() {
        Activity empty = Screens.start(ADListActivity.class);
        // With nothing cached, the list shows its empty tip.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_tip).getVisibility());

        ADInfoList ads = new Gson().fromJson("{\"adList\":[{\"title\":\"维护通知\",\"content\":\"周日凌晨维护。\"}]}", ADInfoList.class);
        // The list is saved in preferences under cache_ad_list before the second start, and that
        // start then shows the entry.
        PreferencesUtil.getInstance().keepEntity("cache_ad_list", ads, WalletApplication.getInstance());
        Activity list = Screens.start(ADListActivity.class);
        RecyclerView view = (RecyclerView) list.findViewById(R.id.list_view_ad);
        // A RecyclerView makes its item views only during measure and layout, so without these two
        // calls no ad_title child exists to click.
        view.measure(0, 0);
        view.layout(0, 0, 480, 800);
        view.findViewById(R.id.ad_title).performClick();
        // The click passes the tapped ADInfo as the Serializable extra "adinfo".
        Intent detail = Screens.next(list);
        assertEquals("维护通知", ((ADInfo) detail.getSerializableExtra("adinfo")).getTitle());
        assertTrue(Screens.shows(Screens.start(detail)).contains("  周日凌晨维护。\n"));
    }

    @Test
    public void settingsShowTheVersionAndTheServersNumbers() {
        Activity settings = Screens.start(SettingsActivity.class);
        // The two numbers come from the server after the screen opens, so the test waits for both
        // before reading the text.
        Screens.waitFor(() -> Screens.shows(settings).contains("100000001") && Screens.shows(settings).contains("4000000001"));
        String shows = Screens.shows(settings);
        assertTrue(shows, shows.contains("版本 2.4.22\n"));
        assertTrue(shows, shows.contains("客服QQ\n  100000001\n"));
        assertTrue(shows, shows.contains("客服电话\n  4000000001\n"));

        // The right-hand button of the item_qq row copies its number to the clipboard.
        settings.findViewById(R.id.item_qq).findViewById(R.id.btn_right).performClick();
        ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("100000001", clipboard.getText().toString());
        // The service row starts an intent whose data is a tel: URI with the shown number.
        settings.findViewById(R.id.item_service).performClick();
        assertEquals("tel:4000000001", Screens.next(settings).getDataString());

        settings.findViewById(R.id.item_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), Screens.next(settings).getComponent().getClassName());
    }

    @Test
    public void theGuidePageIsDownloadedThenShown() {
        Activity settings = Screens.start(SettingsActivity.class);
        settings.findViewById(R.id.item_guide).performClick();
        Intent guide = Screens.next(settings);
        // The guide screen gets its address under EXTRA_URL.
        assertEquals(RequestUri.URL_NEWER_GUIDE_2, guide.getStringExtra("EXTRA_URL"));
        Activity page = Screens.start(guide);
        WebView web = (WebView) page.findViewById(R.id.webview);
        // The page is downloaded before it is shown, so the test waits until the WebView has
        // loaded a URL.
        Screens.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().matches("file://.*/snowball/wallet2.0/http/guide.html"));
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    /**
     * Fills in the text and the mobile number, then submits through onClick(null). It waits until
     * a toast shows and no dialog remains, and returns that toast.
     */
    private static String feedback(String text, String mobile) {
        Activity screen = Screens.start(FeedbackActivity.class);
        ((EditText) screen.findViewById(R.id.editContent)).setText(text);
        ((EditText) screen.findViewById(R.id.mobile_num)).setText(mobile);
        // Clears earlier toasts so that an old one is not taken for this submit's answer.
        ShadowToast.reset();
        ((FeedbackActivity) screen).onClick(null);
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !DialogUtils.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void feedbackIsCheckedThenSent() {
        // The cases run in order: empty text, a seven-digit number, a valid pair, and text of only
        // spaces, which gets a different toast than empty text. The last call runs without a
        // network.
        assertEquals("反馈内容不能为空", feedback("", "13912345678"));
        assertEquals("手机号码格式不正确", feedback("很好用", "1391234"));
        assertEquals("提交成功，感谢您的反馈", feedback("很好用", "13912345678"));
        assertEquals("提交失败，请稍后再试", feedback("   ", "13912345678"));
        ConnectivityManager connectivity = (ConnectivityManager) WalletApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting no active network makes the next submit end with its own toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("网络不可用，请检查网络设置", feedback("很好用", "13912345678"));
    }

    @Test
    public void theAgreementShowsFromTheCacheThenFromTheServer() {
        PreferencesUtil.getInstance().keepField(AgreementContent.SHAREDPREFERENCE_AGREEMENT, "旧协议", WalletApplication.getInstance());
        // Only create() runs, and the text is checked at once, so the cached agreement must be
        // shown during onCreate, before any server answer.
        Activity screen = Robolectric.buildActivity(AgreementActivity.class).create().get();
        assertTrue(Screens.shows(screen).contains("  旧协议\n"));
        Screens.waitFor(() -> Screens.shows(screen).contains("交通卡钱包用户服务协议"));
        assertTrue(Screens.shows(screen).contains("交通卡钱包用户服务协议"));
        // The server's text also replaces the cached field, so the next start shows the new text.
        assertTrue(PreferencesUtil.getInstance().getField(AgreementContent.SHAREDPREFERENCE_AGREEMENT, screen).startsWith("交通卡钱包用户服务协议"));
    }
}
