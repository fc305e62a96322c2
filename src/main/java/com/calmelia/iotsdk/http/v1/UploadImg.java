/*
 * Uploads one local image file to the server as a multipart POST to the "file" path and reports
 * the image URL the server sends back. V1BaseMethod.getHttpClientReq first stores the file path as
 * the request parameter and then calls getMultipartData to build the body. Once the reply is
 * parsed, handleJsonResult turns its code into a null error, with the URL placed in extras, or
 * into a localized message.
 */
package com.calmelia.iotsdk.http.v1;

import android.text.TextUtils;

import com.calmelia.iotsdk.R;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.consts.HttpConst;
import com.calmelia.iotsdk.http.BaseHttpClient;
import com.calmelia.iotsdk.http.client.UrlConnClient;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: UploadImg
 * @Description: 上传头像
 */
public class UploadImg extends V1BaseMethod<String> {
    public static final String SPECIAL_URL_HEADER = "file";

    @Override
    public HttpConst.HttpMethod getHttpMethod() {
        return HttpConst.HttpMethod.POST;
    }

    @Override
    public String getSpecificUrl() {
        return SPECIAL_URL_HEADER;
    }

    /**
     * Makes a new UrlConnClient on each call instead of returning the handler's shared client,
     * which V1BaseMethod would otherwise return.
     */
    @Override
    public BaseHttpClient getHttpClient() {
        return new UrlConnClient();
    }

    @Override
    public Map<String, File> getMultipartData() {
        String file = getReqParam();
        Map<String, File> multipartMap = null;
        // A null or empty path gives a null map, so no part is built. Otherwise the path is both
        // the part key and the File location, so "a.png" maps to new File("a.png").
        if (!TextUtils.isEmpty(file)) {
            multipartMap = new HashMap<>();
            multipartMap.put(file, new File(file));
        }
        return multipartMap;
    }

    @Override
    public String handleJsonResult(String respCode, JSONObject respJson, Map<String, Object> extras) {
        String errMsg;
        switch (respCode) {
            case V1HttpApiHandler.VALUE_RET_SUCCESS:
                try {
                    // getString throws if "icon_url" is missing. The catch then reports a decode
                    // error instead of success.
                    String url = respJson.getString(V1HttpApiHandler.KEY_ICON_URL);
                    extras.put(HttpAgent.EXTRA_RESP_USER_IMGURL, url);
                    errMsg = null;
                } catch (JSONException e) {
                    e.printStackTrace();
                    errMsg = getResString(R.string.http_err_decode);
                }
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
