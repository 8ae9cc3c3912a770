/*
 * Wraps the input stream of each loaded asset file in a decrypting stream that uses the key given
 * to the constructor. Files whose bare name or extension is in the static skip sets are left as
 * they are. process takes the name and extension from the path, checks both sets, and builds a
 * fresh cipher for each stream it wraps. decryptStream is public and static, so a stream can be
 * decrypted without a processor instance.
 */
package com.pridevex.roadofkings.util;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.files.FileHandleInputStreamProcessor;

import java.io.InputStream;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.bouncycastle.crypto.b_2;
import org.bouncycastle.crypto.e.a;

/** Decrypts the asset files that get loaded, except for the listed names and extensions. */
public class EncryptedFileProcessor implements FileHandleInputStreamProcessor {
    /** These files won't be processed. */
    private static final Set SKIP_NAMES = new CopyOnWriteArraySet();
    /** These extensions won't be processed. */
    private static final Set SKIP_EXTENSIONS = new CopyOnWriteArraySet();

    static {
        SKIP_NAMES.add("ui-skin.png");
        SKIP_NAMES.add("ui-skin.pack");
        SKIP_NAMES.add("ui-title.png");
        SKIP_NAMES.add("ui-title.pack");
        SKIP_NAMES.add("uiskin.json");
        SKIP_NAMES.add("version.txt");
        SKIP_NAMES.add("savegame.bak");
        SKIP_NAMES.add("strings.ini");
        
        SKIP_EXTENSIONS.add("mp3");
        SKIP_EXTENSIONS.add("sav");
        SKIP_EXTENSIONS.add("ttf");
    }
    
    private byte[] key;
    
    public EncryptedFileProcessor(byte[] key) {
        this.key = key;
    }
    
    /** The first 8 bytes of key are the IV, the next 24 the cipher key. */
    private static b_2 createCipher(byte[] key, boolean forEncryption) {
        byte[] ivBytes = new byte[8];
        byte[] keyBytes = new byte[24];
        // key must hold at least 32 bytes, or arraycopy throws; any bytes after the 32nd are
        // ignored.
        System.arraycopy(key, 0, ivBytes, 0, 8);
        System.arraycopy(key, 8, keyBytes, 0, keyBytes.length);

        a eKey = new a(keyBytes);
        org.bouncycastle.crypto.e.b eIV = new org.bouncycastle.crypto.e.b(eKey, ivBytes);

        org.bouncycastle.crypto.d.b padding = new org.bouncycastle.crypto.d.b();
        // A new cipher object is made on every call, so two streams never share cipher state.
        b_2 cipher = new org.bouncycastle.crypto.d.c(new org.bouncycastle.crypto.c.a(new org.bouncycastle.crypto.a.b()), padding);
        cipher.b();
        cipher.a(forEncryption, eIV);

        return cipher;
    }
    
    @Override
    public InputStream process(FileHandle fh, InputStream is) {
        // Only the part after the last '/' counts, so "data/maps/level1.dat" is checked as
        // "level1.dat". A path with no '/' is used whole, because lastIndexOf returns -1.
        String filename = fh.path().substring(fh.path().lastIndexOf('/') + 1);
        // The extension is whatever follows the last '.', compared with case intact, so "song.MP3"
        // is not skipped. A name with no '.' is used whole as its own extension.
        String ext = filename.substring(filename.lastIndexOf('.') + 1);
        if(!SKIP_NAMES.contains(filename) && !SKIP_EXTENSIONS.contains(ext)) {
            InputStream dis = decryptStream(is,key);
            if(dis != null) is = dis;
        }
        return is;
    }
    
    public static InputStream decryptStream(InputStream is, byte[] key) {
        b_2 cipher = createCipher(key, false);
        return cipher != null ? new org.bouncycastle.crypto.b.a(is, cipher) : null;
    }
}
