// Stand-in for Fabric (io.fabric.sdk:fabric), the crash-report SDK that needs Fabric's servers.
// with() initialises the given kits (the project's own Kit) in dependency order and runs each
// one's initialisation on a single background thread, one after another.
package io.fabric.sdk.android;

import android.content.Context;

import io.fabric.sdk.android.services.common.IdManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Fabric {

    private static Fabric singleton;

    /**
     * One thread here, where the real Fabric uses a thread pool, so no kit's background work
     * overlaps another's.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            List<Kit> sorted = new ArrayList<>(Arrays.asList(kits));
            Collections.sort(sorted);
            IdManager idManager = new IdManager();
            for (Kit kit : sorted) {
                kit.initialize(context.getApplicationContext(), singleton, null, idManager);
                kit.execute();
            }
        }
        return singleton;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }
}
