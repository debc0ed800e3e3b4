/*
 * Entry screen for operations, with buttons that open the operation list or the add form, each
 * pushed over this fragment with a back-stack entry. The add form gets this fragment as its target
 * under request code 101. A RESULT_OK with that code makes onActivityResult push the list with
 * IsFromActivityResult set and raise the one-shot isResultOk flag. onHiddenChanged consumes that
 * flag the next time this screen is shown, showing the activity's tabs and toolbar that one time;
 * every other showing hides them. Each showing sets the offline badge to 0.
 */
package com.pritazo.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
 * Fragment to show Operation screen.
 */
public class OperationsFragment extends Fragment implements OnClickListener {
  private Activity mActivity;
  private Button btnViewOperation, btnAddOperation;
  /**
   * One-shot flag, set only by a 101 / RESULT_OK result and cleared by the next
   * onHiddenChanged(false).
   */
  private boolean isResultOk = false;

  /**
   * mActivity is already set here because onAttach runs before onCreateView. The casts require the
   * host to be a MainTabGroupActivity.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View rootView =
        inflater.inflate(R.layout.fragment_operations, container, false);
    ((MainTabGroupActivity) mActivity).setTabsVisible(false);
    ((MainTabGroupActivity) mActivity).setToolbarVisible(false);
    btnViewOperation = (Button) rootView.findViewById(R.id.fragment_operations_btnViewOperation);
    btnAddOperation = (Button) rootView.findViewById(R.id.fragment_operations_btnAddOperation);
    btnViewOperation.setOnClickListener(this);
    btnAddOperation.setOnClickListener(this);
    return rootView;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any other request code or result code leaves the flag and the screen unchanged.
    if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
      isResultOk = true;
      Fragment fragment = new OperationListFragment();
      Bundle bundle = new Bundle();
      bundle.putBoolean("IsFromSearch", false);
      // Both list paths send IsFromSearch as false; only this path also sends IsFromActivityResult
      // as true.
      bundle.putBoolean("IsFromActivityResult", true);
      fragment.setArguments(bundle);
      replaceFragment(R.id.activity_main_tab_group_flContainer, this, fragment);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    mActivity = (Activity) context;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.fragment_operations_btnAddOperation:
        openAddOperation();
        break;
      case R.id.fragment_operations_btnViewOperation:
        openViewOperation();
        break;
      default:
        break;
    }
  }

  /**
   * Highlights the view button and opens the list of operations.
   */
  private void openViewOperation() {
    // The view button is filled blue and the add button is outlined. The styling survives while
    // this fragment is hidden, because hiding keeps its views.
    btnViewOperation.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.btn_bg_round_blue));
    btnViewOperation.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
    btnAddOperation.setBackground(ContextCompat.getDrawable(mActivity,
        R.drawable.drawable_bg_btn_round_blue_border));
    btnAddOperation.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue4A90E2));
    Fragment fragment = new OperationListFragment();
    Bundle bundle = new Bundle();
    bundle.putBoolean("IsFromSearch", false);
    fragment.setArguments(bundle);
    replaceFragment(R.id.activity_main_tab_group_flContainer, this, fragment);
  }

  /**
   * Highlights the add button and opens the screen to add an operation.
   */
  private void openAddOperation() {
    btnAddOperation.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.btn_bg_round_blue));
    btnAddOperation.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
    btnViewOperation.setBackground(ContextCompat.getDrawable(mActivity,
        R.drawable.drawable_bg_btn_round_blue_border));
    btnViewOperation.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue4A90E2));
    Fragment fragment = new AddOperationFragment();
    Bundle bundle = new Bundle();
    // The add form receives a string-resource key and value as its only argument, the same pair
    // ObstetricFragment sends to its add form.
    bundle.putString(getString(R.string.Type), getString(R.string.for_save_operation));
    fragment.setArguments(bundle);
    // Request code 101 must match the check in onActivityResult, or a returned result is ignored.
    fragment.setTargetFragment(this, 101);
    replaceFragment(R.id.activity_main_tab_group_flContainer, this, fragment);
  }

  public boolean replaceFragment(int containerViewId,
      Fragment currentFragment, Fragment fragment) {
    if ((null != currentFragment) && (null != fragment)) {
      try {
        FragmentManager fragmentManager = getFragmentManager();
        // The tag and the back-stack name are the new fragment's simple class name, such as
        // OperationListFragment.
        String backStateName = fragment.getClass().getSimpleName();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(containerViewId, fragment, backStateName);
        ft.addToBackStack(backStateName);
        // The calling screen is hidden: after "No" the container still holds the add form whose
        // pop is pending.
        ft.hide(currentFragment);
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
    if (!hidden) {
      // Example: after a saved add, the list is pushed with isResultOk true. The next time this
      // screen is shown, this branch runs once and shows tabs and toolbar. Any later showing takes
      // the else branch and hides them.
      if(isResultOk){
        ((MainTabGroupActivity) mActivity).setTabsVisible(true);
        ((MainTabGroupActivity) mActivity).setToolbarVisible(true);
        ((MainTabGroupActivity) mActivity).updateOfflineBadge(0);
        isResultOk = false;
      }else {
        ((MainTabGroupActivity) mActivity).setTabsVisible(false);
        ((MainTabGroupActivity) mActivity).setToolbarVisible(false);
        ((MainTabGroupActivity) mActivity).updateOfflineBadge(0);
      }
    }
  }
}
