package com.inet.sitemap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 *  This class is similar to the java.util.HashMap but is a map with String to 
 *  Integer values. The value objects hold always a integer value.
 */
public final class StringIntMap {
    
    /**
     * Returned by get and remove for absent keys. put rejects it as a value, so that return always
     * means absent.
     */
    private final int NULL;
    private Map map = new HashMap();
    
    public StringIntMap() {
        this(-1);
    }

    public StringIntMap(int nullValue) {
        this.NULL = nullValue;
    }
    
    public final void put(String key, int value)  {
        if (value == NULL) throw new IllegalArgumentException(NULL+" is defined as NULL value");
        map.put(key, new Integer(value));
    }
    
    /**
     * Copies entries without the NULL check.
     */
    public final void putAll(StringIntMap map)  {
    	this.map.putAll(map.map);
    }
    
    public final int get(String key) {
        Integer value = (Integer)map.get(key);
        if (value == null) return NULL;
        return value.intValue();
    }
    
    public final int remove(String key) {
        Integer value = (Integer)map.remove(key);
        if (value == null) return NULL;
        return value.intValue();
    }
    
    /**
     * Returns a sorted copy of the keys.
     */
    public final String[] keyArray() {
        String[]key = (String[]) map.keySet().toArray(new String[0]);
        Arrays.sort(key);
        return key; 
    }
    
}
