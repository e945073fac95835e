/*
 * Lets the app's services be started and bound by action alone, as it does with the voice desktop,
 * when the app targets an SDK below 21.
 */
package com.lorvatec.www.backgroundmusic6;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android lets an app that targets an SDK below 21 start and bind services by an implicit intent
 * (the voice desktop is bound by its action alone); Robolectric refuses every one. This shadow
 * refuses them only from apps that target 21 or later, as Android does. Registered for every
 * test in robolectric.properties.
 */
@Implements(className = "android.app.ContextImpl")
public class ImplicitServiceIntents extends ShadowContextImpl {

    @Override
    protected void validateServiceIntent(Intent service) {
        // The running Application's target SDK is read on every call. Below 21 the check is
        // skipped entirely, while at 21 or above Robolectric's check runs unchanged.
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
                >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        }
    }
}
