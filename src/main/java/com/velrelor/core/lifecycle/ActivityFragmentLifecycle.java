package com.velrelor.core.lifecycle;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Passes the start, stop and destroy events of a RequestManagerFragment on to its listeners.
 */
public class ActivityFragmentLifecycle
{
  /**
   * A HashSet, so adding the same listener twice keeps one entry.
   */
  private final HashSet<LifecycleListener> listeners = new HashSet();
  
  public void addListener(LifecycleListener listener)
  {
    this.listeners.add(listener);
  }
  
  public void removeListener(LifecycleListener listener)
  {
    this.listeners.remove(listener);
  }
  
  // Each event goes to a copy of the set, so a listener may remove itself while it is told.
  void onStart()
  {
    for (LifecycleListener listener : new ArrayList<LifecycleListener>(this.listeners)) {
      listener.onStart();
    }
  }
  
  void onStop()
  {
    for (LifecycleListener listener : new ArrayList<LifecycleListener>(this.listeners)) {
      listener.onStop();
    }
  }
  
  void onDestroy()
  {
    for (LifecycleListener listener : new ArrayList<LifecycleListener>(this.listeners)) {
      listener.onDestroy();
    }
  }
}
