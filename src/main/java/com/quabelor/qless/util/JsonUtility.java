package com.quabelor.qless.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The JsonUtility will try to deserialized json text into java object based on
 * given type. The util the can deserialize JsonArray into List and Array.
 * It can deserialize JsonObject into Map.
 */
public final class JsonUtility
{
    /**
     * Deserialize jsonDataList and all its item to String type. 
     */
    public final static Type STRING_MAP = new TypeToken<HashMap<String, String>>(){}.getType();
    
    /**
     * Deserialize jsonDataList and all its item to Integer type. 
     */
    public final static Type INTEGER_MAP = new TypeToken<HashMap<String, Integer>>(){}.getType();
    
    /**
     * Deserialize jsonDataList and all its item to java.util.Object type. 
     */
    public final static Type OBJECT_MAP = new TypeToken<HashMap<String, Object>>(){}.getType();
    
    /**
     * Deserialize jsonDataList and all its item to String type. 
     */
    public final static Type STRING_LIST = new TypeToken<List<String>>(){}.getType();
    
    /**
     * Deserialize jsonDataList and all its item to Integer type. 
     */
    public final static Type INTEGER_LIST = new TypeToken<List<Integer>>(){}.getType();
    
    /**
     * Deserialize jsonDataList and all its item to java.util.Object type. 
     */
    public final static Type OBJECT_LIST = new TypeToken<List<Object>>(){}.getType();
    
    
    private final Gson gson;
    
    /**
     * Each instance builds its own Gson with default settings.
     */
    public JsonUtility()
    {
        GsonBuilder builder = new GsonBuilder();
        this.gson = builder.create();
    }
    
    public Gson getGson()
    {
        return gson;
    }
    
    /**
     * Deserialize a json text into java List Object.
     *   
     * @param json The json text representing list.
     * @param listType the java object type 
     * @return A list instance. 
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String json, Type listType)
    {
        // Empty or "{}" input yields a new empty list rather than null, so callers can iterate
        // without a null check.
        if(isNullObject(json)){
            return new ArrayList<T>();
        }
        
        // The cast is unchecked; a listType whose element type differs from T is only noticed
        // later, when an element is read.
        return (List<T>)getGson().fromJson(json, listType);
    }
    
    
    /**
     * Deserialize a json text into java Array.
     *   
     * @param json The json text representing array.
     * @param arrayType the java object type 
     * @return A Array instance. 
     */
    @SuppressWarnings("unchecked")
    public <T> T[] getArray(String json, Type arrayType)
    {
        // Unlike getList and getMap, empty input here yields null, not an empty array, so callers
        // must check for null.
        if(isNullObject(json)){
            return null;
        }
        
        return (T[])getGson().fromJson(json, arrayType);
    }
    
    /**
     * Deserialize a json text into java Map Object.
     *   
     * @param json The json text representing map.
     * @param mapType the java object type 
     * @return A map instance. 
     */
    @SuppressWarnings("unchecked")
    public <K,V> Map<K,V> getMap(String json, Type mapType)
    {
        // Empty input yields a new, mutable HashMap instead of null; the event handler reads it
        // with get() and relies on this.
        if(isNullObject(json)){
            return new HashMap<K,V>();
        }
        
        return (Map<K,V>) getGson().fromJson(json, mapType);
    }
    
    /**
     * Deserialize a json text into javabean. 
     * @param json The json text representing object.
     * @param klass The object Class 
     * @return instance. 
     */
    public <T> T getObject(String json, Class<? extends T> klass)
    {
        // Empty or "{}" input gives null rather than a default instance of klass.
        if(isNullObject(json)){
            return null;
        }
        
        return  getGson().fromJson(json, klass);
    }
    
    
    /**
     * Detect the Json string is a empty object. 
     *
     * @param json  The json string.
     * 
     * @return A Boolean value.
     */
    private boolean isNullObject(String json)
    {   
        // Null, zero-length and whitespace-only text all count as "no object", so callers get the
        // empty or null result before Gson is reached.
        if(Utility.isEmptyString(json)){
            return true;
        }
        
        // Only whitespace is stripped before the comparison, so "{ }" and "{\n}" count as empty
        // objects, while "[]" and "null" are passed on to Gson.
        return json.replaceAll("\\s+","").equals("{}");
    }
}
