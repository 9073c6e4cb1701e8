package com.mellavio.transitprediction;

import com.mellavio.transitprediction.Model.IThread;

/**
 * One server request on a background thread. The result (null when the server gives none) or the
 * failure is handed on on that thread; nothing is handed on after cancel.
 */
abstract class ApiThread<T> implements IThread {

    private volatile boolean cancelled = false;

    protected abstract T fetch() throws Exception;

    protected abstract void deliver(T result);

    protected abstract void fail(Exception e);

    @Override
    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = fetch();
                    if (!cancelled)
                        deliver(result);
                } catch (final Exception e) {
                    try {
                        if (!cancelled)
                            fail(e);
                    } catch (final Exception ignored) {
                    }
                }
            }
        }).start();
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
