/*
 * DatabaseGenerator reads this annotation at runtime to turn one public static String field, whose
 * value is the column name, into one column definition.
 */
package com.sellano.fitday.database.provider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DatabaseField {

    FieldType type();

    boolean notNull() default false;

    /**
     * The extra text is inserted verbatim between the type and any NOT NULL clause.
     */
    String extra() default "";

    String defaultValue() default "";

    boolean autoIncrement() default false;
}
