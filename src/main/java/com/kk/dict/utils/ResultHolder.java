package com.kk.dict.utils;

/**
 * 传出参数：方法把结果放进 value
 */
public class ResultHolder<T> {

    public T value;

    public ResultHolder(T value) {
        this.value = value;
    }
}
