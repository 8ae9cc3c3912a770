/* Stand-in for an obfuscated buffered cipher of the maker's data decryption: it compiles and decrypts nothing. */
package org.bouncycastle.crypto.d;

import org.bouncycastle.crypto.b_2;

public class c implements b_2 {
	public c(org.bouncycastle.crypto.c.a mode, b padding) {
	}

	@Override
	public void b() {
	}

	@Override
	public void a(boolean forEncryption, org.bouncycastle.crypto.e.b parameters) {
	}
}
