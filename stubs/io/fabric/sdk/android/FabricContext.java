// Stand-in for Fabric's FabricContext (io.fabric.sdk:fabric): a kit's file store, the app's
// context with the files folder moved to the kit's own path.
package io.fabric.sdk.android;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

class FabricContext extends ContextWrapper {

    private final String componentPath;

    /**
     * componentName goes unused, and only the files folder moves, while the real class also moves
     * the cache and database paths.
     */
    FabricContext(Context base, String componentName, String componentPath) {
        super(base);
        this.componentPath = componentPath;
    }

    @Override
    public File getFilesDir() {
        File dir = new File(super.getFilesDir(), componentPath);
        dir.mkdirs();
        return dir;
    }
}
