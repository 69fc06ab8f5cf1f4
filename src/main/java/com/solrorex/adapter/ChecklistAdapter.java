/*
 * Lists dispatch checklist items, one row per Checklist from item_checklist, showing name, code,
 * weight with unit, packaging type, quantity and an image loaded through Glide. Each bind
 * overwrites every field of the row, including the image, so recycled rows carry nothing over.
 */
package com.solrorex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solrorex.R;
import com.solrorex.custom.Validation;
import com.solrorex.object.Checklist;

import java.util.ArrayList;

public class ChecklistAdapter extends RecyclerView.Adapter<ChecklistAdapter.ViewHolder> {

    private Activity activity;
    /**
     * Held by reference, so both binding and the count read whatever the caller's list holds at
     * the time.
     */
    private ArrayList<Checklist> checklists;

    public ChecklistAdapter(Activity activity, ArrayList<Checklist> checklists) {
        this.activity = activity;
        this.checklists = checklists;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_checklist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Checklist checklist = checklists.get(position);
        holder.tvItemName.setText(checklist.dispatch_item_name);
        holder.tvSKU.setText(checklist.item_code);
        // The weight and the unit name are joined with one space, so a weight of 500 with unit "g"
        // reads "500 g".
        holder.tvWeight.setText(checklist.weight+" "+checklist.unit_name);
        holder.tvType.setText(checklist.packaging_type);
        // String.valueOf passes text to setText; setText given a bare int would instead look up a
        // string resource.
        holder.tvQty.setText(String.valueOf(checklist.qty));
        // The image loads only when media_url is present. Otherwise the layout's default image
        // replaces whatever a recycled row showed or was still loading.
        if (!Validation.isNullOrEmpty(checklist.media_url)){
            // Glide.with(activity) ties each load to the activity's lifecycle, so pending loads
            // stop when the activity is destroyed.
            Glide.with(activity).load(checklist.media_url).into(holder.ivMenu);
        } else {
            Glide.with(activity).load(R.drawable.default_product).into(holder.ivMenu);
        }

    }

    @Override
    public int getItemCount() {
        return checklists.size();
    }

    /**
     * Static, so a holder keeps no reference to the adapter; it looks up its views once and
     * binding reuses them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        TextView tvItemName, tvSKU, tvWeight, tvType, tvQty;
        ImageView ivMenu;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvItemName = itemView.findViewById(R.id.tvMenuTitle);
            tvSKU = itemView.findViewById(R.id.tvSku);
            tvWeight = itemView.findViewById(R.id.tvWeight);
            tvType = itemView.findViewById(R.id.tvPackageType);
            tvQty = itemView.findViewById(R.id.tvQuantity);
            ivMenu = itemView.findViewById(R.id.ivMenuItem);
        }
    }
}
