/*
 * Hosts one fragment in R.id.fragment_container and tracks which one is showing. On first creation
 * it asks the subclass for a pane, gives it the intent's data and extras as arguments, and adds
 * it. Later panes come through replaceFragment, which pushes each replacement on the back stack. A
 * back-stack listener keeps the tracked fragment current, and key presses reach that fragment
 * before the activity.
 */
package com.branetor.chordsbook.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.branetor.chordsbook.R;

/**
 * A {@link NavigationDrawerActivity} that shows a single fragment covering the full
 * activity view.
 */
public abstract class NavigationDrawerSinglePaneActivity extends NavigationDrawerActivity {
    /**
     * Fragment currently in the container; onKeyDown sends keys to it.
     */
    private Fragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getSupportFragmentManager().addOnBackStackChangedListener( getListener());
        if (getIntent().hasExtra(Intent.EXTRA_TITLE)) {
            setTitle(getIntent().getStringExtra(Intent.EXTRA_TITLE));
        }

        // On recreation the fragment manager has already restored the pane, so it is only looked
        // up and not created twice.
        if (savedInstanceState == null) {
            mFragment = onCreatePane();
            if (mFragment != null) {
                // Arguments are built after onCreatePane, so any extras it put on the intent are
                // included. A null pane, as some subclasses return, adds nothing.
                mFragment.setArguments(intentToFragmentArguments(getIntent()));

                // Add the fragment to the 'fragment_container' FrameLayout
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, mFragment, "single_pane")
                        .commit();
            }
        } else {
            mFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
    }
    
    @Override
    protected int getContentViewResId() {
        return R.layout.activity_navdrawer_singlepane_empty;
    }
    
    /**
     * Each NavigationDrawerSinglePaneActivity must implement this method by providing
     * a Fragment to be displayed in the activity's single pane.
     */
    protected abstract Fragment onCreatePane();

    public void replaceFragment(Fragment fragment, String sTag) {
        // Animation ids of 0 mean no custom animation.
        replaceFragment(fragment, sTag, 0, 0);
    }

    public void replaceFragment(Fragment fragment, String sTag, int animIn, int animOut) {
        replaceFragment(fragment, sTag, animIn, animOut, 0, 0);
    }

    public void replaceFragment(Fragment fragment, String sTag, int animIn, int animOut, int animInPop, int animOutPop){
        int res = getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(animIn, animOut, animInPop, animOutPop)
                    .replace(R.id.fragment_container, fragment, sTag)
                    .addToBackStack( null)
                    .commit();
        // commit returns the back-stack entry id for a transaction added to the back stack, or a
        // negative value otherwise. The tracked fragment is updated only on a non-negative id.
        if (res >= 0){
            mFragment = fragment;
        }
    }

    public Fragment getFragment(){
        return mFragment;
    }

    public interface FragmentCallbacks{
        public void onResumeFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment = getFragment();
        boolean res = false;

        if (fragment instanceof FragmentKeyListener) {
            res = ((FragmentKeyListener) fragment).onKeyDown(keyCode, event);
        }
        // If the fragment is not a FragmentKeyListener, or it returns false, the activity's
        // default handling runs.
        if (!res) {
            res = super.onKeyDown(keyCode, event);
        }

        return res;
    }

    public interface FragmentKeyListener {
        public boolean onKeyDown(int keyCode, KeyEvent event);
    }

    private FragmentManager.OnBackStackChangedListener getListener()
    {
       return new FragmentManager.OnBackStackChangedListener()
       {
           @Override
           public void onBackStackChanged() 
           {
               FragmentManager manager = getSupportFragmentManager();
               // Key events go to the fragment that the change left on screen.
               mFragment = manager.findFragmentById(R.id.fragment_container);

               // onResumeFragment is called only while at least one entry remains, so popping back
               // to the initial pane does not call it.
               if (manager != null && manager.getBackStackEntryCount() > 0)
               {
                   if (mFragment instanceof FragmentCallbacks) {
                       ((FragmentCallbacks) mFragment).onResumeFragment();
                   }
               }
           }
       };
    }
}
