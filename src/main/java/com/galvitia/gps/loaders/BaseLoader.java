/*
 * Runs one background fetch per instance and hands the result to a ResultCallback. The loader is
 * also its own LoaderCallbacks, so a LoaderManager can be given the loader itself as the
 * callbacks. Subclasses override fetchData, which loadInBackground calls on the worker thread.
 * deliverResult then forwards the value, and the delivered flag stops later starts from fetching
 * again.
 */
package com.galvitia.gps.loaders;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

/**
 * Loader that acts as its own loader callbacks and hands each delivered result to a ResultCallback.
 */
public class BaseLoader<T> extends AsyncTaskLoader<T> implements LoaderManager.LoaderCallbacks<T> {

    public static String baseHost = "https://www.server.example";
    public static String port = "443";
    /**
     * Built once when the class is initialized, so assigning baseHost or port afterwards does not
     * change it.
     */
    public static String baseUrl = baseHost + ":" + port + "/";

    private static int lastId = 0;
    private int requestId = 0;
    private boolean delivered = false;
    protected ResultCallback<T> callback;
    protected Context context;

    public BaseLoader(Context context, ResultCallback<T> callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        // Pre-incrementing the shared counter makes ids start at 1 and go up by one for each new
        // instance; getId reports this id.
        requestId = ++lastId;
    }

    @Override
    public int getId() { return requestId; }

    @Override
    public Loader<T> onCreateLoader(int id, Bundle args) {
        // Returns the instance itself, so the loader passed in as callbacks is the one that runs.
        return this;
    }

    @Override
    public void onLoadFinished(Loader<T> loader, T data) {}

    @Override
    public void onLoaderReset(Loader<T> loader) {}

    @Override
    public T loadInBackground() {
        T result = null;
        try {
            result = fetchData();
        } catch (Exception e) {}
        return result;
    }

    @Override
    protected void onStartLoading() {
        if (!delivered) forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
    }

    @Override
    public void deliverResult(T result) {
        // A result that arrives after reset or while stopped is dropped: delivered stays false and
        // the callback is not called.
        if (isReset() || !isStarted()) return;
        super.deliverResult(result);
        delivered = true;
        if (callback != null) callback.onResult(result);
    }

    public T fetchData() {
        return null;
    }
}
