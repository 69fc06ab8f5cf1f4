/*
 * Binds order items in a bottom sheet to one of three editing modes chosen at construction:
 * approval, return or stock. Approval edits a quantity and an amount per item, with the quantity
 * capped by stock_qty. Return edits a quantity capped by the purchased quantity, and stock mode
 * caps that quantity by stock_qty. In every mode a row tap toggles the checkbox and prefills or
 * clears the quantity, TextWatchers parse typed text, and Enter commits a field. Each change is
 * written directly into the CartItem in the caller's list and reported to the item-click listener
 * with the bound position, so the caller reads the selection back from that same list.
 */
package com.solrorex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.interfaces.RecyclerViewItemClickListener;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.object.CartItem;
import com.solrorex.utils.LogUtils;
import com.solrorex.utils.ToastUtils;

import java.util.ArrayList;

public class ReturnOrderBottomsheetAdapter extends RecyclerView.Adapter<ReturnOrderBottomsheetAdapter.ViewHolder> {

    private ArrayList<CartItem> cartItems;
    private Activity activity;
    private RecyclerViewItemClickListener itemClickListener;
    /**
     * fromApprove is tested first, so it wins when both flags are true; with neither set the
     * adapter runs in stock mode.
     */
    private boolean fromReturn, fromApprove;
    private MyPreferences myPreferences;

    /**
     * cartItems is held by reference, so every approved or return value set below lands in the
     * caller's CartItem objects.
     */
    public ReturnOrderBottomsheetAdapter(Activity activity, boolean isFromReturn, boolean isFromApprove, ArrayList<CartItem> cartItems, RecyclerViewItemClickListener itemClickListener) {
        this.activity = activity;
        this.cartItems = cartItems;
        this.fromApprove = isFromApprove;
        this.fromReturn = isFromReturn;
        this.itemClickListener = itemClickListener;
        this.myPreferences = new MyPreferences(activity);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_return_order, parent, false);

        return new ViewHolder(listItem);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        CartItem cartItemModel = cartItems.get(position);
        // The watchers a recycled holder got for its earlier row go first, so that neither the
        // text set below nor later typing writes into that row's CartItem.
        holder.etQty.removeTextChangedListener(holder.qtyWatcher);
        holder.etAmount.removeTextChangedListener(holder.amountWatcher);

        holder.tvCategory.setText(cartItemModel.order_item_name);
        holder.tvQty.setText(String.valueOf(cartItemModel.order_item_qty));

