/*
 * Shows categories as radio buttons, one per row, and keeps one of them checked. The checked
 * category is stored by its id in the static selectedCategory, so a rebound row gets its checked
 * state from that id and not from its position. A click changes the id, unchecks the radio
 * remembered from the last bind or click, and passes the row's position and model to the listener.
 */
package com.solrorex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.interfaces.RecyclerViewItemClickListener;
import com.solrorex.object.CategoryModel;

import java.util.ArrayList;

public class MenuCategoryAdapter extends RecyclerView.Adapter<MenuCategoryAdapter.ViewHolder> {

    /**
     * Holds the id of the checked category, not its position. Because it is static, every instance
     * of this adapter shares it. It starts at 0, so a row starts checked only if its category id
     * is 0.
     */
    public static int selectedCategory  = 0;
    private ArrayList<CategoryModel> categories = new ArrayList<>();
    private RecyclerViewItemClickListener onCategoryClick;
    private int lastCheckedPosition = -1;
    /**
     * The radio last checked by a bind or a click, kept so the next click can uncheck it; null
     * until one of those happens.
     */
    private RadioButton checkedRadio;
    private int checkedPosition = -1;

    public MenuCategoryAdapter(ArrayList<CategoryModel> categories, RecyclerViewItemClickListener onCategoryClick) {
        this.categories = categories;
        this.onCategoryClick = onCategoryClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_category,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CategoryModel category = categories.get(position);
        holder.rbTitle.setText(category.getCategory_name());

        // Both branches set the checked state because holders are reused, and a recycled radio
        // would otherwise keep the state of its previous row.
        if (category.getId() == selectedCategory) {
            holder.rbTitle.setChecked(true);
            lastCheckedPosition = position;
            checkedRadio = holder.rbTitle;
        }
        else {
            holder.rbTitle.setChecked(false);
        }

        // The order matters: the previous radio is unchecked before the clicked one is checked, so
        // only one shows as checked. The listener is optional.
        holder.rbTitle.setOnClickListener(view -> {
            selectedCategory = category.getId();
            if (checkedRadio != null){
                checkedRadio.setChecked(false);
            }
            checkedRadio = (RadioButton) view;
            checkedRadio.setChecked(true);
            lastCheckedPosition = position;
            if (onCategoryClick != null){
                onCategoryClick.onItemClick(position,category);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private RadioButton rbTitle;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rbTitle = itemView.findViewById(R.id.rbTitle);
        }
    }
}
