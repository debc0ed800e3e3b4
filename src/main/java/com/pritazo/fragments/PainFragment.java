/*
 * Pain-record entry screen. Its two buttons restyle themselves so the pressed one is filled pink
 * and the other outlined, then push either the pain list or the add form over this fragment
 * through replaceFragment. replaceFragment hides this fragment rather than removing it, so Back
 * shows it again with the same styling. onHiddenChanged then hides the activity's tabs and toolbar
 * and sets the offline badge to 3.
 */
package com.pritazo.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pritazo.R;
import com.pritazo.activities.MainTabGroupActivity;

/**
 * Fragment to show Pain screen.
 *
 */
public class PainFragment extends Fragment implements OnClickListener {
  /**
   * Set in onAttach and used as the context for every resource lookup in the click handlers.
   */
  private Activity mActivity;
  private Button btnViewPain, btnAddPain;

  /**
   * The view is inflated unattached; the fragment manager places it in the container.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View rootView =
        inflater.inflate(R.layout.fragment_pain, container, false);

    bindViews(rootView);
    return rootView;
  }

  private void bindViews(View rootView) {
    btnViewPain = (Button) rootView.findViewById(R.id.fragment_pain_btnViewPain);
    btnAddPain = (Button) rootView.findViewById(R.id.fragment_pain_btnAddPain);
    btnViewPain.setOnClickListener(this);
    btnAddPain.setOnClickListener(this);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    mActivity = (Activity) context;
  }

  @Override
  public void onClick(View v) {
    // Ids other than the two buttons fall to default and are ignored.
    switch (v.getId()) {
      case R.id.fragment_pain_btnAddPain:
        openAddPain();
        break;
      case R.id.fragment_pain_btnViewPain:
        openViewPain();
        break;
      default:
        break;
    }
  }

  /**
   * Highlights the view button and opens the list of pain records.
   */
  private void openViewPain() {
    btnViewPain.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.btn_bg_round_pink));
    btnViewPain.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
    btnAddPain.setBackground(ContextCompat.getDrawable(mActivity,
        R.drawable.btn_bg_round_pink_border));
    btnAddPain.setTextColor(ContextCompat.getColor(mActivity, R.color.colorPink));

    // The list is opened with no arguments, unlike the add form below.
    Fragment fragment = new PainListFragment();
    replaceFragment(R.id.activity_main_tab_group_flContainer, this, fragment);
  }

  /**
   * Highlights the add button and opens the screen to add a pain record.
   */
  private void openAddPain() {
    btnAddPain.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.btn_bg_round_pink));
    btnAddPain.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
    btnViewPain.setBackground(ContextCompat.getDrawable(mActivity,
        R.drawable.btn_bg_round_pink_border));
    btnViewPain.setTextColor(ContextCompat.getColor(mActivity, R.color.colorPink));

    Fragment fragment = new AddPainFragment();
    Bundle bundle = new Bundle();
    // The add form receives the literal key "FLAG" with the literal value "View", not string
    // resources as in the other screens.
    bundle.putString("FLAG", "View");
    fragment.setArguments(bundle);

    replaceFragment(R.id.activity_main_tab_group_flContainer, this, fragment);
  }


  /**
   * Adds fragment to the container, hiding the current one, and puts the step on the back stack under its
   * simple class name; returns false without doing anything if either fragment is null.
   */
  public boolean replaceFragment(int containerViewId,
      Fragment currentFragment, Fragment fragment) {
    if ((null != currentFragment) && (null != fragment)) {
      try {
        FragmentManager fragmentManager = getFragmentManager();
        // Tag and back-stack name are the pushed fragment's simple class name, e.g.
        // PainListFragment.
        String backStateName = fragment.getClass().getSimpleName();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(containerViewId, fragment, backStateName);
        ft.addToBackStack(backStateName);
        // Looked up before commit, so the fragment hidden is the one the manager currently reports
        // for the container, not the one being added.
        ft.hide(fragmentManager.findFragmentById(containerViewId));
        ft.commit();
        return true;
      } catch (IllegalStateException ex) {
        // Rethrown as is, so a commit after the activity saved its state fails in the click
        // handler.
        throw ex;
      }
    }
    return false;
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Only the switch to visible updates the activity's chrome; being hidden triggers nothing
    // extra.
    if (!hidden) {
      ((MainTabGroupActivity) getActivity()).setTabsVisible(false);
      ((MainTabGroupActivity) getActivity()).setToolbarVisible(false);
      ((MainTabGroupActivity)getActivity()).updateOfflineBadge(3);
    }
  }
}
