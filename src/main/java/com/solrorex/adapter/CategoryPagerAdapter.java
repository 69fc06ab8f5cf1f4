/*
 * Backs a tabbed pager with one CategoryFragment per category. Each page is titled by the category
 * name, and its fragment gets the category id, the branch id and the displayImage value as
 * arguments. The fragment for each page position is kept, so a search query can be forwarded to a
 * given page.
 */
package com.solrorex.adapter;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solrorex.fragment.CategoryFragment;
import com.solrorex.object.CategoryModel;

import java.util.ArrayList;

public class CategoryPagerAdapter extends FragmentPagerAdapter {

    /**
     * Holds only the fragment most recently built by getItem.
     */
    Fragment f;
    SparseArray<Fragment> mFragmentList = new SparseArray<>();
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
        f = new CategoryFragment();
        Bundle b = new Bundle();
        b.putString("cid", "" + categoryModels.get(position).getId());
        // Ids are stored as strings by concatenation, so a null branch_id is passed on as the text
        // "null".
        b.putString("branch_id", ""+ branch_id);
        b.putInt("displayImage",categoryModels.get(position).getDisplayImage());
        f.setArguments(b);
        // Fragments are kept by page position; a page the pager restores after the activity is
        // recreated is recorded in instantiateItem without passing through here.
        mFragmentList.put(position, f);
        return f;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // super.instantiateItem returns the fragment the FragmentManager already holds for this
        // page, or else calls getItem, so recording it here covers new and restored pages alike.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragmentList.put(position, fragment);
        return fragment;
    }

    /**
     * Forwards a search to the fragment of that page; a page not yet created is skipped.
     */
    public void SearchData(String query, int position) {
        Fragment fragment = mFragmentList.get(position);
        if (fragment instanceof CategoryFragment) {
            ((CategoryFragment)fragment).SearchData(query);
        }
    }

}
