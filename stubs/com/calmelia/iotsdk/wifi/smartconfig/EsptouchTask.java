package com.calmelia.iotsdk.wifi.smartconfig;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ESP-Touch provisioning library, whose real encoding (the data sent as datagram
 * lengths) would outgrow its one caller. It sends the SSID, password and BSSID as one JSON
 * datagram, {"cmd":"esptouch","ssid":..,"passwd":..,"bssid":..}, twice a second to the module at
 * moduleHost:modulePort, and takes each answer {"mac":..,"ip":..} as a result, until enough
 * results came, the timeout passed or the task was interrupted. As with the library, the listener
 * hears only successes, and a run without any returns one failed result.
 */
public class EsptouchTask implements IEsptouchTask {

    /** 模组的地址：本机上的模组替身 */
    public static String moduleHost = "127.0.0.1";
    public static int modulePort = 7001;

    private static final int SEND_INTERVAL = 500;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final String mSsid;
    private final String mBssid;
    private final String mPasswd;
    private final int mTimeoutMs;
    private volatile boolean mCancelled;
    private volatile DatagramSocket mSocket;
    private IEsptouchListener mListener;

    /**
     * isSsidHidden and context are ignored here; the ESP-Touch library uses the hidden flag when
     * sending the SSID.
     */
    public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, int timeoutMillisecond, Context context) {
        mSsid = apSsid;
        mBssid = apBssid;
        mPasswd = apPassword;
        mTimeoutMs = timeoutMillisecond;
    }

    @Override
    public boolean isCancelled() {
        return mCancelled;
    }

    @Override
    public void interrupt() {
        mCancelled = true;
        DatagramSocket socket = mSocket;
        if (socket != null) {
            socket.close();
        }
    }

    @Override
    public void setEsptouchListener(IEsptouchListener esptouchListener) {
        mListener = esptouchListener;
    }

    @Override
    public IEsptouchResult executeForResult() throws RuntimeException {
        return executeForResults(1).get(0);
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) throws RuntimeException {
        List<IEsptouchResult> results = new ArrayList<>();
        List<String> macs = new ArrayList<>();
        try {
            byte[] content = new JSONObject().put("cmd", "esptouch").put("ssid", mSsid).put("passwd", mPasswd)
                    .put("bssid", mBssid).toString().getBytes(UTF8);
            DatagramSocket socket = new DatagramSocket();
            mSocket = socket;
            socket.setSoTimeout(SEND_INTERVAL);
            long end = System.currentTimeMillis() + mTimeoutMs;
            byte[] buf = new byte[512];
            while (!mCancelled && results.size() < expectTaskResultCount && System.currentTimeMillis() < end) {
                try {
                    socket.send(new DatagramPacket(content, content.length, new InetSocketAddress(moduleHost, modulePort)));
                    DatagramPacket reply = new DatagramPacket(buf, buf.length);
                    socket.receive(reply);
                    JSONObject json = new JSONObject(new String(reply.getData(), 0, reply.getLength(), UTF8));
                    String mac = json.optString("mac", null);
                    if (mac != null && !macs.contains(mac)) {
                        macs.add(mac);
                        IEsptouchResult result = new EsptouchResult(true, false, mac,
                                InetAddress.getByName(json.optString("ip", moduleHost)));
                        results.add(result);
                        if (mListener != null) {
                            mListener.onEsptouchResultAdded(result);
                        }
                    }
                } catch (SocketTimeoutException | JSONException e) {
                    // 未收到有效应答，继续发送
                }
            }
            socket.close();
        } catch (IOException | JSONException e) {
            // 套接字已关闭或不可用，按已得到的结果返回
        }
        if (results.isEmpty()) {
            results.add(new EsptouchResult(false, mCancelled, null, null));
        }
        return results;
    }
}
