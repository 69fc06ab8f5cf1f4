/*
 * Shows a list of dashboard tiles, each with the image and name of one EmployeeRights entry. A tap
 * on a tile goes to the caller's listener with its position and entry. The list is kept as passed
 * in, so the caller's changes appear after a notify call.
 */
package com.solrorex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.interfaces.RecyclerViewItemClickListener;
import com.solrorex.object.EmployeeRights;

import java.util.ArrayList;

public class EmployeeDashboardAdapter extends RecyclerView.Adapter<EmployeeDashboardAdapter.ViewHolder> {

    /**
     * Typed as Object, but every element must be an EmployeeRights. Bind casts each one without a
     * check, so any other type throws ClassCastException.
     */
    private ArrayList<Object> rights;
    private Activity activity;
    private RecyclerViewItemClickListener itemClickListener;


    public EmployeeDashboardAdapter(Activity activity, ArrayList<Object> rights,
                                    RecyclerViewItemClickListener itemClickListener) {
        this.activity = activity;
        this.rights = rights;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.item_employee_dashboard, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        EmployeeRights item = (EmployeeRights) rights.get(position);
        holder.ivTiles.setImageResource(item.image);
        holder.tvName.setText(item.name);
        // The listener is checked when the tap happens, so with a null listener a tap does
        // nothing. The position passed is the one the row had when it was bound.
        holder.llRights.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return rights.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivTiles;
        TextView tvName;
        LinearLayout llRights;

        public ViewHolder(View itemView) {
            super(itemView);
            ivTiles = itemView.findViewById(R.id.ivTiles);
            tvName = itemView.findViewById(R.id.tvName);
            llRights = itemView.findViewById(R.id.llRights);
        }
    }
}
