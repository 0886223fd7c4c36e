package com.evrovan.udp.push;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.evrovan.udp.push.util.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushResourcesTest {

    @Test
    public void notificationResourcesFoundByNameKeepThePushSdkIds() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.layout.sg_push_custom_notifition, ResourceIds.getLayoutId(context, "sg_push_custom_notifition"));
        assertEquals(R.layout.sg_push_bigpic_notification, ResourceIds.getLayoutId(context, "sg_push_bigpic_notification"));
        assertEquals(R.drawable.sg_push_default_small_icon, ResourceIds.getDrawableId(context, "sg_push_default_small_icon"));
        assertEquals(R.style.sg_push_notification_title, ResourceIds.getStyleId(context, "sg_push_notification_title"));
    }
}
