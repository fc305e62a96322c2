/*
 * Converts user profile data to and from the SDK's UserJo. The notification preferences travel
 * inside UserJo as one JSON string whose flags are "1" or "0", decoded by decodeUserPrefer and
 * rebuilt by encodeUserPerfer. id and passwd are not touched by fromJo or toJo.
 */
package com.calmelia.iot.model;

import com.calmelia.iotsdk.entity.jo.UserJo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserVo {

	public String id;
	public String mobile;
	public String name;
	public String email;
	public String passwd;
	public String imgUrl;

	public boolean noticeFilter;
	public boolean noticePm;
	public String noticePmv;

	public UserVo() {
	}

	public UserVo(UserJo jo) {
		fromJo(jo);
	}

	public void fromJo(UserJo jo) {
		if (jo != null) {
			mobile = jo.user_phone;
			name = jo.user_name;
			email = jo.user_email;
			imgUrl = jo.user_img;

			decodeUserPrefer(jo.user_prefer);
		}
	}

	public UserJo toJo() {
		UserJo jo = new UserJo();
		jo.user_phone = mobile;
		jo.user_name = name;
		jo.user_email = email;
		jo.user_img = imgUrl;
		jo.user_prefer = encodeUserPerfer();
		return jo;
	}

	/**
	 * Only ever switches flags on or sets noticePmv, so a missing key or "0" leaves an earlier
	 * true value in place. Malformed JSON is printed and leaves every field unchanged.
	 */
	public void decodeUserPrefer(String prefer) {
		if (prefer == null || prefer.equals(""))
			return;
		try {
			JSONObject json = new JSONObject(prefer);
			String sfr = json.optString("notice_filter");
			String spm = json.optString("notice_pm");
			String spmv = json.optString("notice_pm_value");
			if (sfr != null && sfr.equals("1"))
				noticeFilter = true;
			if (spm != null && spm.equals("1"))
				noticePm = true;
			if (spmv != null && !spmv.equals(""))
				noticePmv = spmv;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null only when JSONObject.put throws; otherwise both flags are written as "1"/"0".
	 */
	public String encodeUserPerfer() {
		try {
			JSONObject json = new JSONObject();
			json.put("notice_filter", noticeFilter ? "1" : "0");
			json.put("notice_pm", noticePm ? "1" : "0");
			json.put("notice_pm_value", noticePmv);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
