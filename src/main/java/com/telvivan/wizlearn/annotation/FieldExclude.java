/*
 * Declares a marker annotation with no members; it is kept at runtime and inherited by subclasses
 * of an annotated class.
 */
package com.telvivan.wizlearn.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldExclude {
}
