/*
 * Runs one HTTP call: doRequest shows progress, checks connectivity, has the subclass choose the
 * BaseHttpClient and build the HttpClientReq, then turns the HttpClientResp into an HttpResp for
 * the listener. On success, the subclass's handleHttpResult fills the HttpResp from the raw
 * string. UI steps run only for an AbsBaseActivity Context, whose retry dialogs call doRequest
 * again with the same arguments. The latest progressStr and listener stay on the instance for the
 * getters.
 */
package com.calmelia.iotsdk.http;

import android.content.Context;
import android.os.Handler;

import com.calmelia.iotsdk.app.base.AbsBaseActivity;
import com.calmelia.iotsdk.app.fragment.NetErrDlgFragment;
import com.calmelia.iotsdk.util.NetworkUtils;

import java.lang.ref.WeakReference;

/**
 * 描述：Http方法基类类
 * 
 * @param <ReqParam>
 */
public abstract class BaseMethod<ReqParam> {

    private HttpApiHandler mHttpApiHandler;

    private ReqParam reqParam;

    /**
     * Handed to showProgress; only values above zero show anything.
     */
    private int progressStr;

    private HttpResp.HttpRespListener listener;

    public HttpApiHandler getHttpApiHandler() {
        return mHttpApiHandler;
    }

    public void setHttpApiHandler(HttpApiHandler httpApiHandler) {
        this.mHttpApiHandler = httpApiHandler;
    }

    public ReqParam getReqParam() {
        return reqParam;
    }

    public void setReqParam(ReqParam reqParam) {
        this.reqParam = reqParam;
    }

    public int getProgressStr() {
        return progressStr;
    }

    public HttpResp.HttpRespListener getListener() {
        return listener;
    }

    /**
     * 做Http请求的方法
     * 
     * @param ctx
     * @param reqParam
     * @param listener
     */
    public void doRequest(Context ctx, ReqParam reqParam, int progressStr, HttpResp.HttpRespListener listener) {
        // A null Context ends the call with no request and no listener callback.
        if (ctx == null) return;
        // The delayed retry reads the Context through this weak reference; if it has been
        // collected, the retried doRequest gets null and returns at the check above.
        final WeakReference<Context> contextRef = new WeakReference<Context>(ctx);
        final ReqParam params = reqParam;
        final int _progressStr = progressStr;
        final HttpResp.HttpRespListener _listener = listener;

        this.progressStr = progressStr;
        this.listener = listener;

        // Other Context types skip both the progress display and the connectivity check and go
        // straight to the request.
        if (ctx instanceof AbsBaseActivity) {
            if (progressStr > 0) {
                AbsBaseActivity baseActivity = (AbsBaseActivity) ctx;
                baseActivity.showProgress(progressStr);
            }
            if (!NetworkUtils.isNetworkAvailable(ctx)) {
                AbsBaseActivity baseActivity = (AbsBaseActivity) ctx;
                // 1: 无网络对话框
                baseActivity.showNetworkErrDlg(1,
                        new NetErrDlgFragment.NetworkRetryCallback() {
                            @Override
                            public void onRetryNetwork() {
                                // The retry reruns the whole method, including this connectivity
                                // check, after a 1000 ms delay on the Looper of the thread that
                                // runs onRetryNetwork.
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        doRequest(contextRef.get(), params,_progressStr, _listener);
                                    }
                                }, 1000);
                            }
                        });
                // When offline, nothing is sent and the listener is not called.
                return;
            }
        }

        BaseHttpClient httpClient = getHttpClient();
        HttpClientReq httpClientReq = getHttpClientReq(reqParam);
        // If either is null, no request is made and the listener is never told.
        if (httpClient != null && httpClientReq != null) {
            httpClient.doRequest(httpClientReq, new HttpClientResp.Listner() {
                @Override
                public void onReqFinished(HttpClientResp httpResp) {
                    // A null response reaches no listener; otherwise the listener gets httpr
                    // whether or not the call succeeded.
                    if (httpResp != null) {
                        HttpResp httpr = new HttpResp();
                        if (httpResp.isSuccess()) {
                            handleHttpResult(httpResp.getRespString(), httpr);
                        } else {
                            // On failure handleHttpResult is skipped, so the listener receives an
                            // HttpResp just as it was constructed.
                            switch (httpResp.getErrType()) {
                                case 16897:
                                case 16929:
                                case 17168:
                                    if (ctx instanceof AbsBaseActivity) {
                                        final AbsBaseActivity activity = (AbsBaseActivity) ctx;
                                        // Skipped while the activity is stopped; posting to its
                                        // main Looper puts the dialog on the main thread whatever
                                        // thread runs onReqFinished, and the listener call below
                                        // does not wait for it.
                                        if (!activity.isStop) {
                                            Handler mainHandler = new Handler(activity.getMainLooper());
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Error type 16897 maps to dialog type 1, the same
                                                    // value the offline dialog uses; 16929 and 17168 map
                                                    // to 3.
                                                    int errType = 3;
                                                    if (16897 == httpResp.getErrType())
                                                        errType = 1;
                                                    activity.showNetworkErrDlg(errType, new NetErrDlgFragment.NetworkRetryCallback() {
                                                        @Override
                                                        public void onRetryNetwork() {
                                                            activity.dismissDialog();
                                                            // Unlike the offline retry, this one holds the
                                                            // Context strongly and runs at once after the dialog
                                                            // is dismissed.
                                                            doRequest(ctx, params, _progressStr, _listener);
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (listener != null) {
                            listener.onGotResp(httpr);
                        }
                    }
                }
            });
        }
    }

    public abstract BaseHttpClient getHttpClient();

    public abstract HttpClientReq getHttpClientReq(ReqParam reqParam);

    public abstract void handleHttpResult(String resString, HttpResp httpResp);

}
