/*
 * Wraps one value of type T in a public field that can be read and replaced.
 */
package com.kk.dict.utils;

public class ResultHolder<T> {

    public T value;

    public ResultHolder(T value) {
        this.value = value;
    }
}
