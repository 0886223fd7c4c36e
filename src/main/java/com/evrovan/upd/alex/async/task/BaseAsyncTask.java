package com.evrovan.upd.alex.async.task;

import android.os.AsyncTask;

/**
 * Base of the library's background tasks: doInBackground off the main thread, onPostExecute on
 * the main thread.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
