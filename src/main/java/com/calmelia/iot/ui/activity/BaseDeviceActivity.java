/*
 * Base screen for a device-control activity, generic over the device's MCU data type. On start it
 * resumes the SDK, registers an SDK callback and requests the bound-device list over HTTP. The
 * response becomes DevVo entries in mDeviceList, the previously selected device is reselected by
 * MAC, and the abstract hooks onDevListUpdate and then updateCurDevView run. Status pushes from
 * the SDK update the matching list entry and, for the selected device, the view. On stop it
 * records the selected device's MAC, removes the callback and pauses the SDK. It also drives
 * adding devices, binding shared devices from QR codes and a press-back-twice exit prompt.
 */
package com.calmelia.iot.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnDismissListener;
import com.bigkoo.alertview.OnItemClickListener;
import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseActivity;
import com.calmelia.iot.app.base.MainApplication;
import com.calmelia.iot.model.DevVo;
import com.calmelia.iot.util.PublicUtil;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.api.SkySDK;
import com.calmelia.iotsdk.app.base.MyActivityManager;
import com.calmelia.iotsdk.app.fragment.SweetDlgFragment;
import com.calmelia.iotsdk.cache.CacheHelper;
import com.calmelia.iotsdk.entity.CmdInfo;
import com.calmelia.iotsdk.entity.DevInfo;
import com.calmelia.iotsdk.entity.ErrorInfo;
import com.calmelia.iotsdk.entity.McuData;
import com.calmelia.iotsdk.entity.jo.DevJo;
import com.calmelia.iotsdk.entity.po.ConfigPo;
import com.calmelia.iotsdk.entity.po.LocationPo;
import com.calmelia.iotsdk.http.HttpResp;
import com.calmelia.iotsdk.http.v1.V1HttpApiHandler;
import com.calmelia.iotsdk.persist.PersistClient;
import com.calmelia.iotsdk.persist.SPHelper;
import com.calmelia.iotsdk.util.DialogUtils;
import com.calmelia.third.location.common.event.LocationResultEvent;
import com.calmelia.third.location.common.model.LocationOptionModel;
import com.calmelia.third.location.common.model.LocationResultModel;
import com.calmelia.third.location.provider.LocationHandler;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Subclasses supply the device-specific UI through the four abstract hooks. mCurDevIndex is never
 * stored as a reference to an entry; it is resolved against mDeviceList each time it is read, so
 * the two fields only make sense together and must be kept consistent whenever the list is
 * rebuilt.
 */
public abstract class BaseDeviceActivity<MCUDATA extends McuData> extends BaseActivity {

    /**
     * Full-screen loading overlay, made visible when a list request starts and hidden as soon as
     * its response arrives, whatever the outcome.
     */
    @Bind(R.id.rl_main_loading)
    RelativeLayout rlMainLoading;

    /**
     * 设备Vo列表
     */
    protected ArrayList<DevVo<MCUDATA>> mDeviceList;
    /**
     * 当前设备Vo对象的索引值
     */
    protected int mCurDevIndex;
    /**
     * 上次设备Vo index对应的MAC地址
     */
    protected String mLastSelMac;
    /**
     * 本地保存当前showIndex的Key
     */
    private static final String KEY_CUR_INDEX = "CUR_INDEX";
    /**
     * 本地保存上次当前设备对应的MAC的Key
     */
    private static final String KEY_LAST_MAC = "LAST_MAC";
    /**
     * SDK响应的回调对象
     */
    private SDKCallback mSDKCallback;

    /**
     * The current field values act as defaults, so a missing key leaves that field unchanged, and
     * a null bundle restores nothing.
     */
    @Override
    protected void restoreData(Bundle data) {
        super.restoreData(data);
        if (data != null) {
            mCurDevIndex = data.getInt(KEY_CUR_INDEX, mCurDevIndex);
            mLastSelMac = data.getString(KEY_LAST_MAC, mLastSelMac);
        }
    }

    /**
     * Both the index and the MAC are saved, but restoreLastStat reselects by MAC alone and
     * overwrites the index, because the refetched list may place devices at other positions.
     */
    @Override
    protected void saveData(Bundle data) {
        super.saveData(data);
        data.putInt(KEY_CUR_INDEX, mCurDevIndex);
        data.putString(KEY_LAST_MAC, mLastSelMac);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main_window;
    }

