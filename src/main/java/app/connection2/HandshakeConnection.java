/*
 * Connection that runs a handshake before login: channel activation starts the handshake, a
 * successful HandshakeEvent triggers login, and a successful LoginEvent only logs readiness. The
 * handshake handler also supplies the decrypt and encrypt functions plugged into the pipeline.
 */
package app.connection2;

import app.conn.constant.CommandIds;
import app.conn.constant.KeepAliveCodes;
import app.conn.handshake.HandshakeHandler;
import app.conn.handshake.HandshakeEvent;
import app.dedup.UniqueInboundHandler;
import app.dedup.UniqueOutboundHandler;
import app.login.LoginEvent;
import app.net.protocol.codec.PacketDecompressor;
import app.net.protocol.codec.PacketDecryptor;
import app.net.protocol.codec.PacketEncryptor;
import net.welnezo.UInt64;
import net.calnovan.ConnLogger;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;

public class HandshakeConnection extends Connection {


    /**
     * Registered through addListener2 in the constructor, alongside loginStarter, so it takes part
     * in event handling.
     */
    public final HandshakeHandler handshake = new HandshakeHandler(this,
            CommandIds.COMMAND_16387);

    public HandshakeConnection(UInt64 user) {
        super(user, KeepAliveCodes.CODE_3);
        addListener2(handshake);
        addListener2(loginStarter);
    }

    @Override
    public void onChannelActive2(ChannelHandlerContext ctx) {
        super.onChannelActive2(ctx);
        ConnLogger.info("HandshakeConnection", "1. channelActive, start handshake");
        handshake.startHandshake();
    }

    @Override
    public void dispatchUserEvent(Object event) {
        // Events reach the parent handling before the login step is chosen; a failed
        // HandshakeEvent or LoginEvent gets no action here.
        super.dispatchUserEvent(event);
        if (event instanceof HandshakeEvent
                && ((HandshakeEvent) event).success) {
            ConnLogger.info("HandshakeConnection", "2. handshake success, start login");
            loginStarter.login();
        } else if (event instanceof LoginEvent
                && ((LoginEvent) event).success) {
            ConnLogger.info("HandshakeConnection", "3. login success, prepared for business msg. Oh Ye!");
        }
    }

    @Override
    public void addInboundHandlers(ChannelPipeline pipeline) {
        super.addInboundHandlers(pipeline);
        // Inbound data flows from the pipeline head toward the tail, so it is decompressed, then
        // decrypted, then filtered for duplicates.
        pipeline.addLast("inke-decode-body", new PacketDecompressor(this));
        pipeline.addLast("inke-decrypt", new PacketDecryptor(this, handshake::decrypt));
        pipeline.addLast("unique-msg", new UniqueInboundHandler(getMessageFilter()));
    }

    @Override
    public void addOutboundHandlers(ChannelPipeline pipeline) {
        super.addOutboundHandlers(pipeline);
        // Writes travel from the tail toward the head, so the encryptor added after this handler
        // handles outgoing messages before it does.
        pipeline.addLast("reliable-support", new UniqueOutboundHandler(
                getMessageFilter()));
        pipeline.addLast("inke-encrypt", new PacketEncryptor(this,
                handshake::encrypt));
    }
}
