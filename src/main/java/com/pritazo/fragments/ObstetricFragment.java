/*
 * Shows two buttons that lead to the obstetric record list or to the add-record form. A click
 * restyles the pair so the pressed button is filled violet and the other is outlined. It then
 * pushes the chosen screen into the activity's shared container through replaceFragment, which
 * adds the new screen and hides this one instead of removing it. Back therefore returns to this
 * fragment with its views and button styling as last left. onHiddenChanged then hides the
 * activity's tabs and toolbar again and sets its offline badge to 1.
 */
package com.pritazo.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pritazo.R;
import com.pritazo.activities.MainTabGroupActivity;

/**
 * Fragment to show Obstetric screen.
 *
 */
public class ObstetricFragment extends Fragment implements OnClickListener {

  /**
   * Host activity saved in onAttach. onClick uses it as the context for every drawable and color
   * lookup, so it must be set before any click arrives.
   */
  private Activity mActivity;
  private AppCompatButton btnViewObstetric, btnAddObstetric;

  /**
   * Inflates the layout without attaching it to container, because the fragment manager adds the
   * returned view itself.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View rootView =
        inflater.inflate(R.layout.fragment_obstetric, container, false);

    bindViews(rootView);
    return rootView;
  }

  private void bindViews(View rootView) {
    btnViewObstetric = (AppCompatButton) rootView.findViewById(R.id.fragment_obstetric_btnViewObstetric);
    btnAddObstetric = (AppCompatButton) rootView.findViewById(R.id.fragment_obstetric_btnAddObstetric);
    btnViewObstetric.setOnClickListener(this);
    btnAddObstetric.setOnClickListener(this);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The cast throws ClassCastException if the fragment is attached to a context that is not an
    // Activity.
    mActivity = (Activity) context;
  }

  @Override
  public void onClick(View v) {
    // Both branches restyle before navigating, so the highlight still marks the screen opened last
    // when Back shows this fragment again. Clicks from any other view reach default and do
    // nothing.
    switch (v.getId()) {
      case R.id.fragment_obstetric_btnAddObstetric:
          btnAddObstetric.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.btn_bg_round_violet));
          btnAddObstetric.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
          btnViewObstetric.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.btn_bg_round_violet_border));
          btnViewObstetric.setTextColor(ContextCompat.getColor(mActivity, R.color.colorViolet));
        openAddObstetric();
        break;
      case R.id.fragment_obstetric_btnViewObstetric:
        btnViewObstetric.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.btn_bg_round_violet));
        btnViewObstetric.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
        btnAddObstetric.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.btn_bg_round_violet_border));
        btnAddObstetric.setTextColor(ContextCompat.getColor(mActivity, R.color.colorViolet));
        openViewObstetric();
        break;
      default:
        break;
    }
  }

  /**
   * Opens the list of obstetric records.
   */
  private void openViewObstetric() {
    ObstetricListFragment obstetricListFragment = new ObstetricListFragment();
    replaceFragment(R.id.activity_main_tab_group_flContainer, this, obstetricListFragment);
  }

  /**
   * Opens the screen to add an obstetric record.
   */
  private void openAddObstetric() {
    Fragment fragment = new AddObstetricFragment();
    Bundle bundle = new Bundle();
    // The add form's only argument uses a string resource as the key and another as the value, so
    // both sides must resolve the same resources.
    bundle.putString(getString(R.string.Type), getString(R.string.for_save_operation));
    fragment.setArguments(bundle);
    replaceFragment(R.id.activity_main_tab_group_flContainer, this, fragment);
  }


  /**
   * Adds fragment to the container, hiding what it shows now, and puts the step on the back stack, tagged and
   * named by its simple class name, so Back returns here. Does nothing and returns false if either
   * fragment is null.
   */
  public boolean replaceFragment(int containerViewId,
      Fragment currentFragment, Fragment fragment) {
    if ((null != currentFragment) && (null != fragment)) {
      try {
        FragmentManager fragmentManager = getFragmentManager();
        // The new fragment's simple class name serves as both its tag and its back-stack name. For
        // example, ObstetricListFragment can later be found by that tag or popped by that name.
        String backStateName = fragment.getClass().getSimpleName();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(containerViewId, fragment, backStateName);
        ft.addToBackStack(backStateName);
        // findFragmentById runs before commit, so it returns the fragment now in the container,
        // not the one just passed to add.
        ft.hide(fragmentManager.findFragmentById(containerViewId));
        ft.commit();
        return true;
      } catch (IllegalStateException ex) {
        throw ex;
      }
    }
    return false;
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Acts only on becoming visible again, such as after Back pops a screen that was added over
    // this one.
    if (!hidden) {
      ((MainTabGroupActivity) getActivity()).setTabsVisible(false);
      ((MainTabGroupActivity) getActivity()).setToolbarVisible(false);
      ((MainTabGroupActivity)getActivity()).updateOfflineBadge(1);
    }
  }
}
