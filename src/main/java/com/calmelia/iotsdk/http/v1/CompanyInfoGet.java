/*
 * Requests company details with a GET to company/<request parameter> and parses the reply content
 * into a CompanyJo. On success the object is placed in resultMap under EXTRA_RESP_COMPANY_JO and
 * handed to PersistClient.reset. Every other return code yields a localized error message, and a
 * null return means success.
 */
package com.calmelia.iotsdk.http.v1;

import com.calmelia.iotsdk.R;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.consts.HttpConst;
import com.calmelia.iotsdk.entity.jo.CompanyJo;
import com.calmelia.iotsdk.entity.jo.JoHelper;
import com.calmelia.iotsdk.persist.PersistClient;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyInfoGet extends V1BaseMethod<String> {

    /** API URL: company */
    public static final String SPECIAL_URL_HEADER = "company";

    @Override
    public HttpConst.HttpMethod getHttpMethod() {
        return HttpConst.HttpMethod.GET;
    }

    @Override
    public String getSpecificUrl() {
        // The string request parameter is appended unchanged as the last path segment, so "c42"
        // gives company/c42.
        return SPECIAL_URL_HEADER + "/" + getReqParam();
    }

    @Override
    public String handleJsonResult(String respCode, JSONObject jsonRst,
                                   Map<String, Object> resultMap) {
        String errMsg = null;
        switch (respCode) {
            case V1HttpApiHandler.VALUE_RET_SUCCESS:

                CompanyJo companyJo = new CompanyJo();
                try {
                    // Content is accepted as an object, or as an array whose first element is an
                    // object. An empty array throws JSONException at get(0) and ends as a decode
                    // error.
                    if (jsonRst.optJSONObject(V1HttpApiHandler.KEY_RET_CONTENT) != null) {
                        JoHelper.parseJson(companyJo, jsonRst.getJSONObject(V1HttpApiHandler.KEY_RET_CONTENT));
                    } else if (jsonRst.optJSONArray(V1HttpApiHandler.KEY_RET_CONTENT) != null && jsonRst.getJSONArray(V1HttpApiHandler.KEY_RET_CONTENT).get(0) instanceof JSONObject) {
                        JoHelper.parseJson(companyJo, (JSONObject) jsonRst.getJSONArray(V1HttpApiHandler.KEY_RET_CONTENT).get(0));
                    }
                    resultMap.put(HttpAgent.EXTRA_RESP_COMPANY_JO, companyJo);
                    // This runs after the resultMap entry, so a JSONException during parsing
                    // leaves both the result and the stored company untouched.
                    PersistClient.reset(getHttpApiHandler().getContext(), companyJo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    errMsg = getResString(R.string.http_err_decode);
                }

                break;
            // A missing company is reported with the user-not-found message, and a server failure
            // with the logout error message.
            case V1HttpApiHandler.VALUE_RET_NOT_FOUND:
                errMsg = getResString(R.string.user_err_not_exist);
                break;
            case V1HttpApiHandler.VALUE_RET_SERV_FAILED:
                errMsg = getResString(R.string.logout_err_default);
                break;
            case V1HttpApiHandler.VALUE_RET_TOO_FAST:
                errMsg = getResString(R.string.comm_too_fast);
                break;
            // There is no bad-parameter case here, so that code also gets the generic message.
            default:
                errMsg = getResString(R.string.http_err_default);
                break;
        }
        return errMsg;
    }
}
