package com.callavex.http;

import com.google.gson.JsonObject;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * The Observer each DHSender request is subscribed with: hands the answer to the caller's listener,
 * and a non-zero result code (DHBaseResult, or "code" of a JsonObject answer) or a failed request
 * to its onError.
 */
public class DHProgressSubscriber<T> implements Observer<T> {
    private final DHSubscriberListener<T> subscriberListener;

    /**
     * @param isNeedHandler whether the caller wants the request's progress handled (this library shows none)
     */
    public DHProgressSubscriber(DHSubscriberListener<T> subscriberListener, boolean isNeedHandler) {
        this.subscriberListener = subscriberListener;
    }

    /** Called as the request is subscribed, before it is sent. */
    public void onSubscriberStart() {
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        int code = 0;
        String msg = "";
        if (t instanceof DHBaseResult) {
            code = ((DHBaseResult) t).getCode();
            msg = ((DHBaseResult) t).getMsg();
        } else if (t instanceof JsonObject && ((JsonObject) t).has("code")) {
            JsonObject json = (JsonObject) t;
            code = json.get("code").getAsInt();
            msg = json.has("msg") ? json.get("msg").getAsString() : "";
        }
        if (code != 0) {
            subscriberListener.onError(code, msg);
        } else {
            subscriberListener.onSuccess(t);
        }
    }

    @Override
    public void onError(Throwable e) {
        subscriberListener.onError(-1, String.valueOf(e.getMessage()));
    }

    @Override
    public void onComplete() {
    }
}
