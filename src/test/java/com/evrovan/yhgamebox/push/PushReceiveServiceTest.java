package com.evrovan.yhgamebox.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belnenix.client.pojo.MixPushMessage;
import com.belnenix.client.sogopush.SogoPushManager;
import com.evrovan.udp.push.PushApi;
import com.evrovan.udp.push.PushTestDriver;
import com.evrovan.yhgamebox.ui.CatalogTesting;
import com.evrovan.yhgamebox.ui.activity.EntranceActivity;
import com.evrovan.yhgamebox.ui.activity.MsgListActivity;
import com.evrovan.yhgamebox.ui.web.WebPageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's side of the own push SDK, from the app's start against the push stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiveServiceTest {
    private PushTestDriver driver;

    @Before
    public void setUp() {
        driver = new PushTestDriver();
    }

    @After
    public void tearDown() {
        driver.close();
    }

    @Test
    public void appStartFetchesServersLogsInAndBindsAndTheAppGetsTheClientId() throws Exception {
        driver.until("the client id at SogoPushManager", () -> !TextUtils.isEmpty(SogoPushManager.token));

        String clientId = PushApi.getToken(driver.app);
        assertEquals(clientId, SogoPushManager.token);
        JSONObject client = PushTestDriver.serverClient(clientId);
        assertTrue(client.getBoolean("connected"));
        JSONObject binding = client.getJSONArray("bindings").getJSONObject(0);
        assertEquals("com.evrovan.yhgamebox", binding.getString("package"));
        assertEquals("1000", binding.getString("channel"));
        JSONArray serverLists = new JSONObject(PushTestDriver.state()).getJSONObject("reports").getJSONArray("pushserver");
        assertTrue(serverLists.toString().contains("\"udid\":\"" + client.getString("udid") + "\""));
        driver.until("the client id registered at the API server", () -> registered(clientId));
    }

    @Test
    public void passThroughMessageReachesTheApp() throws Exception {
        String clientId = driver.loggedIn();

        PushTestDriver.push("clientid", clientId, "type", "0", "payload", payload("New server", "S3 opens at ten",
                "m" + System.nanoTime(), "{\"pageType\":6}"));
        driver.until("the through-message broadcast", () -> throughMessage() != null);

        MixPushMessage message = (MixPushMessage) throughMessage().getSerializableExtra("message");
        assertEquals("sogo", message.getPlatform());
        assertEquals("New server", message.getContent().getTitle());
        assertEquals("101", message.getContent().getGameId());
        driver.until("the notification", () -> notification("New server") != null);
        assertEquals("S3 opens at ten", shadowOf(notification("New server")).getContentText());
        MsgListActivity list = Robolectric.buildActivity(MsgListActivity.class).setup().get();
        driver.until("the message in the message list",
                () -> CatalogTesting.texts(list.getWindow().getDecorView()).contains("S3 opens at ten"));
        assertTrue(CatalogTesting.texts(list.getWindow().getDecorView()).contains("New server"));
    }

    @Test
    public void twoNotificationsEachOpenTheirOwnPageAndAckIt() throws Exception {
        String clientId = driver.loggedIn();
        String first = pushPage(clientId, "Gift week", "Claim today", "https://h5.example/h5game/news/9");
        String second = pushPage(clientId, "New season", "Ranks reset", "https://h5.example/h5game/news/10");

        assertTapOpens("Gift week", first, "https://h5.example/h5game/news/9");
        assertTapOpens("New season", second, "https://h5.example/h5game/news/10");
    }

    @Test
    public void tappingANotificationWhosePayloadIsPlainTextReachesTheAppWithoutStoppingIt() throws Exception {
        String clientId = driver.loggedIn();
        PushTestDriver.push("clientid", clientId, "type", "1", "title", "Plain words", "text", "See you",
                "payload", "see you at ten");
        driver.until("the notification", () -> notification("Plain words") != null);

        notification("Plain words").contentIntent.send();
        driver.until("the tap at the app's PushReceiveService",
                () -> !driver.delivered(PushReceiveService.class, "com.evrovan.pushservice.action.message.CLICK").isEmpty());
        assertEquals("see you at ten", driver.delivered(PushReceiveService.class,
                "com.evrovan.pushservice.action.message.CLICK").get(0).getStringExtra("payload"));
    }

    /** Pushes a message whose tap opens the url; its message id, once its notification shows. */
    private String pushPage(String clientId, String title, String subTitle, String url) throws Exception {
        String id = "m" + System.nanoTime();
        PushTestDriver.push("clientid", clientId, "type", "0", "payload", payload(title, subTitle, id,
                "{\"id\":\"" + id + "\",\"pageType\":3,\"url\":\"" + url + "\"}"));
        driver.until("the notification", () -> notification(title) != null);
        return id;
    }

    private void assertTapOpens(String title, String id, String url) throws Exception {
        notification(title).contentIntent.send();
        Intent tapped = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(EntranceActivity.class.getName(), tapped.getComponent().getClassName());
        Robolectric.buildActivity(EntranceActivity.class, tapped).setup();
        driver.until("the push's ack at the API server", () -> PushActionHandlerTest.acked(id));
        Intent page = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("url"));
    }

    /** A pass-through payload whose tap opens EntranceActivity with this push action and message id. */
    private static String payload(String title, String subTitle, String messageId, String pushAction) throws Exception {
        String intent = "intent:#Intent;component=com.evrovan.yhgamebox/.ui.activity.EntranceActivity;S.pushaction="
                + Uri.encode(pushAction) + ";S.intent_key_push_message_id=" + messageId + ";end";
        return new JSONObject().put("type", "2").put("gameId", "101").put("title", title).put("subTitle", subTitle)
                .put("intentString", intent).toString();
    }

    private Notification notification(String title) {
        for (Notification notification : shadowOf(driver.app.getSystemService(NotificationManager.class))
                .getAllNotifications()) {
            if (title.equals(shadowOf(notification).getContentTitle())) {
                return notification;
            }
        }
        return null;
    }

    private static boolean registered(String clientId) {
        try {
            JSONObject tokens = PushActionHandlerTest.registeredTokens();
            for (java.util.Iterator<String> keys = tokens.keys(); keys.hasNext(); ) {
                JSONObject token = tokens.getJSONObject(keys.next());
                if (clientId.equals(token.getString("accessToken"))) {
                    return "sogo".equals(token.getString("pushPlatform"));
                }
            }
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Intent throughMessage() {
        for (Intent intent : shadowOf(driver.app).getBroadcastIntents()) {
            if ("com.belnenix.RECEIVE_THROUGH_MESSAGE".equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }
}
