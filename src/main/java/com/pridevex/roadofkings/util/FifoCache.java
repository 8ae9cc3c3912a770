/*
 * Bounded key-value store whose eviction order is insertion order. An optional listener is told
 * about each entry that gets evicted.
 */
package com.pridevex.roadofkings.util;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.OrderedMap;

/** A very simple bounded cache using a libGDX OrderedMap; when full, the earliest inserted key
    is evicted. */
public class FifoCache {
    private EvictionListener listener;
    private int capacity;
    private OrderedMap map;
    
    public FifoCache(int capacity) {
        this.capacity = capacity;
        map = new OrderedMap(capacity,0.75f);
    }
    
    public void put(Object key, Object value) {
        // Only a new key can evict. Putting an existing key replaces its value and keeps its place
        // in the order. Example with capacity 2: put a, put b, then put c evicts a and passes a
        // and its value to the listener.
        if(!map.containsKey(key) && map.size >= capacity) {
            Object removeKey = map.orderedKeys().first();
            Object removeValue = map.remove(removeKey);
            if(listener != null) listener.onEvict(removeKey,removeValue);
        }
        map.put(key,value);
    }
    
    public Object get(Object key) {
        return map.get(key);
    }
    
    public Array values() {
        return map.values().toArray();
    }
    
    public void setListener(EvictionListener listener) {
        this.listener = listener;
    }
}
