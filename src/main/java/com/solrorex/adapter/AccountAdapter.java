/*
 * Binds a list of AccountModel ledger entries to item_account rows, each showing the reference id,
 * a credited or debited date line and the matching amount after the currency symbol.
 */
package com.solrorex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.common.GlobalElements;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.object.AccountModel;

import java.util.ArrayList;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.ViewHolder> {

    private ArrayList<AccountModel> account;
    private Context context;
    MyPreferences myPreferences;

    public AccountAdapter(Context context, ArrayList<AccountModel> account) {
        this.account = account;
        this.context = context;
        myPreferences = new MyPreferences(context);
    }

    @Override
    public AccountAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_account, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        AccountModel accountModel = account.get(position);
        holder.tvRefNo.setText("Refrence No: #" + accountModel.reference_id);
        // Only a type equal to "credit", ignoring case, takes the credit branch; every other value
        // is shown as a debit using the debit field.
        if (accountModel.type.equalsIgnoreCase("credit")) {
            // entry_date is read with the dd-MM-yyyy pattern and rewritten as dd MMM, yyyy, so the
            // day and year stay numeric and the month becomes its short name.
            holder.tvDate.setText("Credited on "+GlobalElements.formatDate(accountModel.entry_date, "dd-MM-yyyy", "dd MMM, yyyy"));
            // The amount is the currency symbol followed by credit, formatted with the shared
            // GlobalElements.df format.
            holder.tvAmount.setText(GlobalElements.getCurrencySymbol() + GlobalElements.df.format(accountModel.credit));
        } else {
            holder.tvDate.setText("Debited on " + GlobalElements.formatDate(accountModel.entry_date, "dd-MM-yyyy", "dd MMM, yyyy"));
            holder.tvAmount.setText(GlobalElements.getCurrencySymbol() + GlobalElements.df.format(accountModel.debit));
        }


    }


    @Override
    public int getItemCount() {
        return account.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView  tvRefNo, tvDate,tvAmount;

        public ViewHolder(View v) {
            super(v);
            tvRefNo = v.findViewById(R.id.tvRefrenceNo);
            tvDate = v.findViewById(R.id.tvDate);
            tvAmount = v.findViewById(R.id.tvAmount);
        }
    }
}
