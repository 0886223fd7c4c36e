package com.evrovan.udp.push;

public final class R {
    public static final class id {
        public static final int sg_push_big_icon = 0x7f0e0287;
        public static final int sg_push_big_pic = 0x7f0e0286;
        public static final int sg_push_content = 0x7f0e028a;
        public static final int sg_push_info = 0x7f0e028b;
        public static final int sg_push_small_icon = 0x7f0e028c;
        public static final int sg_push_time = 0x7f0e0289;
        public static final int sg_push_title = 0x7f0e0288;
    }
    public static final class drawable {
        public static final int sg_push_default_big_icon = 0x7f0201b3;
        public static final int sg_push_default_small_icon = 0x7f0201b4;
    }
    public static final class layout {
        public static final int sg_push_bigpic_notification = 0x7f0300de;
        public static final int sg_push_custom_notifition = 0x7f0300df;
    }
    public static final class style {
        public static final int sg_push_notification_text = 0x7f0900ab;
        public static final int sg_push_notification_title = 0x7f0900ac;
    }
}
