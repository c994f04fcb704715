package com.quavatro.ingkee.ikrequestobfuscation;

/**
 * RC4 流加密 (加密与解密相同)
 */
class Rc4 {

    static byte[] base(byte[] data, byte[] key) {
        return base(data, 0, key);
    }

    /**
     * @param offset data 中开始处理的位置, 返回 data[offset..] 的结果
     */
    static byte[] base(byte[] data, int offset, byte[] key) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length - offset];
        for (int n = 0, i = 0, j = 0; n < out.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (data[offset + n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
