/*
 * Hooks Hosts into Robolectric's per-test setup, around the point where the sandbox creates the
 * Application.
 */
package com.lorvatec.www.backgroundmusic6;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Robolectric runner that starts the host stand-ins (Hosts.start) inside the sandbox before the
 * manifest's Application is created, and registers the device's own providers (Hosts.attach)
 * once it is.
 */
public class HostedTestRunner extends RobolectricTestRunner {

    public HostedTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
            throws Throwable {
        // Hosts is loaded through the sandbox so its static fields are the ones the app's code
        // sees. That is why it is called by reflection rather than directly.
        Class<?> hosts = sandbox.bootstrappedClass(Hosts.class);
        hosts.getMethod("start").invoke(null);
        // The Application is created here. Anything start() prepares is in place before its
        // onCreate, and attach() can use it afterwards.
        super.beforeTest(sandbox, method, bootstrappedMethod);
        hosts.getMethod("attach").invoke(null);
    }
}
