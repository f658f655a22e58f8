package com.braletor.ad.http;

/**
 * The ad server's answer: {"data": …}.
 */
public class CommonResult<T> {
    private T data;

    public T getData() {
        return data;
    }
}
