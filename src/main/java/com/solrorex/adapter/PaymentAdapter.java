/*
 * Binds each Payment to a row of text fields, showing either its credit or its debit as the amount
 * depending on the entry's type. The row's change control hands the Payment and its current
 * position to the listener the screen supplied. The adapter only reads its list, by position.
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
import com.solrorex.interfaces.RecyclerViewItemClickListener;
import com.solrorex.object.Payment;

import java.util.ArrayList;

/**
 * Lists an employee's payments (bill, branch, date, type, amount, status); the "Change" action of
 * a row reports its Payment to changeClickListener.
 */
public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<Payment> payments;
    private RecyclerViewItemClickListener changeClickListener;

    public PaymentAdapter(Activity activity, ArrayList<Payment> payments, RecyclerViewItemClickListener changeClickListener) {
        this.activity = activity;
        this.payments = payments;
        this.changeClickListener = changeClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_payment, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Payment payment = payments.get(position);
        holder.tvBillNo.setText("Bill No: #" + payment.bill_no);
        holder.tvBranchName.setText(payment.branch_name);
        // The entry date arrives as dd-MM-yyyy and is shown as day, short month name and year;
        // text that does not parse is shown as received.
        holder.tvDate.setText(GlobalElements.formatDate(payment.entry_date, "dd-MM-yyyy", "dd MMM, yyyy"));
        holder.tvPaymentType.setText("Type: " + payment.payment_type);
        // A type of "credit" in any case selects the credit field, and every other value, null
        // included, selects debit; a type "Credit" with credit 250 shows 250.00.
        float amount = "credit".equalsIgnoreCase(payment.type) ? payment.credit : payment.debit;
        holder.tvAmount.setText(GlobalElements.getCurrencySymbol() + GlobalElements.df.format(amount));
        holder.tvStatus.setText(payment.status_slug);
        // The position is read when the tap happens, not at bind time, so it stays current after
        // rows above are inserted or removed; the Payment is the one captured at bind.
        holder.tvChange.setOnClickListener(view -> changeClickListener.onItemClick(holder.getAdapterPosition(), payment));
    }

    @Override
    public int getItemCount() {
        return payments.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvBillNo, tvBranchName, tvDate, tvPaymentType, tvAmount, tvStatus, tvChange;

        public ViewHolder(View view) {
            super(view);
            tvBillNo = view.findViewById(R.id.tvBillNo);
            tvBranchName = view.findViewById(R.id.tvBranchName);
            tvDate = view.findViewById(R.id.tvDate);
            tvPaymentType = view.findViewById(R.id.tvPaymentType);
            tvAmount = view.findViewById(R.id.tvAmount);
            tvStatus = view.findViewById(R.id.tvStatus);
            tvChange = view.findViewById(R.id.tvChange);
        }
    }
}
