/*
 * Tests the SDK's local-network path against a module that Host.startModule runs on loopback:
 * discovery and connection, commands, module configuration, falling back to the cloud, the older
 * discover and connect calls, AP provisioning, both smart-link helpers, and ageing out a silent
 * module. setUp registers one Recorder with SkySDK, and the SDK's callbacks write the latest
 * results into it. Each test drives the SDK and then polls the Recorder through Host.await until a
 * condition holds, failing after 20 s. The cloud peer comes from WithPeers; tests seed devices in
 * it and read back the requests it received.
 */
package com.calmelia.iotsdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.calmelia.iot.Host;
import com.calmelia.iot.WithPeers;
import com.calmelia.iot.model.McuDataKefeng;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.api.SDKConfig;
import com.calmelia.iotsdk.api.SkySDK;
import com.calmelia.iotsdk.entity.CmdInfo;
import com.calmelia.iotsdk.entity.DevInfo;
import com.calmelia.iotsdk.entity.ErrorInfo;
import com.calmelia.iotsdk.entity.ModConfInfo;
import com.calmelia.iotsdk.entity.jo.DevJo;
import com.calmelia.iotsdk.entity.jo.LoginJo;
import com.calmelia.iotsdk.manage.ApModuleManager;
import com.calmelia.iotsdk.manage.NetworkManager;
import com.calmelia.iotsdk.wifi.ISmartLinkHelper;
import com.calmelia.iotsdk.wifi.smartconfig.SmartConfigHelper;
import com.calmelia.iotsdk.wifi.smartlink.SmartlinkHelper;

