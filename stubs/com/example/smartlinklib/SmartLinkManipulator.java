package com.example.smartlinklib;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

/**
 * Stand-in for the Wi-Fi module maker's smartlink library, whose real encoding (the password sent
 * as datagram lengths) would outgrow its one caller. It sends the SSID and password as one JSON
 * datagram, {"cmd":"smartlink","ssid":..,"passwd":..}, twice a second to the module at
 * moduleHost:modulePort, until a module answers {"mac":..} or timeoutMs passes; then it reports
 * onConnect and onConnectOk, or onConnectTimeOut.
 */
public class SmartLinkManipulator {

    /** 模组的地址：本机上的模组替身 */
    public static String moduleHost = "127.0.0.1";
    public static int modulePort = 49999;
    public static long timeoutMs = 30 * 1000;

    private static final long SEND_INTERVAL = 500;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static SmartLinkManipulator sInstance;

    private String mSsid;
    private String mPasswd;
    private volatile boolean mStopped;
    private DatagramSocket mSocket;

    public interface ConnectCallBack {
        void onConnect(ModuleInfo mi);

        void onConnectTimeOut();

        void onConnectOk();
    }

    public static synchronized SmartLinkManipulator getInstence() {
        if (sInstance == null) {
            sInstance = new SmartLinkManipulator();
        }
        return sInstance;
    }

    public void setConnection(String ssid, String password, Context context) throws SocketException, UnknownHostException {
        mSsid = ssid;
        mPasswd = password;
    }

    public synchronized void Startconnection(final ConnectCallBack callBack) {
        StopConnection();
        mStopped = false;
        final DatagramSocket socket;
        final byte[] content;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout((int) SEND_INTERVAL);
            content = new JSONObject().put("cmd", "smartlink").put("ssid", mSsid).put("passwd", mPasswd)
                    .toString().getBytes(UTF8);
        } catch (SocketException | JSONException e) {
            callBack.onConnectTimeOut();
            return;
        }
        mSocket = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String mac = null;
                long end = System.currentTimeMillis() + timeoutMs;
                byte[] buf = new byte[512];
                while (!mStopped && mac == null && System.currentTimeMillis() < end) {
                    try {
                        socket.send(new DatagramPacket(content, content.length, new InetSocketAddress(moduleHost, modulePort)));
                        DatagramPacket reply = new DatagramPacket(buf, buf.length);
                        socket.receive(reply);
                        mac = new JSONObject(new String(reply.getData(), 0, reply.getLength(), UTF8)).optString("mac", null);
                    } catch (SocketTimeoutException e) {
                        // 未收到应答，继续发送
                    } catch (IOException | JSONException e) {
                        if (!mStopped) {
                            sleep();
                        }
                    }
                }
                socket.close();
                if (mStopped) {
                    return;
                }
                if (mac != null) {
                    callBack.onConnect(new ModuleInfo(mac));
                    callBack.onConnectOk();
                } else {
                    callBack.onConnectTimeOut();
                }
            }
        }, "smartlink").start();
    }

    private static void sleep() {
        try {
            Thread.sleep(SEND_INTERVAL);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public synchronized void StopConnection() {
        mStopped = true;
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }
}
