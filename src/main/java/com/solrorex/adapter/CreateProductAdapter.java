/*
 * Shows cart items as editable rows and writes quantity edits back into the shared CartItemModel
 * list. Each row holds two layouts, and only one is visible: layoutDisplay_0 (name and quantity)
 * when the customer_price_flag preference is "0", otherwise layoutDisplay_1, which also shows the
 * unit price and line amount. Binding fills both quantity fields and tags each with the item's
 * cart id. A focus-gated TextWatcher on each field then parses the typed text, stores quantity and
 * subtotal on the model, and refreshes the amount text. Under ConfirmOrderActivity the quantity
 * fields are disabled, so nothing is edited there.
 */
package com.solrorex.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.ConfirmOrderActivity;
import com.solrorex.R;
import com.solrorex.common.GlobalElements;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.object.CartItemModel;

import java.util.ArrayList;

public class CreateProductAdapter extends RecyclerView.Adapter<CreateProductAdapter.ViewHolder> {

    /**
     * The caller's list is edited in place by the watchers, so the caller reads the quantities and
     * subtotals the user entered from this same list.
     */
    private ArrayList<CartItemModel> data;
    private Context context;
    MyPreferences myPreferences;

    public CreateProductAdapter(Context context, ArrayList<CartItemModel> data) {
        this.data = data;
        this.context = context;
        // Preferences are read again on every bind, so a flag change shows on rows that bind after
        // it.
        myPreferences = new MyPreferences(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_create_product, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {

        // The two list_product_view views appear only on the first row and are hidden on every
        // other row, which recycled rows need.
        if (position == 0) {
            viewHolder.list_product_view_0.setVisibility(View.VISIBLE);
            viewHolder.list_product_view_1.setVisibility(View.VISIBLE);
        } else {
            viewHolder.list_product_view_0.setVisibility(View.GONE);
            viewHolder.list_product_view_1.setVisibility(View.GONE);
        }

        viewHolder.name_0.setText(data.get(position).getOrder_item_name());
        // The tag stores the cart item id as a string; the watchers compare against it before
        // writing, so an edit lands only on the item whose id the field was bound with.
        viewHolder.qty_0.setTag("" + data.get(position).getCart_item_id());
        viewHolder.name_1.setText(data.get(position).getOrder_item_name());
        viewHolder.qty_1.setTag("" + data.get(position).getCart_item_id());
        viewHolder.price_1.setText("" + GlobalElements.DecimalFormat("" + data.get(position).getOrder_item_selling_price()));
        // The unit price is shown as text only, and the user cannot change it.
        viewHolder.price_1.setEnabled(false);

        // The check runs against the adapter's own context, so every row of one adapter is either
        // all editable or all read-only.
        if (context instanceof ConfirmOrderActivity) {
            viewHolder.qty_0.setEnabled(false);
            viewHolder.qty_0.setBackground(null);
            viewHolder.qty_1.setEnabled(false);
            viewHolder.qty_1.setBackground(null);
        }

        if (myPreferences.getPreferences(MyPreferences.customer_price_flag).equals("0")) {
            viewHolder.layoutDisplay_0.setVisibility(View.VISIBLE);
            viewHolder.layoutDisplay_1.setVisibility(View.GONE);
        } else {
            viewHolder.layoutDisplay_0.setVisibility(View.GONE);
            viewHolder.layoutDisplay_1.setVisibility(View.VISIBLE);
        }

        // A zero quantity shows as an empty field rather than "0", and the amount is formatted
        // from 0.0 times the price.
        if (data.get(position).getOrder_item_qty() == 0) {
            viewHolder.qty_0.setText("");
            viewHolder.qty_1.setText("");
            viewHolder.amount_1.setText("" + GlobalElements.DecimalFormat("" + Double.parseDouble("0.0") * data.get(position).getOrder_item_selling_price()));
        } else {
            viewHolder.qty_0.setText("" + data.get(position).getOrder_item_qty());
            // The cursor is put after the text so that typing into a bound field continues at the
            // end.
            viewHolder.qty_0.setSelection(viewHolder.qty_0.getText().length());
            viewHolder.qty_1.setText("" + data.get(position).getOrder_item_qty());
            viewHolder.qty_1.setSelection(viewHolder.qty_1.getText().length());
            // The amount is worked out from the text just placed in qty_1, so a quantity of 3 at a
            // price of 12.5 gives DecimalFormat of "37.5".
            viewHolder.amount_1.setText("" + GlobalElements.DecimalFormat("" + Double.parseDouble("" + viewHolder.qty_1.getText().toString()) * data.get(position).getOrder_item_selling_price()));
        }

        viewHolder.qty_0.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    // Only edits made while the field has focus reach the model; text set while it
                    // is unfocused changes nothing.
                    if (viewHolder.qty_0.hasFocus()) {
                        if (s.toString().length() > 0) {
                            if (viewHolder.qty_0.getTag().equals("" + data.get(position).getCart_item_id())) {
                                CartItemModel cartItem = data.get(position);
                                // The whole field is parsed, not the change alone; input such as
                                // "." throws before any setter runs, the exception is printed, and
                                // the model keeps its last values.
                                cartItem.setOrder_item_qty(Double.parseDouble(viewHolder.qty_0.getText().toString()));
                                // The subtotal is parsed back from the formatted string, so
                                // GlobalElements.DecimalFormat must return text that
                                // Double.parseDouble accepts, or this throws after the quantity is
                                // already stored.
                                cartItem.setOrder_item_sub_total(Double.parseDouble("" + GlobalElements.DecimalFormat("" + Double.parseDouble(""+viewHolder.qty_0.getText().toString()) * data.get(position).getOrder_item_selling_price())));
                                // cartItem is the object already in the list, so set stores the
                                // same instance back at its position.
                                data.set(position, cartItem);
                                viewHolder.amount_1.setText("" + GlobalElements.DecimalFormat("" + Double.parseDouble(""+viewHolder.qty_0.getText().toString()) * data.get(position).getOrder_item_selling_price()));
                            }
                        } else {
                            // Clearing the field resets both quantity and subtotal to 0 on the
                            // model.
                            if (viewHolder.qty_0.getTag().equals("" + data.get(position).getCart_item_id())) {
                                CartItemModel cartItem = data.get(position);
                                cartItem.setOrder_item_qty(0);
                                cartItem.setOrder_item_sub_total(0);
                                data.set(position, cartItem);
                                viewHolder.amount_1.setText("" + GlobalElements.DecimalFormat("" + Double.parseDouble("0.0") * data.get(position).getOrder_item_selling_price()));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        viewHolder.qty_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // The same steps as the qty_0 watcher, for the field in the price layout; both
                    // fields write to the same model, and only the visible one can normally take
                    // focus.
                    if (viewHolder.qty_1.hasFocus()) {
                        if (s.toString().length() > 0) {
                            if (viewHolder.qty_1.getTag().equals("" + data.get(position).getCart_item_id())) {
                                CartItemModel cartItem = data.get(position);
                                cartItem.setOrder_item_qty(Double.parseDouble(viewHolder.qty_1.getText().toString()));
                                cartItem.setOrder_item_sub_total(Double.parseDouble("" + GlobalElements.DecimalFormat("" + Double.parseDouble(""+viewHolder.qty_1.getText().toString()) * data.get(position).getOrder_item_selling_price())));
                                data.set(position, cartItem);
                                viewHolder.amount_1.setText("" + GlobalElements.DecimalFormat("" + Double.parseDouble(""+viewHolder.qty_1.getText().toString()) * data.get(position).getOrder_item_selling_price()));
                            }
                        } else {
                            if (viewHolder.qty_1.getTag().equals("" + data.get(position).getCart_item_id())) {
                                CartItemModel cartItem = data.get(position);
                                cartItem.setOrder_item_qty(0);
                                cartItem.setOrder_item_sub_total(0);
                                data.set(position, cartItem);
                                viewHolder.amount_1.setText("" + GlobalElements.DecimalFormat("" + Double.parseDouble("0.0") * data.get(position).getOrder_item_selling_price()));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is read from the shared list, which the watchers change only in content, never
        // in size.
        return data.size();
    }

    /**
     * An inner (non-static) class, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        View list_product_view_0, list_product_view_1;
        TextView name_0, name_1, price_1, amount_1;
        EditText qty_0, qty_1;
        /**
         * layoutDisplay_0 is used when customer_price_flag is "0" and layoutDisplay_1 otherwise;
         * binding makes exactly one of them visible.
         */
        LinearLayout layoutDisplay_0, layoutDisplay_1;

        public ViewHolder(@NonNull View view) {
            super(view);
            layoutDisplay_0 = view.findViewById(R.id.layout_display_0);
            list_product_view_0 = view.findViewById(R.id.list_product_view_0);
            name_0 = view.findViewById(R.id.list_product_name_0);
            qty_0 = view.findViewById(R.id.list_product_qty_0);

            layoutDisplay_1 = view.findViewById(R.id.layout_display_1);
            name_1 = view.findViewById(R.id.list_product_name_1);
            qty_1 = view.findViewById(R.id.list_product_qty_1);
            price_1 = view.findViewById(R.id.list_product_price_1);
            amount_1 = view.findViewById(R.id.list_product_amount_1);
            list_product_view_1 = view.findViewById(R.id.list_product_view_1);

        }
    }
}
