/*
 * Shows each returned item of an order as a list row with its name, requested quantity, approved
 * quantity when one exists, and a price total. Rows come from a list the caller supplies. Each
 * bind reads login and price flags from stored preferences, so a change to those preferences shows
 * on the next bind.
 */
package com.solrorex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.interfaces.RecyclerViewItemClickListener;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.object.ReturnItem;

import java.util.ArrayList;

public class ReturnOrderItemAdapter extends RecyclerView.Adapter<ReturnOrderItemAdapter.ViewHolder> {
    private Activity activity;
    private ArrayList<ReturnItem> returnItems;
    private MyPreferences myPreferences;
    private RecyclerViewItemClickListener itemClickListener;

    public ReturnOrderItemAdapter(Activity activity, ArrayList<ReturnItem> returnItems) {
        this.activity = activity;
        this.returnItems = returnItems;
        // Preferences are opened once here but read again at every bind, not cached.
        myPreferences = new MyPreferences(activity);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_return_menu_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        ReturnItem returnModel = returnItems.get(position);
        holder.tvName.setText(returnModel.item_name);
        // Prefixing with an empty string turns the quantity into text that parseFloat reads back,
        // so a quantity of 3 is shown as 3.0; text that is not a number would throw
        // NumberFormatException.
        holder.tvSelectedQty.setText(String.valueOf(Float.parseFloat("" + returnModel.qty)));
        if (returnModel.return_qty > 0) {
            holder.llApproved.setVisibility(View.VISIBLE);
            holder.tvApprovedQty.setText(String.valueOf(Float.parseFloat("" + returnModel.return_qty)));

        } else {
            // The approved row must be hidden explicitly because a recycled holder may still show
            // it from an earlier item.
            holder.llApproved.setVisibility(View.GONE);
        }


        // Plain customer login: total is shown only when the customer price flag allows it
        if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.uid)) && Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid)) && Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.chef_id))) {
            // For any other login the total keeps the visibility it has in the layout, since only
            // this branch changes it.
            if (myPreferences.getPreferences(MyPreferences.customer_price_flag).equalsIgnoreCase("0")) {
                holder.tvTotal.setVisibility(View.GONE);
            } else {
                holder.tvTotal.setVisibility(View.VISIBLE);
            }
        }
        // The total text is set whether or not the view is visible, as the currency symbol
        // followed by the return price formatted by the shared decimal format.
        holder.tvTotal.setText(GlobalElements.getCurrencySymbol() + GlobalElements.df.format(returnModel.return_price));
    }

    @Override
    public int getItemCount() {
        return returnItems.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvSelectedQty, tvApprovedQty, tvTotal;
        LinearLayout llApproved;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvItemName);
            tvSelectedQty = itemView.findViewById(R.id.tvSelectedQty);
            tvApprovedQty = itemView.findViewById(R.id.tvApprovedQty);
            tvTotal = itemView.findViewById(R.id.tvTotal);
            llApproved = itemView.findViewById(R.id.llApproved);

        }
    }
}
