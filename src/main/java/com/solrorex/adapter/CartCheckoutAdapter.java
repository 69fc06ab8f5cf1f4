/*
 * Lists cart items in the item_menus layout, with the add button hidden and the quantity controls
 * shown. Each quantity change, by plus, minus or typing followed by Enter, is written into that
 * CartItem's approved_qty in place. The item and its position are then handed to the add or remove
 * listener supplied by the caller. Price visibility depends on the stored login ids and the
 * customer price flag.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solrorex.R;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.interfaces.RecyclerViewItemClickListener;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.object.CartItem;
import com.solrorex.utils.ToastUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class CartCheckoutAdapter extends RecyclerView.Adapter<CartCheckoutAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<CartItem> cartItemArrayList;
    private RecyclerViewItemClickListener addItemClickListener;
    private RecyclerViewItemClickListener removeItemClickListener;
    private MyPreferences myPreferences;

    public CartCheckoutAdapter(Activity activity, ArrayList<CartItem> cartItemArrayList, RecyclerViewItemClickListener addItemClickListener, RecyclerViewItemClickListener removeItemClickListener) {
        this.activity = activity;
        this.cartItemArrayList = cartItemArrayList;
        this.addItemClickListener = addItemClickListener;
        this.removeItemClickListener = removeItemClickListener;
        myPreferences = new MyPreferences(activity);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menus,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CartItem cartItem = cartItemArrayList.get(position);
        holder.tvMenuName.setText(cartItem.order_item_name);
        holder.tvCategoryName.setVisibility(View.VISIBLE);
        holder.tvCategoryName.setText(cartItem.category_name);
        holder.tvPrice.setText(GlobalElements.getCurrencySymbol()+GlobalElements.df.format(cartItem.order_item_selling_price));
        // approved_qty is shown through string concatenation, so a whole value such as 2 appears
        // as "2.0" and a half as "0.5".
        holder.etQuantity.setText(""+cartItem.approved_qty);

        // Price visibility follows the customer flag only for customers (no employee or chef login)
        if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.uid))
                && Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid))
                && Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.chef_id))) {
            // A flag of "0" hides the price but keeps its space; any other value shows it. For
            // logins that are not customers, the visibility is not changed here.
            if (myPreferences.getPreferences(MyPreferences.customer_price_flag).equalsIgnoreCase("0")) {
                holder.tvPrice.setVisibility(View.INVISIBLE);
            } else {
                holder.tvPrice.setVisibility(View.VISIBLE);
            }
        }
        holder.etQuantity.setOnKeyListener((view, keyCode, keyEvent) -> {
            // Key events other than ACTION_DOWN are consumed by returning true, so only the down
            // press of Enter does any work.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // Empty text or a lone "." is no quantity yet and changes nothing.
                String typed = holder.etQuantity.getText().toString();
                if (!Validation.isNumber(typed)) return false;
                // Example: with order_item_qty 5, typing "4.5" then Enter stores 4.5 and calls the
                // add listener; typing "6" shows the out-of-stock toast and keeps the old value.
                float qty = Float.parseFloat(typed);
                // Quantities above order_item_qty are rejected: neither stored nor sent to the
                // listener.
                if (qty <= cartItem.order_item_qty) {
                    cartItem.approved_qty = qty;
                    GlobalElements.hideKeyboard(activity, holder.etQuantity);
                    if (addItemClickListener != null) {
                        addItemClickListener.onItemClick(position, cartItem);
                    }
                } else {
                    ToastUtils.makeToast(activity, "Item quantity out of stock");
                }

            }
            // Returning false lets the EditText handle the key down as usual, Enter included.
            return false;
        });


        // The shared row layout is switched to quantity mode: the add button is hidden, and the
        // plus, minus and quantity field are shown.
        holder.tvAdd.setVisibility(View.GONE);

        holder.llQuantity.setVisibility(View.VISIBLE);


        // A null image leaves ivMenu invisible but still taking its space; otherwise Glide loads
        // the image into the view.
        if (cartItem.image != null) {
            Glide.with(activity)
                    .load(cartItem.image)
                    .into(holder.ivMenu);
            holder.ivMenu.setVisibility(View.VISIBLE);
        } else {
            holder.ivMenu.setVisibility(View.INVISIBLE);
        }




        // Plus steps 0 to 0.5 to 1 and then by whole units (1 to 2, 1.5 to 2.5). A nonzero value
        // below 0.5, or a value between 0.5 and 1 such as a typed 0.7, is left unchanged, yet the
        // add listener is still called.
        holder.ivPlus.setOnClickListener(view -> {
            if (cartItem.approved_qty == 0 || cartItem.approved_qty == 0.5) {
                cartItem.approved_qty += 0.5;
            } else if (cartItem.approved_qty >= 1) {
                cartItem.approved_qty += 1;
            }
            if (addItemClickListener != null) {
                addItemClickListener.onItemClick(position, cartItem);
            }
        });
        // Anything up to 0.5 drops to 0, exactly 1 goes to 0.5, and anything above 1 drops by one
        // (2.5 to 1.5); a value between 0.5 and 1, such as 0.7, is unchanged. The value never goes
        // below 0, and the remove listener is called even when it was already 0.
        holder.ivMinus.setOnClickListener(view -> {
            if (cartItem.approved_qty <= 0.5) {
                cartItem.approved_qty = 0;
            } else if (cartItem.approved_qty == 1) {
                cartItem.approved_qty = 0.5f;
            } else if (cartItem.approved_qty > 1) {
                cartItem.approved_qty -= 1;
            }
            if (removeItemClickListener != null) {
                removeItemClickListener.onItemClick(position, cartItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cartItemArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView ivMenu;
        TextView tvCategoryName, tvMenuName, tvPrice, tvAdd;
        LinearLayout llQuantity;
        ImageView ivPlus, ivMinus;
        EditText etQuantity;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivMenu = itemView.findViewById(R.id.ivMenuItem);
            tvCategoryName = itemView.findViewById(R.id.tvCategoryName);
            tvMenuName = itemView.findViewById(R.id.tvMenuTitle);
            tvPrice = itemView.findViewById(R.id.tvMenuPrice);
            tvAdd = itemView.findViewById(R.id.tvAdd);
            llQuantity = itemView.findViewById(R.id.llQuantity);
            ivPlus = itemView.findViewById(R.id.ivPlus);
            ivMinus = itemView.findViewById(R.id.ivMinus);
            etQuantity = itemView.findViewById(R.id.tvQuantity);
        }
    }

}
