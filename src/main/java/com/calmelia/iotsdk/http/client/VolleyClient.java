/*
 * Sends HTTP requests through a Volley RequestQueue and turns Volley's success and error callbacks
 * into an HttpClientResp for the caller's listener. init calls the base init, builds the queue
 * into a static field shared by all instances, and optionally creates an ImageLoader backed by an
 * in-memory bitmap LRU cache. doRequest maps the SDK method onto a Volley method and builds a
 * StringRequest whose params and headers come from the request. It then applies the retry policy,
 * turns caching off and queues the request. The static helpers classify VolleyError types and
 * extract the HTTP status for both the error type and the error log.
 */
package com.calmelia.iotsdk.http.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calmelia.iotsdk.consts.HttpConst;
import com.calmelia.iotsdk.http.BaseHttpClient;
import com.calmelia.iotsdk.http.HttpClientReq;
import com.calmelia.iotsdk.http.HttpClientResp;
import com.calmelia.iotsdk.log.SkyLog;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VolleyClient extends BaseHttpClient {
    public static final String TAG = "DEBUG_HTTP_VOLLEY";
    /**
     * These settings are read only when the client's config is this subtype. A plain
     * BaseHttpClient.Config leaves the image loader off and keeps Volley's own retry policy.
     */
    public static class Config extends BaseHttpClient.Config {
        boolean hasReqCache = false;
        boolean hasImgCache = false;
        boolean hasHeader = false; // 是否已经添加了默认请求头

        /**
         * With these defaults DefaultRetryPolicy allows 10 s for the first attempt. Each retry
         * adds timeout times backoffMultiplier, so the single retry allows 20 s.
         */
        int timeoutMs = 10 * 1000;
        int maxNumRetries = 1;
        float backoffMultiplier = 1.0f;
    }

    @Override
    public void init(Context context, BaseHttpClient.Config config) {
        super.init(context, config);
        // The queue is static, so each init replaces the queue used by every VolleyClient
        // instance. It is built from the application context rather than the given one.
        mRequestQueue = Volley.newRequestQueue(getContext()
                .getApplicationContext());
        // This must follow the queue creation, because the loader is built on mRequestQueue
        // directly.
        initImageLoader();
    }

    private static RequestQueue mRequestQueue;

    private RequestQueue getRequestQueue() {
        // Creates the queue on first use if init has not already done so.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getContext()
                    .getApplicationContext());
        }
        return mRequestQueue;
    }

    /** Add a MakeRequest to the RequestQueue. */
    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /** Add a MakeRequest to the RequestQueue with a tag. */
    public <T> void addToRequestQueue(Request<T> req, Object tag) {
        // The tag lets cancleRequestsByTag cancel this request later, together with any others
        // sharing the tag.
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public void cancleRequestsByTag(Object tag) {
        getRequestQueue().cancelAll(tag);
    }

    private ImageLoader mImageLoader;

    private void initImageLoader() {
        // The loader exists only for a Config subtype with hasImgCache set; otherwise
        // getImageLoader returns null.
        if (getConfig() instanceof Config) {
            if (((Config) getConfig()).hasImgCache) {
                mImageLoader = new ImageLoader(mRequestQueue,
                        new BitmapMemCache());
            }
        }
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * Volley's string listener does not receive the status code, so every delivered response is
     * recorded as 200.
     */
    private void handleVolleyResponse(String response, HttpClientResp resp) {
        outputDebugLog(response);
        resp.setSuccess(true);
        resp.setRespString(response);
        resp.setHttpCode(200);
    }

    private void handleVolleyError(VolleyError error, HttpClientResp resp) {
        outputErrLog(error);
        resp.setSuccess(false);
        resp.setException(error);

        if (error == null) {
            return;
        }

        // 错误类型码
        if (error instanceof TimeoutError) {
            // Timeouts and network failures get the same error types UrlConnClient uses for socket
            // and connect timeouts. Server and auth failures instead record the reply's status
            // code, or -1 without a reply, and no error type. Any other error gets neither.
            resp.setErrType(17168);
        } else if (isNetworkProblem(error)) {
            resp.setErrType(16897);
        } else if (isServerProblem(error)) {
            resp.setHttpCode(VolleyClient.getHttpErrCode(error));
        }
    }

    /**
     * 请求配置
     */
    private void configRequset(Request<?> stringRequest) {
        // The retry policy comes from Config only for that subtype. Response caching is turned off
        // in every case, so each call reaches the network.
        if (getConfig() instanceof Config) {
            DefaultRetryPolicy policy = new DefaultRetryPolicy(
                    ((Config) getConfig()).timeoutMs,
                    ((Config) getConfig()).maxNumRetries,
                    ((Config) getConfig()).backoffMultiplier);
            stringRequest.setRetryPolicy(policy);
        }
        stringRequest.setShouldCache(false);
    }

    @Override
    public void doRequest(HttpClientReq req,
                          final HttpClientResp.Listner listner) {
        if (req == null || listner == null) {
            return;
        }
        final HttpConst.HttpMethod method = req.getHttpMethod();
        final String url = req.getUrl();
        final Map<String, String> header = req.getHeader();
        final Map<String, String> params = req.getXformData();
        final Map<String, String> formData = req.getFormData();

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

        // A null method, or any value not listed below, is sent as GET.
        int volleyHttpMethod = Request.Method.GET; // 默认为get
        if (method != null) {
            // 把接口中市场Http方法转成对应的Volley请求方法
            switch (method) {
                case GET:
                    volleyHttpMethod = Request.Method.GET;
                    break;
                case POST:
                    volleyHttpMethod = Request.Method.POST;
                    break;
                case PUT:
                    volleyHttpMethod = Request.Method.PUT;
                    break;
                case DELETE:
                    volleyHttpMethod = Request.Method.DELETE;
                    break;

                default:
                    break;
            }
        }

        // The same resp is filled by whichever of the two callbacks Volley invokes. Volley
        // delivers on the main thread by default, so the listener runs there too.
        final HttpClientResp resp = new HttpClientResp();
        StringRequest stringRequest = new StringRequest(volleyHttpMethod, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleVolleyResponse(response, resp);
                        listner.onReqFinished(resp);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleVolleyError(error, resp);
                listner.onReqFinished(resp);
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {

                // Volley encodes these as an x-www-form-urlencoded body for POST and PUT; for a
                // GET they are not added to the URL. The caller's map is returned as is.
                if (params != null && !params.isEmpty()) {
                    return params;
                }
                return super.getParams();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A null or empty header map falls back to Volley's default, which is an empty
                // map.
                if (header != null && !header.isEmpty()) {
                    return header;
                }
                return super.getHeaders();
            }
        };
        configRequset(stringRequest);
        addToRequestQueue(stringRequest);
    }

    public static boolean isNetworkProblem(Throwable error) {
        return (error instanceof NetworkError)
                || (error instanceof NoConnectionError);
    }

    public static boolean isServerProblem(Throwable error) {
        return (error instanceof ServerError)
                || (error instanceof AuthFailureError);
    }

    /**
     * Gives the status of the reply attached to the error, for example 401 for an AuthFailureError
     * that carries a response. It returns -1 when there is no reply or the throwable is not a
     * VolleyError.
     */
    public static int getHttpErrCode(Throwable error) {
        if (error != null && error instanceof VolleyError) {
            NetworkResponse resp = ((VolleyError) error).networkResponse;
            if (resp != null) {
                return resp.statusCode;
            }
        }
        return -1;
    }

    /**
     * Entries are weighed in kilobytes, the same unit as the capacity, so a bitmap smaller than 1
     * KB weighs 0.
     */
    public class BitmapMemCache extends LruCache<String, Bitmap> implements
            ImageLoader.ImageCache {

        // 默认使用最大内存的1/8（KB）
        public BitmapMemCache() {
            // For a 256 MB heap, 268435456 / 1024 gives 262144 KB, and dividing by 8 gives 32768
            // KB, about 32 MB of bitmaps.
            this((int) (Runtime.getRuntime().maxMemory() / 1024L) / 8);
        }

        public BitmapMemCache(int sizeInKiloBytes) {
            super(sizeInKiloBytes);
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount() / 1024;
        }

        public boolean contains(String key) {
            // The check goes through get, which counts as an access and so also moves the entry to
            // the most recently used end.
            return get(key) != null;
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }

    }

    /**
     * Uses the same fallback as UrlConnClient: a JSON object first, then a JSON array, then the
     * raw text.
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

    private void outputErrLog(VolleyError error) {
        // The httpCode is -1 when the error carries no network response.
        SkyLog.e(TAG, "ERR: " + error.getClass().getName()
                + ", msg:" + error.getMessage()
                + ", httpCode:" + VolleyClient.getHttpErrCode(error));
    }

}
