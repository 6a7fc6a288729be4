/*
 * Works on the card list cached in preferences under cache_card_list. The helpers build CardInfo
 * values and write or read the whole list, and each test then checks how CardListActivity,
 * CardinfoUtils or a server refresh treat that list. The last two tests check CharListSortHelper's
 * city order and ValueUtil's parsing and checks, which need no cache.
 */
package com.rensara.wallet.oneplus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.elterix.common.util.ValueUtil;
import com.rensara.wallet.oneplus.CardListActivity;
import com.rensara.wallet.oneplus.R;
import com.rensara.wallet.oneplus.WalletApplication;
import com.rensara.wallet.oneplus.Screens;
import com.rensara.wallet.oneplus.business.InitParams;
import com.rensara.wallet.oneplus.business.ServiceCardList;
import com.rensara.wallet.oneplus.model.CardInfo;
import com.rensara.wallet.oneplus.model.CardInfoList;
import com.rensara.wallet.oneplus.model.SupportCityItem;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of the cached card list, the city list and the values the screens check. */
@RunWith(RobolectricTestRunner.class)
public class CardCacheRulesTest {

    /**
     * The AID doubles as the card name, so the asserts tell cards apart by AID alone. Install
     * status 2 and activation "1" are the values these tests use for an issued card and for the
     * default.
     */
    private static CardInfo card(String aid, String type, int install, String activation) {
        CardInfo card = new CardInfo();
        card.setAid(aid);
        card.setCard_name(aid);
        card.setCard_type(type);
        card.setInstall_status(install);
        card.setActivation_status(activation);
        return card;
    }

    private static void cache(CardInfo... cards) {
        CardInfoList list = new CardInfoList();
        list.setList(new ArrayList<>(Arrays.asList(cards)));
        PreferencesUtil.getInstance().keepEntity("cache_card_list", list, WalletApplication.getInstance());
    }

    private static List<CardInfo> cached() {
        return PreferencesUtil.getInstance().getEntity("cache_card_list", CardInfoList.class,
                WalletApplication.getInstance()).getList();
    }

    @Test
    public void cardListShowsTransitCardsIssuedFirstAndTheDefaultOnTop() {
        // BANK has type 2 and is left out. Among the type 1 cards, the default BJ comes first,
        // then the issued SZT, then YCT with install status 0.
        cache(card("YCT", "1", 0, "0"), card("SZT", "1", 2, "0"), card("BANK", "2", 2, "1"), card("BJ", "1", 2, "1"));
        CardListActivity screen = Robolectric.buildActivity(CardListActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listview_cards);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(((CardInfo) list.getAdapter().getItem(i)).getAid());
        }
        assertEquals(Arrays.asList("BJ", "SZT", "YCT"), shown);
    }

    @Test
    public void cachedCardUpdatesKeepOneDefaultCard() {
        CardInfo bj = card("BJ", "1", 2, "1");
        cache(bj, card("SZT", "1", 2, "0"));
        CardInfo szt = card("SZT", "1", 2, "1");
        // Without the third argument the update does not touch the other cards, so BJ stays at
        // "1". With true, BJ is cleared and SZT becomes the only default.
        CardinfoUtils.updateCardListCached(WalletApplication.getInstance(), szt);
        assertEquals("1", cached().get(0).getActivation_status());
        CardinfoUtils.updateCardListCached(WalletApplication.getInstance(), szt, true);
        assertEquals("0", cached().get(0).getActivation_status());
        assertEquals("1", cached().get(1).getActivation_status());
        // a card that is not the default leaves the default alone
        CardinfoUtils.updateCardListCached(WalletApplication.getInstance(), card("BJ", "1", 2, "0"), true);
        assertEquals("1", cached().get(1).getActivation_status());
        // refreshBalance changes only the card with this AID and leaves the other card at 0.
        CardinfoUtils.refreshBalance("SZT", 4321);
        assertEquals(4321, cached().get(1).getBalance());
        assertEquals(0, cached().get(0).getBalance());
    }

    @Test
    public void aServerRefreshAddsItsCardsBesideACachedCardWithoutAid() throws Exception {
        Screens.serverAndNfc(true);
        InitParams.setCplc(WalletApplication.getInstance(), Screens.newCplc());
        // A cached card with a null AID stays first, and the refresh adds the server's cards after
        // it.
        cache(card(null, "1", 0, "0"));
        new ServiceCardList().refreshCardListFromServer(WalletApplication.getInstance(), true);
        assertEquals(null, cached().get(0).getAid());
        assertTrue(cached().size() > 1);
    }

    @Test
    public void citiesAreSortedByTheirLetterWithOthersLast() {
        // An empty English name sorts under # and after every letter. The letters follow the first
        // character of the English name in upper case, so shenzhen gives S.
        String json = "[{\"city_name\":\"深圳\",\"city_name_en\":\"shenzhen\"},{\"city_name\":\"其他\",\"city_name_en\":\"\"},"
                + "{\"city_name\":\"广州\",\"city_name_en\":\"Guangzhou\"},{\"city_name\":\"佛山\",\"city_name_en\":\"foshan\"}]";
        List<SupportCityItem> cities = Arrays.asList(new Gson().fromJson(json, SupportCityItem[].class));
        List<SupportCityItem> sorted = new CharListSortHelper().sortCardData(cities);
        List<String> letters = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (SupportCityItem city : sorted) {
            letters.add(city.getSortLetters());
            names.add(city.city_name);
        }
        assertEquals(Arrays.asList("F", "G", "S", "#"), letters);
        assertEquals(Arrays.asList("佛山", "广州", "深圳", "其他"), names);
    }

    @Test
    public void valueChecks() {
        assertTrue(ValueUtil.isEmpty(null));
        assertTrue(ValueUtil.isEmpty(""));
        // A space counts as not empty. The parse methods give 0 for null and for text that is not
        // a number. getNowDate turns 14 digits into a two-digit-year form, and for an empty input
        // it still returns that pattern.
        assertFalse(ValueUtil.isEmpty(" "));
        assertEquals(2, ValueUtil.parseInt("2"));
        assertEquals(0, ValueUtil.parseInt("two"));
        assertEquals(0, ValueUtil.parseInt(null));
        assertEquals(19.9f, ValueUtil.parseFloat("19.9"), 0);
        assertEquals(0f, ValueUtil.parseFloat(""), 0);
        assertEquals("26-12-01 08:30:15", ValueUtil.getNowDate("20261201083015"));
        assertTrue(ValueUtil.getNowDate("").matches("\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Eleven digits starting 13 or 19 pass; a 12 prefix, ten digits or a comma are refused.
        assertTrue(ValueUtil.isMobileNO("13912345678"));
        assertTrue(ValueUtil.isMobileNO("19912345678"));
        assertFalse(ValueUtil.isMobileNO("12912345678"));
        assertFalse(ValueUtil.isMobileNO("1391234567"));
        assertFalse(ValueUtil.isMobileNO("1,912345678"));
    }
}
