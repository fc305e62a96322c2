package com.calmelia.iot;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calmelia.iot.ui.activity.LogoActivity;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.api.SkySDK;
import com.calmelia.iotsdk.entity.jo.LoginJo;
import com.calmelia.iotsdk.http.HttpResp;
import com.calmelia.iotsdk.push.MqttService;

import devicecloud.CloudApiStandIn;
import devicecloud.HeaterModuleStandIn;
import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptUnsubscribeMessage;
import io.moquette.broker.config.MemoryConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app under Robolectric: the main looper turned while other threads
 * work, started activities opened as a phone would, and a look at the screen.
 */
public final class Host {

    /** What the test waits for. */
    public interface Condition {
        boolean met();
    }

    /** Takes the responses of an HTTP call. */
    public static class Got implements HttpResp.HttpRespListener {
        public volatile HttpResp resp;

        @Override
        public void onGotResp(HttpResp resp) {
            this.resp = resp;
        }
    }

    private static Server sBroker;
    /** The topics the broker saw unsubscribed. */
    public static final List<String> sUnsubscribed = java.util.Collections.synchronizedList(new ArrayList<String>());
    private static CloudApiStandIn sCloud;
    private static HeaterModuleStandIn sModule;
    private static ServiceController<MqttService> sMqttService;
    /**
     * Counts upward across every start command, as the system numbers them.
     */
    private static int sStartId;

    private Host() {
    }

