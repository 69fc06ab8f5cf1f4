/*
 * Shows a customer's return history as RecyclerView rows, one per ReturnHistoryModel in the list
 * the caller passes in. Each bind fills the return number, a reformatted creation date, the status
 * text and the total with currency symbol. It hides the total under one preference combination,
 * and shows either a View or a Download label depending on whether the item's file is marked
 * downloaded. Taps on the info, download and view labels go to three separate listeners, each
 * given the bound position and model.
 */
package com.solrorex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.interfaces.RecyclerViewItemClickListener;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.object.ReturnHistoryModel;

import java.util.ArrayList;

public class ReturnOrderAdapter extends RecyclerView.Adapter<ReturnOrderAdapter.ViewHolder> {

    private ArrayList<ReturnHistoryModel> returnHistory;
    private Activity activity;
    private RecyclerViewItemClickListener itemClickListener, downloadClick, viewPdfListener;
    private MyPreferences myPreferences;

    /**
     * The list is kept by reference, so the caller must call the RecyclerView notify methods after
     * changing it. Any of the three listeners may be null, and taps on its label are then ignored.
     */
    public ReturnOrderAdapter(Activity activity, ArrayList<ReturnHistoryModel> returnHistory, RecyclerViewItemClickListener infoClick, RecyclerViewItemClickListener downloadClick, RecyclerViewItemClickListener viewPdf) {
        this.activity = activity;
        this.returnHistory = returnHistory;
        this.itemClickListener = infoClick;
        this.downloadClick = downloadClick;
        this.viewPdfListener = viewPdf;
        this.myPreferences = new MyPreferences(activity);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_return_history, parent, false);
        return new ViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ReturnHistoryModel model = returnHistory.get(position);
        holder.tvReturnId.setText("Return No: #" + model.return_no);
        // Parses created_date as day-month-year digits and re-renders it with an abbreviated month
        // name, for example "dd MMM, yyyy".
        holder.tvDate.setText(GlobalElements.formatDate(model.created_date, "dd-MM-yyyy", "dd MMM, yyyy"));
        holder.tvStatus.setText(model.status_slug);
        holder.tvTotal.setText(GlobalElements.getCurrencySymbol() + GlobalElements.df.format(model.total_amount));

        // The total is hidden only when a uid preference is set, eid and chef_id are empty, and
        // customer_price_flag is "0". Outside that combination its visibility is left untouched.
        if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.uid)) && Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid)) && Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.chef_id))) {
            if (myPreferences.getPreferences(MyPreferences.customer_price_flag).equalsIgnoreCase("0")) {
                holder.tvTotal.setVisibility(View.INVISIBLE);
            } else {
                holder.tvTotal.setVisibility(View.VISIBLE);
            }
        }

        // Exactly one of the two labels is visible: a downloaded return offers View, any other
        // offers Download.
        if (model.isDownloded) {
            holder.tvView.setVisibility(View.VISIBLE);
            holder.tvDownload.setVisibility(View.GONE);
        } else {
            holder.tvView.setVisibility(View.GONE);
            holder.tvDownload.setVisibility(View.VISIBLE);
        }
        // The position passed on is the one captured when this row was bound.
        holder.tvReturnInfo.setOnClickListener(view -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, model);
            }
        });

        holder.tvDownload.setOnClickListener(view -> {
            if (downloadClick != null) {
                downloadClick.onItemClick(position, model);
            }
        });

        holder.tvView.setOnClickListener(view -> {
            if (viewPdfListener != null) {
                viewPdfListener.onItemClick(position, model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return returnHistory.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvReturnId, tvDate, tvReturnInfo, tvStatus, tvTotal, tvDownload, tvView;


        public ViewHolder(View itemView) {
            super(itemView);
            tvReturnId = itemView.findViewById(R.id.tvOrderId);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvReturnInfo = itemView.findViewById(R.id.tvInfo);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvTotal = itemView.findViewById(R.id.tvTotal);
            tvDownload = itemView.findViewById(R.id.tvDownload);
            tvView = itemView.findViewById(R.id.tvView);
        }
    }
}
