/*
 * Lists sales rep visits; each row shows the rep, customer, branch, remark and a reformatted visit
 * time. A delete icon on each row passes the row's position and model to a listener supplied by
 * the caller. The icon appears only when an eid preference is stored, and the adapter itself never
 * changes the visits list.
 */
package com.solrorex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.interfaces.RecyclerViewItemClickListener;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.object.RepoVisitModel;

import java.util.ArrayList;

public class RepoVisitisAdapter extends RecyclerView.Adapter<RepoVisitisAdapter.ViewHolder> {
    private Context context;
    /**
     * Held by reference and never modified here, so whoever changes this list must notify the
     * adapter for the rows to update.
     */
    private ArrayList<RepoVisitModel> visits;
    MyPreferences myPreferences;

    /**
     * Receives delete taps with the bound position and the row's model.
     */
    private RecyclerViewItemClickListener itemClickListener;

    public RepoVisitisAdapter(Context context, ArrayList<RepoVisitModel> visits, RecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.visits = visits;
        this.context = context;
        myPreferences = new MyPreferences(context);
        itemClickListener = recyclerViewItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvSalesName, tvCustomerName, tvBranchName, tvDate, tvRemark;
        ImageView ivDelete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvSalesName = itemView.findViewById(R.id.tvSalesName);
            tvCustomerName = itemView.findViewById(R.id.tvCustomerName);
            tvBranchName = itemView.findViewById(R.id.tvBranchName);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvRemark = itemView.findViewById(R.id.tvRemark);
            ivDelete = itemView.findViewById(R.id.ivDelete);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_repo_visits, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        RepoVisitModel rvm = visits.get(position);
        viewHolder.tvSalesName.setText(rvm.sales_repo_name);
        viewHolder.tvCustomerName.setText(rvm.customer_name);
        viewHolder.tvBranchName.setText(rvm.customer_branch_name);
        viewHolder.tvRemark.setText(rvm.remark);
        // created_date is parsed with the first pattern and rewritten with the second, so a stored
        // time of 14:30:00 shows as 2:30 PM after the day, short month name and year.
        viewHolder.tvDate.setText(GlobalElements.formatDate(rvm.created_date, "dd-MM-yyyy HH:mm:ss", "dd MMM, yyyy 'at' h:mm a"));

        // The icon is shown only when the stored eid preference is not null or empty; INVISIBLE
        // keeps the icon's space, so the row layout stays the same in both cases.
        if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid)))
            viewHolder.ivDelete.setVisibility(View.VISIBLE);
        else
            viewHolder.ivDelete.setVisibility(View.INVISIBLE);

        viewHolder.ivDelete.setOnClickListener((View view) -> {
            // The listener may be null; taps are then ignored. The position is the one at bind
            // time and goes stale if rows move without a rebind.
            if (itemClickListener != null)
                itemClickListener.onItemClick(position, rvm);
        });
    }

    @Override
    public int getItemCount() {
        // Counts the shared visits list directly, so the count follows any change made to it.
        return visits.size();
    }
}