    /**
     * The list is created before the overlay is shown, so later list handling finds an existing
     * list to clear instead of a null one.
     */
    @Override
    protected void initView() {
        initData();
        rlMainLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Overrides that skip this leave mDeviceList null until handlerNewDevices creates it; every
     * reader in this class checks for null first.
     */
    protected void initData() {
        mDeviceList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // SDK start and location lookup run once per activity instance, while onStart and onStop
        // resume and pause the SDK on each visible period.
        super.onCreate(savedInstanceState);
        // 启动SDK
        SkySDK.startSDK(getApplicationContext());
        initLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The SDK is resumed and the callback registered before the list request; a status push that
     * arrives before the list is filled matches no MAC and changes nothing.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // 恢复SDK
        SkySDK.resumeSDK(getApplicationContext());
        registerSDKListener();
        updateData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The selected device's MAC is captured here, while the list still matches the screen, so
        // the next onStart can reselect it after refetching.
        saveLastStat();
        unregisterSDKListener();
        // 暂停SDK
        SkySDK.pauseSDK();
    }

    /**
     * Default LocationOptionModel settings are used; the fix arrives later as a
     * LocationResultEvent handled in onEventMainThread.
     */
    private void initLocation() {
        LocationOptionModel locationOptionModel = new LocationOptionModel();
        LocationHandler.getInstance().init(this, locationOptionModel);
        LocationHandler.getInstance().startLocation(this);
    }

    /**
     * A successful fix is copied into a LocationPo and stored through SPHelper, with numeric
     * latitude, longitude and radius turned into strings, e.g. latitude 31.2 becomes "31.2". A
     * failed event or one without a result is ignored, and nothing previously saved is removed.
     */
    @Override
    public void onEventMainThread(LocationResultEvent locationEvent) {
        if (locationEvent.isSuccess()) {
            if (locationEvent.getLocationResult() != null) {
                LocationResultModel locationResult = locationEvent.getLocationResult();
                LocationPo location = new LocationPo();
                location.address = locationResult.getAddress();
                location.city = locationResult.getCity();
                location.province = locationResult.getProvince();
                location.district = locationResult.getDistrict();
                location.latitude = String.valueOf(locationResult.getLatitude());
                location.longitude = String.valueOf(locationResult.getLongitude());
                location.radius = String.valueOf(locationResult.getRadius());
                location.street = locationResult.getStreet();
                SPHelper.doSave(this, location);
            }
        }
    }

    /**
     * 更新数据
     */
    protected void updateData() {
        // Subclasses may override this to refresh more than the device list; a successful
        // shared-device bind also calls it.
        updateDevListAsync();
    }

    /**
     * 保存最后一次设备地址
     */
    protected void saveLastStat() {
        // An index past the end, including any index on an empty list, clears the saved MAC, so
        // restoreLastStat will then fall back to the first device.
        if ((mDeviceList != null)
                && (mCurDevIndex < mDeviceList.size())) {
            mLastSelMac = mDeviceList.get(mCurDevIndex).mac;
        } else {
            mLastSelMac = null;
        }
    }

    /**
     * 恢复上次设备信息(通过deviceList更新或者创建后恢复)<br>
     */
    protected void restoreLastStat() {
        // Example: the saved MAC is now at position 2 of the new list, so the index becomes 2; if
        // that device is gone, findIndexByMac returns -1 and the first device is selected. With an
        // empty list the index is still 0 and getCurDevice returns null.
        int lastIndex = findIndexByMac(mLastSelMac);
        // 未找到上次的设备时默认选中第一个
        if (lastIndex < 0) {
            lastIndex = 0;
        }
        mCurDevIndex = lastIndex;
    }

    /**
     * 获取当前设备Vo对象信息
     */
    public DevVo<MCUDATA> getCurDevice() {
        // Returns null when the list is missing or empty; sendCommand and checkDevAvailable both
        // handle that case.
        return getDeviceIndex(mCurDevIndex);
    }

    /**
     * 根据设备列表中的index获取DevVo对象
     */
    public DevVo<MCUDATA> getDeviceIndex(int index) {
        // Returns null when the list is missing or the index is not below its size, e.g. index 3
        // on a three-item list.
        return ((mDeviceList != null) && (mDeviceList.size() > index)) ? mDeviceList
                .get(index) : null;
    }

    public int getDevCount() {
        return (mDeviceList != null) ? mDeviceList.size() : 0;
    }

    /**
     * @return true available, false un-available
     */
    protected boolean checkDevAvailable() {
        // Offline is checked before lock: an offline device only shows a toast, while an online
        // device locked by its master blocks non-masters with a dialog. With no current device it
        // returns true.
        boolean ret = true;
        DevVo<MCUDATA> devVo = getCurDevice();
        if (devVo != null && !devVo.isOnline) {
            Toast.makeText(this, "设备离线，请检查网络", Toast.LENGTH_SHORT).show();
            ret = false;
        } else if (devVo != null && !devVo.isMaster && devVo.isLock) {
            DialogUtils.showDialog(this, "设备已锁定", "设备已被主人锁定，您无法控制该设备", false);
            ret = false;
        }
        return ret;
    }

    /**
     * 向当前设备发送指令
     *
     * @category Utils
     */
    protected void sendCommand(MCUDATA mcuData) {
        // Does nothing without a current device; it does not call checkDevAvailable itself, so the
        // offline and lock prompts appear only if the caller checks first.
        DevVo<MCUDATA> devVo = getCurDevice();
        if (devVo != null) {
            PublicUtil.doSendCommand(this, devVo, mcuData);
        }
    }

    /**
     * 根据设备状态信息更新列表中的Vo数据
     */
    private void updateDevData(DevInfo<MCUDATA> devInfo, int devIndex) {
        // 刷新设备
        if (devInfo != null && mDeviceList != null) {
            // devIndex must be a valid position; onRecvDevStatus checks the range before calling.
            // The online flag changes only when the status carries network info, otherwise the
            // previous value stays.
            if (devInfo.getDevNetStat() != null) {
                mDeviceList.get(devIndex).isOnline = devInfo.getDevNetStat().isAccess();
            }
            // 通过监听设备状态返回更新Page数据
            if (mDeviceList.get(devIndex).data != null) {
                // Existing data is updated in place rather than replaced; the first status
                // received simply adopts the incoming data object.
                mDeviceList.get(devIndex).data.update(devInfo.getDevData());
            } else {
                mDeviceList.get(devIndex).data = devInfo.getDevData();
            }
        }
    }

    /**
     * 菜单点击，打开“更多”
     */
    protected void onMenuClick() {
        // The target class comes from MainApplication.MORE_ACTIVITY, so the app decides which
        // screen opens.
        startActivity(new Intent(this, MainApplication.MORE_ACTIVITY));
    }

    /**
     * 点击新增设备
     */
    protected void onAddClick() {
        showAddDeviceAlert();
    }

    /**
     * Show offline check if device not online <br>
     * 如果设备不在线，弹出检查对话框
     */
    protected void showOfflineAlert() {
        AlertDialog offlineDialog;
        // The constructor taking a theme exists only from Honeycomb on, hence the branch; both
        // branches build the same title and message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            offlineDialog = new AlertDialog.Builder(this,
                    AlertDialog.THEME_HOLO_LIGHT).setTitle("设备已离线")
                    .setMessage("请检查：\n1.设备是否连接电源\n2.WiFi是否正常\n3.请尝试重新配置WiFi\n当检查完毕，请重新刷新").create();
        } else {
            offlineDialog = new AlertDialog.Builder(this).setTitle("设备已离线")
                    .setMessage("请检查：\n1.设备是否连接电源\n2.WiFi是否正常\n3.请尝试重新配置WiFi\n当检查完毕，请重新刷新").create();
        }

