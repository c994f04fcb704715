/*
 * Converts packets to and from their wire bytes. toBytes writes the fixed fields, the body length
 * and the body, then the head length and header when the mark flags one. readBytes reads them back
 * in exactly the same order, so the two methods must change together. readBytes fails when the
 * bytes run out before the declared lengths are satisfied.
 */
package com.wellara.luban.comm.conn.core.codec.common;

import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.constant.Mark;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.uint.UInt32;
import com.wellara.luban.comm.conn.core.uint.UInt8;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * InKeConnPacket Byte转换器
 */
public class InKeConnPacketCodec {

    //packet转byte流
    public static byte[] toBytes(InKeConnPacket packet) throws RuntimeException {
        // The capacity comes from packet.length(), which adds the 24-byte fixed part to the body
        // and header lengths, so those lengths must match the arrays that are written.
        ByteBuffer byteBuffer = ByteBuffer.allocate(packet.length());

        packet.mark.writeToByteBuffer(byteBuffer);
        packet.version.writeToByteBuffer(byteBuffer);
        packet.basic.writeToByteBuffer(byteBuffer);
        packet.cmd.writeToByteBuffer(byteBuffer);
        packet.seq.writeToByteBuffer(byteBuffer);
        packet.uid.writeToByteBuffer(byteBuffer);
        packet.session.writeToByteBuffer(byteBuffer);
        packet.rescode.writeToByteBuffer(byteBuffer);
        packet.getBodyLength().writeToByteBuffer(byteBuffer);
        byteBuffer.put(packet.getBody());

        byte[] headers = packet.getHeaders();
        //如果有头
        if (Mark.hasHeader(packet.mark.intValue()) && (headers != null)) {
            packet.getHeadLen().writeToByteBuffer(byteBuffer);
            byteBuffer.put(headers);
        }

        return byteBuffer.array();
    }

    //byte流转packet
    public static InKeConnPacket fromBytes(byte[] byteArray) throws RuntimeException {
        return readBytes(ByteBuffer.wrap(byteArray));
    }

    /**
     * Consumes one packet from the buffer's current position and leaves the position just past it;
     * a body shorter than its declared length makes get throw BufferUnderflowException.
     */
    public static InKeConnPacket readBytes(ByteBuffer byteBuffer) throws RuntimeException {
        InKeConnPacket packet = new InKeConnPacket();

        packet.mark = UInt8.readFromByteBuffer(byteBuffer);
        packet.version = UInt16.readFromByteBuffer(byteBuffer);
        packet.basic = UInt8.readFromByteBuffer(byteBuffer);
        packet.cmd = UInt16.readFromByteBuffer(byteBuffer);
        packet.seq = UInt16.readFromByteBuffer(byteBuffer);
        packet.uid = UInt32.readFromByteBuffer(byteBuffer);
        packet.session = UInt32.readFromByteBuffer(byteBuffer);
        packet.rescode = UInt16.readFromByteBuffer(byteBuffer);

        int length = UInt16.readFromByteBuffer(byteBuffer).intValue();
        byte[] body = new byte[length];
        byteBuffer.get(body);
        packet.setBody(body, true);

        if (Mark.hasHeader(packet.mark.intValue())) {
            long rawHeadLength = UInt32.readFromByteBuffer(byteBuffer).longValue();
            // The header length is checked against the bytes left before allocating, so a corrupt
            // length fails with an underflow instead of causing a large allocation.
            if (rawHeadLength < 0 || rawHeadLength > byteBuffer.remaining()) {
                throw new BufferUnderflowException();
            }
            int headLength = (int) rawHeadLength;
            byte[] head = new byte[headLength];
            byteBuffer.get(head);
            packet.setHeader(head, true);
        }
        return packet;
    }
}
