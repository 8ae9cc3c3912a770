/* Stand-in for an obfuscated cipher input stream of the maker's data decryption: it passes the bytes through undecrypted. */
package org.bouncycastle.crypto.b;

import java.io.FilterInputStream;
import java.io.InputStream;

import org.bouncycastle.crypto.b_2;

public class a extends FilterInputStream {
	public a(InputStream in, b_2 cipher) {
		super(in);
	}
}
