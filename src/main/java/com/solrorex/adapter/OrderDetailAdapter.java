/*
 * Binds each CartItem of an order to a row that shows its name, price and quantity. For signed-in
 * plain customers, it hides the price when the stored customer price flag is "0". Preferences are
 * read again on every bind, so a flag stored after the list was built takes effect as rows are
 * rebound.
 */
package com.solrorex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.object.CartItem;

import java.util.ArrayList;

/**
 * Lines of an order: name, selling price and quantity.
 */
public class OrderDetailAdapter extends RecyclerView.Adapter<OrderDetailAdapter.ViewHolder> {
    private ArrayList<CartItem> cartItemArrayList;
    private Activity activity;
    private MyPreferences myPreferences;

    public OrderDetailAdapter(Activity activity, ArrayList<CartItem> cartItemArrayList) {
        this.activity = activity;
        this.cartItemArrayList = cartItemArrayList;
        this.myPreferences = new MyPreferences(activity);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false so that the RecyclerView, not this call, adds the row;
        // the parent still supplies the layout params.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_order_history_cart_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        CartItem cartItem = cartItemArrayList.get(position);
        viewHolder.tvName.setText(cartItem.order_item_name);
        // The price is the currency symbol followed by the selling price with two decimals and a
        // "." separator, so 45.5 shows as 45.50 after the symbol.
        viewHolder.tvPrice.setText(GlobalElements.getCurrencySymbol() + GlobalElements.df.format(cartItem.order_item_selling_price));
        viewHolder.tvCount.setText(String.valueOf(cartItem.order_item_qty));

        // Plain customers (no employee or chef login) may have prices hidden
        if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.uid)) && Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid))
                && Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.chef_id))) {
            // Only a flag of exactly "0", in any case, hides the price; INVISIBLE keeps the
            // price's space, so the name and count do not shift.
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

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvPrice, tvCount;

        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvPrice = view.findViewById(R.id.tvPrice);
            tvCount = view.findViewById(R.id.tvCount);
        }
    }
}
