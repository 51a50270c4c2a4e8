// Stand-in for the maker's utilities SDK (not served anywhere): a small thread-safe map.
package com.taltavik.riextensions.utilities;

import java.util.concurrent.ConcurrentHashMap;

public class ParameterMap {
    public ConcurrentHashMap<Object, Object> map = new ConcurrentHashMap<Object, Object>();

    public void put(Object key, Object value) {
        map.put(key, value);
    }

    public Object get(Object key) {
        return map.get(key);
    }

    public Object[] keys() {
        return map.keySet().toArray();
    }
}
