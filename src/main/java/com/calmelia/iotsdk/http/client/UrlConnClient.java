/*
 * Sends one HTTP request with HttpURLConnection on a pooled worker thread and reports the outcome
 * on the Android main thread. doRequest logs the request, then submits a Callable that opens the
 * connection, applies the config timeouts, method and headers, writes either a multipart file body
 * or a URL-encoded form body, and reads the whole reply as a UTF-8 string. A single HttpClientResp
 * per request collects the status code, body, success flag, exception and error type. A Handler on
 * the main Looper then hands it to the listener. The reply text is also written to the debug log,
 * pretty-printed when it parses as JSON.
 */
package com.calmelia.iotsdk.http.client;

import android.os.Handler;
import android.os.Looper;

import com.calmelia.iotsdk.consts.HttpConst;
import com.calmelia.iotsdk.http.BaseHttpClient;
import com.calmelia.iotsdk.http.HttpClientReq;
import com.calmelia.iotsdk.http.HttpClientResp;
import com.calmelia.iotsdk.log.SkyLog;
import com.calmelia.iotsdk.thread.ThreadPoolManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlConnClient extends BaseHttpClient {
    public static final String TAG = "DEBUG_HTTP_URLCONN";
    // 换行符
    private String end = "\r\n";

    /**
     * Because boundary is a single fixed string, the multipart Content-Type header and every
     * delimiter line in the body always use the same value.
     */
    private String twoHyphens = "--";
    // 分隔字符串
    private String boundary = "*****";

    /**
     * Returns at once without calling the listener when req or the listener is null. Otherwise it
     * returns before any network work starts, and the result arrives later through the listener.
     */
    @Override
    public void doRequest(HttpClientReq req, final HttpClientResp.Listner listner) {
        if (req == null || listner == null) {
            return;
        }
        final HttpConst.HttpMethod method = req.getHttpMethod();
        final String url = req.getUrl();
        final Map<String, String> header = req.getHeader();
        final Map<String, String> params = req.getXformData();
        final Map<String, String> formData = req.getFormData();
        final Map<String, File> multipartData = req.getMultipartData();

        // The summary is logged on the calling thread before the request is queued, and empty maps
        // are left out of it.
        StringBuilder sb = new StringBuilder();
        sb.append("URL: ").append(url).append(", METHOD: ").append(method);
        if (header != null && !header.isEmpty()) {
            sb.append(", HEADER: ").append(header);
        }
        if (params != null && !params.isEmpty()) {
            sb.append(", PARAM: ").append(params);
        }
        if (formData != null && !formData.isEmpty()) {
            sb.append(", FORMDATA: ").append(formData);
        }
        SkyLog.d(TAG, sb.toString());

        // The Callable returns null because the result travels only through the listener.
        ThreadPoolManager.getInstance().submit(new Callable<Object>() {

            @Override
            public Object call() throws Exception {

                // Created before the try so the finally block can deliver it however the request
                // ends.
                final HttpClientResp resp = new HttpClientResp();
                try {
                    URL mUrl = new URL(url);
                    HttpURLConnection urlConnection = (HttpURLConnection) mUrl
                            .openConnection();

                    // Config
                    urlConnection.setConnectTimeout(getConfig()
                            .getConnTimeout());
                    urlConnection
                            .setReadTimeout(getConfig().getReadTimeout());
                    urlConnection.setDoInput(true);
                    // Output is enabled for every method but GET, so a body can be written
                    // whenever multipart or form data is present; a GET with output becomes a POST.
                    urlConnection.setDoOutput(method != HttpConst.HttpMethod.GET);

                    // Http method
                    switch (method) {
                        case POST:
                            urlConnection.setRequestMethod("POST");
                            break;
                        case PUT:
                            urlConnection.setRequestMethod("PUT");
                            break;
                        case DELETE:
                            urlConnection.setRequestMethod("DELETE");
                            break;
                        case GET:
                        default:
                            urlConnection.setRequestMethod("GET");
                            break;
                    }
                    // 设置请求头
                    urlConnection.setRequestProperty("Connection", "Keep-Alive");
                    urlConnection.setRequestProperty("Charset", "UTF-8");

                    // Caller headers are set after the Keep-Alive and Charset defaults, so a
                    // header with the same name replaces them. Content-Type is set later for
                    // bodies, so it overrides a caller's Content-Type.
                    if (header != null && !header.isEmpty()) {
                        for (Map.Entry<String, String> e : header.entrySet()) {
                            urlConnection.setRequestProperty(e.getKey(), e.getValue());
                        }
                    }

                    // Upload file
                    if (multipartData != null && !multipartData.isEmpty()) {
                        urlConnection.setRequestProperty("Content-Type",
                                "multipart/form-data;boundary=" + boundary);
                        DataOutputStream dos = new DataOutputStream(urlConnection
                                .getOutputStream());

                        // Every part is named "file" and the map key is never written, so only
                        // each file's own name tells the parts apart.
                        for (Map.Entry<String, File> e : multipartData.entrySet()) {
                            File file = e.getValue();
                            String fileName = file.getName();
                            // Each part starts with "--" + boundary; the closing marker
                            // "--" + boundary + "--" follows the last part.
                            dos.writeBytes(twoHyphens + boundary + end);
                            dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\""
                                    + fileName + "\"" + end);
                            dos.writeBytes(end);
                            // The file is copied in 1 KB chunks, so it is streamed into the body
                            // rather than loaded whole.
                            FileInputStream fis = new FileInputStream(file
                                    .getPath());
                            byte[] buffer = new byte[1024]; // 1k
                            int count = 0;
                            // read file content to buffer
                            while ((count = fis.read(buffer)) != -1) {
                                dos.write(buffer, 0, count);
                            }
                            fis.close();
                            dos.writeBytes(end);
                        }
                        dos.writeBytes(twoHyphens + boundary + twoHyphens
                                + end);
                        dos.flush();
                    }
                    // XForm data 数据
                    else if (params != null && !params.isEmpty()) {
                        // 发送请求参数
                        StringBuffer xFormData = new StringBuffer();
                        // Keys are appended as they are and only values are URL-encoded, in map
                        // iteration order. For {a="1 2", b="x"} the loop builds "a=1+2&b=x&", and
                        // the trailing "&" is cut next, giving "a=1+2&b=x".
                        for (Map.Entry<String, String> e : params.entrySet()) {
                            xFormData.append(e.getKey()).append("=")
                                    .append(URLEncoder.encode(e.getValue(), "UTF-8"))
                                    .append("&");
                        }

                        xFormData.deleteCharAt(xFormData.length() - 1);
                        byte[] xform = xFormData.toString().getBytes();
                        // 设置请求的头

                        urlConnection.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded");
                        // 设置请求的长度
                        urlConnection.setRequestProperty("Content-Length",
                                String.valueOf(xform.length));
                        // 获得输出流，向服务器写入数据
                        OutputStream os = urlConnection.getOutputStream();
                        os.write(xform);
                        os.flush();
                    }

                    // Reading the status first keeps it in resp even when getInputStream then
                    // throws, which HttpURLConnection does for statuses of 400 and above. Such
                    // replies end in the catch with success false.
                    resp.setHttpCode(urlConnection.getResponseCode());
                    // Get resp
                    resp.setRespString(changeInputStream(
                            urlConnection.getInputStream(), "UTF-8")); // UTF-8
                    // Success is set only after the whole body has been read.
                    resp.setSuccess(true);

                } catch (IOException e) {
                    // Only IOExceptions are caught. The three subtypes below get fixed error
                    // types, and the first two values are also the ones VolleyClient uses for
                    // timeouts and network failures. Any other IOException leaves the error type
                    // unset.
                    resp.setException(e);
                    resp.setSuccess(false);

                    // 错误类型码
                    if (e instanceof SocketTimeoutException) {
                        resp.setErrType(17168);
                    } else if (e instanceof ConnectTimeoutException) {
                        resp.setErrType(16897);
                    } else if (e instanceof UnknownHostException) {
                        resp.setErrType(16929);
                    }
                } finally {
                    // Posting through a main-Looper Handler runs the listener on the UI thread.
                    // Because this sits in finally, it runs after a success and after a caught
                    // failure alike.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listner.onReqFinished(resp);
                        }
                    });
                }

                return null;
            }
        });

    }

    /**
     * 将输入流转化为String
     */
    private String changeInputStream(InputStream in, String charsetName)
            throws IOException {
        // The whole stream is collected in memory before decoding, so multi-byte characters split
        // across 1 KB reads still decode correctly. A null stream yields an empty string.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int count = -1;
        String res = "";
        try {
            if (in != null) {
                while ((count = in.read(data)) != -1) {
                    outStream.write(data, 0, count);
                }
                res = new String(outStream.toByteArray(), charsetName);
            }
        } catch (IOException e) {
            throw e;
        } finally {
            outStream.close();
        }
        // Every body read here is logged before doRequest stores it in resp.
        outputDebugLog(res);
        return res;
    }

    /**
     * Tries a JSON object, then a JSON array, each indented by three spaces, and falls back to the
     * raw text. Non-JSON replies, including an empty string, are therefore still logged.
     */
    private void outputDebugLog(String result) {
        try {
            SkyLog.d(TAG, "RESULT: " + new JSONObject(result).toString(3));
        } catch (JSONException e) {
            try {
                SkyLog.d(TAG, "RESULT: " + new JSONArray(result).toString(3));
            } catch (JSONException e1) {
                SkyLog.d(TAG, "RESULT: " + result);
            }
        }
    }

}
