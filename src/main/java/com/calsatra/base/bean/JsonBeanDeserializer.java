/*
 * Builds JsonBean instances for fastjson. An empty source map yields null instead of a bean.
 * Otherwise, once the parent has created the object from the map, every entry is copied into a
 * JsonBean's JSON map, so keys with no matching field survive. The parser-based createInstance
 * simply delegates to the parent.
 */
package com.calsatra.base.bean;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.JavaBeanDeserializer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.util.Map;

public class JsonBeanDeserializer extends JavaBeanDeserializer {

    /**
     * 单参数构造器
     *
     * @param clazz 需要初始化的类型
     */
    public JsonBeanDeserializer(Class<?> clazz) {
        this(ParserConfig.getGlobalInstance(), clazz);
    }

    /**
     * 主构造器
     *
     * @param config 解析配置
     * @param clazz  构造类型
     */
    public JsonBeanDeserializer(ParserConfig config, Class<?> clazz) {
        super(config, clazz);
    }

    @Override
    public Object createInstance(Map<String, Object> map, ParserConfig config) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        if(map.isEmpty()) return null;
        Object o = super.createInstance(map, config);
        if (o instanceof JsonBean) {
            ((JsonBean) o).get().putAll(map);
        }
        return o;
    }

    @Override
    public Object createInstance(DefaultJSONParser parser, Type type) {
        return super.createInstance(parser, type);
    }

}
