/*
 * Starts the backend server when the runner is built, and keeps the backend package out of
 * Robolectric's instrumenting class loader.
 */
package com.ellaren.cameraeatsfirst;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import backend.BackendServer;

/**
 * Robolectric with the backend stand-in running beside the app: the server is started before any
 * sandbox reads the AWS region table, and stays outside the sandbox, on the JVM's own TLS.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        BackendServer.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Because backend is not acquired, its classes come from the JVM's ordinary class loader
        // instead of being copied into each sandbox. Test code and server therefore share one set
        // of statics, such as BackendServer.store().
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend")
                .build();
    }
}
