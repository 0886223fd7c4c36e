package com.evrovan.udp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.evrovan.udp.push.util.PushSdkUtil;
import com.evrovan.yhgamebox.push.PushReceiveService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Messages from the push stand-in through PushService and SGPushMessageService. */
@RunWith(RobolectricTestRunner.class)
public class SGPushMessageServiceTest {
    private static final String RECEIVE = "com.evrovan.pushservice.action.message.RECEIVE";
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
    public void notificationIsShownAndItsClickAcksAndOpensTheUrl() throws Exception {
        String clientId = driver.loggedIn();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(driver.app.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://h5.example/news/7")), browser);

        JSONObject sent = PushTestDriver.push("clientid", clientId, "type", "1",
                "title", "Gift pack", "text", "Claim it today", "url", "h5.example/news/7");
        String pkg = driver.app.getPackageName();
        int key = sent.getInt("msg_key");
        String id = sent.getString("id");
        NotificationManager manager = driver.app.getSystemService(NotificationManager.class);
        driver.until("the notification", () -> shadowOf(manager).getNotification(pkg, key) != null);
        Notification notification = shadowOf(manager).getNotification(pkg, key);
        assertEquals("Gift pack", shadowOf(notification).getContentTitle());

        notification.contentIntent.send();
        driver.until("the click ack at the stand-in", () -> acked(clientId, id));
        assertNull(shadowOf(manager).getNotification(pkg, key));
        Intent opened = shadowOf(driver.app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://h5.example/news/7", opened.getDataString());
    }

    @Test
    public void aMessageSentTwiceReachesTheAppOnce() throws Exception {
        String clientId = driver.loggedIn();
        String payload = "{\"title\":\"Once only\"}";

        JSONObject first = PushTestDriver.push("clientid", clientId, "type", "0", "payload", payload);
        PushTestDriver.push("clientid", clientId, "type", "0", "payload", payload, "id", first.getString("id"));
        driver.until("both copies at SGPushMessageService",
                () -> driver.delivered(SGPushMessageService.class, RECEIVE).size() == 2);

        assertEquals(1, driver.delivered(PushReceiveService.class, RECEIVE).size());
    }

    @Test
    public void anAppBeingUpdatedKeepsItsPushBindingWhileAnUninstalledOneLosesIt() {
        // Robolectric hands package broadcasts to a manifest receiver only when they are addressed to it.
        driver.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.updated"))
                .setClass(driver.app, SystemReceiver.class).putExtra(Intent.EXTRA_REPLACING, true));
        driver.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone"))
                .setClass(driver.app, SystemReceiver.class));
        driver.until("the uninstalled app's unbind at PushService", () -> unbound().contains("com.example.gone"));

        assertEquals(Collections.singletonList("com.example.gone"), unbound());
    }

    @Test
    public void anAppIsFoundByItsIdPastAListedPackageThatCannotBeRead() {
        Intent method = new Intent("com.evrovan.pushservice.action.METHOD");
        shadowOf(driver.app.getPackageManager()).addResolveInfoForIntent(method, receiver("com.example.unreadable"));
        shadowOf(driver.app.getPackageManager()).addResolveInfoForIntent(method, receiver(driver.app.getPackageName()));

        assertEquals(driver.app.getPackageName(), PushSdkUtil.findPackageByAppId("1001", driver.app));
    }

    private static ResolveInfo receiver(String packageName) {
        ResolveInfo receiver = new ResolveInfo();
        receiver.activityInfo = new ActivityInfo();
        receiver.activityInfo.packageName = packageName;
        receiver.activityInfo.name = "PushServiceReceiver";
        return receiver;
    }

    /** The packages whose unbind reached PushService. */
    private List<String> unbound() {
        List<String> packages = new ArrayList<>();
        for (Intent intent : driver.delivered(PushService.class, "com.evrovan.pushservice.action.METHOD")) {
            if ("unbind_push".equals(intent.getStringExtra("method"))) {
                packages.add(intent.getStringExtra("package"));
            }
        }
        return packages;
    }

    private static boolean acked(String clientId, String messageId) {
        try {
            return PushTestDriver.serverClient(clientId).getJSONArray("acks").toString()
                    .contains("\"id\":\"" + messageId + "\"");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
