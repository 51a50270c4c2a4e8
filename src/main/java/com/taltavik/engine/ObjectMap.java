/*
 * Generic key-value map forwarding to a private HashMap, adding array snapshots of its keys and
 * values and a copy into a Hashtable. put replaces the value of an existing key.
 */
package com.taltavik.engine;

import com.taltavik.game.GameMath;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public class ObjectMap<K,V> {
    private HashMap<K, V> map;

    public ObjectMap() {
        map = new HashMap<K,V>();
    }

    public V get(K key) {
        return map.get(key);
    }

    public void put(K key, V value) {
        if(map.containsKey(key)) {
        }
        map.put(key, value);
    }
    public V remove(K key) {
         return map.remove(key);
    }

    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    public Object[] values() {
        Iterator<V> values = map.values().iterator();
        Object[] valueCollection = new Object[map.size()];
        int i = 0;
        while (values.hasNext()) {
            if(i >= valueCollection.length)
                valueCollection = GameMath.resizeArray(valueCollection, 1);
            valueCollection[i++] = values.next();
        }
        return valueCollection;
    }

    /**
     * Copies the keys into a new array, so a caller may remove entries while looping over it, as
     * Bitmap.disposeAll does.
     */
    public Object[] keys() {
        Iterator<K> keys = map.keySet().iterator();
        Object[] keyCollection = new Object[map.size()];
        int i = 0;
        while (keys.hasNext()) {
            keyCollection[i++] = keys.next();
        }
        return keyCollection;
    }

    public void clear() {
        map.clear();
    }

    /**
     * Built from a key snapshot. Hashtable rejects nulls, so a null key or value in this map makes
     * put throw NullPointerException.
     */
    public Hashtable<Object, Object> toHashtable() {
        Object[] hashKeys = keys();
        Object toReturn = new Hashtable<Object,Object>();
        for(int i=0;i<hashKeys.length;i++) {
            Object key = hashKeys[i];
            ((Hashtable)toReturn).put(key, get((K) key));
        }
        return (Hashtable<Object, Object>) toReturn;
    }

    @Override
    public String toString() {
        return map.toString();
    }

    /**
     * Iterates the live key set, not a snapshot as keys() does.
     */
    public IteratorCursor<K> keyIterator() {
        return new IteratorCursor<K>(map.keySet().iterator());
    }
}
