/* Stand-in for an obfuscated block-cipher engine of the maker's data decryption: empty. */
package org.bouncycastle.crypto.a;

public class b {
}
