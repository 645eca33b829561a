/*
 * Converts between fastjson arrays and lists of JsonBean subclasses, and rewraps the nested values
 * of one field as beans. Each element becomes a bean through JsonBean.newBean with the requested
 * class; getImplicitJson goes the other way through each bean's get().
 */
package cn.net.calsatra.chat.android.ui.util;

import com.alibaba.fastjson.JSONArray;
import com.calsatra.base.bean.JsonBean;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class JsonBeanUtil {

    public static <T extends JsonBean> List<T> parseArray(String json,Class<T> tClass){
        return parseArray(JSONArray.parseArray(json),tClass);
    }

    /**
     * The returned list keeps the array's order, one bean per element.
     */
    public static <T extends JsonBean> List<T> parseArray(JSONArray jsonArray,Class<T> tClass){
        LinkedList<T> list = new LinkedList<>();

        for (Object o : jsonArray) {
            list.add(JsonBean.newBean(tClass,o));
        }
        return list;
    }

    /**
     * Builds a new array from each bean's get() value, in list order, undoing parseArray.
     */
    public static <T extends List<? extends JsonBean>> JSONArray getImplicitJson(T body) {
        JSONArray jsonArray = new JSONArray();

        for (JsonBean jsonBean : body) {
            jsonArray.add(jsonBean.get());
        }
        return jsonArray;
    }
    /**
     * Map values are replaced in place; the elements of a collection go into a new JSONArray that
     * is set back on the field; any other value, null included, is left as it is.
     */
    public static <T extends JsonBean,R extends JsonBean> void fieldTypeRepair(T json,String field, Class<R> cls){
        Object invoke = json.get(field);
        if(invoke instanceof Map){
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) invoke).entrySet()) {
                entry.setValue(JsonBean.newBean(cls, entry.getValue()));
            }
        }else if(invoke instanceof Collection){

            Iterator<?> iterator = ((Collection<?>) invoke).iterator();

            JSONArray jsonArray=new JSONArray();
            while (iterator.hasNext()){
                R newBean = JsonBean.newBean(cls, iterator.next());
                jsonArray.add(newBean);
            }
            json.set(field,jsonArray);
        }
    }
}
