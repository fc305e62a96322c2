/*
 * Sends edited profile fields as form data in a token-carrying PUT to "user", the same path the
 * profile GET uses. Once the server accepts them, it writes that same UserJo into local storage.
 * The stored values are the ones that were sent, since this class never reads the reply body.
 */
package com.calmelia.iotsdk.http.v1;

import com.calmelia.iotsdk.R;
import com.calmelia.iotsdk.consts.HttpConst;
import com.calmelia.iotsdk.entity.jo.JoHelper;
import com.calmelia.iotsdk.entity.jo.UserJo;
import com.calmelia.iotsdk.persist.PersistClient;

import java.util.Map;

import org.json.JSONObject;

/** 
 * @ClassName: UserInfoUpdate 
 * @Description: 更新用户信息
 */ 
public class UserInfoUpdate extends V1BaseMethod<UserJo> {
	public static final String SPECIAL_URL_HEADER = "user";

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
		// The form entries come from JoHelper.toMap on the UserJo that getHttpClientReq stored
		// just before calling this. That is why setReqParam must run first.
		return JoHelper.toMap(getReqParam());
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
		case V1HttpApiHandler.VALUE_RET_NOT_FOUND:
			errMsg = getResString(R.string.user_err_not_exist);
			break;
		case V1HttpApiHandler.VALUE_RET_SERV_FAILED:
			errMsg = getResString(R.string.logout_err_default);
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
