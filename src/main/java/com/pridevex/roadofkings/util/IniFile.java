/*
 * Keeps string pairs read from lines of the form key=value in a map and writes them back in the
 * same form. A load can keep only the lines that start with a prefix, and it strips that prefix
 * from each key. Loading again merges into the same map, with later lines overwriting earlier
 * keys. The typed getters parse the stored text on every call and fall back to a default when the
 * key is missing or will not parse. When the keepFileReference constructor is used, every put
 * rewrites the whole file.
 */
package com.pridevex.roadofkings.util;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.RoadOfKings.LogLevel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;

/** Presents a somewhat generic mechanism for reading and storing key values to a file, written
    in a key-value format very much like the classic Windows .ini files.  Lines can be filtered
    by a prefix. */
public class IniFile {
    private String path = null;
    /**
     * Keys and values are both stored as String, and the getters cast values back to String.
     */
    private ObjectMap values = new ObjectMap();
    /**
     * Non-null only when the keepFileReference constructor asked for it; put saves to it after
     * every change.
     */
    private FileHandle file;
    
    /** Reads a file and keeps the values from all lines starting with a specific prefix. */
    public IniFile(FileHandle file, String prefix) {
        loadFileWithPrefix(file,prefix);
    }
    
    /** Reads a file and keeps the values from every line. */
    public IniFile(FileHandle file) {
        this(file,null);
    }
    
    /** A slightly dangerous constructor, but it allows the object to write to disk. */
    public IniFile(FileHandle file, boolean keepFileReference) {
        this(file,null);
        if(keepFileReference) this.file = file;
    }
    
    /** Reads a file and keeps the values from every line. */
    public void loadFile(FileHandle file) {
        loadFileWithPrefix(file,null);
    }
    
    /** Reads a file and keeps the values from all lines starting with a specific prefix. */
    public void loadFileWithPrefix(FileHandle file, String prefix) {
        // The path is kept only for the error message in loadStream.
        path = file.path();
        try {
            // If opening fails, the map keeps whatever it held before, so the constructors still
            // return a usable object that is empty.
            loadStream(file.read(),prefix);
        } catch(GdxRuntimeException e) {
            // Missing or unreadable files are ignored.
        }
    }

    /** Reads a file and keeps the values from all lines starting with a specific prefix. */
    public void loadStream(InputStream stream, String prefix) {
        // The text is decoded with the platform default charset, and try-with-resources closes the
        // stream even when an error occurs.
        try(BufferedReader in = new BufferedReader(new InputStreamReader(stream))) {
            String line;
            while((line = in.readLine()) != null) {
                if(prefix == null || line.startsWith(prefix)) {
                    if(prefix != null)
                        line = line.substring(prefix.length());
                    // Only the first '=' splits the line, so "url=a=b" stores url as "a=b".
                    // Nothing is trimmed, so "a = b" stores "a " as " b". A blank line stores the
                    // key "" with the value "".
                    String[] parts = line.split("=", 2);
                    // This needs to store blank values too.
                    if(parts.length == 1) values.put(parts[0], "");
                    else                  values.put(parts[0], parts[1]);
                }
            }
        } catch(IOException e) {
            RoadOfKings.instance.log(LogLevel.ERROR,"Error reading ini file %s.",path);
            RoadOfKings.instance.logError(e);
        }
    }
    
    /** Stores all the data back to the given filehandle.  Doesn't worry about prefixes. */
    public void saveFile(FileHandle file) {
        // write(false) empties the file before writing. The platform is told only after writeTo
        // has closed the stream.
        writeTo(file.write(false));
        RoadOfKings.instance.getPlatform().onFileSaved(file);
    }
    
    public void writeTo(OutputStream stream) {
        // Uses the platform default charset. close also closes the stream that was passed in, so
        // it cannot be written to afterwards.
        PrintWriter out = new PrintWriter(new OutputStreamWriter(stream));
        Iterator i = values.entries().iterator();
        while(i.hasNext()) {
            ObjectMap.Entry entry = (ObjectMap.Entry)i.next();
            // Entries come out in the map's iteration order, not the order they were read in.
            // Lines that were skipped or stripped of a prefix on load are not restored.
            out.println(String.format("%s=%s",entry.key,entry.value));
        }
        out.close();
    }
    
    /** Look up a value by name, default to "". */
    public String getString(String key) {
        return getStringOrDefault(key,"");
    }

    /** Look up a value by name, default to the value passed in. */
    public String getStringOrDefault(String key, String _default) {
        // Because of the containsKey test, a key read from a line with no '=' returns "" rather
        // than the default.
        return values.containsKey(key) ? (String)values.get(key) : _default;
    }

    /** Look up an int value by name, default to -1. */
    public int getInt(String key) {
        return getIntOrDefault(key,-1);
    }

    /** Look up an int value by name, defaulting to the value passed in. */
    public int getIntOrDefault(String key, int _default) {
        if(values.containsKey(key)) {
            try {
                // The value is parsed on every call. Text such as " 12" or "5.0" fails to parse
                // and gives the default.
                return Integer.parseInt((String)values.get(key));
            } catch(NumberFormatException e) {
                // Ignore bogus values and assume the default.
            }
        }
        return _default;
    }
    
    public long getLongOrDefault(String key, long _default) {
        if(values.containsKey(key)) {
            try {
                // Same rule for long values. For example, "9000000000" parses here but gives the
                // default from getIntOrDefault.
                return Long.parseLong((String)values.get(key));
            } catch(NumberFormatException e) {
                // Ignore bogus values and assume the default.
            }
        }
        return _default;
    }

    /** Look up a float value by name, default to -1. */
    public float getFloat(String key) {
        return getFloatOrDefault(key,-1);
    }

    /** Look up a float value by name, defaulting to the value passed in. */
    public float getFloatOrDefault(String key, float _default) {
        if(values.containsKey(key)) {
            try {
                // Float.parseFloat trims surrounding whitespace, so " 1.5" parses here, unlike in
                // the int and long getters.
                return Float.parseFloat((String)values.get(key));
            } catch(NumberFormatException e) {
                // Ignore bogus values and assume the default.
            }
        }
        return _default;
    }
    
    /** Look up a boolean value by name, default to 'false'. */
    public boolean getBoolean(String key) {
        return getBooleanOrDefault(key,false);
    }
    
    /** Look up a boolean value by name, default to 'true' or 'false' as specified. */
    public boolean getBooleanOrDefault(String key, boolean _default) {
        return values.containsKey(key)
            ? "true".equals(((String)values.get(key)).toLowerCase())
            : _default;
    }
    
    /** Updates a value.  If the IniFile was initialized with an auto-saving constructor, this
        will force a save every time. */
    public void put(String key, Object value) {
        // The value's toString is stored, so put("volume", 5) followed by getInt("volume") gives
        // 5. A null value throws NullPointerException.
        values.put(key,value.toString());
        // With a kept file reference, n calls to put rewrite the file n times.
        if(file != null) saveFile(file);
    }
    
    public boolean isEmpty() {
        // True after a failed load, or after a file that had no matching lines.
        return values.size < 1;
    }
}
