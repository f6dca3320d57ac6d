/*
 * Binds MainActivity's view fields to views looked up by id under a source view, and routes the
 * floating action button's click and long click to the activity's handlers through Butter Knife.
 * The one-argument constructor uses the window's decor view as the source. Each required lookup
 * throws if the id is absent or the view has the wrong type. unbind() nulls every bound field and
 * detaches both button listeners, and it may run only once.
 */
package com.zenderix.projectpix.ui;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.zenderix.projectpix.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), so a second unbind() can detect that the bindings are already gone.
   */
  private MainActivity target;

  /**
   * Holds the raw button view so that unbind() can still remove its listeners after target.fab has
   * been nulled.
   */
  private View fabView;

  public MainActivity_ViewBinding(MainActivity target) {
    // The decor view is the window's root, so every id in the activity's layout can be found from
    // it.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.navigation_view, "field 'mNavigationView'", NavigationView.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    View view;
    // One lookup serves the field and both listeners, and the message names all three uses if the
    // id is missing.
    view = Utils.findRequiredView(source, R.id.fab, "field 'fab', method 'floatingActionButtonClick', and method 'floatingActionButtonLongClick'");
    target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
    fabView = view;
    // The debouncing listener drops rapid repeated clicks, so a double tap calls
    // floatingActionButtonClick once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.floatingActionButtonClick();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // Android uses the returned value to decide whether the long press was consumed; if it
        // returns false, the normal click also fires on release.
        return target.floatingActionButtonLongClick();
      }
    });
    target.mBottomNavigation = Utils.findRequiredViewAsType(source, R.id.bottom_navigation, "field 'mBottomNavigation'", BottomNavigationView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second call finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDrawerLayout = null;
    target.mToolbar = null;
    target.mNavigationView = null;
    target.coordinatorLayout = null;
    target.fab = null;
    target.mBottomNavigation = null;
    target.mProgressBar = null;

    // Removing the listeners drops the anonymous classes that still reference the activity.
    fabView.setOnClickListener(null);
    fabView.setOnLongClickListener(null);
    fabView = null;
  }
}
