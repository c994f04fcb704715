/*
 * Read-only view of a response: status, error details, raw text and parsed entity.
 */
package com.obronix.common.network.api;

public interface HttpResponse<E> {
    public String getErrorMessage();

    public int getErrorCode();

    public boolean isSuccess();

    public String getRawResult();

    public E getResultEntity();
}
