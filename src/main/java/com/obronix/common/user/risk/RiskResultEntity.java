package com.obronix.common.user.risk;

public class RiskResultEntity {
    /**
     * Tongdun Info for verify
     * 同盾
     */
    public String tdToken;

    public String box;

    public String requestToken;

    /**
     * 下次 验证方式
     */
    public String changeCheckType;
}
