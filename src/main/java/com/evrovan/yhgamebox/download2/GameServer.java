/*
 * Serves downloaded game files over local HTTP from one shared NanoHTTPD instance. startServer
 * starts the instance if it is not running. When the port is taken, it moves the port up by 10 and
 * retries through RetryWithDelay. getBaseUrl reports the port currently in use. serve answers GET
 * requests with files inside the download directory and returns a 404 page for everything else.
 */
package com.evrovan.yhgamebox.download2;

import com.evrovan.yhgamebox.utils.StorageUtils;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.BindException;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

public class GameServer extends NanoHTTPD {
    public static final String TAG = "GameServer";
    /**
     * This value is shared by every instance and read by the constructor. A port change only takes
     * effect on the next instance that restart() builds.
     */
    private static int port = 55535;
    private static GameServer instance;

    /**
     * Stops a running instance, then builds a fresh one on the current port; the caller starts it.
     */
    private static GameServer restart() {
        synchronized (GameServer.class) {
            if (instance != null) {
                if (instance.isAlive()) {
                    instance.stop();
                }
            }
            instance = new GameServer();
            return instance;
        }
    }

    public static synchronized GameServer getInstance() {
        if (instance == null) {
            instance = new GameServer();
        }
        return instance;
    }

    private GameServer() {
        super(port);
    }

    public void startServer() {
        // Bind failure trace: port 55535 is taken, so port becomes 55545 and onError fires.
        // RetryWithDelay waits 10 ms and resubscribes, and restart() tries 55545. After three such
        // retries, the error reaches the empty error handler.
        Observable.create(new Action1<Emitter<Void>>() {
            @Override
            public void call(Emitter<Void> e) {
                try {
                    if (!getInstance().isAlive()) {
                        restart().start();
                    }
                    e.onNext(null);
                } catch (IOException ex) {
                    // Only a BindException raises the port and emits an error, and that error is
                    // what retryWhen reacts to.
                    if (ex instanceof BindException) {
                        port += 10;
                        e.onError(ex);
                    }
                    ex.printStackTrace();
                }
            }
        }, Emitter.BackpressureMode.NONE).retryWhen(new RetryWithDelay(3, 10)).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    public synchronized void stopServer() {
        GameServer instance = getInstance();
        if (instance != null) {
            if (instance.isAlive()) {
                instance.stop();
            }
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        Method method = session.getMethod();
        if(Method.GET.equals(method)){
            String downloadDir = StorageUtils.getDownloadDir();
            String path = downloadDir + File.separator + uri;
            try {
                // only serve files that lie inside the download directory
                String basePath = new File(downloadDir).getCanonicalPath() + File.separator;
                if (new File(path).getCanonicalPath().startsWith(basePath)) {
                    FileInputStream fis = new FileInputStream(path);
                    // The stream is handed to NanoHTTPD, which sends it in chunks; the MIME type
                    // comes from the file extension.
                    return newChunkedResponse(Response.Status.OK, getMimeTypeForFile(path), fis);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/html", buildNotFoundPage(uri));
    }

    /**
     * The URI is escaped before it is placed in the HTML body.
     */
    String buildNotFoundPage(String uri) {
        String msg = "404 -- Sorry, Can't Found " + escapeHtml(uri) + " !";
        return "<!DOCTYPE html><html><body>" + msg + "</body></html>\n";
    }

    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Reads the current port, so the URL is only right once startServer has settled on a port.
     */
    public static String getBaseUrl(){
        return "http://localhost:" + port ;
    }
}
