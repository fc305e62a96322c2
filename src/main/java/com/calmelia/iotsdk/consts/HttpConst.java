package com.calmelia.iotsdk.consts;

/**
 * HTTP constants of the cloud API.
 */
public class HttpConst {

    /**
     * The request methods a cloud call can use.
     */
    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }
}
