/*
 * Answers the server's identity challenge on a Connection. When a COMMAND_20483 packet arrives,
 * its body is parsed into a CryptoInfo, signed through ConnectionManager and sent back with the
 * user id as COMMAND_20484. An incoming COMMAND_20484 is only logged as the server's result.
 * Exceptions raised while answering are caught and logged. The other ChannelListener callbacks
 * forward to ChannelEvents.
 */
package app.validate;

import app.conn.constant.CommandIds;
import app.connection.ConnectionManager;
import app.connection2.Connection;
import app.net.protocol.ChannelEvents;
import app.net.protocol.ChannelListener;
import app.net.protocol.Packet;
import app.net.protocol.address.Address;

import java.util.concurrent.atomic.AtomicReference;

import net.calnovan.ConnLogger;
import net.calnovan.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateHandler implements ChannelListener {

    public final Connection transport;

    public ValidateHandler(Connection transport) {
        this.transport = transport;
    }

    public final CryptoInfo extractCrypto(Packet msg) {
        // A lambda cannot assign a local variable, so the parsed value comes back through this
        // reference. compareAndSet keeps the first value if the callback runs more than once.
        AtomicReference<CryptoInfo> ref = new AtomicReference(null);

        NetUtils.dispatchJson(msg.text, jsonObject -> {
            ref.compareAndSet(null, CryptoInfo.fromJson(jsonObject));
        });

        CryptoInfo cryptoInfo = ref.get();

        NetUtils.checkStateWithMessage(cryptoInfo != null, "解析crypto失败");

        return cryptoInfo;
    }

    public final void sendValidateResponse(Packet msg) {
        // One catch covers parsing, the non-null check, building the JSON and signing. If any of
        // these throws, the error is logged and no reply is sent.
        try {
            CryptoInfo cryptoInfo = extractCrypto(msg);

            JSONObject jsonObject = buildValidateJson(cryptoInfo);

            transport.sendPacket(CommandIds.COMMAND_20484, jsonObject, new Connection.SendCallback() {
                @Override
                public void onFail(int reason, Throwable throwable) {
                    ConnLogger.error("Validate", "身份验证回执消息发送失败:" + reason, throwable);
                }

                @Override
                public void onSuccess() {
                    ConnLogger.info("Validate", "身份验证回执消息发送成功");
                }
            });

        } catch (Exception e) {
            ConnLogger.error("Validate", "responseValidate", e);
        }
    }

    @Override
    public void onChannelRead(Packet msg) {
        // Only the challenge triggers a reply. The same command id used for the reply arrives as
        // the result and is only logged.
        if (CommandIds.COMMAND_20483.equals(msg.cmd)) {
            ConnLogger.info("Validate", "服务端发起身份验证");
            sendValidateResponse(msg);
        } else if (CommandIds.COMMAND_20484.equals(msg.cmd)) {
            ConnLogger.info("Validate", "接收到服务器身份验证结果: " + msg);
        }
    }

    public final JSONObject buildValidateJson(CryptoInfo cryptoInfo) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", transport.getUser().value);
        // sign is computed by ConnectionManager from the whole CryptoInfo: key, runcode and time.
        jsonObject.put("sign", ConnectionManager.sign(cryptoInfo));
        return jsonObject;
    }


    // region: ChannelEvents

    @Override
    public void onChannelActive() {
        ChannelEvents.notifyChannelActive(this);
    }

    @Override
    public void onChannelInActive() {
        ChannelEvents.notifyChannelInactive(this);
    }

    @Override
    public void onConnectCanceled(Address address, long consumed) {
        ChannelEvents.notifyConnectCanceled(this, address, consumed);
    }

    @Override
    public void onConnectFailed(Throwable th, long consumed) {
        ChannelEvents.notifyConnectFailed(this, th, consumed);
    }

    @Override
    public void onConnectStart() {
        ChannelEvents.notifyConnectStart(this);
    }

    @Override
    public void onConnectSuccess(Address address, long consumed) {
        ChannelEvents.notifyConnectSuccess(this, address, consumed);
    }

    @Override
    public void onExceptionCaught(Throwable cause) {
        ChannelEvents.notifyExceptionCaught(this, cause);
    }

    @Override
    public void onShutdown() {
        ChannelEvents.notifyShutdown(this);
    }

    @Override
    public void onUserEvent(Object evt) {
        ChannelEvents.notifyUserEvent(this, evt);
    }

    // endregion: ChannelEvents
}
