/*
 * Ties a lifecycle object and an optional Glide MemoryCache to a support fragment. onStart, onStop
 * and onDestroy are forwarded to the ActivityFragmentLifecycle, and onLowMemory clears the cache
 * if one was set. On attach, the fragment links itself as a child of the fragment that
 * FragmentRetriever returns for the activity's support FragmentManager, and onDetach undoes that
 * link.
 */
package com.velrelor.core.lifecycle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.Fragment;

import com.bumptech.glide.load.engine.cache.MemoryCache;

import java.util.HashSet;

public class RequestManagerFragment
  extends Fragment
{
  private MemoryCache memoryCache;
  private final LifecycleListener lifecycleListener = new EmptyLifecycleListener();
  /**
   * Filled only by the onAttach of other instances; since it is a HashSet, adding the same
   * fragment twice has no effect.
   */
  private final HashSet<RequestManagerFragment> childFragments = new HashSet();
  private final ActivityFragmentLifecycle lifecycle;
  private RequestManagerFragment parentFragment;
  
  public RequestManagerFragment()
  {
    this(new ActivityFragmentLifecycle());
  }
  
  @SuppressLint({"ValidFragment"})
  public RequestManagerFragment(ActivityFragmentLifecycle lifecycle)
  {
    this.lifecycle = lifecycle;
  }
  
  private void addChild(RequestManagerFragment fragment)
  {
    this.childFragments.add(fragment);
  }
  
  private void removeChild(RequestManagerFragment fragment)
  {
    this.childFragments.remove(fragment);
  }
  
  // Registers this fragment as a child of the activity's root fragment.
  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    this.parentFragment = FragmentRetriever.getInstance().getFragment(getActivity().getSupportFragmentManager());
    // When the retriever returns this very fragment, it is the root and is not added to its own
    // children.
    if (this.parentFragment != this) {
      this.parentFragment.addChild(this);
    }
  }
  
  public void setMemoryCache(MemoryCache memoryCache)
  {
    this.memoryCache = memoryCache;
  }
  
  public MemoryCache getMemoryCache()
  {
    return this.memoryCache;
  }
  
  public LifecycleListener getLifecycleListener()
  {
    return this.lifecycleListener;
  }
  
  ActivityFragmentLifecycle getActivityFragmentLifecycle()
  {
    return this.lifecycle;
  }
  
  // Unregisters this fragment from its root fragment.
  @Override
  public void onDetach()
  {
    super.onDetach();
    if (this.parentFragment != null)
    {
      this.parentFragment.removeChild(this);
      // Clearing the reference after removal keeps a second onDetach from touching the old parent.
      this.parentFragment = null;
    }
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    this.lifecycle.onStart();
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
    this.lifecycle.onStop();
  }
  
  @Override
  public void onLowMemory()
  {
    super.onLowMemory();
    // memoryCache stays null until setMemoryCache is called; until then, low memory is ignored
    // here.
    if (this.memoryCache != null) {
      this.memoryCache.clearMemory();
    }
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    this.lifecycle.onDestroy();
  }
  
  private class EmptyLifecycleListener
    implements LifecycleListener
  {}
}
