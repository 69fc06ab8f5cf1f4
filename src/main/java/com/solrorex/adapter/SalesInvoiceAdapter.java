/*
 * Turns each SalesInvoiceModel into labelled text: the code and quantity as given, and the price
 * and sub total as money with the currency symbol and two decimals. The list is only read, by
 * position.
 */
package com.solrorex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.common.GlobalElements;
import com.solrorex.object.SalesInvoiceModel;

import java.util.ArrayList;

/**
 * Lists the lines of a sales invoice: name, product code, quantity, unit price and sub total.
 */
public class SalesInvoiceAdapter extends RecyclerView.Adapter<SalesInvoiceAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<SalesInvoiceModel> items;

    public SalesInvoiceAdapter(Activity activity, ArrayList<SalesInvoiceModel> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_sales_invoice, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SalesInvoiceModel model = items.get(position);
        holder.tvName.setText(model.item_name);
        holder.tvCode.setText("Product Code: " + model.item_code);
        // The quantity is concatenated as the field prints, with no money formatting.
        holder.tvQty.setText("Qty: " + model.item_qty);
        holder.tvPrice.setText("Price: " + GlobalElements.getCurrencySymbol() + GlobalElements.df.format(model.item_price));
        // The sub total is shown as the model holds it and is not recomputed from quantity and
        // price; an item_subtotal of 12.5 shows as "Sub Total: " followed by the symbol and 12.50.
        holder.tvSubTotal.setText("Sub Total: " + GlobalElements.getCurrencySymbol() + GlobalElements.df.format(model.item_subtotal));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvCode, tvQty, tvPrice, tvSubTotal;

        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvCode = view.findViewById(R.id.tvCode);
            tvQty = view.findViewById(R.id.tvQty);
            tvPrice = view.findViewById(R.id.tvPrice);
            tvSubTotal = view.findViewById(R.id.tvSubTotal);
        }
    }
}
