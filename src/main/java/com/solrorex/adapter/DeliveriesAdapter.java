/*
 * Shows a list of Deliveries or DeliveryDispatch entries in the delivery card layout. Each card
 * has billing name, phone, address, city, pincode, grand total and an item summary. Deliveries
 * entries carry a selection checkbox whose state is kept in the item's isSelected field and
 * reported to the click listener. Any other entry is cast to DeliveryDispatch, shown by order
 * number, and has its checkbox hidden. The list is kept by reference, so the caller sees
 * selections through the same objects.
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
import com.solrorex.interfaces.RecyclerViewItemClickListener;
import com.solrorex.object.Deliveries;
import com.solrorex.object.DeliveryDispatch;

import java.util.ArrayList;

public class DeliveriesAdapter extends RecyclerView.Adapter<DeliveriesAdapter.Viewholder> {
    private Activity activity;
    /**
     * Entries are matched by type at bind time; an entry that is neither Deliveries nor
     * DeliveryDispatch throws ClassCastException in the else branch.
     */
    private ArrayList<Object> deliveries;
    private RecyclerViewItemClickListener itemClickListener;
    private boolean isList;

    public DeliveriesAdapter(Activity activity, ArrayList<Object> deliveries, RecyclerViewItemClickListener itemClickListener) {
        this.activity = activity;
        this.deliveries = deliveries;
        this.isList = isList;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both entry types share one layout, so viewType is not used.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_deliveries_first, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(Viewholder holder, final int position) {
        if (deliveries.get(position) instanceof Deliveries) {
            final Deliveries delivery = (Deliveries) deliveries.get(position);
            holder.tvDispatchNo.setText("Dispatch No: #" + delivery.dispatch_no);
            holder.tvName.setText(delivery.dispatch_billing_name);
            holder.tvPhone.setText(delivery.dispatch_billing_phone);
            holder.tvAddress.setText(delivery.dispatch_billing_address);
            holder.tvCity.setText(delivery.dispatch_billing_city);
            holder.tvPincode.setText(delivery.dispatch_billing_pincode);
            // The grand total is formatted by the shared formatter with the currency symbol in
            // front.
            holder.tvAmount.setText(GlobalElements.getCurrencySymbol() + GlobalElements.df.format(delivery.dispatch_grandtotal));

            // The checkbox shows this delivery's own selection, not a recycled holder's earlier row.
            holder.cbDelivery.setChecked(delivery.isSelected);
            // Toggle selection of this delivery
            holder.llMain.setOnClickListener(v -> {
                // The checkbox and isSelected are flipped together so that they stay equal. The
                // listener then gets the position and the delivery, and can read isSelected to
                // tell which way the toggle went.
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
            // The product block is hidden when items is null or empty, so the card shows no empty
            // product section.
            if (Validation.isNullOrEmpty(delivery.items)){
                holder.llProducts.setVisibility(View.GONE);
            }else {
                holder.llProducts .setVisibility(View.VISIBLE);
            }
        } else {
            // DeliveryDispatch rows show an order number instead of a dispatch number.
            final DeliveryDispatch dispatch = (DeliveryDispatch) deliveries.get(position);
            holder.tvDispatchNo.setText("Order No: #" + dispatch.order_no);
            holder.tvName.setText(dispatch.dispatch_billing_name);
            holder.tvPhone.setText(dispatch.dispatch_billing_phone);
            holder.tvAddress.setText(dispatch.dispatch_billing_address);
            holder.tvCity.setText(dispatch.dispatch_billing_city);
            holder.tvPincode.setText(dispatch.dispatch_billing_pincode);
            holder.tvAmount.setText(GlobalElements.getCurrencySymbol() + GlobalElements.df.format(dispatch.dispatch_grandtotal));

            // Dispatch rows have no selection, so the checkbox is hidden and no click handler is
            // set on llMain in this branch.
            holder.cbDelivery.setVisibility(View.GONE);

            holder.tvItem.setText(GlobalElements.fromHtml(dispatch.items).toString());

            if (Validation.isNullOrEmpty(dispatch.items)){
                holder.llProducts.setVisibility(View.GONE);
            }else {
                holder.llProducts .setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return deliveries.size();
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter. It caches the
     * card's views once; the paged delivery adapter inflates the same layout and looks up the same
     * ids.
     */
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
