package com.velrelor.core.lifecycle;

/**
 * A listener of a RequestManagerFragment's lifecycle. It declares no events; the fragment's own
 * EmptyLifecycleListener is empty.
 */
public interface LifecycleListener
{
}
