/*
 * Calls HttpAgent and the v1 request classes against the inherited cloud object, then checks both
 * the answers and what the cloud recorded. Each call hands its HttpResp to a Host.Got listener,
 * and Host.await blocks until that response arrives. Requests act for the account that logged in
 * last, so tests switch users by logging in again. SkySDK is started before each test, and the
 * command test registers an SDK callback to see the MQTT status and the send result. Two tests
 * make the saved token stale to check that the agent logs in again by itself and then either
 * repeats the request or ends it with the login's error.
 */
package com.calmelia.iotsdk;

import android.app.Application;

import com.calmelia.iot.Host;
import com.calmelia.iot.WithPeers;
import com.calmelia.iot.model.McuDataKefeng;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.api.SkySDK;
import com.calmelia.iotsdk.entity.CmdInfo;
import com.calmelia.iotsdk.entity.DevInfo;
import com.calmelia.iotsdk.entity.ErrorInfo;
import com.calmelia.iotsdk.entity.jo.AppJo;
import com.calmelia.iotsdk.entity.jo.CompanyJo;
import com.calmelia.iotsdk.entity.jo.DevJo;
import com.calmelia.iotsdk.entity.jo.FirmwareJo;
import com.calmelia.iotsdk.entity.jo.LoginJo;
import com.calmelia.iotsdk.entity.jo.ShareJo;
import com.calmelia.iotsdk.entity.jo.UserJo;
import com.calmelia.iotsdk.entity.jo.WeatherPmJo;
import com.calmelia.iotsdk.http.HttpResp;
import com.calmelia.iotsdk.http.v1.CompanyInfoGet;
import com.calmelia.iotsdk.http.v1.DevBindAdd;
import com.calmelia.iotsdk.http.v1.DevShareAdd;
import com.calmelia.iotsdk.http.v1.Logout;
import com.calmelia.iotsdk.http.v1.V1HttpApiHandler;
import com.calmelia.iotsdk.manage.NetworkManager;
import com.calmelia.iotsdk.persist.PersistClient;

