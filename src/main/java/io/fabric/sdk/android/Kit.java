/*
 * Base class for a Fabric kit that runs its setup through an InitializationTask. initialize stores
 * the Fabric instance, callback and IdManager, and gives the kit a FabricContext rooted at
 * getPath. execute then runs the task on Fabric's executor, so initialize must come first.
 * compareTo uses the DependsOn annotation to sort kits.
 */
package io.fabric.sdk.android;

import android.content.Context;

import io.fabric.sdk.android.services.common.IdManager;
import io.fabric.sdk.android.services.concurrency.DependsOn;
import io.fabric.sdk.android.services.concurrency.Task;

import java.io.File;
import java.util.Collection;

public abstract class Kit<Result> implements Comparable<Kit> {
    InitializationCallback<Result> callback;
    Fabric fabric;
    Context fileStore;
    IdManager idManager;
    InitializationTask<Result> initializationTask = new InitializationTask<>(this);
    final DependsOn dependencyAnnotation = getClass().getAnnotation(DependsOn.class);

    protected abstract Result doInBackground();

    public abstract String getIdentifier();

    public abstract String getVersion();

    protected boolean shouldPreExecute() {
        return true;
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
    }

    void initialize(Context context, Fabric fabric, InitializationCallback<Result> callback, IdManager idManager) {
        this.fabric = fabric;
        this.fileStore = new FabricContext(context, getIdentifier(), getPath());
        this.callback = callback;
        this.idManager = idManager;
    }

    final void execute() {
        this.initializationTask.executeOnExecutor(this.fabric.getExecutorService(), new Void[]{null});
    }

    protected IdManager getIdManager() {
        return this.idManager;
    }

    public Context getFileStore() {
        return this.fileStore;
    }

    public Fabric getFabric() {
        return this.fabric;
    }

    /**
     * For identifier "x" on a system whose separator is "/", this gives ".Fabric/x".
     */
    public String getPath() {
        return ".Fabric" + File.separator + getIdentifier();
    }

    public int compareTo(Kit kit) {
        if (!isDependency(kit)) {
            if (kit.isDependency(this)) {
                return -1;
            }
            if (hasAnnotation() && !kit.hasAnnotation()) {
                return 1;
            }
            if (hasAnnotation() || !kit.hasAnnotation()) {
                return 0;
            }
            return -1;
        }
        return 1;
    }

    boolean isDependency(Kit kit) {
        if (!hasAnnotation()) {
            return false;
        }
        for (Class<?> cls : this.dependencyAnnotation.value()) {
            // A match counts when kit is the listed class or any subclass of it.
            if (cls.isAssignableFrom(kit.getClass())) {
                return true;
            }
        }
        return false;
    }

    boolean hasAnnotation() {
        return this.dependencyAnnotation != null;
    }

    protected Collection<Task> getDependencies() {
        return this.initializationTask.getDependencies();
    }
}
