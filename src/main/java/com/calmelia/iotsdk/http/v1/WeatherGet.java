/*
 * Requests weather and PM2.5 data for a location with a POST to "wpm", sending the LocationJo
 * fields as form data. On success it parses the reply's "result" object into a WeatherPmJo and
 * places it in extras. isNeedToken returns false, so neither the token header nor the token part
 * of the signature is used. Failure codes map to weather-specific or shared localized messages.
 */
package com.calmelia.iotsdk.http.v1;

import com.calmelia.iotsdk.R;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.consts.HttpConst;
import com.calmelia.iotsdk.entity.jo.JoHelper;
import com.calmelia.iotsdk.entity.jo.LocationJo;
import com.calmelia.iotsdk.entity.jo.WeatherPmJo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @ClassName: WeatherGet 
 * @Description: 获取天气和pm2.5
 */ 
public class WeatherGet extends V1BaseMethod<LocationJo> {
	public static final String SPECIAL_URL_HEADER = "wpm";

	@Override
	public boolean isNeedToken() {
		return false;
	}

	@Override
	public HttpConst.HttpMethod getHttpMethod() {
		return HttpConst.HttpMethod.POST;
	}

	@Override
	public String getSpecificUrl() {
		return SPECIAL_URL_HEADER;
	}

	@Override
	public Map<String, String> getXFormData() {
		// The form fields are whatever JoHelper.toMap yields for the LocationJo stored by
		// getHttpClientReq.
		return JoHelper.toMap(getReqParam());
	}

	@Override
	public String handleJsonResult(String respCode, JSONObject respJson, Map<String, Object> extras) {
		String errMsg;
		switch (respCode) {
		case V1HttpApiHandler.VALUE_RET_SUCCESS:
			try {
				WeatherPmJo wpJo = new WeatherPmJo();
				// A missing or non-object "result" throws JSONException, which reports a decode
				// error instead of success.
				JoHelper.parseJson(wpJo, respJson.getJSONObject(V1HttpApiHandler.KEY_RET_CONTENT));
				extras.put(HttpAgent.EXTRA_RESP_WEATHER_PM_JO, wpJo);
				errMsg = null;
			} catch (JSONException e) {
				e.printStackTrace();
				errMsg = getResString(R.string.http_err_decode);
			}
			break;
		case V1HttpApiHandler.VALUE_RET_BAD_PARAM:
			errMsg = getResString(R.string.weather_err_params);
			break;
		case V1HttpApiHandler.VALUE_RET_NOT_FOUND:
			errMsg = getResString(R.string.weather_err_not_exist);
			break;
		case V1HttpApiHandler.VALUE_RET_SERV_FAILED:
			errMsg = getResString(R.string.weather_err_default);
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
