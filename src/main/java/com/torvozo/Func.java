/*
 * Callback that accepts any number of untyped arguments.
 */
package com.torvozo;

public interface Func {
    public void call(Object ... args);
}
