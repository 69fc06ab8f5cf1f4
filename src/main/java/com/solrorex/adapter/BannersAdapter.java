/*
 * Supplies ViewPager pages from a banner list. Each position inflates an item_banner view, starts
 * a Glide load of that banner's image_path with a placeholder, and adds the view to the container.
 * The inflated view is also the page key, so isViewFromObject compares by identity and destroyItem
 * removes that same view.
 */
package com.solrorex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.solrorex.R;
import com.solrorex.object.Banners;

import java.util.ArrayList;

/**
 * Dashboard banner pages: one image per banner, loaded from its image_path.
 */
public class BannersAdapter extends PagerAdapter {

    private Activity activity;
    private ArrayList<Banners> banners;

    public BannersAdapter(Activity activity, ArrayList<Banners> banners) {
        this.activity = activity;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_banner, container, false);
        ImageView ivBanner = view.findViewById(R.id.ivBanner);
        Glide.with(activity)
                .load(banners.get(position).image_path)
                .placeholder(R.drawable.default_product)
                .into(ivBanner);
        // Inflated with attach set to false, so the page must be added here; the pager only shows
        // views that instantiateItem added itself.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
