/*
 * Runs one TCP session to a push server on its own thread. run tries each ServerAddress in order
 * until a socket connects, then loops reading framed packets and passes each whole frame to the
 * ConnectionListener. Every frame starts with a 4-byte header whose first two bytes hold a
 * big-endian length that counts the body plus 2; strToByte builds the same header for packets
 * written through sendPacket. Socket, streams and listener are shared fields, so sendPacket only
 * writes once run has connected. disConnectToServer drops the listener before closing, which
 * silences later callbacks and ends the read loop.
 */
package com.evrovan.udp.push.connection;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.udp.push.packet.Packet;
import com.evrovan.udp.push.packet.ServerAddress;
import com.evrovan.udp.push.storage2.TrafficManager;
import com.evrovan.udp.push.util.ByteUtil;
import com.evrovan.udp.push.util.PushLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

/**
 * Being a Thread, it can be started only once; once run ends, reconnecting needs a new Connection.
 */
public class Connection extends Thread {

    private static final String TAG = "Connection";

    /**
     * Milliseconds in one minute; the connect timeout is two of these and the read timeout seven
     * and a half, or 450000 ms.
     */
    private static final int ONE_MIN = 60 * 1000;
    private Context mContext;
    private ConnectionListener mListener;

    private DataOutputStream mDOuts;
    private DataInputStream mDIns;
    /**
     * Candidate servers, tried in array order; an empty array makes run fail at once with
     * CONNECT_FAIL.
     */
    private ServerAddress[] mList;
    private Socket mSocket;

    /**
     * Event kinds that dealListener maps to onConnected, onDisconnected and onDataReceived.
     */
    private static final int CONNECT_SUCC = 0x01;
    private static final int CONNECT_FAIL = 0x02;
    private static final int RECEIVE_DATA = 0x03;

    public Connection(ServerAddress[] addres, Context context) {
        this.mList = addres;
        this.mContext = context;
    }

    public void setListener(ConnectionListener listener) {
        this.mListener = listener;
    }

    public ConnectionListener getListener() {
        return mListener;
    }

    @Override
    public void run() {
        // 连接服务器
        try {
            // Setup runs only while no socket exists; the read loop below runs either way.
            if (mSocket == null) {
                int i = 0;
                for (i = 0; i < mList.length; i++) {
                    try {
                        // A fresh Socket for each address; a failed connect leaves mSocket set but
                        // not connected, which the check after the loop catches.
                        mSocket = new Socket();
                        // Ports are strings, so a non-numeric port throws here and the loop moves
                        // on to the next address; each attempt can block for up to two minutes.
                        mSocket.connect(new InetSocketAddress(mList[i].getHost(),
                                Integer.parseInt(mList[i].getPort())), 2 * ONE_MIN);
                        PushLog.writeLog(mContext, PushLog.format(2, TAG + ".run().connecting." + mList[i].getHost() + ":" + mList[i].getPort()));
                        if (!mSocket.isConnected()) {
                            continue;
                        }
                        break;
                    } catch (Exception e) {
                        continue;
                    }
                }

                if (mSocket == null || !mSocket.isConnected()) {

                    throw new IOException("SG_socket_connect_fail");
                }
                // If no byte arrives within 450000 ms, the read throws, readByte reports
                // CONNECT_FAIL and returns null, and run ends.
                mSocket.setSoTimeout(ONE_MIN * 7 + ONE_MIN / 2);
                mDOuts = new DataOutputStream(mSocket.getOutputStream());
                mDIns = new DataInputStream(mSocket.getInputStream());

                // The streams exist before onConnected fires, so the listener can call sendPacket
                // from inside the callback.
                dealListener(CONNECT_SUCC, null);
            }
            while (isConnected()) {
                // Header bytes 0-1 hold the length and byte 3 the command. A null header means
                // readByte has already reported CONNECT_FAIL, so run just returns.
                byte[] bcode = readByte(mDIns, 4);
                if (bcode == null) {
                    PushLog.log("TAG", "header==null");
                    return;
                }
                // Big-endian length of the body plus 2; for example bytes 0x01 0x04 give 260, so
                // 258 body bytes follow. A value below 2 can't cover those 2 bytes and ends the
                // session.
                int len = ((bcode[0] & 0xff) * 256 + (0xff & bcode[1]));
                if (len < 2) {
                    throw new IOException("SG_packet_length_invalid");
                }
                // operatePacket builds the frame from bcode and len alone; the command byte it
                // receives is not read.
                operatePacket(bcode[3], len, bcode);
            }
        } catch (Exception e) {
            // Every connect or protocol error lands here, and the listener, if still set, gets
            // onDisconnected.
            PushLog.writeLog(mContext, PushLog.format(0, TAG + ".run().exception." + PushLog.exceptionToString(e)));
            PushLog.writeErrorLog(mContext, PushLog.format(0, TAG + ".run().exception." + PushLog.exceptionToString(e)));
            e.printStackTrace();
            dealListener(CONNECT_FAIL, null);
        }
    }

