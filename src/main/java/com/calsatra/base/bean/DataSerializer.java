/*
 * Writes Date values as yyyy-MM-dd HH:mm:ss text and BigDecimal values as plain strings without
 * trailing zeros, so 12.500 becomes "12.5" and 1E+3 becomes "1000". Other objects produce no
 * output.
 */
package com.calsatra.base.bean;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataSerializer implements ObjectSerializer {
    private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features) throws IOException {
        if(object instanceof Date){
            serializer.write(dateFormat.format((Date)object));
        }else if(object instanceof BigDecimal){
            serializer.write(((BigDecimal)object).stripTrailingZeros().toPlainString());
        }
    }
}
