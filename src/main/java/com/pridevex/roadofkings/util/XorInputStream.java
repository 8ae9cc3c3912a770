/*
 * Reads through another stream and XORs every byte with one fixed key byte, which undoes the same
 * XOR done on writing.
 */
package com.pridevex.roadofkings.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class XorInputStream extends FilterInputStream {
    private byte key;
    
    public XorInputStream(byte key, InputStream is) {
        super(is);
        this.key = key;
    }

    @Override
    public int read()
      throws IOException
    {
      int b = this.in.read();
      // End of stream (-1) passes through unchanged. Other bytes are XORed and masked to 0 to 255;
      // for example, 0x41 with key 0x20 gives 0x61.
      return b == -1 ? b : (b ^ key) & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len)
      throws IOException
    {
      // Only the bytes actually read are changed, and a count of 0 or -1 is returned as it is.
      len = this.in.read(b, off, len);
      if (len > 0) {
        for (int i = 0; i < len; i++) {
          b[off + i] = (byte)(b[off + i] ^ key);
        }
      }
      return len;
    }
}
