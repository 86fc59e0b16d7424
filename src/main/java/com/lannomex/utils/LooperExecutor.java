package com.lannomex.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * A worker thread with its own Looper that runs the tasks given to it one after another.
 */
public class LooperExecutor extends Thread implements Executor {
    private final Object lock = new Object();
    private Handler handler;
    private boolean running;

    public LooperExecutor() {
        setDaemon(true);
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (lock) {
            handler = new Handler();
            lock.notifyAll();
        }
        Looper.loop();
    }

    /**
     * Starts the thread and waits until it takes tasks.
     */
    public synchronized void requestStart() {
        if (running) {
            return;
        }
        running = true;
        start();
        synchronized (lock) {
            while (handler == null) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Ends the thread once the task it runs returns; waiting tasks are dropped.
     */
    public synchronized void requestStop() {
        if (running) {
            running = false;
            handler.getLooper().quit();
        }
    }

    @Override
    public synchronized void execute(Runnable command) {
        if (running) {
            handler.post(command);
        }
    }
}
