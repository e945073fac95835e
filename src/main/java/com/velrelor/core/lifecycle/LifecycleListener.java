package com.velrelor.core.lifecycle;

/**
 * Told of the lifecycle events of the fragment it is added to. Every method does nothing unless
 * overridden, so a listener overrides only the events it needs.
 */
public interface LifecycleListener
{
  public default void onStart() {}
  
  public default void onStop() {}
  
  public default void onDestroy() {}
}
