/*
 * Writes each byte XORed with one fixed key byte, the inverse of XorInputStream with the same key.
 */
package com.pridevex.roadofkings.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class XorOutputStream extends FilterOutputStream {
    private byte key;
    
    public XorOutputStream(byte key, OutputStream os) {
        super(os);
        this.key = key;
    }

    @Override
    public void write(int b) throws IOException {
        // FilterOutputStream's array write methods call this for each byte, so their bytes are
        // XORed as well.
        this.out.write((key ^ b) & 0xFF);
    }
}
