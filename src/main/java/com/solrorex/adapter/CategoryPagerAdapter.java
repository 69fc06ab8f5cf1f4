package com.solrorex.adapter;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solrorex.fragment.CategoryFragment;
import com.solrorex.object.CategoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One CategoryFragment per category, each tagged with the category id and branch id.
 */
public class CategoryPagerAdapter extends FragmentPagerAdapter {

    Fragment f;
    List<Fragment> mFragmentList = new ArrayList<>();
    ArrayList<CategoryModel> categoryModels = new ArrayList<>();
    String branch_id;

    public CategoryPagerAdapter(FragmentManager fm, ArrayList<CategoryModel> topCategoryModels,String branch_id) {
        super(fm);
        this.categoryModels = topCategoryModels;
        this.branch_id = branch_id;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return categoryModels.get(position).getCategory_name();
    }

    @Override
    public int getCount() {
        return categoryModels.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Creates a new fragment each time the pager asks; FragmentPagerAdapter normally asks once
        // per position and reuses the result.
        f = new CategoryFragment();
        Bundle b = new Bundle();
        b.putString("cid", "" + categoryModels.get(position).getId());
        b.putString("branch_id", ""+ branch_id);
        b.putInt("displayImage",categoryModels.get(position).getDisplayImage());
        f.setArguments(b);
        // Fragments are appended in creation order, not by position, so index i in mFragmentList
        // matches page i only if pages are created in order and never recreated.
        mFragmentList.add(f);
        return f;
    }

    /**
     * Forwards a search to the fragment stored at that list index; an index not yet filled throws
     * IndexOutOfBoundsException.
     */
    public void SearchData(String query, int position) {
        Fragment fragment = mFragmentList.get(position);
        if (fragment instanceof CategoryFragment) {
            ((CategoryFragment)fragment).SearchData(query);
        }
    }

}
