/*
 * Holds the V1 endpoint settings and shared state: the application context, the HTTP client, the
 * lazily loaded token and app id, and the reply field names and codes used by the request classes.
 * V1BaseMethod asks it for each request's URL prefix, header values and signature. Its constructor
 * installs a V1MethodFactory, which picks the request class for each request type.
 */
package com.calmelia.iotsdk.http.v1;

import android.content.Context;

import com.calmelia.iotsdk.api.SkySDK;
import com.calmelia.iotsdk.entity.jo.LoginJo;
import com.calmelia.iotsdk.http.BaseHttpClient;
import com.calmelia.iotsdk.http.HttpApiHandler;
import com.calmelia.iotsdk.persist.PersistClient;
import com.calmelia.iotsdk.util.CommUtils;
import com.calmelia.iotsdk.util.EncryptUtils;

import java.lang.ref.WeakReference;

/** 
 * @ClassName: V1HttpApiHandler 
 * @Description: API接口
 */ 
public class V1HttpApiHandler extends HttpApiHandler {
	public static final String HTTP_SCHEMA = "https://";
	public static final String API_SUFFIX = "/api/";
	/**
	 * Sent as the "key" header through getKey, and also appended last to the string that
	 * calcSignature hashes.
	 */
	public static final String VALUE_HEADER_KEY = "API_KEY_PLACEHOLDER";
	
	// header key值
	public static final String KEY_HEADER_APIVER = "apiver";
	public static final String KEY_HEADER_TOKEN = "token";
	public static final String KEY_HEADER_KEY = "key";
	public static final String KEY_HEADER_SIGNATURE = "signature";

	// 返回结果 公共key值
	public static final String KEY_RET_CODE = "message";
	public static final String KEY_RET_TIME = "time";
	public static final String KEY_RET_CONTENT = "result";
	public static final String KEY_PM_ERR = "error";
	
	public static final String KEY_RET_WEATHER = "l";
	/**
	 * Has the same value as VALUE_RET_TOKEN_TIMEOUT, which V1BaseMethod.handleHttpResult
	 * intercepts before any handleJsonResult runs.
	 */
	public static final String VALUE_RET_WEATHER_FAILED = "401";
	
	// 返回结果 返回码范围
	public static final String VALUE_RET_SUCCESS = "200";
	public static final String VALUE_RET_BAD_PARAM = "400";
	public static final String VALUE_RET_TOKEN_TIMEOUT = "401";
	public static final String VALUE_RET_PM_FAILED = "402";
	public static final String VALUE_RET_NO_AUTH = "403";
	public static final String VALUE_RET_NOT_FOUND = "404";
	public static final String VALUE_RET_TOO_FAST = "429";
	public static final String VALUE_RET_SERV_FAILED = "500";
	public static final String VALUE_RET_TOO_MANY = "600";
	
	/**
	 * These three names share one value, so a single switch can use only one of them as a case
	 * label.
	 */
	public static final String VALUE_RET_CANNOT_CREATE_FILE = "501";
	public static final String VALUE_RET_MAC_EXIST = "501";
	public static final String VALUE_RET_DEV_OFFLINE = "501";
	
	public static final String VALUE_RET_BIND_LOCKED = "502";

	public static final String KEY_TOKEN = "token";
	public static final String KEY_APP_ID = "app_id";
	public static final String KEY_APP_VERSION = "app_version";
	public static final String KEY_LOGIN_ID = "login_id";
	public static final String KEY_LOGIN_TYPE = "login_type";
	public static final String KEY_LOGIN_PWD = "login_pwd";
	public static final String KEY_LOGIN_PWD_OLD = "login_pwd_old";
	public static final String KEY_DEV_USER_STATE = "user_state";
	public static final String KEY_DEV_MAC = "device_mac";
	public static final String KEY_DEV_CMDV = "commandv";
	public static final String KEY_DEV_ID = "device_id";
	public static final String KEY_WEATHER_CITY = "city";
	public static final String KEY_WEATHER_PROV = "province";
	public static final String KEY_WEATHER_DIST = "district";
	public static final String KEY_ICON_URL = "icon_url";
	public static final String KEY_FILE_URL = "url";

	public static final String KEY_FEED_TITLE = "title";
	public static final String KEY_FEED_CONTENT = "content";
	public static final String KEY_FEED_CATEGORY = "category";

	private String mToken;
	private String mAppId;

	protected BaseHttpClient mClient;
	/**
	 * Holds the application context rather than the context passed in, so getContext returns null
	 * once it has been collected.
	 */
	private WeakReference<Context> mApplicationRef;

	public V1HttpApiHandler(Context context) {
		mApplicationRef = new WeakReference<>(context.getApplicationContext());
		mClient = BaseHttpClient.Factory.makeHttpClient(context, SkySDK.getConfig().getHttpVersion());
		setMethodFactory(new V1MethodFactory());
	}

	@Override
	public BaseHttpClient getHttpClient() {
		return mClient;
	}

	public Context getContext() {
		return mApplicationRef.get();
	}

	public String getUrlCommHeader() {
		String host = SkySDK.getConfig().getHostInfo().getHostAPI();
		return HTTP_SCHEMA + host + API_SUFFIX;
	}

	public String getKey() {
		return VALUE_HEADER_KEY;
	}

	@Override
	public String getApiVersion() {
		return SkySDK.getConfig().getHostInfo().getApiVersion();
	}

	public void setToken(String token) {
		mToken = token;
	}

	public String getToken() {
		// Reads the token from the stored LoginJo on first use and caches it. While no token is
		// found the field stays null, so storage is read again on the next call. setToken replaces
		// the cached value directly, and getAppId caches the app id the same way.
		if (mToken == null) {
			LoginJo login = PersistClient.read(mApplicationRef.get(), LoginJo.class);
			mToken = login != null ? login.token : null;
		}
		return mToken;
	}
	
	public String getAppId() {
		if (mAppId == null) {
			mAppId = CommUtils.getSkywareAppId(mApplicationRef.get());
		}
		return mAppId;
	}

	/**
	 * Computes getMD5(getMD5(joined path) + api version + token when hasToken + key). The path is
	 * split on "/" and rejoined without slashes, so "dev/list" and "devlist" sign alike. A null or
	 * empty path returns null. The version and token come from the same getters that fill the
	 * headers, so the signature and headers agree.
	 */
	public String calcSignature(boolean hasToken, String specialUrl) {
		String signature = null;
		if (specialUrl != null && !specialUrl.equals("")) {
			StringBuilder signBuilder = new StringBuilder();
			StringBuilder urlParamBuilder = new StringBuilder(); // 收集URL的参数
			String[] urlParams = specialUrl.split("/");
			for (int i = 0; i < urlParams.length; i++) {
				urlParamBuilder.append(urlParams[i]);
			}
			signBuilder.append(EncryptUtils.getMD5(urlParamBuilder.toString()));
			signBuilder.append(getApiVersion());
			if (hasToken) {
				signBuilder.append(getToken());
			}
			signBuilder.append(getKey());
			signature = EncryptUtils.getMD5(signBuilder.toString());
		}
		return signature;
	}
}
