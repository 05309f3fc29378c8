package com.zenmetor.recyceler.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *@function: annotation the view when requires  for auto-inject ItemView
 */

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ItemView {

    // Kept at runtime so reflection can read it; allowed on fields only. Defaults to empty.
    String name() default "";
}
