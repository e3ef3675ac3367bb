// Stand-in for Fabric's InitializationTask (io.fabric.sdk:fabric): runs a Kit's doInBackground on
// the executor it is given, then its onPostExecute on the main thread. Fabric runs the kits one
// after another in dependency order, so no task waits on another and the dependency list stays
// empty.
package io.fabric.sdk.android;

import android.os.Handler;
import android.os.Looper;

import io.fabric.sdk.android.services.concurrency.Task;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Executor;

class InitializationTask<Result> implements Task {

    private final Kit<Result> kit;

    InitializationTask(Kit<Result> kit) {
        this.kit = kit;
    }

    final void executeOnExecutor(Executor executor, Void... params) {
        // The kit's onPreExecute and the cancelling step are skipped here, though the real task
        // runs them before doInBackground.
        executor.execute(() -> {
            final Result result = kit.doInBackground();
            new Handler(Looper.getMainLooper()).post(() -> kit.onPostExecute(result));
        });
    }

    Collection<Task> getDependencies() {
        return Collections.emptyList();
    }
}