import devicecloud.CloudApiStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The SDK's cloud path, as the app (mode 2) uses it: HttpAgent against the cloud API stand-in, and
 * commands whose status comes back over MQTT.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudPathTest extends WithPeers {

    /**
     * The Robolectric application, set before each test and passed to every SDK call.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs in @Before, so every test starts with the SDK started on this application.
        SkySDK.startSDK(app);
    }

    /**
     * Registers with a LoginJo built like a login and blocks until the answer.
     */
    private HttpResp register(String loginId, String pwd) throws Exception {
        Host.Got got = new Host.Got();
        HttpAgent.register(app, login(loginId, pwd), 0, got);
        return Host.await(got);
    }

    /**
     * Logs in and blocks until the answer; later calls act for this account.
     */
    private HttpResp login(LoginJo jo) throws Exception {
        Host.Got got = new Host.Got();
        HttpAgent.login(app, jo, 0, got);
        return Host.await(got);
    }

    /**
     * Builds a LoginJo with only the id and password set; checkLoginId passes null as the
     * password.
     */
    private static LoginJo login(String loginId, String pwd) {
        LoginJo jo = new LoginJo();
        jo.login_id = loginId;
        jo.login_pwd = pwd;
        return jo;
    }

    @Test
    public void accountCallsReachTheCloud() throws Exception {
        assertTrue(register("13800000001", "secret1").success);
        Host.Got got = new Host.Got();
        // checkLoginId succeeds for a registered id; the next test shows an unknown id answering
        // 404.
        HttpAgent.checkLoginId(app, login("13800000001", null), 0, got);
        assertTrue(Host.await(got).success);
        assertTrue(login(login("13800000001", "secret1")).success);

        got = new Host.Got();
        HttpAgent.getUserInfo(app, 0, got);
        assertEquals("13800000001", ((UserJo) Host.await(got).extras.get(HttpAgent.EXTRA_RESP_USER_JO)).user_phone);
        UserJo user = new UserJo();
        user.user_name = "小王";
        got = new Host.Got();
        HttpAgent.updateUserInfo(app, user, 0, got);
        assertTrue(Host.await(got).success);
        assertEquals("小王", cloud.user("13800000001").get("user_name"));

        // A password change carries the new password in login_pwd and the current one in
        // login_pwd_old.
        LoginJo change = login("13800000001", "secret2");
        change.login_pwd_old = "secret1";
        got = new Host.Got();
        HttpAgent.updatePasswd(app, change, 0, got);
        assertTrue(Host.await(got).success);
        got = new Host.Got();
        // Forgot-password sets secret3 with no old password, replacing the secret2 just set.
        HttpAgent.forgotPasswd(app, login("13800000001", "secret3"), 0, got);
        assertTrue(Host.await(got).success);
        assertEquals("secret3", cloud.password("13800000001"));

        // Logout goes through its request class with a new V1HttpApiHandler; afterwards no LoginJo
        // is left in persistent storage.
        Logout logout = new Logout();
        logout.setHttpApiHandler(new V1HttpApiHandler(app));
        got = new Host.Got();
        logout.doRequest(app, null, 0, got);
        assertTrue(Host.await(got).success);
        assertNull(PersistClient.read(app, LoginJo.class));
    }

    @Test
    public void accountErrorsGiveTheirTexts() throws Exception {
        register("13800000002", "secret1");
        // Each failure maps to its own string resource: a wrong password, an unknown user, and a
        // second registration of the same id.
        assertEquals(app.getString(R.string.login_err_pwd), login(login("13800000002", "wrong1")).errMsg);
        assertEquals(app.getString(R.string.user_err_not_exist), login(login("13900000000", "secret1")).errMsg);
        assertEquals(app.getString(R.string.reg_err_submit_fail), register("13800000002", "again1").errMsg);

        Host.Got got = new Host.Got();
        HttpAgent.checkLoginId(app, login("13900000000", null), 0, got);
        // respCode holds the HTTP status as a string.
        assertEquals("404", Host.await(got).respCode);
        LoginJo change = login("13800000002", "secret2");
        change.login_pwd_old = "nope12";
        // Logging in first means the change is refused for its wrong old password, not for the
        // lack of a session.
        assertTrue(login(login("13800000002", "secret1")).success);
        got = new Host.Got();
        HttpAgent.updatePasswd(app, change, 0, got);
        assertEquals(app.getString(R.string.user_err_oldpasswd), Host.await(got).errMsg);
    }

    @Test
    public void staleTokenLogsInAgainAndRepeatsTheRequest() throws Exception {
        register("13800000003", "secret1");
        assertTrue(login(login("13800000003", "secret1")).success);
        // another login elsewhere makes the saved token stale
        HttpAgent.login(app, login("13800000003", "secret1"), 0, null);
        // The login above passes a null listener, so nothing waits for it; the pump gives it time
        // to finish.
        Host.pump(500);
        ((V1HttpApiHandler) handler()).setToken("stale");

        // The call fails on the stale token, the agent logs in again and repeats it; only the
        // repeated answer succeeds, so the wait is for a successful response, not for any
        // response.
        final Host.Got got = new Host.Got();
        HttpAgent.getUserInfo(app, 0, got);
        Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                return got.resp != null && got.resp.success;
            }
        }, 15000);
        assertEquals("13800000003", ((UserJo) got.resp.extras.get(HttpAgent.EXTRA_RESP_USER_JO)).user_phone);
    }

    @Test
    public void failedLoginAgainEndsTheRequestWithItsAnswer() throws Exception {
        register("13800000005", "secret1");
        assertTrue(login(login("13800000005", "secret1")).success);
        // another phone resets the password, and the saved token goes stale
        Host.Got got = new Host.Got();
        // The password is now secret2 while the saved login still has secret1, so the automatic
        // login will fail.
        HttpAgent.forgotPasswd(app, login("13800000005", "secret2"), 0, got);
        assertTrue(Host.await(got).success);
        ((V1HttpApiHandler) handler()).setToken("stale");
        // Counts the logins (POST token) made so far, so the check below can require exactly one
        // more.
        int logins = Collections.frequency(cloud.requests(), "POST token");

        // Synchronized, because answers may arrive on another thread.
        final List<String> answers = Collections.synchronizedList(new ArrayList<String>());
        HttpAgent.getUserInfo(app, 0, new HttpResp.HttpRespListener() {
            @Override
            public void onGotResp(HttpResp resp) {
                answers.add(resp.errMsg);
            }
        });
        Host.pump(3000);
        // After 3 s there is exactly one extra login and one wrong-password answer: the request
        // ends with the login's error instead of retrying.
        assertEquals(logins + 1, Collections.frequency(cloud.requests(), "POST token"));
        assertEquals(1, Collections.frequency(answers, app.getString(R.string.login_err_pwd)));
    }

    /**
     * Reads HttpAgent's private static mHandler by reflection; get(null) works only because the
     * field is static, and getDeclaredField throws if the field is not there.
     */
    private static Object handler() throws Exception {
        java.lang.reflect.Field f = HttpAgent.class.getDeclaredField("mHandler");
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void appInfoWeatherFeedbackAndFiles() throws Exception {
        Host.Got got = new Host.Got();
        // Version info, weather for a known city and for an unknown one, then feedback and an
        // upload once logged in.
        HttpAgent.getAppNewVer(app, 0, got);
        assertEquals("9", ((AppJo) Host.await(got).extras.get(HttpAgent.EXTRA_RESP_APP_JO)).version_code);
        got = new Host.Got();
        HttpAgent.getWeatherPmInfo(app, "浙江省", "杭州市", null, 0, got);
        assertEquals("16", ((WeatherPmJo) Host.await(got).extras.get(HttpAgent.EXTRA_RESP_WEATHER_PM_JO)).temperature);
        got = new Host.Got();
        HttpAgent.getWeatherPmInfo(app, "西藏自治区", "拉萨市", null, 0, got);
        // An unknown city maps to the weather-not-exist text.
        assertEquals(app.getString(R.string.weather_err_not_exist), Host.await(got).errMsg);

        register("13800000004", "secret1");
        login(login("13800000004", "secret1"));
        got = new Host.Got();
        HttpAgent.submitFeedback(app, "水温", "水温不稳定", 0, got);
        assertTrue(Host.await(got).success);
        assertEquals("水温不稳定", cloud.feedback().get(0).get("content"));
        got = new Host.Got();
        // Sending the same title and content again is refused as existing feedback.
        HttpAgent.submitFeedback(app, "水温", "水温不稳定", 0, got);
        assertEquals(app.getString(R.string.feedback_exist), Host.await(got).errMsg);

        // Writes a small file to the cache directory as the avatar; the cloud answers with a URL,
        // and the same bytes are fetched back from it.
        File img = new File(app.getCacheDir(), "avatar.jpg");
        FileOutputStream out = new FileOutputStream(img);
        out.write("jpeg-bytes".getBytes("UTF-8"));
        out.close();
        got = new Host.Got();
        HttpAgent.uploadImg(app, img.getPath(), 0, got);
        String url = (String) Host.await(got).extras.get(HttpAgent.EXTRA_RESP_USER_IMGURL);
        // Scanner.next stops at whitespace; the content has none, so it returns the whole body.
        assertEquals("jpeg-bytes", new Scanner(new URL(url).openStream(), "UTF-8").next());

        // Company info uses its own request class with the argument 1001, and its answer carries
        // the MQTT server host.
        CompanyInfoGet company = new CompanyInfoGet();
        company.setHttpApiHandler(new V1HttpApiHandler(app));
        got = new Host.Got();
        company.doRequest(app, "1001", 0, got);
        assertEquals("mqtt.devicecloud.example", ((CompanyJo) Host.await(got).extras.get(HttpAgent.EXTRA_RESP_COMPANY_JO)).server_mq);
    }

    @Test
    public void deviceCallsKeepOwnerAndSharedUsers() throws Exception {
        // Heater 0001 is owned by the first account and heater 0009 has no owner; 0009 is bound
        // near the end through the older bind call.
        String devId = cloud.seedDevice("ACCF23000001", "13800000005");
        cloud.seedDevice("ACCF23000009", null);
        register("13800000005", "secret1");
        register("13800000006", "secret1");
        login(login("13800000005", "secret1"));

        Host.Got got = new Host.Got();
        HttpAgent.getDevBindList(app, 0, got);
        // Only the owned heater is listed, and the listing also fills the NetworkManager device
        // cache.
        DevJo[] list = (DevJo[]) Host.await(got).extras.get(HttpAgent.EXTRA_RESP_DEV_JO);
        assertEquals(1, list.length);
        assertNotNull(NetworkManager.getInstance().getDevCache().find("ACCF23000001"));

        DevJo edit = new DevJo();
        edit.device_mac = "ACCF23000001";
        edit.device_name = "厨房";
        got = new Host.Got();
        HttpAgent.updateDevInfo(app, edit, 0, got);
        assertTrue(Host.await(got).success);
        got = new Host.Got();
        HttpAgent.getDevInfo(app, edit, 0, got);
        assertEquals("厨房", ((DevJo) Host.await(got).extras.get(HttpAgent.EXTRA_RESP_DEV_JO)).device_name);
        got = new Host.Got();
        HttpAgent.lockDev(app, devId, 0, got);
        assertTrue(Host.await(got).success);
        assertEquals("0", cloud.device("ACCF23000001").info.get("device_lock"));
        got = new Host.Got();
        // The SN passed is the heater's MAC followed by 00, and the check succeeds.
        HttpAgent.checkSnExist(app, "ACCF2300000100", 0, got);
        assertTrue(Host.await(got).success);
        got = new Host.Got();
        HttpAgent.getFirmwareNewVer(app, 0, got);
        // Firmware info comes back as an array, and the first entry's version is compared.
        assertEquals(CloudApiStandIn.FIRMWARE_VERSION, ((FirmwareJo[]) Host.await(got).extras.get(HttpAgent.EXTRA_RESP_FIRMWARE_JO))[0].firmware_version);

        // a shared user cannot bind a locked device; after unlocking, it can
        login(login("13800000006", "secret1"));
        DevJo share = new DevJo();
        share.device_id = devId;
        // The same DevJo, with the device id and user_state 1, is sent before and after the unlock
        // and later to DevShareAdd.
        share.user_state = "1";
        got = new Host.Got();
        HttpAgent.bindDev(app, share, 0, got);
        assertEquals(app.getString(R.string.dev_err_locked), Host.await(got).errMsg);
        login(login("13800000005", "secret1"));
        got = new Host.Got();
        HttpAgent.unLockDev(app, devId, 0, got);
        // The owner has to be logged in to unlock; the answer is awaited but not checked.
        Host.await(got);
        login(login("13800000006", "secret1"));
        got = new Host.Got();
        HttpAgent.bindDev(app, share, 0, got);
        assertTrue(Host.await(got).success);
        got = new Host.Got();
        // After binding, the shared user confirms the share.
        HttpAgent.shareConfirm(app, devId, 0, got);
        assertTrue(Host.await(got).success);

        login(login("13800000005", "secret1"));
        got = new Host.Got();
        HttpAgent.getDevShareList(app, devId, 0, got);
        ShareJo[] shares = (ShareJo[]) Host.await(got).extras.get(HttpAgent.EXTRA_RESP_SHARE_JO);
        assertEquals("13800000006", shares[0].login_id);
        got = new Host.Got();
        // The owner removes the shared user by passing back its entry from the share list.
        HttpAgent.unbindDevSlave(app, shares[0], 0, got);
        assertTrue(Host.await(got).success);
        assertTrue(cloud.device("ACCF23000001").shared.isEmpty());

        // the removed user learns it from its error list, and cancels the notice
        login(login("13800000006", "secret1"));
        got = new Host.Got();
        HttpAgent.getDevErrorList(app, 0, got);
        // The removed user's error list shows the device with device_state 3, and after
        // shareCancel the list is empty.
        assertEquals("3", ((DevJo[]) Host.await(got).extras.get(HttpAgent.EXTRA_RESP_DEV_ERROR_JO))[0].device_state);
        got = new Host.Got();
        HttpAgent.shareCancel(app, devId, 0, got);
        Host.await(got);
        got = new Host.Got();
        HttpAgent.getDevErrorList(app, 0, got);
        assertEquals(0, ((DevJo[]) Host.await(got).extras.get(HttpAgent.EXTRA_RESP_DEV_ERROR_JO)).length);

        // the older share and bind calls
        DevShareAdd addShare = new DevShareAdd();
        addShare.setHttpApiHandler(new V1HttpApiHandler(app));
        got = new Host.Got();
        // DevShareAdd adds the share again with the same DevJo.
        addShare.doRequest(app, share, 0, got);
        assertTrue(Host.await(got).success);
        DevJo other = new DevJo();
        other.device_mac = "ACCF23000009";
        DevBindAdd bindAdd = new DevBindAdd();
        bindAdd.setHttpApiHandler(new V1HttpApiHandler(app));
        got = new Host.Got();
        bindAdd.doRequest(app, other, 0, got);
        assertTrue(Host.await(got).success);
        // DevBindAdd binds by MAC alone and makes the logged-in account the owner of the unowned
        // heater.
        assertEquals("13800000006", cloud.device("ACCF23000009").owner);

        // the owner unbinds: shared users first, then itself
        login(login("13800000005", "secret1"));
        got = new Host.Got();
        HttpAgent.unbindDevMaster(app, devId, 0, got);
        assertTrue(Host.await(got).success);
        DevJo unbind = new DevJo();
        unbind.device_id = devId;
        unbind.device_mac = "ACCF23000001";
        got = new Host.Got();
        HttpAgent.unbindDev(app, unbind, 0, got);
        // After both calls the heater has no owner.
        assertTrue(Host.await(got).success);
        assertNull(cloud.device("ACCF23000001").owner);
    }

    @Test
    public void commandReachesTheHeaterAndItsStatusComesBackOverMqtt() throws Exception {
        final String devId = cloud.seedDevice("ACCF23000002", "13800000007");
        register("13800000007", "secret1");
        login(login("13800000007", "secret1"));
        Host.Got got = new Host.Got();
        // The bind list is fetched before commands are sent, and the answer itself is not checked.
        HttpAgent.getDevBindList(app, 0, got);
        Host.await(got);

        // One-element arrays let the anonymous callback store values the test reads; only a report
        // with power off is kept, so any earlier powered-on report is ignored.
        final DevInfo[] status = new DevInfo[1];
        final Boolean[] sent = new Boolean[1];
        SkySDK.addCallback(new SkySDK.Callback() {
            @Override
            public void onRecvDevStatus(DevInfo devInfo) {
                // getDevData may be null, so it is checked before the cast.
                if (devInfo.getDevData() != null && ((McuDataKefeng) devInfo.getDevData()).isPower() == false) {
                    status[0] = devInfo;
                }
            }

            @Override
            public void onSendDevCmdResult(CmdInfo cmdInfo, boolean isSuccess, ErrorInfo errorInfo) {
                sent[0] = isSuccess;
            }
        });
        // the broker takes the subscription before the command goes out
        Host.pump(1500);

        McuDataKefeng off = new McuDataKefeng();
        off.power = false;
        CmdInfo<McuDataKefeng> cmd = new CmdInfo<>();
        cmd.setDevId(devId);
        cmd.setDevMac("ACCF23000002");
        cmd.setData(off);
        // Each send carries its own sequence number; the second send below uses 8.
        cmd.setSn(7);
        SkySDK.sendCmdToDevice(cmd);
        assertTrue(Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                return status[0] != null;
            }
        }, 15000));
        assertEquals(Boolean.TRUE, sent[0]);
        assertEquals("ACCF23000002", status[0].getMac());
        // Along with the new power state, the status report carries the heater's temperature, 45.
        assertEquals(45, ((McuDataKefeng) status[0].getDevData()).getTemperature());
        assertFalse(cloud.device("ACCF23000002").state.isPower());

        // an offline heater refuses the command
        cloud.device("ACCF23000002").online = false;
        // Cleared to null so that the wait below sees only the second send's result, which is
        // false while the heater is offline.
        sent[0] = null;
        cmd.setSn(8);
        SkySDK.sendCmdToDevice(cmd);
        Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                return sent[0] != null;
            }
        }, 15000);
        assertEquals(Boolean.FALSE, sent[0]);
    }
}
