/* Stand-in for an obfuscated padding class of the maker's data decryption: empty. */
package org.bouncycastle.crypto.d;

public class b {
}
