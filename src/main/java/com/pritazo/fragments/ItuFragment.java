/*
 * Shows two buttons inside a tab container. Tapping one restyles both so the tapped one looks
 * selected, then stacks either an AddItuFragment (given the argument "FLAG" = "View") or an
 * ItuViewFragment over this fragment in the activity's shared container. replaceFragment adds the
 * new fragment, hides whatever the container currently shows and records both steps as one
 * back-stack entry, so going back reveals this fragment again. When it becomes visible that way,
 * onHiddenChanged asks the host MainTabGroupActivity to hide its tabs and toolbar and to update
 * the offline badge.
 */
package com.pritazo.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;

import com.pritazo.R;
import com.pritazo.activities.MainTabGroupActivity;

public class ItuFragment extends Fragment implements View.OnClickListener {

    private Button viewButton, addButton;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_itu, container, false);
        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is kept for the ContextCompat lookups in onClick; the cast requires the
        // fragment to be attached to an Activity.
        activity = (Activity) context;
    }

    private void bindViews(View rootView) {
        viewButton    = rootView.findViewById(R.id.fragment_itu_btnViewItu);
        addButton     = rootView.findViewById(R.id.fragment_itu_btnAddItu);

        // Both buttons route to onClick, which tells them apart by view id.
        addButton.setOnClickListener(this);
        viewButton.setOnClickListener(this);
    }

    private void showAddFragment() {
        Fragment addItuFragment     = new AddItuFragment();
        Bundle flagBundle = new Bundle();
        flagBundle.putString("FLAG", "View");
        addItuFragment.setArguments(flagBundle);
        replaceFragment(R.id.activity_main_tab_group_flContainer, this, addItuFragment);
    }

    private void showViewFragment() {
        Fragment viewItuFragment    = new ItuViewFragment();
        replaceFragment(R.id.activity_main_tab_group_flContainer, this, viewItuFragment);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Runs only on the change to visible, for example after the back stack pops a fragment
        // added by replaceFragment; the casts require the host to be a MainTabGroupActivity.
        if (!hidden) {
            ((MainTabGroupActivity) getActivity()).setTabsVisible(false);
            ((MainTabGroupActivity) getActivity()).setToolbarVisible(false);
            ((MainTabGroupActivity) getActivity()).updateOfflineBadge(2);
        }
    }

    public boolean replaceFragment(final int containerId, Fragment fragmentCurrent, Fragment fragment) {
        boolean isSuccessful = false;
        // Returns false only for a null argument; otherwise it either returns true or lets the
        // IllegalStateException from the transaction propagate unchanged.
        if(fragmentCurrent == null || fragment == null)
            return false;

        try {
            final androidx.fragment.app.FragmentManager fragmentManager = getFragmentManager();
            final androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The class's simple name is used as both the tag and the back-stack entry name, e.g.
            // "ItuViewFragment".
            fragmentTransaction.add(containerId, fragment, fragment.getClass().getSimpleName());
            // The add and the hide share this one back-stack entry, so going back removes the new
            // fragment and unhides the old one in a single step.
            fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
            // Applied to the fragment currently shown in the container
            fragmentTransaction.hide(fragmentManager.findFragmentById(containerId));
            fragmentTransaction.commit();

            isSuccessful = true;

        }catch(IllegalStateException ex){
            throw ex;
        }

        return isSuccessful;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.fragment_itu_btnAddItu:
                // The tapped button gets the filled green background and white text, the other
                // gets the green border and green text; the view branch below mirrors this.
                addButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.btn_bg_round_green));
                addButton.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
                viewButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.btn_bg_round_green_border));
                viewButton.setTextColor(ContextCompat.getColor(activity, R.color.colorGreenFF62B970));

                showAddFragment();
                break;

            case R.id.fragment_itu_btnViewItu:
                viewButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.btn_bg_round_green));
                viewButton.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
                addButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.btn_bg_round_green_border));
                addButton.setTextColor(ContextCompat.getColor(activity, R.color.colorGreenFF62B970));

                showViewFragment();
                break;
        }
    }
}
