package com.callavex.http;

/**
 * What a caller of DHSender implements: the answer of a request, or its error (a non-zero result
 * code with the server's message, or -1 with the failure's message when the request failed).
 */
public interface DHSubscriberListener<T> {
    void onSuccess(T t);

    void onError(int code, String msg);
}
