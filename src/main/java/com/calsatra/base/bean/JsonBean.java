/*
 * Gives beans a two-way mapping between their instance fields and a fastjson JSONObject. Loading
 * the class registers global fastjson handlers: DataSerializer for Date and BigDecimal, and a
 * JsonBeanDeserializer that builds DefaultJsonBean when the target type is JsonBean itself. Each
 * constructor also registers a deserializer for its own class if none exists. InitBean copies map
 * values into fields, and get() copies fields back into a cached map that also keeps keys with no
 * matching field. The newBean helpers build fresh instances through these two.
 */
package com.calsatra.base.bean;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.calsatra.base.Calsatra;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.Date;

public abstract class JsonBean implements Calsatra, Serializable{

    private static final long serialVersionUID = 8715074045633811373L;

    static {
        ParserConfig.getGlobalInstance().putDeserializer(JsonBean.class, new JsonBeanDeserializer(DefaultJsonBean.class));
//      ObjectSerializer写出来的对象才是转字符串
        SerializeConfig.getGlobalInstance().put(Date.class,
                new DataSerializer());
        SerializeConfig.getGlobalInstance().put(BigDecimal.class,
                new DataSerializer());
    }

    //直接缓存json
    private transient JSONObject cachedJson;

    public JsonBean(JSONObject jsonObject) {
        if (ParserConfig.getGlobalInstance().get(getClass()) == null) {
            ParserConfig.getGlobalInstance().putDeserializer(getClass(), new JsonBeanDeserializer(getClass()));
        }
        cachedJson = null;
        InitBean(jsonObject);
    }

    public JsonBean() {
        this(null);
    }

    public JSONObject toJson() {
        return (JSONObject) JSONObject.toJSON(this);
    }

    public void InitBean(JSONObject jsonObject) {
        // Null or empty input leaves both the fields and the cache untouched.
        if (jsonObject == null ) return;
        if (jsonObject.isEmpty() ) return;
        // The caller's map itself becomes the cache, so later get() calls write field values into
        // that same object.
        cachedJson=jsonObject;
        Class<?> thisClass = getClass();
        do {
            // Walks from the runtime class up to, but not including, JsonBean; keys that are
            // absent or null leave the field unchanged.
            for (Field field : thisClass.getDeclaredFields()) {
                if(Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                try {
                    Object value = jsonObject.get(field.getName());
                    if (value != null) {
                        // Values are converted to the field type; for example, {"age":"5"} sets an
                        // int age field to 5.
                        field.set(this, TypeUtils.cast(value, field.getType(), ParserConfig.getGlobalInstance()));
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            thisClass = thisClass.getSuperclass();
        } while (thisClass != JsonBean.class);
    }

    public static <T> T newBean(Class<T> resultClass, Object obj) {
        try {
            Method initBeanMethod = resultClass.getMethod("InitBean", JSONObject.class);
            T instance;
            int modifiers = resultClass.getModifiers();
            // Names containing $ are nested classes: static ones use their declared no-argument
            // constructor, while inner ones need an outer instance built first.
            if (resultClass.getName().contains("$")) {
                if (Modifier.isStatic(modifiers)) { // 静态类
                    Constructor<T> c = resultClass.getDeclaredConstructor();
                    c.setAccessible(true);
                    instance = c.newInstance();
                } else { // 类内部类
                    // Only the first two name segments are used, so for a name like A$B$C the
                    // class loaded is A$B, it differs from resultClass, and instance becomes null.
                    String[] className = resultClass.getName().split("\\$");// 内部类是$连接的
                    Constructor<?> c = resultClass.getClassLoader().loadClass(className[0]).getDeclaredConstructor();
                    c.setAccessible(true);
                    Object outClass = c.newInstance();
                    Class c1 = resultClass.getClassLoader().loadClass(className[0] + "$" + className[1]);
                    c = c1.getDeclaredConstructor(outClass.getClass());
                    c.setAccessible(true);
                    instance = (T) c.newInstance(outClass);
                    if (c1 != resultClass) {
                        instance = null;
                    }
                }
            } else {
                instance = resultClass.newInstance();
            }


            // A JsonBean source contributes a copy of its map, and anything else is parsed from
            // its toString() text. Any failure is printed and null is returned.
            if (obj != null) {
                if (obj instanceof JsonBean)
                    initBeanMethod.invoke(instance, ((JsonBean) obj).get().clone());
                else initBeanMethod.invoke(instance, JSONObject.parseObject(obj.toString()));
            }
            return instance;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends JsonBean> T newBean(T source) {
        if (source == null) return null;
        try {
            // Needs a public no-argument constructor on the source's class.
            T copy = (T) source.getClass().newInstance();
            // a copy of the source's map, so the two beans keep their own JSON
            copy.InitBean((JSONObject) source.get().clone());
            return copy;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    /**
     * Reads through get(), so it reflects the current field values.
     */
    public Object get(String key) {
        return get().get(key);
    }

    public void set(String key,Object v) {
        try {
            // Only fields declared on the runtime class itself are found, not inherited ones, and
            // failures are rethrown unchecked.
            Field field = getClass().getDeclaredField(key);
            field.setAccessible(true);
            field.set(this, v);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    public JSONObject get() {
        // The transient cache is seeded from toJson() once, and after that every call rewrites all
        // instance field values into it, so it tracks later field changes.
        if (cachedJson == null) {
            cachedJson = toJson();
        }
        Class<?> thisClass = getClass();
        do {
            for (Field field : thisClass.getDeclaredFields()) {
                if(Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                try {
                    Object value = field.get(this);
                    // Nested beans are stored as their own maps; an empty one is skipped, which
                    // leaves any earlier entry for that key in place.
                    if (value instanceof  JsonBean) {
                        value=((JsonBean) value).get();
                        if(((JSONObject) value).isEmpty()) continue;
                    }
                    cachedJson.put(field.getName(), value);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            thisClass = thisClass.getSuperclass();
        } while (thisClass != JsonBean.class);
        return cachedJson;
    }
}
