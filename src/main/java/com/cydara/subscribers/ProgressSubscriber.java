package com.cydara.subscribers;

import com.cydara.http.HttpMethods;
import com.cydara.http.ServiceHub;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * The observer of one call (HttpSender.toSubscribe): hands the answer or the error to the
 * listener. A call that failed on the network is sent again through its OnRetryListener, which
 * goes to the service's next path (or ends in 30401002 when none is left).
 */
public class ProgressSubscriber<T> implements Observer<T> {

    public interface OnRetryListener {
        void onRetry() throws Exception;
    }

    private final SubscriberListener<T> listener;
    /** The service hub the call was sent through. */
    private final ServiceHub serviceHub = HttpMethods.getInstance().getServiceHub();
    private OnRetryListener onRetryListener;

    public ProgressSubscriber(SubscriberListener<T> listener) {
        this.listener = listener;
    }

    public void setOnRetryListener(OnRetryListener onRetryListener) {
        this.onRetryListener = onRetryListener;
    }

    /** Called as the request is subscribed, before it is sent. */
    public void onSubscriberStart() {
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        serviceHub.onPathWorked();
        listener.onNext(t);
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof IOException && onRetryListener != null) {
            serviceHub.onPathFailed();
            try {
                onRetryListener.onRetry();
            } catch (Exception retryError) {
                listener.onError("-1", retryError);
            }
        } else if (e instanceof HttpResultFunc.ResultException) {
            serviceHub.onPathWorked();
            listener.onError(((HttpResultFunc.ResultException) e).getCode(), e);
        } else if (e instanceof HttpException) {
            listener.onError(String.valueOf(((HttpException) e).code()), e);
        } else {
            listener.onError("-1", e);
        }
    }

    @Override
    public void onComplete() {
    }
}
