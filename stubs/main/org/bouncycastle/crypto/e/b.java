/* Stand-in for an obfuscated key-and-IV class of the maker's data decryption: it holds them, nothing more. */
package org.bouncycastle.crypto.e;

public class b {
	final a key;
	final byte[] iv;

	public b(a key, byte[] iv) {
		this.key = key;
		this.iv = iv;
	}
}