    /**
     * Frames the packet with strToByte and writes it on the caller's thread. It returns silently
     * when not connected, when TrafficManager forbids TCP, or when framing yields null. Write
     * errors are only logged, and the listener is not told.
     */
    public void sendPacket(Packet packet) {
        if (packet == null || !isConnected()) {
            return;
        }

        if (!TrafficManager.getInstance(mContext).isTcpAllowed()) {
            PushLog.writeLog(mContext, PushLog.format(1, TAG + "sendPacket().netFlowDisable"));
            return;
        }

        try {
            PushLog.writeLog(mContext, PushLog.format(2, TAG + "sendPacket()." + packet.getCommand() + "_" + packet.getBody()));

            byte[] data = strToByte(packet.getBody(), packet.getCommand());
            if (data == null) {
                return;
            }
            // The upload is recorded before the write, so the bytes of a write that then fails are
            // still counted.
            TrafficManager.getInstance(mContext).recordTcpUpload(data);

            mDOuts.write(data);
            mDOuts.flush();
        } catch (Exception e) {
            PushLog.writeLog(mContext, PushLog.format(0, TAG + ".sendPacket().exception." + PushLog.exceptionToString(e)));
            e.printStackTrace();
            return;
        }

        return;
    }

    /**
     * Reads the len - 2 body bytes that follow the header and hands header plus body to
     * onDataReceived as one array of len + 2 bytes; len 260 gives a 262-byte frame.
     */
    private void operatePacket(int cmd, int len, byte[] bcode) {
        if (bcode == null) {
            return;
        }
        byte[] friends = null;
        try {
            friends = new byte[len + 2];
            // run has already rejected len below 2, so the count is never negative; len 2 reads
            // nothing and delivers the 4-byte header alone.
            byte[] content = readByte(mDIns, len - 2);
            if (content == null) {
                // readByte has already fired CONNECT_FAIL; disconnecting sets mSocket to null, so
                // the loop in run stops.
                disConnectToServer();
                return;
            }
            System.arraycopy(bcode, 0, friends, 0, 4);
            System.arraycopy(content, 0, friends, 4, content.length);
            // The callback runs on this reader thread, so a slow listener delays the next frame.
            dealListener(RECEIVE_DATA, friends);
        } catch (Exception e) {
            PushLog.writeLog(mContext, PushLog.format(0, TAG + ".operatePacket().Exception." + PushLog.exceptionToString(e)));
            PushLog.writeErrorLog(mContext, PushLog.format(0, TAG + ".operatePacket().Exception." + PushLog.exceptionToString(e)));
            dealListener(CONNECT_FAIL, null);
            disConnectToServer();
            return;
        }
    }

    /**
     * The listener is cleared first, so the CONNECT_FAIL that readByte raises when a blocked read
     * hits the closed socket reaches no one.
     */
    public void disConnectToServer() {
        try {
            mListener = null;
            if (mDOuts != null) {
                mDOuts.close();
                mDOuts = null;
            }
            if (mDIns != null) {
                mDIns.close();
                mDIns = null;
            }
            if (mSocket != null) {
                mSocket.close();
                mSocket = null;
            }
        } catch (Exception e) {
            PushLog.writeLog(mContext, PushLog.format(0, TAG + ".disConnectToServer().exception." + PushLog.exceptionToString(e)));
            e.printStackTrace();
        }
    }

    /**
     * Reads exactly len bytes, one at a time. End of stream or any read error, timeouts included,
     * fires CONNECT_FAIL and yields null rather than a partial array; len 0 returns an empty array
     * without reading.
     */
    private byte[] readByte(InputStream in, int len) {
        try {
            byte[] b = new byte[len];
            int readClen = 0;
            for (int i = 0; i < len; i++) {
                readClen = in.read();
                if (readClen == -1) {
                    throw new IOException("SG_readByte_-1");
                }
                b[i] = (byte) readClen;
            }
            return b;
        } catch (Exception e) {
            PushLog.writeLog(mContext, PushLog.format(0, TAG + ".readByte().Exception." + PushLog.exceptionToString(e)));
            PushLog.writeErrorLog(mContext, PushLog.format(0, TAG + ".readByte().Exception." + PushLog.exceptionToString(e)));
            e.printStackTrace();
            dealListener(CONNECT_FAIL, null);
            return null;
        }
    }