import devicecloud.HeaterModuleStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's LAN path and Wi-Fi provisioning, against the heater module stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class LanPathTest extends WithPeers {

    /**
     * The module's MAC, written without separators; it is also the key that every callback reports
     * the device by.
     */
    private static final String MAC = "ACCF23000011";

    private Application app;
    /**
     * A single Recorder per test instance; setUp adds it to SkySDK's callbacks before any SDK
     * call.
     */
    private final Recorder rec = new Recorder();

    /** What the SDK told its callback. */
    static class Recorder extends SkySDK.Callback {
        /**
         * Written by SDK callback threads and read by the polling test thread, so each
         * single-value field is volatile.
         */
        volatile DevInfo discovered;
        volatile String connected;
        volatile String disconnected;
        volatile DevInfo status;
        volatile Boolean cmdResult;
        /**
         * Lists keep every report in order, so a test can check a sequence (200 then 201) or that
         * a state appeared at some point; the copy-on-write lists let callback threads add while
         * the test reads.
         */
        final List<Integer> confResults = new CopyOnWriteArrayList<>();
        final List<DevInfo.LocalNetStat> localStats = new CopyOnWriteArrayList<>();

        @Override
        public void onDiscoverNewDevice(DevInfo devInfo) {
            discovered = devInfo;
        }

        @Override
        public void onConnectDeviceResult(String devImei, boolean isSuccess, ErrorInfo errorInfo) {
            // Only a successful connect is recorded, so a failed attempt never satisfies
            // awaitConnected.
            if (isSuccess) {
                connected = devImei;
            }
        }

        @Override
        public void onDeviceDisconnected(String devImei, ErrorInfo errorInfo) {
            disconnected = devImei;
        }

        @Override
        public void onChangeNetStatus(DevInfo.DevNetStatus status) {
            localStats.add(status.localNetStat);
        }

        @Override
        public void onRecvDevStatus(DevInfo devInfo) {
            // Status reports without device data are ignored, so `status` is non-null only once
            // real data, and with it the product type, has arrived.
            if (devInfo.getDevData() != null) {
                status = devInfo;
            }
        }

        @Override
        public void onSendDevCmdResult(CmdInfo cmdInfo, boolean isSuccess, ErrorInfo errorInfo) {
            cmdResult = isSuccess;
        }

        @Override
        public void onSendModConfigResult(CmdInfo cmdInfo, int modConfRet) {
            confResults.add(modConfRet);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SkySDK.addCallback(rec);
    }

    private void await(Host.Condition condition) throws InterruptedException {
        // Host.await returns false on timeout; asserting on it turns a 20 s wait with no result
        // into a test failure.
        assertTrue(Host.await(condition, 20000));
    }

    /** Connected, and checked: the module's first status has come, so its product type is known. */
    private void awaitConnected() throws InterruptedException {
        await(new Host.Condition() {
            @Override
            public boolean met() {
                return MAC.equals(rec.connected) && rec.status != null;
            }
        });
    }

    private void powerOff() throws InterruptedException {
        // Both fields are cleared first, so the wait below cannot be met by the result or status
        // of an earlier command.
        rec.cmdResult = null;
        rec.status = null;
        McuDataKefeng off = new McuDataKefeng();
        off.power = false;
        CmdInfo<McuDataKefeng> cmd = new CmdInfo<>();
        cmd.setDevMac(MAC);
        cmd.setData(off);
        // Each command gets a new sn from PowerSn, so two power-offs in one test do not share an
        // sn.
        cmd.setSn(PowerSn.next());
        SkySDK.sendCmdToDevice(cmd);
        await(new Host.Condition() {
            @Override
            public boolean met() {
                // The condition needs the command result and also a status that reports power off,
                // so it waits for the module's state to change, not just for the send to finish.
                return rec.cmdResult != null && rec.status != null && !((McuDataKefeng) rec.status.getDevData()).isPower();
            }
        });
        assertTrue(rec.cmdResult);
    }

    /** Command sns, distinct within a test. */
    static class PowerSn {
        /**
         * Static, so the counter starts at 100 and keeps counting across every test run in the
         * same JVM.
         */
        static int sn = 100;

        static int next() {
            return sn++;
        }
    }

    private void loginAs(String loginId) throws Exception {
        LoginJo jo = new LoginJo();
        jo.login_id = loginId;
        jo.login_pwd = "secret1";
        Host.Got got = new Host.Got();
        // Registration is awaited but its result is not checked; only the login that follows must
        // succeed.
        HttpAgent.register(app, jo, 0, got);
        Host.await(got);
        got = new Host.Got();
        HttpAgent.login(app, jo, 0, got);
        assertTrue(Host.await(got).success);
    }

    @Test
    public void onlyLocalModeFindsConnectsCommandsAndConfiguresTheModule() throws Exception {
        HeaterModuleStandIn module = Host.startModule(MAC);
        // Local-only mode, so everything in this test has to go over the LAN.
        SkySDK.getConfig().setMode(SDKConfig.MODE_ONLY_LOCAL);
        SkySDK.startSDK(app);
        awaitConnected();
        assertEquals(MAC, rec.discovered.getMac());
        assertTrue(rec.localStats.contains(DevInfo.LocalNetStat.CONNECTED));

        powerOff();
        // Reads the module's own heater state, confirming the command arrived and was not only
        // acknowledged.
        assertFalse(module.heater().state.isPower());

        CmdInfo conf = new CmdInfo();
        conf.setDevMac(MAC);
        ModConfInfo update = new ModConfInfo();
        update.updateUrl = "http://v3.devicecloud.example/files/firmware.bin";
        conf.setModuleConfig(update);
        // A firmware-update config; the module answers it twice.
        SkySDK.sendConfigToModule(conf);
        await(new Host.Condition() {
            @Override
            public boolean met() {
                return rec.confResults.size() == 2;
            }
        });
        // The module's answers arrive as 200 and then 201, and the list keeps that order.
        assertEquals(Integer.valueOf(200), rec.confResults.get(0));
        assertEquals(Integer.valueOf(201), rec.confResults.get(1));

        // stopping the SDK closes its link to the module
        SkySDK.stopSDK();
        await(new Host.Condition() {
            @Override
            public boolean met() {
                // A link count of zero shows stopSDK closed the socket on the module's side.
                return module.linkCount() == 0;
            }
        });
    }

    @Test
    public void autoModeUsesTheLanAndFallsBackToTheCloud() throws Exception {
        // The device is bound in the cloud to the same login id used below, so the bind list
        // fetched after login contains it.
        cloud.seedDevice(MAC, "13800000011");
        HeaterModuleStandIn module = Host.startModule(MAC);
        SkySDK.getConfig().setMode(SDKConfig.MODE_AUTO);
        SkySDK.startSDK(app);
        loginAs("13800000011");
        Host.Got got = new Host.Got();
        HttpAgent.getDevBindList(app, 0, got);
        Host.await(got);
        awaitConnected();
        powerOff();
        // While the LAN link is up, the power-off must not reach the cloud's command endpoint.
        assertFalse(cloud.requests().contains("POST cmd"));

        // the module drops its link: the command goes to the cloud instead
        module.setSilent(true);
        await(new Host.Condition() {
            @Override
            public boolean met() {
                return MAC.equals(rec.disconnected);
            }
        });
        // Power is switched back on directly in the module, so the second powerOff produces a real
        // change to off.
        module.heater().state.power = true;
        powerOff();
        // With the LAN link gone, the same command now shows up as a cloud request.
        assertTrue(cloud.requests().contains("POST cmd"));
    }

    @Test
    public void deprecatedDiscoverAndConnectCalls() throws Exception {
        cloud.seedDevice(MAC, "13800000012");
        HeaterModuleStandIn module = Host.startModule(MAC);
        SkySDK.startSDK(app);
        loginAs("13800000012");
        Host.Got got = new Host.Got();
        HttpAgent.getDevBindList(app, 0, got);
        Host.await(got);

        SkySDK.startDiscoverDevice();
        awaitConnected();
        assertEquals(MAC, rec.discovered.getMac());
        // Discovery is stopped only after the connect, which shows that stopping it does not close
        // an existing link.
        SkySDK.stopDiscoverDevice();

        SkySDK.stopConnectDevice(MAC);
        await(new Host.Condition() {
            @Override
            public boolean met() {
                return MAC.equals(rec.disconnected);
            }
        });
        // Clearing `connected` makes awaitConnected wait for the new connection instead of
        // matching the earlier one.
        rec.connected = null;
        SkySDK.startConnectDevice(MAC);
        awaitConnected();
        // Exactly one link: the first was closed by stopConnectDevice, and the reconnect opened
        // one.
        assertEquals(1, module.linkCount());
    }

    @Test
    public void apConfigGivesTheModuleItsNetwork() throws Exception {
        final HeaterModuleStandIn module = Host.startModule(MAC);
        // The AP is pointed at loopback port 8899 under the SSID that the faked scan result
        // advertises.
        SkySDK.getConfig().setMode(SDKConfig.MODE_ONLY_LOCAL).setApSSID("HF-LPB100").setApIp("127.0.0.1").setApPort(8899);
        SkySDK.startSDK(app);
        loginAs("13800000013");
        // the module's answers to a quick find tell the flow its MAC while the phone is on its AP
        ScheduledFuture<?> finder = NetworkManager.getInstance().startNewBroadcaster(500);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // A fake scan result puts the AP's SSID in range for the provisioning flow's scan.
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("HF-LPB100", "02:00:00:00:00:02", "[ESS]", -40, 2412)));
        // a saved network whose name only begins with the AP's stays saved
        WifiConfiguration other = new WifiConfiguration();
        // WifiConfiguration stores an SSID inside double quotes, so the name is quoted here and in
        // the check at the end.
        other.SSID = "\"HF-LPB100-5G\"";
        wifi.addNetwork(other);

        // One-element arrays let the anonymous listener write results; null means that step has
        // not been reported yet.
        final Boolean[] sent = new Boolean[1];
        final Boolean[] online = new Boolean[1];
        ModConfInfo sta = new ModConfInfo();
        sta.ssid = "home";
        sta.passwd = "12345678";
        SkySDK.smartApConfig(sta, new ApListener() {
            @Override
            public void onSendToApResult(boolean isSuccess, ApModuleManager.ERRTYPE errType) {
                sent[0] = isSuccess;
            }

            @Override
            public void onApOnlineResult(boolean isSuccess, ApModuleManager.ERRTYPE errType) {
                online[0] = isSuccess;
            }
        });
        // the phone scans, then joins the AP, then goes back to its own Wi-Fi
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Lets the scan broadcast be handled before the phone joins the AP.
        Host.pump(300);
        Host.joinWifi("HF-LPB100");
        await(new Host.Condition() {
            @Override
            public boolean met() {
                return sent[0] != null;
            }
        });
        assertTrue(sent[0]);
        // The module now holds the home network's SSID sent over the AP link.
        assertEquals("home", module.ssid());
        // Rejoining the home network lets the flow check that the module came online.
        Host.joinWifi("home");
        await(new Host.Condition() {
            @Override
            public boolean met() {
                return online[0] != null;
            }
        });
        assertTrue(online[0]);
        // The broadcaster keeps repeating until it is cancelled here.
        finder.cancel(true);
        boolean kept = false;
        // Scans all saved networks, because the one with the longer name may sit anywhere in the
        // list.
        for (WifiConfiguration saved : wifi.getConfiguredNetworks()) {
            kept |= "\"HF-LPB100-5G\"".equals(saved.SSID);
        }
        assertTrue(kept);
    }

    /** Empty answers for the steps a test does not look at. */
    static class ApListener implements ApModuleManager.ApModeListener {
        public void onOpeningWiFi() {
        }

        public void onOpenWiFiResult(boolean isSuccess, ApModuleManager.ERRTYPE errType) {
        }

        public void onScanning(int scanTimes) {
        }

        public void onScanResult(boolean isSuccess, ApModuleManager.ERRTYPE errType) {
        }

        public void onSwitchingAp(int switchTimes) {
        }

        public void onSwitchApResult(boolean isSuccess, ApModuleManager.ERRTYPE errType) {
        }

        public void onConnApResult(boolean isSuccess, ApModuleManager.ERRTYPE errType) {
        }

        public void onSendToApResult(boolean isSuccess, ApModuleManager.ERRTYPE errType) {
        }

        public void onSwitchToOrigin(boolean isSuccess, ApModuleManager.ERRTYPE errType) {
        }

        public void onApOnlineResult(boolean isSuccess, ApModuleManager.ERRTYPE errType) {
        }
    }

    @Test
    public void bothProvisioningHelpersReportTheModule() throws Exception {
        HeaterModuleStandIn module = Host.startModule(MAC);
        // Both helpers run in turn against the same module, each with the same network name and
        // password.
        ISmartLinkHelper[] helpers = {SmartConfigHelper.getInstance(app), SmartlinkHelper.getInstance(app)};
        for (ISmartLinkHelper helper : helpers) {
            final String[] found = new String[1];
            helper.startSmartLink(app, "home", "12345678", new ISmartLinkHelper.SmartlinkListener() {
                @Override
                public void onFindNewModule(String macAddress, DevJo devInfo) {
                    found[0] = macAddress;
                }

                @Override
                public void onConnectTimeOut() {
                }
            });
            await(new Host.Condition() {
                @Override
                public boolean met() {
                    return found[0] != null;
                }
            });
            assertEquals(MAC, found[0]);
            // Each helper is cancelled before the next one starts.
            helper.cancelSmartlink();
        }
        // After both runs the module holds the home SSID, and the cloud has seen the device come
        // online.
        assertEquals("home", module.ssid());
        assertTrue(cloud.device(MAC).online);
    }

    @Test
    public void silentModuleIsAgedOut() throws Exception {
        HeaterModuleStandIn module = Host.startModule(MAC);
        SkySDK.getConfig().setMode(SDKConfig.MODE_ONLY_LOCAL);
        SkySDK.startSDK(app);
        awaitConnected();
        // After the module goes silent, the test waits for the SDK's own ageing to report GONE.
        module.setSilent(true);
        assertTrue(Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                return rec.localStats.contains(DevInfo.LocalNetStat.GONE);
            }
        }, 40000));
    }
}
