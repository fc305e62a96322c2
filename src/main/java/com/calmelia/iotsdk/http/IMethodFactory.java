/*
 * Picks the BaseMethod that HttpApiHandler runs for each ReqType.
 */
package com.calmelia.iotsdk.http;

public interface IMethodFactory {

    /** 生成执行方法的接口 */
    public <ReqParam> BaseMethod<ReqParam> makeHttpMethod(HttpApiHandler.ReqType reqType, ReqParam reqParam);
}
