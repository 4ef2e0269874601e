package com.evrovan.udp.os.task;

import android.os.AsyncTask;

/**
 * 异步任务基类: doInBackground在后台线程执行, 结果在主线程交给onPostExecute
 */
public abstract class SogouAsyncTask extends AsyncTask<Object, Object, Object> {
}
