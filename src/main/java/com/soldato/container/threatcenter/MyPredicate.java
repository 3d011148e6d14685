/*
 * Declares a one-method test that returns true or false for a value.
 */
package com.soldato.container.threatcenter;

public interface MyPredicate<T> {
    boolean test(T t);
}
