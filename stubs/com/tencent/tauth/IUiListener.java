// Stand-in for the QQ Connect SDK (not served), a plain stand-in that lets the code run: a request's answer.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
