package com.evrovan.pay.sdk.net.async.task;

import android.os.AsyncTask;

/**
 * Base of the SDK's background tasks (RequestTask): runs doInBackground on the executor given to
 * executeOnExecutor and onPostExecute on the main thread.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
