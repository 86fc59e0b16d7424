/*
 * Stand-in for the camera SDK's gesture detector (no native SDK is available): Android's own
 * detector under the SDK's name and constructor.
 */
package com.p2p.core;

import android.content.Context;
import android.os.Handler;

public class GestureDetector extends android.view.GestureDetector {

    public GestureDetector(Context context, OnGestureListener listener, Handler handler, boolean ignoreMultitouch) {
        super(context, listener, handler);
    }
}
