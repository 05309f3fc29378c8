/*
 * Uses reflection to find the first declared field of an object whose ItemView annotation has a
 * non-empty name, writes that name into the field and returns it. Fields with an empty name are
 * skipped, and an empty string is returned when no field qualifies. Annotation types of each
 * matching field are printed to standard output along the way.
 */
package com.zenmetor.recyceler.utils;

import android.text.TextUtils;

import com.zenmetor.recyceler.annotation.ItemView;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public enum  AutoItem {
    INSTANT;

    public String inject(Object obj){
        Class<? extends Object> clazz = obj.getClass();
        // getDeclaredFields covers only the object's runtime class, so annotated fields inherited
        // from a superclass are never seen.
        Field[] fields = clazz.getDeclaredFields();
        for (Field f : fields) {
            if (f.isAnnotationPresent(ItemView.class)) {
                Annotation[] annotations = f.getAnnotations();
                for(Annotation annotation : annotations){
                    Class<? extends Annotation> className = annotation.annotationType();
                    System.out.println("className :"+className);

                }
                ItemView itemView = f.getAnnotation(ItemView.class);
                String name = itemView.name();

                //我们要修改本类属性值 所以重设属性访问标志
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                // If the field cannot hold a String, set throws IllegalArgumentException, which is
                // printed and the scan moves on to the next field.
                try {
                    f.setAccessible(true);
                    f.set(obj, name);
                    System.out.println("注解对象为 ："+f.get(obj).toString());
                    return name;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }
}
