// Stand-in for Google Play services' BasePendingResult (play-services-base): the Google Play
// services app is not on these machines. Holds a result set from any thread and hands it to the
// callback on the main thread, as the real one does.
package com.google.android.gms.common.api.internal;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

public class BasePendingResult<R extends Result> extends PendingResult<R> {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private R result;
    private ResultCallback<? super R> callback;

    public synchronized void setResult(R result) {
        // A second result just replaces the first here, where the real class throws
        // IllegalStateException once a result is set.
        this.result = result;
        deliver();
    }

    @Override
    public synchronized void setResultCallback(ResultCallback<? super R> callback) {
        this.callback = callback;
        deliver();
    }

    private void deliver() {
        if (result == null || callback == null) {
            return;
        }
        final R r = result;
        final ResultCallback<? super R> c = callback;
        callback = null;
        handler.post(() -> c.onResult(r));
    }
}
