package com.quavatro.ingkee.location.log;

public interface LocationLogDelegate {
    void locationLog(String str);
}
