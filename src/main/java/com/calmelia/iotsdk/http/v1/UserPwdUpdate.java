/*
 * Changes the signed-in user's password with a token-carrying PUT to "passwd" that sends the old
 * and new passwords as form fields. It shares its path with the password reset and differs from it
 * by method and by sending a token. On success the LoginJo that was sent, new password included,
 * is written to local storage through PersistClient.update.
 */
package com.calmelia.iotsdk.http.v1;

import com.calmelia.iotsdk.R;
import com.calmelia.iotsdk.consts.HttpConst;
import com.calmelia.iotsdk.entity.jo.LoginJo;
import com.calmelia.iotsdk.persist.PersistClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** 
 * @ClassName: UserPwdUpdate 
 * @Description: 更改密码
 */ 
public class UserPwdUpdate extends V1BaseMethod<LoginJo> {
	public static final String SPECIAL_URL_HEADER = "passwd";

	@Override
	public HttpConst.HttpMethod getHttpMethod() {
		return HttpConst.HttpMethod.PUT;
	}

	@Override
	public String getSpecificUrl() {
		return SPECIAL_URL_HEADER;
	}

	@Override
	public Map<String, String> getXFormData() {
		// Unlike the reset request, this map is never null; a null LoginJo only leaves it empty.
		Map<String, String> mFormData = new HashMap<>();
		LoginJo login = getReqParam();
		if (login != null) {
			mFormData.put(V1HttpApiHandler.KEY_LOGIN_PWD_OLD, login.login_pwd_old);
			mFormData.put(V1HttpApiHandler.KEY_LOGIN_PWD, login.login_pwd);
		}
		return mFormData;
	}

	@Override
	public String handleJsonResult(String respCode, JSONObject respJson, Map<String, Object> extras) {
		String errMsg;
		switch (respCode) {
		case V1HttpApiHandler.VALUE_RET_SUCCESS:
			// 更新持久化
			PersistClient.update(getHttpApiHandler().getContext(), getReqParam());
			errMsg = null;
			break;
		case V1HttpApiHandler.VALUE_RET_NOT_FOUND: // 原密码错误
			errMsg = getResString(R.string.user_err_oldpasswd);
			break;
		case V1HttpApiHandler.VALUE_RET_SERV_FAILED:
			errMsg = getResString(R.string.user_err_changepasswd);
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
