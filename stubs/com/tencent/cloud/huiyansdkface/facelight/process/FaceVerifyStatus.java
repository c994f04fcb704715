// Stand-in for the Tencent cloud face SDK (huiyansdkface, not served): the verification modes.
package com.tencent.cloud.huiyansdkface.facelight.process;

public class FaceVerifyStatus {
    public enum Mode {
        GRADE
    }
}
