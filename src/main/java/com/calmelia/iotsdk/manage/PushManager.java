/*
 * Runs this SDK's MQTT push channel, keeps devices subscribed, and feeds incoming push payloads
 * into packet handling. Start and resume launch MqttService and pause stops it, each only when the
 * config enables MQTT push; start first records the device id in preferences. A device MAC becomes
 * a topic by adding TOPIC_HEADER in front of it. An in-memory topic set means each topic is
 * subscribed once between start and destroy. Payloads from MQTT or Baidu are wrapped in an
 * InPacket and given a serial number and a type with protocol 0, and status packets go on to
 * NetworkManager.
 */
package com.calmelia.iotsdk.manage;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.calmelia.iotsdk.api.SDKLifeCallback;
import com.calmelia.iotsdk.api.SkySDK;
import com.calmelia.iotsdk.entity.protocol.PacketEntity;
import com.calmelia.iotsdk.entity.protocol.PacketHelper;
import com.calmelia.iotsdk.log.SkyLog;
import com.calmelia.iotsdk.push.MqttService;
import com.calmelia.iotsdk.socket.packet.InPacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushManager implements SDKLifeCallback {


	/**
	 * Created when the class loads, and the constructor is private, so every caller of
	 * getInstance() shares the topic sets below.
	 */
	private static PushManager mInstance = new PushManager();

	/**
	 * Topics already handed to MqttService, e.g. "sjw/AABB"; the subscribe methods check it to
	 * avoid resubscribing and unsubDevice removes from it.
	 */
	private Set<String> mMqttSubCache = new HashSet<>();
	private Set<String> mBaiduSubCache = new HashSet<>();

	public Set<String> getMqttSubCache() {
		return mMqttSubCache;
	}

	public Set<String> getBaiduSubCache() {
		return mBaiduSubCache;
	}

	public static PushManager getInstance() {
		return mInstance;
	}

	private PushManager() {}


	@Override
	public void onSdkStart() {
		if (mMqttSubCache == null) {
			mMqttSubCache = new HashSet<>();
			mBaiduSubCache = new HashSet<>();
		}
		if(SkySDK.getConfig().isEnableMqttPush()){//启动mqtt
			initMqtt(BizManager.getInstance().getContext());
		}
	}

	@Override
	public void onSdkResume() {

		if(SkySDK.getConfig().isEnableMqttPush()){//启动mqtt
			MqttService.actionStart(BizManager.getInstance().getContext());
		}
	}

	@Override
	public void onSdkPause() {

		if(SkySDK.getConfig().isEnableMqttPush()){
			MqttService.actionStop(BizManager.getInstance().getContext());
		}
		
	}

	@Override
	public void onSdkDestroy() {
		// After destroy the caches are null until the next start; subDevices and unsubDevice then
		// pass every topic through uncached, while subDevice stops subscribing at all.
		mMqttSubCache = null;
		mBaiduSubCache = null;
	}


	
//----------------------------------Mqtt-------------------------------------------------------------------//
	private void initMqtt(Context context) {
		final String deviceID = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// The ANDROID_ID is written with commit(), which returns only once the write is done, so
		// it is stored before the service is started.
		SharedPreferences mqttSp = context.getSharedPreferences("skysdk_mqtt", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mqttSp.edit();
		editor.putString("deviceID", deviceID);
		editor.commit();
		MqttService.actionStart(context);
	}
	
	/**
	 * Sends one batch holding only topics not yet cached, and sends nothing if all are cached.
	 * macs must be non-null when push is enabled. While the cache exists, a MAC repeated in one
	 * call is sent once, because its first copy is cached before the second copy is checked.
	 */
	public void subDevices(String[] macs){
		
		SkyLog.d(TAG, "Try to subcribe: "+Arrays.toString(macs));
		if(SkySDK.getConfig().isEnableMqttPush()){
			List<String> toSubList = new ArrayList<>();
			for (int i = 0; i < macs.length; i++) {
				String topic = TOPIC_HEADER + macs[i];
				if (mMqttSubCache == null || !mMqttSubCache.contains(topic)) {
					toSubList.add(topic);
					SkyLog.d("DEBUG_PUSH_MQTT", "subcribe: " + topic + ", add to cache");
					if (mMqttSubCache != null) {
						mMqttSubCache.add(topic);
					}
				}
			}
			if(toSubList.size() > 0){
				MqttService.actionSubcribe(BizManager.getInstance().getContext(), toSubList.toArray(new String[0]));
			}
		}
	}
	
	/**
	 * The topic is cached right after the request, so a second call with the same MAC, e.g.
	 * "AABB", sends nothing.
	 */
	public void subDevice(String mac){
        SkyLog.d(TAG, "Try to subcribe: "+mac);
        String topic = TOPIC_HEADER + mac;
        if (SkySDK.getConfig().isEnableMqttPush()) {

            if (mMqttSubCache != null && !mMqttSubCache.contains(topic)) {
                MqttService.actionSubcribe(BizManager.getInstance().getContext(), topic);
                SkyLog.d("DEBUG_PUSH_MQTT", "subcribe: " + topic + ", add to cache");
                mMqttSubCache.add(topic);
            }

        }
	}
	
	public void unsubDevice(String mac){
        SkyLog.d(TAG, "unsubcribe: "+mac);
        String topic = TOPIC_HEADER + mac;
        if (SkySDK.getConfig().isEnableMqttPush()) {
            // Only topics this manager recorded are unsubscribed, so an unknown MAC sends nothing;
            // removing the entry lets a later subDevice subscribe again.
            if (mMqttSubCache == null || mMqttSubCache.contains(topic)) {
                MqttService.actionUnsubcribe(BizManager.getInstance().getContext(), topic);
                SkyLog.d("DEBUG_PUSH_MQTT", "unsubcribe: " + topic + ", remove from cache");
                if (mMqttSubCache != null) {
                    mMqttSubCache.remove(topic);
                }
            }
        }
	}
	
	/**
	 * Every MQTT payload, whatever its type, reaches BizManager.onRecvTCPPacket after any status
	 * handler has run.
	 */
	public void onReceivePushMqtt(String topicName, byte[] payload, int qos, boolean retained){
		
		InPacket inpacket = new InPacket();
		inpacket.setContent(payload);
		inpacket.setReceiveTime(System.currentTimeMillis());
		int protocol = 0;
				
		int sn = PacketHelper
				.resolvePacketSn(inpacket, protocol);
		// A negative value means no serial number could be resolved, so the packet keeps its
		// default sn.
		if (sn >= 0) {
			inpacket.setSn(sn);
		}
		PacketEntity.PacketType t = PacketHelper.resolvePacketType(inpacket,
				protocol);
		// A null type skips the routing and leaves the packet untyped, yet it is still forwarded
		// below.
		if (t != null) {
			inpacket.setType(t);
			switch (t) {
			case DEVSTATUS:
				NetworkManager.getInstance().handleDevStatusPacket(inpacket,
						protocol);
				break;
			case NETSTATUS:
				NetworkManager.getInstance().handleNetStatPacket(inpacket,
						protocol);
				break;
			default:
				break;
			}
		}
		
		BizManager.getInstance().onRecvTCPPacket(inpacket);
	}

	public static final String TAG = "DEBUG_PUSH";
	/**
	 * Public and not final, so reassigning it changes topics built afterwards while cached topics
	 * keep the old prefix.
	 */
	public static String TOPIC_HEADER = "sjw/";

	/**
	 * Parses like the MQTT path, but from message.getBytes() in the platform default charset, and
	 * only the status handlers see the packet: nothing is forwarded to BizManager.
	 */
	public void onReceivePushBaidu(String message, String customContentString){

		InPacket inpacket = new InPacket();
		inpacket.setContent(message.getBytes());
		inpacket.setReceiveTime(System.currentTimeMillis());
		int protocol = 0;
				
		int sn = PacketHelper
				.resolvePacketSn(inpacket, protocol);
		if (sn >= 0) {
			inpacket.setSn(sn);
		}
		PacketEntity.PacketType t = PacketHelper.resolvePacketType(inpacket,
				protocol);
		if (t != null) {
			inpacket.setType(t);
			switch (t) {
			case DEVSTATUS:
				NetworkManager.getInstance().handleDevStatusPacket(inpacket,
						protocol);
				break;
			case NETSTATUS:
				NetworkManager.getInstance().handleNetStatPacket(inpacket,
						protocol);
				break;
			default:
				break;
			}
		}
	}

//----------------------------------Mqtt-------------------------------------------------------------------//

}
