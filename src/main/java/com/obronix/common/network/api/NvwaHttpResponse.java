/*
 * Adapts RspNvwaDefault to HttpResponse by delegating each getter, with isSuccess read from the
 * wrapped field. The wrapped response must be non-null. The raw-typed constructor leaves E
 * unchecked against it.
 */
package com.obronix.common.network.api;

public class NvwaHttpResponse<E> implements HttpResponse<E> {

    public RspNvwaDefault<E> nvwaRsp;

    public NvwaHttpResponse(RspNvwaDefault nvwaRsp) {
        this.nvwaRsp = nvwaRsp;
    }

    @Override
    public String getErrorMessage() {
        return nvwaRsp.getErrorMessage();
    }

    @Override
    public int getErrorCode() {
        return nvwaRsp.getErrorCode();
    }

    @Override
    public boolean isSuccess() {
        return nvwaRsp.isSuccess;
    }

    @Override
    public String getRawResult() {
        return nvwaRsp.getRawResult();
    }

    @Override
    public E getResultEntity() {
        return nvwaRsp.getResultEntity();
    }
}
