/*
 * Compresses a byte array to GZIP format in memory and returns the compressed bytes, printing
 * rather than throwing a write error.
 */
package com.quavatro.ingkee.tracker.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class SafeGzip
{
    public static byte[] gzip(byte[] sourceByte) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gos = null;
        try{
            gos = new GZIPOutputStream(out);
            gos.write(sourceByte);
            gos.flush();
        }catch(IOException e){
            e.printStackTrace();
        }finally{
            try{
                // Closing finishes the GZIP stream and writes its trailer, so the bytes are read
                // only after this; a failure while closing is ignored.
                if(gos!=null)gos.close();
            }catch(IOException e){
            }
        }
        // After a swallowed error this may hold only a partial or empty stream.
        return out.toByteArray();
    }
}
