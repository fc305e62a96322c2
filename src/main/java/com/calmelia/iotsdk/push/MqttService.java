/*
 * Runs the MQTT push link as an Android service driven by intents. The static action helpers start
 * the service with an action and optional topics. onStartCommand queues each request on a single
 * worker thread, where handleAction connects, subscribes, unsubscribes or disconnects, so mClient
 * is only used from that thread. A connect replaces any old client and uses the stored client id
 * or a generated one. Because sessions are clean, it then resubscribes to the topics cached by
 * PushManager. Incoming messages are passed to PushManager from the client callback.
 */
package com.calmelia.iotsdk.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.calmelia.iotsdk.api.SkySDK;
import com.calmelia.iotsdk.log.SkyLog;
import com.calmelia.iotsdk.manage.PushManager;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * MQTT推送服务：连接云端的MQTT服务器(端口1883)，订阅设备主题，把收到的消息交给PushManager。
 * 客户端id为PushManager写入"skysdk_mqtt"的deviceID。
 */
public class MqttService extends Service {
    public static final String TAG = "DEBUG_PUSH_MQTT";

    public static final String ACTION_START = "com.calmelia.iotsdk.push.START";
    public static final String ACTION_STOP = "com.calmelia.iotsdk.push.STOP";
    public static final String ACTION_PING = "com.calmelia.iotsdk.push.PING";
    public static final String ACTION_SUBSCRIBE = "com.calmelia.iotsdk.push.SUBSCRIBE";
    public static final String ACTION_UNSUBSCRIBE = "com.calmelia.iotsdk.push.UNSUBSCRIBE";
    public static final String EXTRA_TOPICS = "topics";

    public static final int MQTT_PORT = 1883;
    public static final int MQTT_QOS = 1;
    public static final int MQTT_KEEP_ALIVE = 60;

    /** 所有MQTT操作在同一线程上依次执行 */
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    /**
     * Null before the first connect and after any disconnect; isConnected treats null as not
     * connected.
     */
    private MqttClient mClient;

    public static void actionStart(Context ctx) {
        startAction(ctx, ACTION_START, null);
    }

    public static void actionStop(Context ctx) {
        startAction(ctx, ACTION_STOP, null);
    }

    public static void actionPing(Context ctx) {
        startAction(ctx, ACTION_PING, null);
    }

    public static void actionSubcribe(Context ctx, String... topics) {
        startAction(ctx, ACTION_SUBSCRIBE, topics);
    }

    public static void actionUnsubcribe(Context ctx, String topic) {
        startAction(ctx, ACTION_UNSUBSCRIBE, new String[]{topic});
    }

    /**
     * A null context is ignored. Start, stop and ping put a null topic array into the intent.
     */
    private static void startAction(Context ctx, String action, String[] topics) {
        if (ctx != null) {
            ctx.startService(new Intent(ctx, MqttService.class).setAction(action).putExtra(EXTRA_TOPICS, topics));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as Android delivers on a sticky restart, is handled as a start so the
        // link comes back.
        final String action = intent != null ? intent.getAction() : ACTION_START;
        final String[] topics = intent != null ? intent.getStringArrayExtra(EXTRA_TOPICS) : null;
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                handleAction(action, topics);
            }
        });
        // stopSelf runs after the request is queued, so the disconnect that onDestroy queues runs
        // behind it on the same thread.
        if (ACTION_STOP.equals(action)) {
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // shutdown still runs tasks already queued, including this disconnect, but takes no new
        // ones.
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                disconnect();
            }
        });
        mWorker.shutdown();
        super.onDestroy();
    }

    /**
     * Start, ping and subscribe all connect when there is no live link. Once connected, start and
     * ping do nothing, and subscribe adds only the given topics. An unsubscribe is dropped while
     * disconnected.
     */
    private void handleAction(String action, String[] topics) {
        try {
            if (ACTION_STOP.equals(action)) {
                disconnect();
            } else if (ACTION_UNSUBSCRIBE.equals(action)) {
                if (isConnected() && topics != null) {
                    mClient.unsubscribe(topics);
                }
            } else if (!isConnected()) {
                // 连接后订阅所有已缓存的主题，包括本次请求的主题
                connect();
            } else if (ACTION_SUBSCRIBE.equals(action) && topics != null) {
                subscribe(Arrays.asList(topics));
            }
        } catch (MqttException e) {
            // A failed step is only logged and nothing here retries; the next action that finds no
            // link connects again.
            SkyLog.e(TAG, action + " failed: " + e);
        }
    }

    private boolean isConnected() {
        return mClient != null && mClient.isConnected();
    }

    private void connect() throws MqttException {
        String deviceId = getSharedPreferences("skysdk_mqtt", Context.MODE_PRIVATE).getString("deviceID", null);
        String host = SkySDK.getConfig().getHostInfo().getHostMqtt();
        // Closes and clears any previous client, so the old one is shut before it is replaced.
        disconnect();
        mClient = new MqttClient("tcp://" + host + ":" + MQTT_PORT,
                deviceId != null ? deviceId : MqttClient.generateClientId(), new MemoryPersistence());
        mClient.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                // A lost connection is only logged. The client is kept, and the next start, ping
                // or subscribe sees it disconnected and reconnects.
                SkyLog.e(TAG, "connection lost: " + cause);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                PushManager.getInstance().onReceivePushMqtt(topic, message.getPayload(), message.getQos(), message.isRetained());
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        // A clean session keeps no subscriptions on the server between connects, so the cached
        // topics are subscribed again below.
        options.setCleanSession(true);
        options.setKeepAliveInterval(MQTT_KEEP_ALIVE);
        mClient.connect(options);
        SkyLog.d(TAG, "connected to " + host);
        // A null or empty cache subscribes nothing; the set is copied into a list before
        // subscribing.
        Set<String> cached = PushManager.getInstance().getMqttSubCache();
        if (cached != null) {
            subscribe(new ArrayList<>(cached));
        }
    }

    private void subscribe(List<String> topics) throws MqttException {
        if (!topics.isEmpty()) {
            // Every topic gets the same QoS, for example three topics give the array {1, 1, 1}.
            int[] qos = new int[topics.size()];
            Arrays.fill(qos, MQTT_QOS);
            mClient.subscribe(topics.toArray(new String[0]), qos);
        }
    }

    private void disconnect() {
        if (mClient != null) {
            try {
                if (mClient.isConnected()) {
                    mClient.disconnect();
                }
                // close runs whether or not the client was connected, and mClient is cleared even
                // when disconnect or close throws.
                mClient.close();
            } catch (MqttException e) {
                SkyLog.e(TAG, "disconnect failed: " + e);
            }
            mClient = null;
        }
    }
}
