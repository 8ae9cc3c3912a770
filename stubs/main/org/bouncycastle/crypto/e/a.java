/* Stand-in for an obfuscated cipher key class of the maker's data decryption: it holds the bytes, nothing more. */
package org.bouncycastle.crypto.e;

public class a {
	final byte[] key;

	public a(byte[] key) {
		this.key = key;
	}
}
