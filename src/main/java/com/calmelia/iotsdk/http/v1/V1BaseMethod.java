/*
 * Base for every V1 request: it builds the HttpClientReq from a subclass's method, path and form
 * or multipart data, then reads the JSON reply and routes it. Subclasses supply getHttpMethod,
 * getSpecificUrl and handleJsonResult, and may override the data hooks and isNeedToken. A reply
 * carrying the token-timeout code triggers a login with the saved credentials and then a resend of
 * the same request. All other codes go to handleJsonResult, whose null or empty return marks the
 * result as successful.
 */
package com.calmelia.iotsdk.http.v1;

import android.content.Context;
import android.text.TextUtils;

import com.calmelia.iotsdk.R;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.consts.HttpConst;
import com.calmelia.iotsdk.entity.jo.LoginJo;
import com.calmelia.iotsdk.http.BaseHttpClient;
import com.calmelia.iotsdk.http.BaseMethod;
import com.calmelia.iotsdk.http.HttpClientReq;
import com.calmelia.iotsdk.http.HttpResp;
import com.calmelia.iotsdk.persist.SPHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @ClassName: V1BaseMethod 
 * @Description: 一个具体的V1版API
 */ 
public abstract class V1BaseMethod<ReqParam> extends BaseMethod<ReqParam> {

	@Override
	public V1HttpApiHandler getHttpApiHandler() {
		// The cast holds only when the stored handler is a V1HttpApiHandler; any other handler
		// type throws ClassCastException here.
		return (V1HttpApiHandler) super.getHttpApiHandler();
	}

	@Override
	public BaseHttpClient getHttpClient() {
		return getHttpApiHandler().getHttpClient();
	}

	@Override
	public HttpClientReq getHttpClientReq(ReqParam param) {
		HttpClientReq req = new HttpClientReq();
		// The parameter has to be stored first, because subclass getXFormData and getMultipartData
		// read it back through getReqParam.
		setReqParam(param);
		req.setHttpMethod(getHttpMethod());
		req.setUrl(getHttpApiHandler().getUrlCommHeader() + getSpecificUrl());
		req.setXformData(getXFormData());
		req.setMultipartData(getMultipartData());
		Map<String, String> header = new HashMap<>();
		header.put(V1HttpApiHandler.KEY_HEADER_KEY, getHttpApiHandler().getKey());
		header.put(V1HttpApiHandler.KEY_HEADER_APIVER, getHttpApiHandler().getApiVersion());
		if (isNeedToken()) {
			header.put(V1HttpApiHandler.KEY_HEADER_TOKEN, getHttpApiHandler().getToken());
		}
		// The signature covers only the relative path from getSpecificUrl, not the full URL. It
		// includes the token under the same isNeedToken test as the token header.
		header.put(V1HttpApiHandler.KEY_HEADER_SIGNATURE, getHttpApiHandler().calcSignature(isNeedToken(), getSpecificUrl()));
		req.setHeader(header);
		return req;
	}

	@Override
	public void handleHttpResult(String result, HttpResp httpResult) {
		try {
			JSONObject json = new JSONObject(result);
			String respCode = json.getString(V1HttpApiHandler.KEY_RET_CODE);
			// The server time arrives in seconds and is stored in milliseconds, so 1700 becomes
			// 1700000. A missing field gives 0.
			long respTime = json.optLong(V1HttpApiHandler.KEY_RET_TIME, 0) * 1000;
			Map<String, Object> extras = new HashMap<>();
			// 通用处理
			httpResult.setRespCode(respCode);
			httpResult.setRespServTime(respTime);
			httpResult.setExtras(extras);
			// 再登录一次
			if (!TextUtils.isEmpty(respCode) && respCode.equals(V1HttpApiHandler.VALUE_RET_TOKEN_TIMEOUT)) {
				LoginJo loginJo = SPHelper.doRead(getContext(), LoginJo.class);
				HttpAgent.login(getContext(), loginJo, 0, new HttpResp.HttpRespListener() {
					@Override
					public void onGotResp(HttpResp resp) {
						if (resp.success) {
							// 再执行登录之间的请求
							doRequest(getContext(), getReqParam(), getProgressStr(), getListener());
						} else if (getListener() != null) {
							// 登录失败，请求不再重发
							getListener().onGotResp(resp);
						}
					}
				});
			} else {
				// 具体处理
				String errMsg = handleJsonResult(respCode, json, extras);
				if (errMsg != null && !errMsg.equals("")) {
					httpResult.setSuccess(false);
					httpResult.setErrMsg(errMsg);
				} else {
					httpResult.setSuccess(true);
				}
			}
		} catch (JSONException e) {
			// Reached when the body is not JSON or has no "message" field. Only the error text is
			// set here.
			e.printStackTrace();
			httpResult.setErrMsg(getHttpApiHandler().getContext().getString(R.string.http_err_decode));
		}
	}

	public abstract HttpConst.HttpMethod getHttpMethod();

	public abstract String getSpecificUrl();

	public boolean isNeedToken() {
		return true;
	}

	/**
	 * Both this and getContext go through the handler's weakly held application context, which can
	 * be null once collected.
	 */
	public String getResString(int stringId) {
		return getHttpApiHandler().getContext().getString(stringId);
	}

	public Context getContext() {
		return getHttpApiHandler().getContext();
	}

	public Map<String, String> getXFormData() {
		return null;
	}

	public Map<String, File> getMultipartData() {
		return null;
	}
	
	public abstract String handleJsonResult(String respCode, JSONObject respJson, Map<String, Object> extras);
}
