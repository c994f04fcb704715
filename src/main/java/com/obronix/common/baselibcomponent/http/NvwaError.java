/*
 * Plain holder for an error code and message handed to dispatchers and listeners.
 */
package com.obronix.common.baselibcomponent.http;

public class NvwaError {
    public int errorCode;
    public String errorMessage;


    public NvwaError(int errorCode, String errorMessage){
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
