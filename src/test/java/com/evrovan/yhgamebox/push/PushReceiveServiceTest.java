package com.evrovan.yhgamebox.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.TextUtils;

import com.belnenix.client.pojo.MixPushMessage;
import com.belnenix.client.sogopush.SogoPushManager;
import com.evrovan.udp.push.PushApi;
import com.evrovan.udp.push.PushTestDriver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
    }

    @Test
    public void passThroughMessageReachesTheApp() throws Exception {
        String clientId = driver.loggedIn();

        PushTestDriver.push("clientid", clientId, "type", "0",
                "payload", "{\"type\":\"2\",\"gameId\":\"101\",\"title\":\"New server\",\"subTitle\":\"S3 opens at ten\"}");
        driver.until("the through-message broadcast", () -> throughMessage() != null);

        MixPushMessage message = (MixPushMessage) throughMessage().getSerializableExtra("message");
        assertEquals("sogo", message.getPlatform());
        assertEquals("New server", message.getContent().getTitle());
        assertEquals("101", message.getContent().getGameId());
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
