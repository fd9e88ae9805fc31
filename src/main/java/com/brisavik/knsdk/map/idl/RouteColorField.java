package com.brisavik.knsdk.map.idl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tags a route color field or method, with an optional name.
 */
@Inherited
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RouteColorField {
    // Runtime retention lets reflection read the tag and its name from fields and methods.
    String name() default "";
}
