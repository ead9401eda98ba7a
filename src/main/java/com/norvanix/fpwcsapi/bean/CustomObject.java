/*
 * Wraps a string-keyed map of loosely typed values and reads them back by expected type, returning
 * the caller's default whenever a key is absent or holds a value of another type.
 */
package com.norvanix.fpwcsapi.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomObject {

    private Map<String, Object> custom;

    public CustomObject() {
        this.custom = new HashMap<String, Object>();
    }

    /**
     * Keeps the given map itself, so later changes through either reference show in both; a null
     * map makes every getter and setCustom(key, value) throw NullPointerException.
     */
    public CustomObject(Map<String,Object> object) {
        this.custom = object;
    }

    public List getCustomAsList(String name, List defaultValue) {
        Object value = custom.get(name);
        return (value != null && value instanceof List ? (List)value : defaultValue);
    }

    public CustomObject getCustomAsContext(String name, CustomObject defaultValue) {
        Object value = custom.get(name);
        // A nested Map is wrapped in a new CustomObject that shares that same map, so writes
        // through the result change this object's contents.
        return (value != null && value instanceof Map ? new CustomObject((Map<String,Object>)value) : defaultValue);
    }

    public String getCustomAsString(String name, String defaultValue) {
        Object value = custom.get(name);
        return (value != null && value instanceof String ? (String)value : defaultValue);
    }

    public Integer getCustomAsInteger(String name, Integer defaultValue) {
        Object value = custom.get(name);
        return (value != null && value instanceof Integer ? (Integer)value : defaultValue);
    }

    /**
     * Matches only Double: a stored Integer 5 is not a Double, so this returns defaultValue, and
     * getCustomAsInteger likewise passes over a stored 5.0.
     */
    public Double getCustomAsNumber(String name, Double defaultValue) {
        Object value = custom.get(name);
        return (value != null && value instanceof Double ? (Double)value : defaultValue);
    }

    public Boolean getCustomAsBoolean(String name, Boolean defaultValue) {
        Object value = custom.get(name);
        return (value != null && value instanceof Boolean ? (Boolean)value : defaultValue);
    }

    public Map<String, Object> getCustom() {
        return custom;
    }

    public void setCustom(String key, Object value) {
        custom.put(key, value);
    }

    public void setCustom(Map<String, Object> custom) {
        this.custom = custom;
    }

    public void removeCustom(String key) {
        if (custom.containsKey(key)) {
            custom.remove(key);
        }
    }

    @Override
    public String toString() {
        return "CustomObject{" +
                "custom=" + custom +
                '}';
    }
}
