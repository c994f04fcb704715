/*
 * Holds the result of a TCP ping for callers: a success flag, an error code and message, and a
 * nested data object with timing costs and packet size. Gson writes the nested fields under
 * snake_case JSON names.
 */
package com.wellara.luban.tcpping.callback;

import com.google.gson.annotations.SerializedName;

public class TcpPingReport {
    public boolean isSuccess;
    /**
     * The error code starts at -1 and the message as an empty string until they are set.
     */
    public int errorCode = -1;
    public String errorMsg = "";
    //PingData
    public TcpPingReportData data = new TcpPingReportData();

    @Override
    public String toString() {
        // Labels the output PingReport rather than the class name and embeds the nested data's own
        // toString.
        return "PingReport{" +
                "isSuccess=" + isSuccess +
                ", errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", data=" + data +
                '}';
    }

    public static class TcpPingReportData {
        @SerializedName("tcp_connect_cost")
        public long tcpConnectCost = 0;
        @SerializedName("tcp_handshake_cost")
        public long tcpHandshakeCost = 0;
        @SerializedName("tcp_login_cost")
        public long tcpLoginCost = 0;
        @SerializedName("tcp_request_cost")
        public long tcpRequestCost = 0;
        @SerializedName("packet_size")
        public long packetSize = 0;

        @Override
        public String toString() {
            return "PingData{" +
                    "tcpConnectCost=" + tcpConnectCost +
                    ", tcpHandshakeCost=" + tcpHandshakeCost +
                    ", tcpLoginCost=" + tcpLoginCost +
                    ", tcpRequestCost=" + tcpRequestCost +
                    ", packetSize=" + packetSize +
                    '}';
        }
    }
}
