/*
 * Returns the same RequestManagerFragment for every call with one fragment manager. It looks in
 * the manager by tag, then in the pending map, and only then creates and commits a new fragment.
 * After committing, it posts a cleanup that drops the pending entry once the commit has run.
 */
package com.velrelor.core.lifecycle;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds or adds the one root RequestManagerFragment of an activity, under a fixed tag.
 */
public class FragmentRetriever
{
  private static final String FRAGMENT_TAG = "com.velrelor.core.lifecycle.RequestManagerFragment";
  /**
   * Created eagerly with the class, so getInstance never returns null.
   */
  private static FragmentRetriever instance = new FragmentRetriever();
  /**
   * Fragments whose add has been committed but not yet run, by their fragment manager. Until the
   * commit runs findFragmentByTag cannot see them, so a second call finds them here.
   */
  private final Map<FragmentManager, RequestManagerFragment> pendingFragments = new HashMap();
  /**
   * Bound to the main looper, the thread that runs fragment commits.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  
  public static FragmentRetriever getInstance()
  {
    return instance;
  }
  
  private FragmentRetriever() {}
  
  // Must be called on the main thread, where the fragment manager runs its commits.
  public RequestManagerFragment getFragment(final FragmentManager fragmentManager)
  {
    RequestManagerFragment fragment = (RequestManagerFragment)fragmentManager.findFragmentByTag(FRAGMENT_TAG);
    if (fragment == null)
    {
      fragment = this.pendingFragments.get(fragmentManager);
      if (fragment == null)
      {
        fragment = new RequestManagerFragment();
        this.pendingFragments.put(fragmentManager, fragment);
        // commitAllowingStateLoss also commits after the activity has saved its state, where
        // commit would throw; the add may then be lost if that state is restored.
        fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        // The commit runs from a message already queued on the main looper, so this one comes
        // after it; by then findFragmentByTag sees the fragment.
        this.handler.post(new Runnable()
        {
          @Override
          public void run()
          {
            FragmentRetriever.this.pendingFragments.remove(fragmentManager);
          }
        });
      }
    }
    return fragment;
  }
}
