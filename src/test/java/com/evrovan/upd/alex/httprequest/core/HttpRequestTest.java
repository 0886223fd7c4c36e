package com.evrovan.upd.alex.httprequest.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

/** The passport SDK's HTTP requests, run in the calling thread (mode 1). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequestTest {

    @Test
    public void aGetThatGetsNoResponseIsTriedAgainAsOftenAsItsRetryCountSays() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        AtomicInteger code = new AtomicInteger();
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try {
                    while (true) {
                        Socket socket = server.accept();
                        tries.incrementAndGet();
                        socket.close();
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            }).start();
            HttpRequest request = new HttpRequest(1, 10, "http://127.0.0.1:" + server.getLocalPort() + "/",
                    (status, body) -> code.set(status));
            request.setRetryCount(2);
            request.execute();
        }
        assertEquals(3, tries.get());
        assertEquals(-13, code.get());
    }
}
