/*
 * Runtime class annotation naming the SQL table that DatabaseGenerator uses in place of the
 * class's qualified name.
 */
package com.sellano.fitday.database.provider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DatabaseTable {
    String name();
}
