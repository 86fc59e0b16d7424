package com.cydara.subscribers;

import android.content.Context;

import com.cydara.entity.HttpResult;
import com.cydara.entity.LoginResult;
import com.cydara.http.HttpMethods;
import com.cydara.utils.SharedPrefreUtils;

import io.reactivex.functions.Function;

/**
 * The map step of a call: passes an answer whose error code is "0" and turns any other into an
 * HttpResultFunc.ResultException that carries the code. Mode 1 (sign-in) keeps the returned user
 * ID and session ID, which every later call sends; mode 2 (sign-out) clears them.
 */
public class HttpResultFunc<T> implements Function<T, T> {
    private final int mode;

    public HttpResultFunc(int mode) {
        this.mode = mode;
    }

    @Override
    public T apply(T t) {
        HttpResult result = (HttpResult) t;
        if (!"0".equals(result.getError_code())) {
            throw new ResultException(result.getError_code(), result.getError());
        }
        Context context = HttpMethods.getInstance().getContext();
        if (mode == 1) {
            SharedPrefreUtils.getInstance().putStringData(context, "HTTP_USERID", ((LoginResult) result).getUserID());
            SharedPrefreUtils.getInstance().putStringData(context, "HTTP_SESSIONID", ((LoginResult) result).getSessionID());
        } else if (mode == 2) {
            SharedPrefreUtils.getInstance().putStringData(context, "HTTP_USERID", "");
            SharedPrefreUtils.getInstance().putStringData(context, "HTTP_SESSIONID", "");
        }
        return t;
    }

    /** An answer whose error code is not "0". */
    public static class ResultException extends RuntimeException {
        private final String code;

        public ResultException(String code, String message) {
            super(message == null ? "error_code " + code : message);
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
