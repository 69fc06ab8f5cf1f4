/*
 * Lists sales invoice lines in a bottom sheet, where each row can be checked and given an approved
 * quantity and amount. These are written straight into the row's SalesInvoiceModel. A row tap,
 * Enter in either field and each text change all update approved_qty and approved_amount, set the
 * checkbox to match, show the product of the two as the subtotal, and call the listener with the
 * position and model. Each holder keeps its two TextWatchers so a later bind can detach them
 * before setting text. Doing it in the order remove, set text, add keeps one row's edits out of
 * another row's model.
 */
package com.solrorex.adapter;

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

import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.interfaces.RecyclerViewItemClickListener;
import com.solrorex.object.SalesInvoiceModel;
import com.solrorex.utils.ToastUtils;

import java.util.ArrayList;

public class InvoiceSalesBottomsheetAdapter extends RecyclerView.Adapter<InvoiceSalesBottomsheetAdapter.ViewHolder> {

    private Activity activity;
    /**
     * The editors change these models in place, so the caller reads the approved values from this
     * same list.
     */
    private ArrayList<SalesInvoiceModel> items;
    private RecyclerViewItemClickListener itemClickListener;

    public InvoiceSalesBottomsheetAdapter(Activity activity, ArrayList<SalesInvoiceModel> items, RecyclerViewItemClickListener itemClickListener) {
        this.activity = activity;
        this.items = items;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_return_order, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        SalesInvoiceModel model = items.get(position);
        // The watchers added for the holder's earlier row come off before any text is set, so
        // they no longer write into that row's model.
        holder.etQty.removeTextChangedListener(holder.qtyWatcher);
        holder.etAmount.removeTextChangedListener(holder.amountWatcher);
        holder.tvCategory.setText(model.item_name);
        // The second label and value pair is given new labels here: tvQty shows the item code
        // under "Product Code: ", and tvPrice shows the subtotal under "Sub Total: ".
        holder.tvQty.setText(String.valueOf(model.item_code));
        holder.tvPriceTitle.setText("Sub Total: ");
        holder.tvQtytitle.setText("Product Code: ");

        holder.llAmount.setVisibility(View.VISIBLE);
        // The fields start from the invoiced quantity and price. The approved values in the model
        // stay as they are until a tap or an edit changes them.
        holder.etQty.setText(String.valueOf(model.item_qty));
        // Moving the cursor to the end makes typing add to the shown value rather than to its
        // start.
        holder.etQty.setSelection(holder.etQty.getText().length());
        holder.etAmount.setText(GlobalElements.df.format(model.item_price));
        holder.etAmount.setSelection(holder.etAmount.getText().length());


        holder.llItem.setOnClickListener(view -> {
            // A tap flips the check. Checking refills both fields from the invoiced values and
            // copies them into the approved ones. Unchecking sets both approved values to zero and
            // empties the fields.
            holder.checkBox.setChecked(!holder.checkBox.isChecked());

            if (holder.checkBox.isChecked()) {
                // These setText calls run the watchers attached at the end of bind, which also set
                // the model and call the listener. One tap can therefore notify the listener
                // several times.
                holder.etQty.setText(String.valueOf(model.item_qty));
                holder.etAmount.setText(GlobalElements.df.format(model.item_price));

                model.approved_qty = Float.parseFloat(holder.etQty.getText().toString());
                model.approved_amount = Float.parseFloat(holder.etAmount.getText().toString());

            } else {
                model.approved_qty = 0;
                model.approved_amount = 0;

                holder.etQty.setText("");
                holder.etAmount.setText("");

            }

            // The subtotal is amount times quantity. For amount 12.5 and quantity 2, the product
            // 25.0 goes to DecimalFormat as the string "25.0" and is shown after the currency
            // symbol.
            holder.tvPrice.setText(GlobalElements.getCurrencySymbol() +
                    GlobalElements.DecimalFormat(String.valueOf(model.approved_amount * model.approved_qty)));
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, model);
            }
        });

        // Only key presses get past this check. Returning true for every other action consumes
        // those events.
        holder.etQty.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return true;

            // Enter with a numeric quantity stores it, and also the amount if that is numeric. It
            // then hides the keyboard and checks the row. A non-numeric quantity leaves the model
            // as it is and shows a toast. Returning false lets the field still handle the key.
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                if (Validation.isNumber(holder.etQty.getText().toString())) {
                    model.approved_qty = Float.parseFloat(holder.etQty.getText().toString());

                    if (Validation.isNumber(holder.etAmount.getText().toString())) {
                        model.approved_amount = Float.parseFloat(holder.etAmount.getText().toString());
                    }

                    GlobalElements.hideKeyboard(activity, holder.etQty);
                    holder.checkBox.setChecked(true);

                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, model);
                    }

                } else {
                    ToastUtils.makeToast(activity, "Please enter quantity");
                }


            }
            return false;
        });


        // The holder keeps its watchers so the next bind can remove them.
        holder.qtyWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Any numeric quantity checks the row; text like "." alone counts as empty.
                if (Validation.isNumber(holder.etQty.getText().toString())) {
                    holder.checkBox.setChecked(true);
                    // The amount is read again only when it is numeric, so an amount that cannot
                    // be parsed keeps its last approved value.
                    model.approved_qty = Float.parseFloat(holder.etQty.getText().toString());

                    if (Validation.isNumber(holder.etAmount.getText().toString())) {
                        model.approved_amount = Float.parseFloat(holder.etAmount.getText().toString());
                    }
                } else {
                    holder.checkBox.setChecked(false);
                    // Only the quantity is set to zero and approved_amount keeps its value. The
                    // subtotal still drops to zero because it is the product of the two.
                    model.approved_qty = 0;
                }

                holder.tvPrice.setText(GlobalElements.getCurrencySymbol() +
                        GlobalElements.DecimalFormat(String.valueOf(model.approved_amount * model.approved_qty)));

                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, model);
                }
            }
        };
        // Added last, after the bind's own setText calls, so those calls do not run it.
        holder.etQty.addTextChangedListener(holder.qtyWatcher);

        // Works like the quantity key listener with the roles swapped. The amount must be numeric,
        // and the quantity is stored only if it is numeric too.
        holder.etAmount.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return true;

            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                if (Validation.isNumber(holder.etAmount.getText().toString())) {
                    model.approved_amount = Float.parseFloat(holder.etAmount.getText().toString());

                    if (Validation.isNumber(holder.etQty.getText().toString())) {
                        model.approved_qty = Float.parseFloat(holder.etQty.getText().toString());
                    }

                    GlobalElements.hideKeyboard(activity, holder.etAmount);
                    holder.checkBox.setChecked(true);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, model);
                    }

                } else {
                    ToastUtils.makeToast(activity, "Please enter amount");
                }


            }
            return false;
        });


        holder.amountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Same as the quantity watcher. A numeric amount checks the row; anything else
                // unchecks it and sets only approved_amount to zero.
                if (Validation.isNumber(holder.etAmount.getText().toString())) {
                    holder.checkBox.setChecked(true);
                    model.approved_amount = Float.parseFloat(holder.etAmount.getText().toString());

                    if (Validation.isNumber(holder.etQty.getText().toString())) {
                        model.approved_qty = Float.parseFloat(holder.etQty.getText().toString());
                    }

                } else {
                    holder.checkBox.setChecked(false);
                    model.approved_amount = 0;
                }

                holder.tvPrice.setText(GlobalElements.getCurrencySymbol() +
                        GlobalElements.DecimalFormat(String.valueOf(model.approved_amount * model.approved_qty)));
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, model);
                }


            }
        };
        // Attached after all the bind's text is set, so it reacts only to the user's edits and to
        // the row tap's refills.
        holder.etAmount.addTextChangedListener(holder.amountWatcher);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the row's views plus the two watchers attached by the latest bind. Both watchers are
     * null until the first bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        TextView tvCategory, tvQty, tvPrice, tvPriceTitle, tvQtytitle;
        EditText etQty, etAmount;
        LinearLayout llItem, llAmount;
        TextWatcher qtyWatcher, amountWatcher;


        public ViewHolder(View itemView) {
            super(itemView);
            // The checkbox comes from the cbReturn id and the titles from tvSubTotal and
            // tvQuantity. The field names follow this screen's use, not the layout ids.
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
