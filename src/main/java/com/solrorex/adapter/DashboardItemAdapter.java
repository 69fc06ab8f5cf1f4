/*
 * Binds a mixed list of TopProducts and NewProducts into one product-card layout, showing name,
 * category, price, image and a quantity control. Each bind fills the card from the item and
 * applies the price-visibility rule from saved preferences. It also wires the add, plus, minus and
 * typed-Enter handlers. Every handler writes the new quantity straight into the bound item object,
 * so the caller's list holds the cart state, and then reports the position and item to the click
 * listener. Only typed Enter redraws the list here; the button handlers do not redraw it
 * themselves.
 */
package com.solrorex.adapter;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solrorex.R;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.interfaces.RecyclerViewItemClickListener;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.object.NewProducts;
import com.solrorex.object.TopProducts;
import com.solrorex.utils.ToastUtils;

import java.util.ArrayList;

public class DashboardItemAdapter extends RecyclerView.Adapter<DashboardItemAdapter.ViewHolder> {

    /**
     * Kept by reference, not copied. Entries that are neither TopProducts nor NewProducts get no
     * data bound, so their holder keeps what it showed before.
     */
    private ArrayList<Object> feed;
    private Activity activity;
    private RecyclerViewItemClickListener recyclerViewItemClickListener;
    /**
     * Read on every bind by showOrHidePrice, so a change to the saved session or price flag
     * appears on the next bind.
     */
    private MyPreferences myPreferences;
    public DashboardItemAdapter(Activity activity, ArrayList<Object> feed, RecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.activity = activity;
        this.feed = feed;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
        this.myPreferences = new MyPreferences(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // One layout serves both item types, so viewType is not used.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard_products, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Each branch repeats the same steps for its own type, so a change to one usually needs
        // the same change in the other.
        if(feed.get(position) instanceof TopProducts){
            final TopProducts topProducts = (TopProducts) feed.get(position);
            holder.tvCategory.setText(topProducts.category_name);
            // Shows the mrp_price formatted by the shared formatter with the currency symbol in
            // front; whether it is visible is decided just below.
            holder.tvAmount.setText(GlobalElements.getCurrencySymbol() + GlobalElements.df.format(topProducts.mrp_price));
            holder.tvProduct.setText(topProducts.product_name);

            // Plain customers may have prices hidden
            showOrHidePrice(holder);


            // Glide loads image_path asynchronously into the card image, tied to the activity's
            // lifecycle.
            Glide.with(activity)
                    .load(topProducts.image_path)
                    .into(holder.ivMenuImage);

            holder.etQuantity.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Key-up and other non-down actions are consumed by returning true, so only
                    // the key-down is handled here.
                    if (event.getAction() != KeyEvent.ACTION_DOWN)
                        return true;
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // The typed value is stored only once it passes the stock check; empty or
                        // non-numeric text is ignored.
                        String typed = holder.etQuantity.getText().toString();
                        if (!Validation.isNumber(typed)) return false;
                        // Example: with stock_qty 5, typing 3 and pressing Enter stores 3.0 and
                        // redraws; typing 6 leaves the quantity as it was and shows the
                        // out-of-stock toast.
                        float quantity = Float.parseFloat(typed);
                        if (quantity <= topProducts.stock_qty) {
                            topProducts.quantity = quantity;
                            GlobalElements.hideKeyboard(activity, holder.etQuantity);
                            // Redrawing rebinds every row, which swaps this card from the Add
                            // label to the quantity box and rewrites the field, e.g. as 3.0.
                            notifyDataSetChanged();
                            if (recyclerViewItemClickListener != null)
                                recyclerViewItemClickListener.onItemClick(position, topProducts);
                        } else {
                            ToastUtils.makeToast(activity, "Item quantity out of stock");
                        }
                    }
                    // Returning false lets the EditText handle the key too, so typed digits still
                    // reach the field.
                    return false;
                }
            });

            // A positive quantity shows the quantity box and hides Add; zero or less shows only
            // Add.
            if (topProducts.quantity > 0) {
                holder.tvAdd.setVisibility(View.GONE);
                holder.llQuantity.setVisibility(View.VISIBLE);
            } else {
                holder.tvAdd.setVisibility(View.VISIBLE);
                holder.llQuantity.setVisibility(View.GONE);
            }
            // Add always adds one whole unit, so a new item goes from 0 to 1.
            holder.tvAdd.setOnClickListener(v -> {
                topProducts.quantity += 1;
                if (recyclerViewItemClickListener != null)
                    recyclerViewItemClickListener.onItemClick(position, topProducts);
            });
            // String.valueOf on a float always shows a decimal part, so a quantity of 2 appears as
            // 2.0.
            holder.etQuantity.setText(String.valueOf(topProducts.quantity));
            holder.ivPlus.setOnClickListener(v -> {
                // Plus steps 0 to 1 and 0.5 to 1, and raises any value of 1 or more by 1, e.g. 2.5
                // to 3.5. A value strictly between 0 and 1 other than 0.5 is left as it is.
                if (topProducts.quantity == 0) {
                    topProducts.quantity += 1;
                } else if (topProducts.quantity == 0.5f) {
                    topProducts.quantity += 0.5f;
                } else if (topProducts.quantity >= 1) {
                    topProducts.quantity += 1;
                }
                if (recyclerViewItemClickListener != null)
                    recyclerViewItemClickListener.onItemClick(position, topProducts);
            });
            holder.ivMinus.setOnClickListener(v -> {
                // Minus drops 0.5 or less to 0, steps 1 to 0.5, and lowers anything above 1 by 1,
                // e.g. 2.5 to 1.5 and 1.5 to 0.5. A value between 0.5 and 1, such as 0.7, is
                // unchanged.
                if (topProducts.quantity <= 0.5) {
                    topProducts.quantity = 0;
                } else {
                    // The equality test comes first; in the other order a quantity of 2 would drop
                    // to 1 and then to 0.5 in one tap.
                    if (topProducts.quantity == 1) {
                        topProducts.quantity = 0.5f;
                    }
                    if (topProducts.quantity > 1) {
                        topProducts.quantity -= 1;
                    }
                }
                if (recyclerViewItemClickListener != null)
                    recyclerViewItemClickListener.onItemClick(position, topProducts);
            });
        }
        // Same flow as TopProducts.
        if(feed.get(position) instanceof NewProducts){
            // The handlers below capture this newProducts object, and each bind replaces the
            // previous listeners on a recycled holder.
            final NewProducts newProducts = (NewProducts) feed.get(position);
            holder.tvCategory.setText(newProducts.category_name);
            holder.tvAmount.setText(GlobalElements.getCurrencySymbol() + GlobalElements.df.format(newProducts.mrp_price));
            holder.tvProduct.setText(newProducts.product_name);

            showOrHidePrice(holder);

            Glide.with(activity)
                    .load(newProducts.image_path)
                    .into(holder.ivMenuImage);

            holder.etQuantity.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN)
                        return true;
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        String typed = holder.etQuantity.getText().toString();
                        if (!Validation.isNumber(typed)) return false;
                        float quantity = Float.parseFloat(typed);
                        // A typed value above stock_qty is refused with a toast and the stored
                        // quantity stays as it was.
                        if (quantity <= newProducts.stock_qty) {
                            newProducts.quantity = quantity;
                            GlobalElements.hideKeyboard(activity, holder.etQuantity);
                            notifyDataSetChanged();
                            if (recyclerViewItemClickListener != null)
                                recyclerViewItemClickListener.onItemClick(position, newProducts);
                        } else {
                            ToastUtils.makeToast(activity, "Item quantity out of stock");
                        }
                    }
                    return false;
                }
            });

            if (newProducts.quantity > 0) {
                holder.tvAdd.setVisibility(View.GONE);
                holder.llQuantity.setVisibility(View.VISIBLE);
            } else {
                holder.tvAdd.setVisibility(View.VISIBLE);
                holder.llQuantity.setVisibility(View.GONE);
            }
            holder.tvAdd.setOnClickListener(v -> {
                newProducts.quantity += 1;
                if (recyclerViewItemClickListener != null)
                    recyclerViewItemClickListener.onItemClick(position, newProducts);
            });
            holder.etQuantity.setText(String.valueOf(newProducts.quantity));
            holder.ivPlus.setOnClickListener(v -> {
                if (newProducts.quantity == 0) {
                    newProducts.quantity += 1;
                } else if (newProducts.quantity == 0.5f) {
                    newProducts.quantity += 0.5f;
                } else if (newProducts.quantity >= 1) {
                    newProducts.quantity += 1;
                }
                if (recyclerViewItemClickListener != null)
                    recyclerViewItemClickListener.onItemClick(position, newProducts);
            });
            holder.ivMinus.setOnClickListener(v -> {
                if (newProducts.quantity <= 0.5) {
                    newProducts.quantity = 0;
                } else {
                    if (newProducts.quantity == 1) {
                        newProducts.quantity = 0.5f;
                    }
                    if (newProducts.quantity > 1) {
                        newProducts.quantity -= 1;
                    }
                }
                if (recyclerViewItemClickListener != null)
                    recyclerViewItemClickListener.onItemClick(position, newProducts);
            });
        }
    }

    /**
     * Changes visibility only when the session has a uid and neither an eid nor a chef_id. In that
     * case a customer_price_flag of "0" makes the price INVISIBLE, keeping its space in the
     * layout, and any other flag shows it. In all other sessions the price visibility is not
     * touched here.
     */
    private void showOrHidePrice(ViewHolder holder) {
        if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.uid)) && Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid))
                && Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.chef_id))){
            if (myPreferences.getPreferences(MyPreferences.customer_price_flag).equalsIgnoreCase("0")) {
                holder.tvAmount.setVisibility(View.INVISIBLE);
            }else {
                holder.tvAmount.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public int getItemCount() {
        // Counts every entry, including entries of neither product type.
        return feed.size();
    }


    /**
     * Looks up the card's views once per holder so that binds do not search the layout again; the
     * editable quantity field has the id tvQuantity.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivMenuImage, ivMinus, ivPlus;
        TextView tvCategory, tvAmount, tvProduct, tvAdd;
        EditText etQuantity;
        LinearLayout llQuantity;

        public ViewHolder(View v) {
            super(v);
            ivMenuImage = v.findViewById(R.id.ivMenu);
            tvCategory = v.findViewById(R.id.tvCategoryName);
            tvAmount = v.findViewById(R.id.tvAmount);
            tvProduct = v.findViewById(R.id.tvProductName);
            tvAdd = v.findViewById(R.id.tvAdd);
            ivMinus = v.findViewById(R.id.ivMinus);
            ivPlus = v.findViewById(R.id.ivPlus);
            llQuantity = v.findViewById(R.id.llQuantity);
            etQuantity = v.findViewById(R.id.tvQuantity);
        }
    }
}
