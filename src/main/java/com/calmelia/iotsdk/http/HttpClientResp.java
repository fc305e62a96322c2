/*
 * Result object that a BaseHttpClient passes to HttpClientResp.Listner: a success flag, body
 * string, error type, HTTP status and exception, all plain fields with setters.
 */
package com.calmelia.iotsdk.http;

public class HttpClientResp {

    private boolean isSuccess;
    private String respString;// 响应string
    /**
     * BaseMethod reads this only when isSuccess is false; there, 16897, 16929 and 17168 raise a
     * retry dialog.
     */
    private int errType; // 错误类型
    private int httpCode;// Http响应码

    private Exception exception;// 错误返回

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
    public String getRespString() {
        return respString;
    }

    public void setRespString(String respString) {
        this.respString = respString;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public int getErrType() {
        return errType;
    }

    public void setErrType(int errType) {
        this.errType = errType;
    }

    /**
     * BaseMethod's implementation ignores a null HttpClientResp.
     */
    public interface Listner {
        void onReqFinished(HttpClientResp httpClientResp);
    }
}
