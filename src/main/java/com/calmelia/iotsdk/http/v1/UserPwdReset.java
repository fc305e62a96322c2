/*
 * Resets a forgotten password with a POST to "passwd" that sends the app id, login id and new
 * password as form data. isNeedToken returns false, so V1BaseMethod leaves out the token header
 * and signs without a token, which lets this run with no login. A success reply carries no
 * payload; the only outcome is the null-or-message error string.
 */
package com.calmelia.iotsdk.http.v1;

import com.calmelia.iotsdk.R;
import com.calmelia.iotsdk.consts.HttpConst;
import com.calmelia.iotsdk.entity.jo.LoginJo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** 
 * @ClassName: UserPwdReset 
 * @Description: 重置密码
 */ 
public class UserPwdReset extends V1BaseMethod<LoginJo> {
	public static final String SPECIAL_URL_HEADER = "passwd";

	@Override
	public HttpConst.HttpMethod getHttpMethod() {
		return HttpConst.HttpMethod.POST;
	}

	@Override
	public String getSpecificUrl() {
		return SPECIAL_URL_HEADER;
	}

	@Override
	public boolean isNeedToken() {
		return false;
	}

	@Override
	public Map<String, String> getXFormData() {
		LoginJo login = getReqParam();
		// With a null LoginJo the map stays null and no form fields are sent. Otherwise the app id
		// comes from the handler's lazily cached getAppId.
		Map<String, String> mFormData = null;
		if (login != null) {
			mFormData = new HashMap<>();
			mFormData.put(V1HttpApiHandler.KEY_APP_ID, getHttpApiHandler().getAppId());
			mFormData.put(V1HttpApiHandler.KEY_LOGIN_ID, login.login_id);
			mFormData.put(V1HttpApiHandler.KEY_LOGIN_PWD, login.login_pwd);
		}
		return mFormData;
	}

	@Override
	public String handleJsonResult(String respCode, JSONObject respJson, Map<String, Object> extras) {
		String errMsg;
		switch (respCode) {
		case V1HttpApiHandler.VALUE_RET_SUCCESS:
			errMsg = null;
			break;
		case V1HttpApiHandler.VALUE_RET_NOT_FOUND:
			errMsg = getResString(R.string.user_err_not_exist);
			break;
		// A bad-parameter reply and a server failure both give the same reset-failed message to
		// the caller.
		case V1HttpApiHandler.VALUE_RET_BAD_PARAM:
			errMsg = getResString(R.string.user_err_resetpasswd);
			break;
		case V1HttpApiHandler.VALUE_RET_SERV_FAILED:
			errMsg = getResString(R.string.user_err_resetpasswd);
			break;
		case V1HttpApiHandler.VALUE_RET_TOO_FAST:
			errMsg = getResString(R.string.comm_too_fast);
			break;
		default:
			errMsg = getResString(R.string.http_err_default);
			break;
		}
		return errMsg;
	}
}