        // This is the same preference test as the return-history list: uid set, eid and chef_id
        // empty, customer_price_flag "0". It hides the price title, price and amount field and
        // sets approved_amount to 1 on every bind, so the amount × quantity subtotal below reduces
        // to the quantity alone.
        if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.uid)) && Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid)) && Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.chef_id))) {
            if (myPreferences.getPreferences(MyPreferences.customer_price_flag).equalsIgnoreCase("0")) {
                holder.tvPrice.setVisibility(View.INVISIBLE);
                holder.tvPriceTitle.setVisibility(View.INVISIBLE);
                holder.etAmount.setVisibility(View.INVISIBLE);
                cartItemModel.approved_amount = 1;
            } else {
                holder.tvPriceTitle.setVisibility(View.VISIBLE);
                holder.etAmount.setVisibility(View.VISIBLE);
                holder.tvPrice.setVisibility(View.VISIBLE);
            }
        }

        // Each mode shows the item's own selection (checkbox and entered values) from the model,
        // then adds its listeners; each holder keeps only the watchers of its current row.
        if (fromApprove) {
            holder.tvPriceTitle.setText("Sub Total: ");
            holder.tvQtytitle.setText("Quantity: ");
            holder.llAmount.setVisibility(View.VISIBLE);
            // Until a watcher or tap runs, tvPrice shows the unit selling price under the "Sub
            // Total" title; later events replace it with amount × quantity.
            holder.tvPrice.setText(GlobalElements.getCurrencySymbol() + GlobalElements.DecimalFormat(String.valueOf(cartItemModel.order_item_selling_price)));
            // An item not yet approved shows the purchased quantity and selling price as a prefill.
            boolean approved = cartItemModel.approved_qty > 0;
            holder.checkBox.setChecked(approved);
            holder.etQty.setText(String.valueOf(approved ? cartItemModel.approved_qty : cartItemModel.order_item_qty));
            // The cursor goes to the end so that typing appends to the prefilled value.
            holder.etQty.setSelection(holder.etQty.getText().length());
            holder.etAmount.setText(String.valueOf(approved ? cartItemModel.approved_amount : cartItemModel.order_item_selling_price));
            holder.etAmount.setSelection(holder.etAmount.getText().length());

            // Each setText call in this handler already runs the watchers attached further down,
            // which update the model and notify the listener once per field. The two direct
            // assignments then set approved_qty and approved_amount again from the prefilled text,
            // and the listener is notified once more. Unchecking empties both fields, whose
            // watchers also store zero.
            holder.llItem.setOnClickListener(v -> {
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                if (holder.checkBox.isChecked()) {
                    holder.etQty.setText(String.valueOf(cartItemModel.order_item_qty));
                    holder.etQty.setSelection(holder.etQty.getText().length());
                    holder.etAmount.setText(String.valueOf(cartItemModel.order_item_selling_price));
                    holder.etAmount.setSelection(holder.etAmount.getText().length());
                    cartItemModel.approved_qty = Float.parseFloat(holder.etQty.getText().toString());
                    cartItemModel.approved_amount = Float.parseFloat(holder.etAmount.getText().toString());
                } else {
                    cartItemModel.approved_qty = 0;
                    cartItemModel.approved_amount = 0;
                    holder.etQty.setText("");
                    holder.etAmount.setText("");
                }
                // For example, approved_amount 12.5 and approved_qty 2 pass "25.0" to
                // GlobalElements.DecimalFormat; after unchecking, the product is 0.
                holder.tvPrice.setText(GlobalElements.getCurrencySymbol() + GlobalElements.DecimalFormat(String.valueOf(cartItemModel.approved_amount * cartItemModel.approved_qty)));
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, cartItemModel);
                }
            });

            // Enter commits the typed quantity: the amount is also read if it is numeric, and the
            // quantity is stored only when it does not exceed stock_qty. Only then is the keyboard
            // hidden, the item checked and the listener called. Returning false on key-down lets
            // the EditText still handle the key; any other action, such as key-up, is reported as
            // consumed.
            holder.etQty.setOnKeyListener((v, keyCode, event) -> {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        if (Validation.isNumber(holder.etQty.getText().toString())) {
                            if (Validation.isNumber(holder.etAmount.getText().toString()))
                                cartItemModel.approved_amount = Float.parseFloat(holder.etAmount.getText().toString());
                            // Validation.isNumber above keeps a lone "." away from
                            // Float.parseFloat.
                            float newQty = Float.parseFloat(holder.etQty.getText().toString());
                            // Equal to stock is allowed: with stock_qty 3, an entry of 3 is stored
                            // and 3.5 gives the toast.
                            if (newQty <= cartItemModel.stock_qty) {
                                cartItemModel.approved_qty = newQty;
                                GlobalElements.hideKeyboard(activity, holder.etQty);
                                holder.checkBox.setChecked(true);

                                if (itemClickListener != null) {
                                    itemClickListener.onItemClick(position, cartItemModel);
                                }
                            } else {
                                ToastUtils.makeToast(activity, "Item quantity out of stock");
                            }
                        } else {
                            ToastUtils.makeToast(activity, "Please enter quantity");
                        }
                    }
                    return false;
                }
                return true;
            });

            // The watcher is kept in the holder so that the next bind of this holder can detach it
            // before setting text.
            holder.etQty.addTextChangedListener(holder.qtyWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any quantity checks the item, and clearing the field (or leaving a lone ".")
                    // unchecks it with a zero quantity. A quantity above stock only shows a toast
                    // and keeps the old approved_qty, but the listener is still notified.
                    if (Validation.isNumber(holder.etQty.getText().toString())) {
                        holder.checkBox.setChecked(true);
                        if (Validation.isNumber(holder.etAmount.getText().toString()))
                            cartItemModel.approved_amount = Float.parseFloat(holder.etAmount.getText().toString());
                        // For example, with stock_qty 3 and approved_qty 2, typing 5 checks the
                        // box and shows the toast, and the subtotal is still computed with 2.
                        float newQty = Float.parseFloat(holder.etQty.getText().toString());
                        if (newQty <= cartItemModel.stock_qty) {
                            cartItemModel.approved_qty = newQty;
                        } else {
                            ToastUtils.makeToast(activity, "Item quantity out of stock");
                        }
                    } else {
                        holder.checkBox.setChecked(false);
                        cartItemModel.approved_qty = 0;
                    }
                    holder.tvPrice.setText(GlobalElements.getCurrencySymbol() + GlobalElements.DecimalFormat(String.valueOf(cartItemModel.approved_amount * cartItemModel.approved_qty)));
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, cartItemModel);
                    }
                }
            });
            // Enter on the amount stores any numeric amount and re-reads the quantity field as
            // typed, then hides the keyboard, checks the item and notifies the listener.
            holder.etAmount.setOnKeyListener((v, keyCode, event) -> {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        if (Validation.isNumber(holder.etAmount.getText().toString())) {
                            cartItemModel.approved_amount = Float.parseFloat(holder.etAmount.getText().toString());
                            if (Validation.isNumber(holder.etQty.getText().toString()))
                                cartItemModel.approved_qty = Float.parseFloat(holder.etQty.getText().toString());
                            GlobalElements.hideKeyboard(activity, holder.etAmount);
                            holder.checkBox.setChecked(true);
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(position, cartItemModel);
                            }
                        } else {
                            ToastUtils.makeToast(activity, "Please enter amount");
                        }
                    }
                    return false;
                }
                return true;
            });

            holder.etAmount.addTextChangedListener(holder.amountWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing the amount unchecks the item and zeroes approved_amount but keeps
                    // approved_qty, so the subtotal then shows zero.
                    if (Validation.isNumber(holder.etAmount.getText().toString())) {
                        holder.checkBox.setChecked(true);
                        cartItemModel.approved_amount = Float.parseFloat(holder.etAmount.getText().toString());
                        if (Validation.isNumber(holder.etQty.getText().toString()))
                            cartItemModel.approved_qty = Float.parseFloat(holder.etQty.getText().toString());
                    } else {
                        holder.checkBox.setChecked(false);
                        cartItemModel.approved_amount = 0;
                    }
                    holder.tvPrice.setText(GlobalElements.getCurrencySymbol() + GlobalElements.DecimalFormat(String.valueOf(cartItemModel.approved_amount * cartItemModel.approved_qty)));
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, cartItemModel);
                    }
                }
            });
        } else if (fromReturn) {
            // Return mode hides the amount row, shows the unit selling price, and restores the
            // checkbox and quantity from return_qty. A zero return_qty leaves the field empty.
            holder.llAmount.setVisibility(View.GONE);
            holder.tvPrice.setText(GlobalElements.getCurrencySymbol() + GlobalElements.DecimalFormat(String.valueOf(cartItemModel.order_item_selling_price)));
            holder.checkBox.setChecked(cartItemModel.return_qty > 0);
            holder.etQty.setText(cartItemModel.return_qty > 0 ? String.valueOf(cartItemModel.return_qty) : "");

            // Checking prefills the full purchased quantity. The setText call runs the quantity
            // watcher, which stores return_qty before the comparison here. Unchecking empties the
            // field, and the watcher also zeroes return_qty.
            holder.llItem.setOnClickListener(v -> {
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                if (holder.checkBox.isChecked()) {
                    holder.etQty.setText(String.valueOf(cartItemModel.order_item_qty));
                    holder.etQty.setSelection(holder.etQty.getText().length());
                    float qty = Float.parseFloat(holder.etQty.getText().toString());
                    if (qty <= cartItemModel.order_item_qty) {
                        cartItemModel.return_qty = qty;
                    }
                } else {
                    cartItemModel.return_qty = 0;
                    holder.etQty.setText("");
                }
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, cartItemModel);
                }
            });

            // The limit here is the purchased quantity: with order_item_qty 4, an entry of 4 is
            // committed and 5 gives the toast.
            holder.etQty.setOnKeyListener((v, keyCode, event) -> {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        if (Validation.isNumber(holder.etQty.getText().toString())) {
                            float qty = Float.parseFloat(holder.etQty.getText().toString());
                            if (qty <= cartItemModel.order_item_qty) {
                                cartItemModel.return_qty = qty;
                                GlobalElements.hideKeyboard(activity, holder.etQty);
                                holder.checkBox.setChecked(true);

                                if (itemClickListener != null) {
                                    itemClickListener.onItemClick(position, cartItemModel);
                                }
                            } else {
                                ToastUtils.makeToast(activity, "Item quantity out of purchased quantity");
                            }
                        } else {
                            ToastUtils.makeToast(activity, "Please enter quantity");
                        }
                    }
                    return false;
                }
                return true;
            });

            holder.etQty.addTextChangedListener(holder.qtyWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Typing over the limit still checks the box and notifies the listener, while
                    // return_qty keeps its previous value.
                    if (Validation.isNumber(holder.etQty.getText().toString())) {
                        holder.checkBox.setChecked(true);
                        float qty = Float.parseFloat(holder.etQty.getText().toString());
                        if (qty <= cartItemModel.order_item_qty) {
                            cartItemModel.return_qty = qty;
                        } else {
                            ToastUtils.makeToast(activity, "Item quantity out of purchased quantity");
                        }
                    } else {
                        holder.checkBox.setChecked(false);
                        cartItemModel.return_qty = 0;
                    }
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, cartItemModel);
                    }
                }
            });
        } else {
            // Stock mode shows stock_qty in place of the price and caps return_qty by it, while
            // the row tap still prefills the purchased quantity.
            holder.tvPriceTitle.setText("Stock quantity: ");
            holder.tvPrice.setText(String.valueOf(cartItemModel.stock_qty));
            holder.llAmount.setVisibility(View.GONE);
            holder.checkBox.setChecked(cartItemModel.return_qty > 0);
            holder.etQty.setText(cartItemModel.return_qty > 0 ? String.valueOf(cartItemModel.return_qty) : "");

            // For example, with order_item_qty 5 and stock_qty 3, a tap checks the box and shows
            // 5. The watcher toasts and keeps return_qty, and the check below fails too, so a
            // fresh row keeps return_qty 0 while its box stays checked.
            holder.llItem.setOnClickListener(v -> {
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                if (holder.checkBox.isChecked()) {
                    holder.etQty.setText(String.valueOf(cartItemModel.order_item_qty));
                    holder.etQty.setSelection(holder.etQty.getText().length());

                    float qty = Float.parseFloat(holder.etQty.getText().toString());
                    if (qty <= cartItemModel.stock_qty) {
                        cartItemModel.return_qty = qty;
                    }
                } else {
                    cartItemModel.return_qty = 0;
                    holder.etQty.setText("");
                }
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, cartItemModel);
                }
            });

            // This matches the return-mode Enter handler, except that the quantity is compared
            // with stock_qty instead of order_item_qty.
            holder.etQty.setOnKeyListener((v, keyCode, event) -> {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        if (Validation.isNumber(holder.etQty.getText().toString())) {
                            float qty = Float.parseFloat(holder.etQty.getText().toString());
                            if (qty <= cartItemModel.stock_qty) {
                                cartItemModel.return_qty = qty;
                                GlobalElements.hideKeyboard(activity, holder.etQty);
                                holder.checkBox.setChecked(true);

                                if (itemClickListener != null) {
                                    itemClickListener.onItemClick(position, cartItemModel);
                                }
                            } else {
                                ToastUtils.makeToast(activity, "Item quantity out of purchased quantity");
                            }
                        } else {
                            ToastUtils.makeToast(activity, "Please enter quantity");
                        }
                    }
                    return false;
                }
                return true;
            });

            holder.etQty.addTextChangedListener(holder.qtyWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An empty field or non-numeric text unchecks the item and zeroes return_qty,
                    // so deleting the quantity clears the selection.
                    if (Validation.isNumber(holder.etQty.getText().toString())) {
                        holder.checkBox.setChecked(true);
                        float qty = Float.parseFloat(holder.etQty.getText().toString());
                        if (qty <= cartItemModel.stock_qty) {
                            cartItemModel.return_qty = qty;
                        } else {
                            ToastUtils.makeToast(activity, "Item quantity out of stock quantity");
                        }
                    } else {
                        holder.checkBox.setChecked(false);
                        cartItemModel.return_qty = 0;
                    }
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, cartItemModel);
                    }
                }
            });
        }
        // Logs the text tvPrice ends up with after whichever mode branch ran.
        LogUtils.e("subTotal>>" + holder.tvPrice.getText().toString());
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list, so the owner must notify the adapter after adding or
        // removing items.
        return cartItems.size();
    }

    /**
     * Holds the row views and the watchers last attached to etQty and etAmount. Those two fields
     * are written when onBindViewHolder attaches watchers and read at the start of the next bind
     * to detach them. amountWatcher is replaced only in approval mode.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        TextView tvCategory, tvQty;
        EditText etQty;
        TextView tvPrice;
        LinearLayout llItem;
        TextView tvPriceTitle, tvQtytitle;
        EditText etAmount;
        LinearLayout llAmount;
        TextWatcher qtyWatcher, amountWatcher;

        public ViewHolder(View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.cbReturn);
            tvCategory = itemView.findViewById(R.id.tvCategoryName);
            tvQty = itemView.findViewById(R.id.tvPurchasedQty);
            etQty = itemView.findViewById(R.id.etQty);
            tvPrice = itemView.findViewById(R.id.tvItemPrice);
            llItem = itemView.findViewById(R.id.llItem);
            tvPriceTitle = itemView.findViewById(R.id.tvSubTotal);
            tvQtytitle = itemView.findViewById(R.id.tvQuantity);
            etAmount = itemView.findViewById(R.id.etAmount);
            llAmount = itemView.findViewById(R.id.llAmount);
        }
    }
}
