package com.cydara.subscribers;

/**
 * What a caller of HttpMethods implements; called on the main thread.
 */
public interface SubscriberListener<T> {

    /** The answer (its error code "0" where the call checks the code). */
    void onNext(T t);

    /**
     * @param code the answer's error code, "30401002" when no service path is left, the HTTP
     *             status for an HTTP error, else "-1"
     */
    void onError(String code, Throwable e);
}
