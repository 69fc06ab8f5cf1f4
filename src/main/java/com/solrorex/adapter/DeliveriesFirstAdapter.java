/*
 * Shows a paged list of Deliveries in the delivery card layout, with billing fields, total, item
 * summary and a selection toggle. Binding the last row asks the PaginationCallback for the next
 * page, and updateData swaps in the new list and redraws. Selection lives in each Deliveries
 * object's isSelected field and is reported through the click listener with the row's position.
 */
package com.solrorex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.interfaces.PaginationCallback;
import com.solrorex.interfaces.RecyclerViewItemClickListener;
import com.solrorex.object.Deliveries;

import java.util.ArrayList;

public class DeliveriesFirstAdapter extends RecyclerView.Adapter<DeliveriesFirstAdapter.Viewholder> {
    private Activity activity;
    private ArrayList<Deliveries> deliveries;
    private RecyclerViewItemClickListener itemClickListener;
    /**
     * May be null; then reaching the end of the list loads nothing more.
     */
    private PaginationCallback callback;
    private boolean isList;

    public DeliveriesFirstAdapter(Activity activity, ArrayList<Deliveries> deliveries, RecyclerViewItemClickListener itemClickListener, PaginationCallback callback) {
        this.activity = activity;
        this.deliveries = deliveries;
        this.isList = isList;
        this.itemClickListener = itemClickListener;
        this.callback = callback;
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_deliveries_first, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(final Viewholder holder, final int position) {
        // A null entry fails this test and leaves the holder as it was; every non-null entry
        // passes, since the list holds Deliveries.
        if (deliveries.get(position) instanceof Deliveries) {
            final Deliveries delivery = deliveries.get(position);
            // Last item bound: request the next page
            if ((position + 1) == deliveries.size()) {
                if (callback != null)
                callback.callNextPage();
            }

            holder.tvDispatchNo.setText("Dispatch No: #" + delivery.dispatch_no);
            holder.tvName.setText(delivery.dispatch_billing_name);
            holder.tvPhone.setText(delivery.dispatch_billing_phone);
            holder.tvAddress.setText(delivery.dispatch_billing_address);
            holder.tvCity.setText(delivery.dispatch_billing_city);
            holder.tvPincode.setText(delivery.dispatch_billing_pincode);
            holder.tvAmount.setText(GlobalElements.getCurrencySymbol() + GlobalElements.df.format(delivery.dispatch_grandtotal));

            // The checkbox is set from delivery.isSelected on every bind, so the toggle, which reads
            // the checkbox, starts from this item's own state on a recycled row too.
            holder.cbDelivery.setChecked(delivery.isSelected);
            // The direction comes from the checkbox, not from isSelected. Both are set together,
            // so the next tap sees the same state.
            holder.llMain.setOnClickListener(v -> {
                if (!(holder.cbDelivery.isChecked())) {
                    holder.cbDelivery.setChecked(true);
                    delivery.isSelected = true;
                } else if (holder.cbDelivery.isChecked()) {
                    holder.cbDelivery.setChecked(false);
                    delivery.isSelected = false;
                }
                if (itemClickListener != null)
                    itemClickListener.onItemClick(position, delivery);
            });

            // Markup is stripped to plain text; null items give empty text.
            holder.tvItem.setText(GlobalElements.fromHtml(delivery.items).toString());
            // The product block is hidden when items is null or empty.
            if (Validation.isNullOrEmpty(delivery.items)){
                holder.llProducts.setVisibility(View.GONE);
            }else {
                holder.llProducts.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return deliveries.size();
    }

    /**
     * Replaces the list reference instead of copying it. A null argument keeps the current list
     * but still redraws every row.
     */
    public void updateData(ArrayList<Deliveries> deliveryList) {
        if (deliveryList != null)
            this.deliveries = deliveryList;
        notifyDataSetChanged();
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        TextView tvDispatchNo, tvName, tvPhone, tvAddress, tvCity, tvPincode, tvAmount, tvItem;
        LinearLayout llProducts, llMain;
        CheckBox cbDelivery;

        public Viewholder(View itemView) {
            super(itemView);
            tvDispatchNo = itemView.findViewById(R.id.tvDispatchNo);
            tvName = itemView.findViewById(R.id.tvCustomerName);
            tvPhone = itemView.findViewById(R.id.tvPhone);
            tvAddress = itemView.findViewById(R.id.tvAddress);
            tvCity = itemView.findViewById(R.id.tvCity);
            tvPincode = itemView.findViewById(R.id.tvPincode);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvItem = itemView.findViewById(R.id.tvItem);
            llProducts = itemView.findViewById(R.id.llProducts);
            llMain = itemView.findViewById(R.id.llMain);
            cbDelivery = itemView.findViewById(R.id.cbDeliveries);
        }
    }
}
