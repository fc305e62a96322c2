/*
 * Fetches the signed-in user's profile with a token-carrying GET on "user". It fills a UserJo from
 * the reply, hands it to the caller in extras and stores it locally through PersistClient.reset.
 * Only the success code reads the body; every other code maps to a localized error message.
 */
package com.calmelia.iotsdk.http.v1;

import com.calmelia.iotsdk.R;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.consts.HttpConst;
import com.calmelia.iotsdk.entity.jo.JoHelper;
import com.calmelia.iotsdk.entity.jo.UserJo;
import com.calmelia.iotsdk.persist.PersistClient;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @ClassName: UserInfoGet 
 * @Description: 用户信息获取
 */ 
public class UserInfoGet extends V1BaseMethod<Object> {
	public static final String SPECIAL_URL_HEADER = "user";

	@Override
	public HttpConst.HttpMethod getHttpMethod() {
		return HttpConst.HttpMethod.GET;
	}

	@Override
	public String getSpecificUrl() {
		return SPECIAL_URL_HEADER;
	}

	@Override
	public String handleJsonResult(String respCode, JSONObject respJson, Map<String, Object> extras) {
		String errMsg;
		switch (respCode) {
		case V1HttpApiHandler.VALUE_RET_SUCCESS:
			UserJo user = new UserJo();
			try {
				// "result" may be an object or an array; for an array only its first element is
				// parsed. An empty array makes get(0) throw, which ends in a decode error. If
				// neither shape matches, the still-empty UserJo is returned and persisted anyway.
				if (respJson.optJSONObject(V1HttpApiHandler.KEY_RET_CONTENT) != null) {
					JoHelper.parseJson(user, respJson.getJSONObject(V1HttpApiHandler.KEY_RET_CONTENT));
				} else if (respJson.optJSONArray(V1HttpApiHandler.KEY_RET_CONTENT) != null 
						&& respJson.getJSONArray(V1HttpApiHandler.KEY_RET_CONTENT).get(0) instanceof JSONObject) {
					JoHelper.parseJson(user, (JSONObject) respJson.getJSONArray(V1HttpApiHandler.KEY_RET_CONTENT).get(0));
				}
				extras.put(HttpAgent.EXTRA_RESP_USER_JO, user);
				// 更新持久化
				PersistClient.reset(getHttpApiHandler().getContext(), user);
				errMsg = null;
			} catch (JSONException e) {
				e.printStackTrace();
				errMsg = getResString(R.string.http_err_decode);
			}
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
