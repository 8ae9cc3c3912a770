/* Stand-in for an obfuscated block-mode class of the maker's data decryption: empty. */
package org.bouncycastle.crypto.c;

public class a {
	public a(org.bouncycastle.crypto.a.b engine) {
	}
}
