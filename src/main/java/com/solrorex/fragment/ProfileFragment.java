/*
 * Profile screen with a two-tab header; each tab selection replaces the content of
 * flProfileContainer with a fresh child fragment. The first child is shown directly once the view
 * exists.
 */
package com.solrorex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.solrorex.R;
import com.solrorex.base.BaseFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * Customer profile: two tabs switching a child container between BasicInformationFragment and
 * PremisesInformationFragment.
 */
public class ProfileFragment extends BaseFragment {

    private TabLayout tlProfile;

    public static ProfileFragment getInstance() {
        return new ProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tlProfile = view.findViewById(R.id.tlProfile);
        tlProfile.addTab(tlProfile.newTab().setText("Basic Information"));
        tlProfile.addTab(tlProfile.newTab().setText("Premises Information"));
        tlProfile.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showChild(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // TabLayout selects the first added tab before the listener is attached, so onTabSelected
        // never fires for it; this call shows the first child instead.
        showChild(0);
    }

    private void showChild(int position) {
        // A new instance is built on every switch, so a child does not keep its view state when
        // the user leaves its tab and comes back.
        Fragment child = position == 0 ? BasicInformationFragment.getInstance() : PremisesInformationFragment.getInstance();
        getChildFragmentManager().beginTransaction().replace(R.id.flProfileContainer, child).commit();
    }
}
