/*
 * Maps org.json trees onto plain Java objects by reflection. toObject creates an instance with the
 * no-arg constructor, walks the class and its superclasses, and sets each annotated field through
 * convert. convert recurses back into toObject for nested objects and into toList for List fields,
 * whose element class it reads from the field's generic type.
 */
package com.dravibex.library.util.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON转对象：按@JsonField的键名给字段赋值。
 * 支持int、long、String（数字也按文本存入）、带@JsonField的类、这些类型的List。
 * 键不存在或值为null时字段保持Java默认值。
 */
public class JsonHelper {

    public static <T> T toObject(JSONObject json, Class<T> clazz) {
        T object;
        try {
            // The target class needs a no-arg constructor; if it cannot be created, the failure
            // surfaces as IllegalStateException.
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + clazz, e);
        }
        // Walking superclasses up to Object also picks up annotated fields declared in parent
        // classes.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                JsonField jsonField = field.getAnnotation(JsonField.class);
                Object value = jsonField == null ? null : json.opt(jsonField.value());
                if (value == null || value == JSONObject.NULL) {
                    continue;
                }
                // Makes private fields, as used by the entity classes, writable.
                field.setAccessible(true);
                try {
                    field.set(object, convert(value, field.getType(), field.getGenericType()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return object;
    }

    public static <T> List<T> toList(JSONArray array, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.opt(i);
            // JSON null entries become null list elements. Other entries are converted to clazz,
            // so an array of numbers mapped to String yields their text.
            list.add(value == JSONObject.NULL ? null : clazz.cast(convert(value, clazz, clazz)));
        }
        return list;
    }

    private static Object convert(Object value, Class<?> type, Type genericType) {
        if (type == String.class) {
            return value.toString();
        }
        if (type == int.class || type == Integer.class) {
            // Going through BigDecimal accepts both JSON numbers and numeric strings: "12" and
            // 12.7 both give 12, because intValue drops the fraction.
            return new BigDecimal(value.toString()).intValue();
        }
        if (type == long.class || type == Long.class) {
            return new BigDecimal(value.toString()).longValue();
        }
        if (type == List.class) {
            // The element class comes from the field's declared generic type; for example,
            // List<PlayedGameInfo> gives PlayedGameInfo.
            Type element = ((ParameterizedType) genericType).getActualTypeArguments()[0];
            return toList((JSONArray) value, (Class<?>) element);
        }
        // Any other type is treated as a nested object, so the value must be a JSONObject.
        return toObject((JSONObject) value, type);
    }
}