    /**
     * Brings up the MQTT broker and the cloud API stand-in on loopback.
     */
    public static CloudApiStandIn startPeers() throws IOException {
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        // A fixed port: only one set of peers can run at a time.
        props.setProperty("port", "1883");
        props.setProperty("websocket_port", "disabled");
        // No persistence, so each start begins without the sessions or retained messages of an
        // earlier run.
        props.setProperty("persistence_enabled", "false");
        props.setProperty("allow_anonymous", "true");
        sBroker = new Server();
        sBroker.startServer(new MemoryConfig(props));
        // Cleared on every start, so a test sees only its own unsubscribes.
        sUnsubscribed.clear();
        sBroker.addInterceptHandler(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "test-unsubscribes";
            }

            @Override
            public void onUnsubscribe(InterceptUnsubscribeMessage msg) {
                sUnsubscribed.add(msg.getTopicFilter());
            }

            // Session errors are dropped, so they do not fail the test.
            @Override
            public void onSessionLoopError(Throwable error) {
            }
        });
        sCloud = CloudApiStandIn.start();
        return sCloud;
    }

    /**
     * Brings up the heater's Wi-Fi module on loopback, reporting to the cloud stand-in, and puts
     * the phone on a Wi-Fi whose subnet is loopback.
     */
    public static HeaterModuleStandIn startModule(String mac) throws IOException {
        sModule = HeaterModuleStandIn.start(mac, sCloud);
        joinWifi("home");
        return sModule;
    }

    /**
     * The phone joins the Wi-Fi ssid on loopback (broadcast address 127.255.255.255), as the
     * system would tell the app.
     */
    public static void joinWifi(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;
        dhcp.netmask = 0x000000FF;
        shadowOf(wifi).setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        shadowOf(cm).setActiveNetworkInfo(network);
        // Apps that listen for network changes, not just query them, learn of the join from this
        // broadcast.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, network).putExtra(WifiManager.EXTRA_WIFI_INFO, info));
    }

    /**
     * Ends what the app and the peers left running.
     */
    public static void stopPeers() {
        // The SDK is stopped first, before the peers it talks to go away.
        SkySDK.stopSDK();
        // Each peer is nulled once stopped, so a second call, or a broker already stopped by
        // stopBroker, is skipped.
        if (sModule != null) {
            sModule.stop();
            sModule = null;
        }
        if (sMqttService != null) {
            sMqttService.destroy();
            sMqttService = null;
        }
        if (sCloud != null) {
            sCloud.stop();
            sCloud = null;
        }
        if (sBroker != null) {
            sBroker.stopServer();
            sBroker = null;
        }
    }

    /**
     * Turns the main looper, with the clock, and runs the services the app started, for ms.
     */
    public static void pump(long ms) throws InterruptedException {
        // Always runs at least one turn, even for ms 0. Each turn moves the virtual clock 20 ms
        // but sleeps at least 10 ms of real time. So pump(1000) turns at most about 100 times,
        // i.e. up to about 2 s of virtual time.
        long end = System.currentTimeMillis() + ms;
        do {
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Gives network and broker threads real time to deliver what the looper then picks up.
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Checks the condition before the deadline, so it runs at least once. Returns false on timeout
     * rather than throwing.
     */
    public static boolean await(Condition condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        boolean met;
        while (!(met = condition.met()) && System.currentTimeMillis() < end) {
            pump(0);
        }
        return met;
    }

    /**
     * @return the response the listener got, once it came
     */
    public static HttpResp await(final Got got) throws InterruptedException {
        // The result is ignored: after 15 s without a response this returns null.
        await(new Condition() {
            @Override
            public boolean met() {
                return got.resp != null;
            }
        }, 15000);
        return got.resp;
    }

    private static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Drains every queued start. Only MqttService intents are run; the rest are dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (MqttService.class.getName().equals(intent.getComponent().getClassName())) {
                // The service is created once and later starts reuse it, as on a phone where it
                // keeps running.
                if (sMqttService == null) {
                    sMqttService = Robolectric.buildService(MqttService.class, intent).create();
                }
                sMqttService.withIntent(intent).startCommand(0, ++sStartId);
            }
        }
    }

    /**
     * Runs the main looper, with the clock, until the app starts an activity.
     */
    public static Intent waitForStartedActivity(long timeoutMs) throws InterruptedException {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] intent = new Intent[1];
        await(new Condition() {
            @Override
            public boolean met() {
                // Taking the intent removes it from the queue, so one started screen is returned
                // only once.
                intent[0] = shadowOf(app).getNextStartedActivity();
                return intent[0] != null;
            }
        }, timeoutMs);
        // Null when no activity was started within timeoutMs.
        return intent[0];
    }

    /**
     * Makes an account on the cloud stand-in, through the SDK as the register screen does.
     */
    public static void account(String loginId, String pwd) throws InterruptedException {
        LoginJo jo = new LoginJo();
        jo.login_id = loginId;
        jo.login_pwd = pwd;
        Got got = new Got();
        // Waits for the reply but does not check it, so a refused registration goes unnoticed
        // here.
        HttpAgent.register(RuntimeEnvironment.getApplication(), jo, 0, got);
        await(got);
    }

    /**
     * Starts the app from the launcher and opens the screen the splash hands over to.
     */
    public static Activity launch() throws Exception {
        Robolectric.buildActivity(LogoActivity.class).setup();
        return next();
    }

    /**
     * Makes the account, starts the app and logs in on the login screen.
     *
     * @return the main screen
     */
    public static Activity toMain(String loginId, String pwd) throws Exception {
        account(loginId, pwd);
        logIn(loginId, pwd);
        return next();
    }

    /**
     * Starts the app from the launcher and logs in on the login screen; the screen it opens next is
     * not opened yet.
     */
    public static void logIn(String loginId, String pwd) throws Exception {
        Activity login = launch();
        type(login, com.calmelia.iot.R.id.edt_username, loginId);
        type(login, com.calmelia.iot.R.id.edt_password, pwd);
        tap(login.findViewById(com.calmelia.iot.R.id.btn_login));
    }

    /**
     * The account owns the heaters with these MACs on the cloud (seeded unless a test seeded them
     * already); it logs in to the main screen
     * and waits until the heaters' pages are there.
     */
    public static Activity toMainWithHeaters(String loginId, String... macs) throws Exception {
        for (String mac : macs) {
            // Seeds only the MACs not yet on the cloud, so a test may seed a device with its own
            // owner first.
            if (sCloud.device(mac) == null) {
                sCloud.seedDevice(mac, loginId);
            }
        }
        // Uses the same password toMain registers with.
        final Activity main = toMain(loginId, "secret1");
        final int count = macs.length;
        // Whether the count was reached is not checked; main is returned either way.
        await(new Condition() {
            @Override
            public boolean met() {
                android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(com.calmelia.iot.R.id.vp_panel);
                return pager.getAdapter().getCount() == count;
            }
        }, 15000);
        // the broker takes the app's subscriptions
        pump(1000);
        return main;
    }

    /** Stops the MQTT broker: status pushes no longer reach the app. */
    public static void stopBroker() {
        sBroker.stopServer();
        // Nulled so stopPeers does not stop the broker a second time.
        sBroker = null;
    }

    /** Lets the virtual clock run for seconds, with the app's timers. */
    public static void waitSeconds(int seconds) throws InterruptedException {
        // Moves the clock at once, then pumps so work done on other threads can land.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        pump(200);
    }

    /**
     * Opens the screen the app started last, as the phone would.
     */
    public static <T extends Activity> T next() throws Exception {
        Intent intent = waitForStartedActivity(15000);
        if (intent == null) {
            throw new AssertionError("no screen was started");
        }
        return open(intent);
    }

    /** Types into a field. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps a view and lets the app answer. */
    public static void tap(View view) throws InterruptedException {
        // Clicks even a hidden or disabled view, then gives the app 200 ms to react.
        view.performClick();
        pump(200);
    }

    /** Taps the view showing text under root. */
    public static void tap(View root, String text) throws InterruptedException {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        tap(view);
    }

    /** The visible view showing text under view, or null. */
    public static View find(View view, String text) {
        // A hidden parent hides its whole subtree, so its children are never searched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches the full text exactly; the first match in depth-first order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog shown last, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog shown and then dismissed counts as none.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts of the dialog shown now, or an empty list. */
    public static List<String> dialogTexts() {
        Dialog dialog = dialog();
        return dialog != null ? texts(dialog.getWindow().getDecorView()) : new ArrayList<String>();
    }

    /** Waits until the dialog shown now holds text. */
    public static boolean awaitDialog(final String text) throws InterruptedException {
        return await(new Condition() {
            @Override
            public boolean met() {
                return dialogTexts().contains(text);
            }
        }, 15000);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // Needs an explicit intent, since the screen class comes from its component name.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // the extras cross to the new screen as copies, as on the phone
        android.os.Parcel parcel = android.os.Parcel.obtain();
        // A parcel round trip, so extras that cannot be parcelled fail here as they would on a
        // device.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return Robolectric.buildActivity(cls, copy).setup().get();
    }

    /**
     * @return the texts of the visible text views under root, in layout order
     */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped so the list shows only what a user could read.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static void screenshot(View decorView, File file) throws IOException {
        // 720×1280 is the 360×640 dp screen of AppStart's config at xhdpi's factor of 2.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        // Creates target/ when it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
