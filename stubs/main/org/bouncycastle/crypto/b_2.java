/* Stand-in for an obfuscated cipher class of the maker's data decryption (hidden data, not decoded here): it compiles and decrypts nothing. */
package org.bouncycastle.crypto;

public interface b_2 {
	void b();

	void a(boolean forEncryption, org.bouncycastle.crypto.e.b parameters);
}
