/*
 * Abstract base for HTTP transports: a subclass implements doRequest, which takes an HttpClientReq
 * and answers through HttpClientResp.Listner. init keeps the Context weakly and stores a Config
 * holding connect and read timeouts, which default to 10000 and 15000. Factory.makeHttpClient
 * returns a new VolleyClient that has already been passed through init.
 */
package com.calmelia.iotsdk.http;

import android.content.Context;

import com.calmelia.iotsdk.http.client.VolleyClient;

import java.lang.ref.WeakReference;

/**
 * 描述：Http客户端基类
 */
public abstract class BaseHttpClient {

    public static final String ENCODE = "UTF-8";

    /**
     * Held weakly, so the client never keeps a Context alive; getContext yields null before init
     * or once the Context is collected.
     */
    private WeakReference<Context> mContextRef;

    private Config mConfig;

    public static class Config {
        public static final int DEFAULT_TIMEOUT_CONNECT = 10000;
        public static final int DEFAULT_TIMEOUT_READ = 15000;

        private int connTimeout = DEFAULT_TIMEOUT_CONNECT;
        private int readTimeout = DEFAULT_TIMEOUT_READ;

        public int getConnTimeout() {
            return connTimeout;
        }

        public void setConnTimeout(int connTimeout) {
            this.connTimeout = connTimeout;
        }

        public int getReadTimeout() {
            return readTimeout;
        }

        public void setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
        }
    }

    public static class Factory {
        /** 默认使用VolleyClient */
        public static BaseHttpClient makeHttpClient(Context context, int httpVersion) {
            BaseHttpClient client = new VolleyClient();
            client.init(context, new VolleyClient.Config());
            return client;
        }
    }

    /**
     * The config is stored as given; a null config is replaced by a default Config on the next
     * getConfig call.
     */
    public void init(Context ctx, Config config) {
        mContextRef = new WeakReference<>(ctx);

        setConfig(config);
    }

    public abstract void doRequest(HttpClientReq httpClientReq, HttpClientResp.Listner httpClientRespListner);

    public Context getContext() {
        return mContextRef != null ? mContextRef.get() : null;
    }

    public void setContext(Context context) {
        this.mContextRef = new WeakReference<>(context);
    }

    /**
     * Creates the defaults lazily, so this never returns null.
     */
    public Config getConfig() {
        if (mConfig == null) {
            mConfig = new Config();
        }
        return mConfig;
    }

    public void setConfig(Config config) {
        this.mConfig = config;
    }
}