        // Refresh reloads the whole bound list rather than polling just this device.
        offlineDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "刷新",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateDevListAsync();
                    }
                });
        offlineDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // The current device is read when the button is tapped, not when the dialog was built, and
        // its MAC is handed to SmartLinkActivity as the target.
        offlineDialog.setButton(AlertDialog.BUTTON_POSITIVE, "重新配置WiFi",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DevVo<MCUDATA> devVo = getCurDevice();
                        if (devVo != null) {
                            Intent intent = new Intent(BaseDeviceActivity.this,
                                    SmartLinkActivity.class);
                            intent.putExtra(SmartLinkActivity.EXTRA_TARGET_MAC, devVo.mac);
                            startActivity(intent);
                        } else {
                            Toast.makeText(BaseDeviceActivity.this, "该设备不存在，请刷新页面",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        offlineDialog.show();
        saveLastStat();
    }

    /**
     * Two-entry action sheet: position 0 binds a new device, position 1 scans a share QR code; any
     * other position does nothing.
     */
    protected void showAddDeviceAlert() {
        final AlertView mAlertView = new AlertView(null, null, "取消", null,
                new String[]{"添加新设备", "添加共享设备"},
                BaseDeviceActivity.this, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                switch (position) {
                    case 0: {
                        // The unbind warning appears only while the saved flag is missing, empty
                        // or "0". Confirming saves "1" and opens the bind screen, so later adds
                        // skip the warning; dismissing the warning saves nothing, so it appears
                        // again next time.
                        ConfigPo configPo = SPHelper.doRead(BaseDeviceActivity.this,
                                ConfigPo.class);
                        if (configPo == null || TextUtils.isEmpty(configPo.noticeAddDeviceFlag)
                                || configPo.noticeAddDeviceFlag.equals("0")) {
                            if (configPo == null) {
                                configPo = new ConfigPo();
                            }

                            // The flag is set on the object now but written to storage only inside
                            // the confirm callback.
                            configPo.noticeAddDeviceFlag = "1";
                            final ConfigPo finalConfigPo = configPo;
                            DialogUtils.showDialog(BaseDeviceActivity.this, "提示",
                                    "您一旦添加设备，原用户将自动被解绑", "", "", new Runnable() {
                                        @Override
                                        public void run() {
                                            SPHelper.doSave(BaseDeviceActivity.this, finalConfigPo);
                                            startActivity(new Intent(BaseDeviceActivity.this,
                                                    MainApplication.BIND_ACTIVITY));
                                        }
                                    }, null, SweetDlgFragment.TYPE_WARNING);
                        } else {
                            ((AlertView) o).setOnDismissListener(new OnDismissListener() {
                                // Opening the bind screen is deferred until the sheet has finished
                                // dismissing.
                                @Override
                                public void onDismiss(Object o) {
                                    startActivity(new Intent(BaseDeviceActivity.this,
                                            MainApplication.BIND_ACTIVITY));
                                }
                            });
                        }
                        break;
                    }
                    case 1: {
                        ((AlertView) o).setOnDismissListener(new OnDismissListener() {
                            // The scan also waits for the sheet to dismiss; its result returns
                            // through onActivityResult.
                            @Override
                            public void onDismiss(Object o) {
                                IntentIntegrator integrator = new IntentIntegrator(BaseDeviceActivity.this);
                                integrator.setCaptureActivity(QRCodeCaptureActivity.class);
                                integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
                                integrator.setOrientationLocked(false);
                                integrator.initiateScan();
                            }
                        });
                        break;
                    }
                }
            }
        });
        // Cancel or an outside tap closes the sheet without triggering either action.
        mAlertView.setCancelable(true);
        mAlertView.show();
    }

    /**
     * parseActivityResult returns null for requests that are not scans, which are only logged; a
     * scan with null contents means the user backed out without a code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            if (scanResult.getContents() == null) {
                Log.d("ZXING", "Cancelled scan");
            } else {
                String scanResultTxt = scanResult.getContents();
                Log.d("ZXING", "Scanned: " + scanResultTxt);
                doBindShareDevice(scanResultTxt);
            }
        } else {
            Log.d("ZXING", "Weird");
        }
    }

    /**
     * Field separator for share QR payloads of the form deviceId;deviceName;seconds.
     */
    public static final String DELIMITER = ";";

    private void doBindShareDevice(String scanResultTxt) {
        // Exactly three fields are required, so a name containing ';' is rejected. split drops
        // trailing empty strings, so "id;name;" yields two parts and is rejected too.
        if (!TextUtils.isEmpty(scanResultTxt) && scanResultTxt.split(DELIMITER).length == 3) {
            try {
                String[] devInfo = scanResultTxt.split(DELIMITER);
                final String devId = devInfo[0];
                final String devName = devInfo[1];
                // The timestamp is parsed as whole seconds into an int; a non-number throws
                // NumberFormatException, caught below with the invalid-code toast.
                int timeStamp = Integer.parseInt(devInfo[2]);
                long now = System.currentTimeMillis() / 1000;
                //validate time stamp
                if (now - timeStamp < 300L) {
                    // The confirmation is posted 200 ms later on this thread's looper instead of
                    // being shown directly from onActivityResult.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showDialog(BaseDeviceActivity.this, "提示",
                                    String.format("是否要添加设备\"%s\"", devName), "", "", new
                                            Runnable() {
                                                @Override
                                                public void run() {
                                                    // Checked against the locally persisted device list
                                                    // at confirm time, so a device already held shows a
                                                    // toast and no bind request is sent.
                                                    if (isDevBinded(devId)) {
                                                        Toast.makeText(BaseDeviceActivity.this,
                                                                "您已绑定过该设备", Toast.LENGTH_SHORT)
                                                                .show();
                                                    } else {
                                                        DevJo devJo = new DevJo();
                                                        devJo.device_id = devId;
                                                        devJo.user_state = "1";
                                                        HttpAgent.bindDev(BaseDeviceActivity
                                                                        .this, devJo,
                                                                R.string.loading_bind,
                                                                new HttpResp.HttpRespListener() {

                                                                    @Override
                                                                    public void onGotResp
                                                                            (HttpResp
                                                                                     resp) {
                                                                        if (resp.success) {
                                                                            DialogUtils
                                                                                    .showDialog
                                                                                            (BaseDeviceActivity
                                                                                                            .this,
                                                                                                    "绑定成功",
                                                                                                    true);
                                                                            // A successful bind refetches the list so the new
                                                                            // shared device appears.
                                                                            updateData();
                                                                        } else {
                                                                            DialogUtils.showDialog(BaseDeviceActivity.this,
                                                                                    resp.errMsg, false);
                                                                        }
                                                                    }
                                                                });
                                                    }
                                                }
                                            }, null, 0
                            );
                        }
                    }, 200);
                } else {
                    Toast.makeText(BaseDeviceActivity.this, R.string.toast_error_barcode_expired, Toast.LENGTH_SHORT).show();
                }
            } catch (NumberFormatException e) {
                Toast.makeText(BaseDeviceActivity.this, R.string.toast_error_barcode, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else {
            Toast.makeText(BaseDeviceActivity.this, R.string.toast_error_barcode, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Linear search of the persisted DevJo array by device_id, not of mDeviceList; returns false
     * when nothing is stored.
     */
    private boolean isDevBinded(String devId) {
        DevJo[] localJos = PersistClient.getDevJos(this);
        if (localJos != null && localJos.length > 0) {
            for (int i = 0; i < localJos.length; i++) {
                if (!TextUtils.isEmpty(localJos[i].device_id) && localJos[i].device_id.equals(devId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 更新设备信息
     */
    private void updateDevListAsync() {
        // Two independent requests start here: the bound list, which rebuilds mDeviceList, and an
        // error list of devices whose binding changed on the server. Their responses can arrive in
        // either order.
        rlMainLoading.setVisibility(View.VISIBLE);
        // 绑定设备列表请求
        HttpAgent.getDevBindList(this, 0, new HttpResp.HttpRespListener() {
            @Override
            public void onGotResp(HttpResp resp) {
                // Hidden before branching, so every outcome, including failures, removes the
                // overlay.
                rlMainLoading.setVisibility(View.GONE);
                if (resp.success) {
                    DevJo[] jos = (DevJo[]) resp.extras.get(HttpAgent.EXTRA_RESP_DEV_JO);
                    // An empty or missing array counts as no devices: the list is cleared,
                    // initNoView runs, and neither onDevListUpdate nor updateCurDevView is called.
                    if (jos == null || jos.length == 0) {
                        if (mDeviceList != null) {
                            mDeviceList.clear();
                        }
                        initNoView();
                        return;
                    }
                    List<DevJo> devList = Arrays.asList(jos);
                    handlerNewDevices(devList);
                    // The filtered list is stored in CacheHelper under KEY_DEVS_VO_ARR, after
                    // invalid entries were dropped.
                    CacheHelper.getInstance().set("KEY_DEVS_VO_ARR", mDeviceList);
                    // Must follow handlerNewDevices, because it resolves mLastSelMac against the
                    // new entries to set mCurDevIndex before the hooks read it.
                    restoreLastStat();
                    // onDevListUpdate调用顺序在updateCurDevView之前
                    onDevListUpdate();
                    updateCurDevView(getCurDevice());
                } else if (!TextUtils.isEmpty(resp.errMsg)) {
                    // A not-found code means the user has no bound devices and shows no error; any
                    // other message is shown after clearing, and a failure without a message shows
                    // a generic dialog.
                    if (resp.respCode != null && resp.respCode.equals(V1HttpApiHandler.VALUE_RET_NOT_FOUND)) {
                        if (mDeviceList != null) {
                            mDeviceList.clear();
                        }
                        initNoView();
                        return;
                    } else {
                        if (mDeviceList != null) {
                            mDeviceList.clear();
                        }
                        initNoView();
                        DialogUtils.showDialog(BaseDeviceActivity.this, resp.errMsg, false);
                    }
                } else {
                    if (mDeviceList != null) {
                        mDeviceList.clear();
                    }
                    initNoView();
                    DialogUtils.showDialog(BaseDeviceActivity.this, "更新设备列表失败", false);
                }
            }
        });

        // For each device whose bindStatus is UNBIND or REMASTER a warning dialog is built; any
        // other status produces none.
        HttpAgent.getDevErrorList(this, 0, new HttpResp.HttpRespListener() {
            @Override
            public void onGotResp(HttpResp resp) {
                if (resp.success) {
                    final DevJo[] jos = (DevJo[]) resp.extras.get(HttpAgent.EXTRA_RESP_DEV_ERROR_JO);
                    if (jos.length > 0) {
                        //handle server error unbind device tip
                        for (int i = 0; i < jos.length; i++) {
                            String alertStr = null;
                            DevVo<MCUDATA> devVo = new DevVo<>(jos[i]);
                            switch (devVo.bindStatus) {
                                case UNBIND: {
                                    alertStr = String.format("设备\"%s\"已被主人解绑，您无法查看该设备", devVo.name);
                                    break;
                                }
                                case REMASTER: {
                                    alertStr = String.format("设备\"%s\"已被用户\"%s\"占用，您已被解绑", devVo.name, devVo.masterMobile);
                                    break;
                                }
                                default:
                                    break;
                            }
                            if (!TextUtils.isEmpty(alertStr)) {
                                // Confirming a warning cancels the share for every device in the
                                // response at once, ids joined with underscores, e.g. a, b and c
                                // become "a_b_c"; with several warnings, each confirmed dialog
                                // sends the same request.
                                DialogUtils.showDialog(BaseDeviceActivity.this, "提示", alertStr, "知道了", null, new Runnable() {
                                    @Override
                                    public void run() {
                                        StringBuilder cancelIds = new StringBuilder();
                                        for (int i = 0; i < jos.length; i++) {
                                            cancelIds.append(jos[i].device_id);
                                            if (i != jos.length - 1) {
                                                cancelIds.append("_");
                                            }
                                        }
                                        HttpAgent.shareCancel(BaseDeviceActivity.this, cancelIds.toString(), R.string.comm_loading, new HttpResp.HttpRespListener() {
                                            @Override
                                            public void onGotResp(HttpResp resp) {
                                                if (resp.success) {
                                                    dismissDialog();
                                                } else {
                                                    DialogUtils.showDialog(BaseDeviceActivity.this, resp.errMsg, false);
                                                }
                                            }
                                        });
                                    }
                                }, null, SweetDlgFragment.TYPE_WARNING);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 将新的设备Jo列表更新到Vo列表
     */
    protected void handlerNewDevices(List<DevJo> usersDevices) {
        // The existing list object is reused when present, so any holder of that reference sees
        // the new contents.
        if (mDeviceList == null) {
            mDeviceList = new ArrayList<>();
        } else {
            // 清空旧信息
            mDeviceList.clear();
        }
        // 更新JO->Vo
        for (int i = 0; i < usersDevices.size(); i++) {
            DevJo devJo = usersDevices.get(i);
            // Null entries and entries without device_mac are dropped, so positions can differ
            // from the server array, e.g. three entries with the second lacking a MAC give a
            // two-item list.
            if (devJo != null && !TextUtils.isEmpty(devJo.device_mac)) {
                DevVo<MCUDATA> devVo = new DevVo<>(devJo);
                mDeviceList.add(devVo);
            }
        }
    }

    /**
     * 更新数据到指定的View
     *
     * @category UPDATE
     */
    protected abstract void updateCurDevView(DevVo<MCUDATA> vo);

    /**
     * 初始化无设备的view样式
     */
    protected abstract void initNoView();

    /**
     * 更新设备列表回调
     */
    protected abstract void onDevListUpdate();

    /**
     * 更新设备信息回调
     */
    protected abstract void onUpdateDevData(DevVo<MCUDATA> devVo, int devIndex);

    /**
     * 通过MAC查找Vo List的下标
     *
     * @category UTILS
     */
    protected int findIndexByMac(String mac) {
        // Returns the first position whose mac equals the argument exactly, case-sensitive, or -1
        // for a null or empty MAC, a missing list or no match.
        int index = -1;
        if ((!TextUtils.isEmpty(mac)) && (mDeviceList != null)) {
            for (int i = 0; i < mDeviceList.size(); i++) {
                if ((mDeviceList.get(i).mac != null) && (mDeviceList.get(i).mac.equals(mac))) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * 通过MAC查找Vo
     *
     * @category UTILS
     */
    public DevVo<MCUDATA> findDeviceByMac(String mac) {
        int index = findIndexByMac(mac);
        // Returns null exactly when findIndexByMac gives -1 or the list is missing.
        return (index >= 0) && (mDeviceList != null) && (mDeviceList.size() > index) ? mDeviceList
                .get(index) : null;
    }

    /**
     * Keeps one back press from showing the exit prompt twice through its delayed post.
     */
    private boolean isExitDlgShowing;

    @Override
    public void onBackPressed() {
        // The first back press schedules a short warning dialog 500 ms later; a back press while
        // that dialog has focus reaches its key listener, which finishes all tracked activities
        // and exits the process.
        isExitDlgShowing = false;
        final SweetDlgFragment.DlgParam param = new SweetDlgFragment.DlgParam();
        param.title = "再按一次退出" + getString(R.string.app_name);
        param.dlgType = SweetDlgFragment.TYPE_WARNING;
        param.isShort = true;
        param.shortShowTime = 2000;
        param.onKeyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Repeat count 0 ignores auto-repeated events from a held back button.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    MyActivityManager.getInstance().finishTaskAll();
                    System.exit(0);
                }
                // Returning false leaves the key unconsumed, so the dialog's own handling still
                // runs.
                return false;
            }
        };
        // 延迟显示退出提示框
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isExitDlgShowing) {
                    isExitDlgShowing = true;
                    DialogUtils.showDialog(BaseDeviceActivity.this, param);
                }
            }
        }, 500);
    }

    /**
     * 注册SDK回调
     *
     * @category EVENT
     */
    private void registerSDKListener() {
        // The callback is created lazily and registered on every onStart; unregisterSDKListener
        // drops the instance, so a fresh one is created next time.
        if (mSDKCallback == null) {
            mSDKCallback = new SDKCallback();
        }
        SkySDK.addCallback(mSDKCallback);
    }

    private void unregisterSDKListener() {
        if (mSDKCallback != null) {
            SkySDK.removeCallback(mSDKCallback);
        }
        mSDKCallback = null;
    }

    /**
     * Inner class so it can reach this activity's list and hooks; it is registered only between
     * onStart and onStop.
     */
    private class SDKCallback extends SkySDK.Callback {

        @Override
        public void onSendDevCmdResult(CmdInfo cmdInfo, boolean isSuccess,
                                       ErrorInfo errInfo) {
            // Failures show a toast with the SDK error type appended; success shows nothing.
            if (!isSuccess) {
                Toast.makeText(BaseDeviceActivity.this, "指令发送失败，请重试" + errInfo.getErrType(),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRecvDevStatus(DevInfo devInfo) {
            if (devInfo != null) {
                // Status is matched to a list entry by MAC; devices not in the list are ignored.
                int index = findIndexByMac(devInfo.getMac());
                if (index >= 0 && index < getDevCount()) {
                    // fromDevInfo and then updateDevData both apply the status to the same entry
                    // before onUpdateDevData informs the subclass.
                    mDeviceList.get(index).fromDevInfo(devInfo);
                    // 刷新设备
                    updateDevData(devInfo, index);
                    onUpdateDevData(mDeviceList.get(index), index);
                }
                // The view refreshes only when the updated device is the selected one; an unknown
                // MAC gives -1, which never equals a selection set by restoreLastStat.
                if (index == mCurDevIndex) {
                    updateCurDevView(getCurDevice());
                }
            }
        }

    }
}
