/*
 * Its three hooks are package-private no-ops, so only classes in this package can override or call
 * them.
 */
package com.velrelor.core.lifecycle;

/**
 * The lifecycle a RequestManagerFragment passes its start, stop and destroy to. It does nothing by
 * itself; a subclass handed to the fragment's constructor acts on the events.
 */
public class ActivityFragmentLifecycle
{
  void onStart() {}
  
  void onStop() {}
  
  void onDestroy() {}
}
