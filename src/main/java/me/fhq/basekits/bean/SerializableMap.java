/*
 * Holds a String-keyed map in a Serializable wrapper; serializing it succeeds only if every stored
 * value is serializable too.
 */
package me.fhq.basekits.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A map passed as an Intent extra.
 */
public class SerializableMap implements Serializable {
    private Map<String, Object> map = new HashMap<>();

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }
}