    /**
     * Socket.isConnected stays true after close, so it is mSocket being set to null by
     * disConnectToServer that ends the read loop.
     */
    private boolean isConnected() {
        return mSocket != null && mSocket.isConnected();
    }

    /**
     * Does nothing when no listener is set, as after disConnectToServer; callbacks run on the
     * calling thread.
     */
    private void dealListener(int what, Object obj) {
        if (mListener == null) {
            return;
        }
        switch (what) {
            case CONNECT_SUCC:
                mListener.onConnected();
                break;
            case CONNECT_FAIL:
                mListener.onDisconnected();
                break;
            case RECEIVE_DATA:
                mListener.onDataReceived((byte[]) obj);
                break;

            default:
                break;
        }
    }

    // Header: two bytes of length (body + 2), one byte 0x01, one byte command
    private byte[] strToByte(String data, int cmd) {
        // Example: body "abc" with cmd 5 gives 00 05 01 05 61 62 63, where the length is 3 + 2 =
        // 5.
        byte[] dataByte = null;
        try {
            byte[] ret = null;
            if (!TextUtils.isEmpty(data)) {
                // command 21 carries LBS data in binary form
                if (cmd == 21) {
                    // A string that decodeLbsData can't parse makes this return null, and
                    // sendPacket then sends nothing.
                    dataByte = decodeLbsData(data);
                    if (dataByte == null) {
                        return null;
                    }
                } else {
                    dataByte = data.getBytes("UTF-8");
                }
                ret = new byte[dataByte.length + 4];
                System.arraycopy(dataByte, 0, ret, 4, dataByte.length);
                // The count includes the 2 bytes after the length field, matching what run expects
                // when reading.
                int len = dataByte.length + 2;
                ret[0] = (byte) (len / 256);
                ret[1] = (byte) (len % 256);
            } else {
                // An empty or null body gives a 4-byte header whose length field is 2.
                ret = new byte[4];
                ret[0] = 0x00;
                ret[1] = 0x02;
            }
            ret[2] = (byte) 0x01;
            // Only the low byte of cmd is kept; 21 becomes 0x15.
            ret[3] = (byte) (cmd % 256);
            return ret;
        } catch (Exception e) {
            PushLog.writeLog(mContext, PushLog.format(0, TAG + ".strToByte().Exception." + PushLog.exceptionToString(e)));
            PushLog.writeErrorLog(mContext, PushLog.format(0, TAG + ".strToByte().Exception." + PushLog.exceptionToString(e)));
            e.printStackTrace();
            dealListener(CONNECT_FAIL, null);
            return dataByte;
        }
    }

    /**
     * Layout is one byte of map version (default "1"), the appid as 4 little-endian bytes, then
     * the decoded "data" field. On any parse error null is returned.
     */
    private byte[] decodeLbsData(String lbsData) {
        final String defaultVersion = "1";
        // ByteArrayBuffer grows past its starting 5000 bytes as needed.
        ByteArrayBuffer builder = new ByteArrayBuffer(5000);
        try {
            JSONObject object = new JSONObject(lbsData);
            String mapVer;
            if (object.has("mapProVer"))
                mapVer = object.getString("mapProVer");
            else
                mapVer = defaultVersion;
            byte[] bytes = new byte[1];
            // mapProVer must be a decimal string in -128..127; anything else throws, and the
            // method returns null.
            bytes[0] = new Byte(mapVer).byteValue();
            builder.append(bytes, 0, bytes.length);

            int appid = 0;
            if (object.has("appid"))
                appid = new Integer(object.getString("appid")).intValue();

            byte[] appidBuf = new byte[4];
            // Little-endian order: appid 258 gives 02 01 00 00.
            appidBuf[0] = (byte) (appid & 0xFF);
            appidBuf[1] = (byte) ((appid >> 8) & 0xFF);
            appidBuf[2] = (byte) ((appid >> 16) & 0xFF);
            appidBuf[3] = (byte) ((appid >> 24) & 0xFF);
            builder.append(appidBuf, 0, appidBuf.length);

            // A missing data field throws JSONException, so the method returns null instead of a
            // payload with only version and appid.
            byte[] data = ByteUtil.decode(object.getString("data"));
            builder.append(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return builder.toByteArray();
    }

}
