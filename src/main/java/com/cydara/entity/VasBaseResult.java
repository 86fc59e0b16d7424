package com.cydara.entity;

/**
 * The common answer of the cloud (vas) calls: the error code and the data
 */
public class VasBaseResult<T> extends HttpResult {
    private T data;

    public T getData() {
        return data;
    }
}
