/*
 * Shows the read-only lines of a dispatched order, one row per item in the order-history cart
 * layout: item name, selling price and quantity. The price follows the same saved-preference rule
 * that the product adapters use. The list is only read, for binding and counting, and is not
 * changed here.
 */
package com.solrorex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.object.DispatchCartItemModel;

import java.util.ArrayList;

public class DispatchOrderItemDetailAdapter extends RecyclerView.Adapter<DispatchOrderItemDetailAdapter.ViewHolder> {
    /**
     * Kept by reference; getItemCount and each bind read it directly.
     */
    private ArrayList<DispatchCartItemModel> cartItemArrayList;
    private Context context;
    private MyPreferences myPreferences;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvPrice, tvCount;

        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvPrice = view.findViewById(R.id.tvPrice);
            tvCount = view.findViewById(R.id.tvCount);
        }
    }

    public DispatchOrderItemDetailAdapter(Context context, ArrayList<DispatchCartItemModel> cartItemArrayList) {
        this.cartItemArrayList = cartItemArrayList;
        this.context = context;
        this.myPreferences = new MyPreferences(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_order_history_cart_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        DispatchCartItemModel cartItemModel = cartItemArrayList.get(position);
        viewHolder.tvName.setText(cartItemModel.dispatch_item_name);
        // Uses the selling price, not the MRP, formatted by the shared formatter with the currency
        // symbol in front.
        viewHolder.tvPrice.setText(GlobalElements.getCurrencySymbol() + GlobalElements.df.format(cartItemModel.dispatch_item_selling_price));
        viewHolder.tvCount.setText(String.valueOf(cartItemModel.dispatch_item_qty));

        // Plain customers may have prices hidden
        if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.uid)) && Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid))
                && Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.chef_id))) {
            // Reached only for a session with a uid and no eid or chef_id. A flag of "0" makes the
            // price INVISIBLE, keeping its space, and any other value shows it. In other sessions
            // the visibility stays as the layout or an earlier bind left it.
            if (myPreferences.getPreferences(MyPreferences.customer_price_flag).equalsIgnoreCase("0")) {
                viewHolder.tvPrice.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.tvPrice.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return cartItemArrayList.size();
    }
}
