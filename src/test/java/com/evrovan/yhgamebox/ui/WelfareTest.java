package com.evrovan.yhgamebox.ui;

import static com.evrovan.yhgamebox.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.download.DownloadHost;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.ui.activity.EventRemindActivity;
import com.evrovan.yhgamebox.ui.activity.GiftActivity;
import com.evrovan.yhgamebox.ui.activity.MainActivity;
import com.evrovan.yhgamebox.ui.activity.PullGiftSuccessDialogActivity;
import com.evrovan.yhgamebox.ui.adapter.ReminderAdapter;
import com.evrovan.yhgamebox.ui.fragment.GiftsMineTabFragment;
import com.evrovan.yhgamebox.ui.fragment.TabActivitiesFragment;
import com.evrovan.yhgamebox.ui.fragment.TabGiftsCenterFragment;
import com.evrovan.yhgamebox.utils.MobileIdUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import stubserver.StubServer;

/**
 * The welfare jobs on the stand-in server: activities tab, gift centre claims, my gifts, clearing them, event reminders.
 * Each test runs as a new device (a guest the server has not seen), so the server state it reads is its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WelfareTest {

    @BeforeClass
    public static void startServers() {
        StubServer.ensureRunning();
    }

    @Before
    public void newDevice() throws Exception {
        StubServer.ensureRunning();
        Field id = MobileIdUtils.class.getDeclaredField("cachedMobileId");
        id.setAccessible(true);
        id.set(null, null);
    }

    @Test
    public void welfareTabListsTheServersActivities() {
        DownloadHost.connectDownloader();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.welfareItem).performClick();
        waitUntil("activities", () -> row(list(main, TabActivitiesFragment.class), R.id.tv_img_title, "沙城争霸 周六开战") != null);
        assertNotNull(row(list(main, TabActivitiesFragment.class), R.id.tv_img_title, "格斗大赛报名中"));
    }

    @Test
    public void claimingInTheGiftCentreShowsTheKeyToCopyAndLowersTheStock() {
        DownloadHost.connectDownloader();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.welfareItem).performClick();
        idle();
        main.findViewById(R.id.tab_right).performClick();
        waitUntil("gift centre", () -> row(list(main, TabGiftsCenterFragment.class), R.id.tv_game_name, "仙侠奇缘") != null);
        int claimed = allotCount(giftOnServer("g1021"));
        assertEquals("已被领取" + claimed + "次", text(row(list(main, TabGiftsCenterFragment.class), R.id.tv_game_name, "仙侠奇缘"), R.id.tv_allot_count));

        row(list(main, TabGiftsCenterFragment.class), R.id.tv_game_name, "仙侠奇缘").performClick();
        waitUntil("gift row", () -> row(list(main, TabGiftsCenterFragment.class), R.id.tv_gift_title, "仙缘礼包") != null);
        row(list(main, TabGiftsCenterFragment.class), R.id.tv_gift_title, "仙缘礼包").findViewById(R.id.tv_pull_gift).performClick();

        Intent opened = awaitStarted(PullGiftSuccessDialogActivity.class);
        String key = api("user/gift/my").getAsJsonArray("datas").get(0).getAsJsonObject()
                .getAsJsonArray("giftList").get(0).getAsJsonObject().get("giftKey").getAsString();
        Activity dialog = Robolectric.buildActivity(PullGiftSuccessDialogActivity.class, opened).setup().get();
        assertEquals(key, text(dialog.getWindow().getDecorView(), R.id.gift_code));
        dialog.findViewById(R.id.tv_copy_and_use).performClick();
        ClipboardManager clipboard = (ClipboardManager) dialog.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(key, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertEquals(claimed + 1, allotCount(giftOnServer("g1021")));
        idle();
        assertEquals("已被领取" + (claimed + 1) + "次", text(row(list(main, TabGiftsCenterFragment.class), R.id.tv_game_name, "仙侠奇缘"), R.id.tv_allot_count));
    }

    @Test
    public void claimingAGiftWithNoneLeftShowsTheAppsMessage() {
        GiftActivity gifts = Robolectric.buildActivity(GiftActivity.class).setup().get();
        waitUntil("gift centre", () -> row(list(gifts, TabGiftsCenterFragment.class), R.id.tv_game_name, "街头格斗") != null);
        row(list(gifts, TabGiftsCenterFragment.class), R.id.tv_game_name, "街头格斗").performClick();
        waitUntil("gift row", () -> row(list(gifts, TabGiftsCenterFragment.class), R.id.tv_gift_title, "格斗家礼包") != null);
        row(list(gifts, TabGiftsCenterFragment.class), R.id.tv_gift_title, "格斗家礼包").findViewById(R.id.tv_pull_gift).performClick();
        waitUntil("toast", () -> "礼包已用完，请联系客服领取新礼包".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, api("user/gift/my").getAsJsonArray("datas").size());
    }

    @Test
    public void myGiftsListsAClaimedGiftAndCopiesItsKey() {
        String key = api("user/gift/get?giftId=g1011").getAsJsonObject("datas").get("giftKey").getAsString();
        GiftActivity gifts = Robolectric.buildActivity(GiftActivity.class).setup().get();
        waitUntil("my gifts", () -> row(list(gifts, GiftsMineTabFragment.class), R.id.tv_gift_des, "金币 x10000，强化石 x5") != null);
        assertEquals("共1个", text(row(list(gifts, GiftsMineTabFragment.class), R.id.tv_game_name, "龙城霸业"), R.id.tv_total));

        row(list(gifts, GiftsMineTabFragment.class), R.id.tv_gift_des, "金币 x10000，强化石 x5").findViewById(R.id.tv_copy_and_use).performClick();
        ClipboardManager clipboard = (ClipboardManager) gifts.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(key, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void clearingMyGiftsEmptiesTheListOnTheServer() {
        api("user/gift/get?giftId=g1061");
        GiftActivity gifts = Robolectric.buildActivity(GiftActivity.class).setup().get();
        waitUntil("my gifts", () -> row(list(gifts, GiftsMineTabFragment.class), R.id.tv_gift_des, "钻石 x300") != null);

        gifts.findViewById(R.id.tv_clear_my_gifts).performClick();
        waitUntil("cleared", () -> "清空成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, api("user/gift/my").getAsJsonArray("datas").size());
        assertEquals(View.VISIBLE, fragment(gifts, GiftsMineTabFragment.class).getView().findViewById(R.id.no_data_tips).getVisibility());

        ShadowToast.reset();
        gifts.findViewById(R.id.tv_clear_my_gifts).performClick();
        idle();
        assertEquals(gifts.getString(R.string.no_gifts_to_clear_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reminderToggleAddsAndRemovesThatGamesReminder() {
        ToggleButton toggle = reminderToggle(Robolectric.buildActivity(EventRemindActivity.class).setup().get(), "仙侠奇缘");
        assertFalse(toggle.isChecked());
        toggle.performClick();
        waitUntil("reminder added", () -> reminderOn("102"));

        toggle = reminderToggle(Robolectric.buildActivity(EventRemindActivity.class).setup().get(), "仙侠奇缘");
        assertTrue(toggle.isChecked());
        toggle.performClick();
        waitUntil("reminder removed", () -> !reminderOn("102"));
        assertFalse(reminderOn("101") || reminderOn("105"));
    }

    @Test
    public void rebindingAReminderRowToAnotherGameLeavesTheFirstGameAlone() throws Exception {
        api("user/activity/add?ids=101");
        EventRemindActivity screen = Robolectric.buildActivity(EventRemindActivity.class).setup().get();
        ReminderAdapter adapter = new ReminderAdapter(screen);
        Gson gson = new Gson();
        adapter.setItems(Arrays.asList(
                gson.fromJson("{\"id\":\"101\",\"name\":\"龙城霸业\",\"activityOn\":\"1\"}", GameInfo.class),
                gson.fromJson("{\"id\":\"105\",\"name\":\"街头格斗\",\"activityOn\":\"0\"}", GameInfo.class)));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(screen.findViewById(R.id.recyclerview), ReminderAdapter.GAME_LAYOUT);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);

        ((ToggleButton) row.itemView.findViewById(R.id.tv_act_on_off)).performClick();
        waitUntil("reminder added", () -> reminderOn("105"));
        Thread.sleep(300);
        assertTrue(reminderOn("101"));
    }

    @Test
    public void rebindingAReminderRowToAGameWithoutActivitiesHidesTheFirstGamesActivities() {
        EventRemindActivity screen = Robolectric.buildActivity(EventRemindActivity.class).setup().get();
        ReminderAdapter adapter = new ReminderAdapter(screen);
        Gson gson = new Gson();
        adapter.setItems(Arrays.asList(
                gson.fromJson("{\"id\":\"101\",\"name\":\"龙城霸业\",\"activityList\":"
                        + "[{\"remindWeek\":\"周六\",\"remindTime\":\"20:00\",\"description\":\"沙城争霸\"}]}", GameInfo.class),
                gson.fromJson("{\"id\":\"105\",\"name\":\"街头格斗\"}", GameInfo.class)));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(screen.findViewById(R.id.recyclerview), ReminderAdapter.GAME_LAYOUT);
        adapter.onBindViewHolder(row, 0);
        assertEquals("沙城争霸", text(row.itemView, R.id.tv_act_des_first));
        adapter.onBindViewHolder(row, 1);

        assertEquals(View.GONE, row.itemView.findViewById(R.id.tv_act_des_first).getVisibility());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.tv_act_time_first).getVisibility());
    }

    // ---- helpers ----

    private static ToggleButton reminderToggle(EventRemindActivity screen, String game) {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        waitUntil("reminders", () -> row(list, R.id.tv_game_name, game) != null);
        return row(list, R.id.tv_game_name, game).findViewById(R.id.tv_act_on_off);
    }

    private static boolean reminderOn(String gameId) {
        for (JsonElement game : api("user/activity/list?pno=1&psize=99").getAsJsonObject("datas").getAsJsonArray("datas")) {
            if (gameId.equals(game.getAsJsonObject().get("id").getAsString())) {
                return "1".equals(game.getAsJsonObject().get("activityOn").getAsString());
            }
        }
        throw new AssertionError("no reminder game " + gameId);
    }

    private static JsonObject giftOnServer(String giftId) {
        for (JsonElement game : api("user/gift/list?pno=1&psize=99").getAsJsonObject("datas").getAsJsonArray("datas")) {
            for (JsonElement gift : game.getAsJsonObject().getAsJsonArray("giftList")) {
                if (giftId.equals(gift.getAsJsonObject().get("giftId").getAsString())) {
                    return gift.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no gift " + giftId);
    }

    private static int allotCount(JsonObject gift) {
        return gift.get("allotCount").getAsInt();
    }

    /** A call to the API stand-in as this device's guest. */
    private static JsonObject api(String path) {
        try {
            URL url = new URL("http://games.example/h5game/" + path + (path.contains("?") ? "&" : "?")
                    + "appid=" + MobileIdUtils.getMobileId());
            try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject reply = new JsonParser().parse(in).getAsJsonObject();
                assertEquals(reply.toString(), 10000, reply.get("code").getAsInt());
                return reply;
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static Fragment fragment(Activity activity, Class<? extends Fragment> type) {
        return fragment(((FragmentActivity) activity).getSupportFragmentManager(), type);
    }

    private static Fragment fragment(FragmentManager manager, Class<? extends Fragment> type) {
        for (Fragment fragment : manager.getFragments()) {
            Fragment found = type.isInstance(fragment) ? fragment : fragment(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list of the given page fragment, once it exists. */
    private static RecyclerView list(Activity activity, Class<? extends Fragment> type) {
        Fragment fragment = fragment(activity, type);
        if (fragment == null || fragment.getView() == null) {
            return null;
        }
        View list = fragment.getView().findViewById(R.id.recyclerview);
        return (RecyclerView) (list != null ? list : fragment.getView().findViewById(R.id.recyclerView));
    }

    /** The shown row of the list whose view with the given id says text. */
    private static View row(RecyclerView list, int id, String text) {
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (text.equals(text(child, id))) {
                return child;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        View view = root.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    private static Intent awaitStarted(Class<? extends Activity> type) {
        for (int i = 0; i < 400; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
            if (next == null) {
                sleepIdle();
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }


    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleepIdle() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }
}
