/*
 * Shows branches as a single-choice radio list. The checked row is whichever branch id equals
 * selectedBranchId, ignoring case. A tap on the row or on its radio button moves the selection and
 * reports the branch to the listener, and each rebind sets the radios again from that id.
 */
package com.solrorex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.interfaces.RecyclerViewItemClickListener;
import com.solrorex.object.GeneralModel;

import java.util.ArrayList;

public class BranchRecyclerAdapter extends RecyclerView.Adapter<BranchRecyclerAdapter.ViewHolder> {
    private Activity activity;
    private ArrayList<GeneralModel> branchArraylist;
    private RecyclerViewItemClickListener itemClickListener;
    /**
     * Empty means no selection; the field is public, so a caller can preset it to check a row on
     * the next bind or read the chosen id.
     */
    public String selectedBranchId = "";
    /**
     * Radio of the last tapped row; it is unchecked on the next tap so the old check clears at
     * once, before the rebind.
     */
    private RadioButton checkedRadioButton;

    public BranchRecyclerAdapter(Activity activity, ArrayList<GeneralModel> branchArraylist, RecyclerViewItemClickListener itemClickListener) {
        this.activity = activity;
        this.branchArraylist = branchArraylist;
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_branch, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        GeneralModel branchModel = branchArraylist.get(position);


        // Checked state is set from selectedBranchId with no listener attached, so a recycled
        // holder's listener for its earlier row does not fire here.
        holder.rbBranch.setOnCheckedChangeListener(null);
        holder.rbBranch.setChecked(selectedBranchId.equalsIgnoreCase(branchModel.getId()));
        holder.tvBranch.setText(branchModel.getBranch_name());


        holder.itemView.setOnClickListener(view -> {
            selectedBranchId = branchModel.getId();
            // Rebinds every row, which sets each radio again from the new selectedBranchId.
            notifyDataSetChanged();
            if (checkedRadioButton != null) {
                checkedRadioButton.setChecked(false);
            }
            checkedRadioButton = holder.rbBranch;
            holder.rbBranch.setChecked(true);
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, branchModel);
            }
        });

        // A tap on the radio button itself checks it and is routed through the row's click
        // handler.
        holder.rbBranch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                holder.itemView.performClick();
            }
        });
        // A row bound as checked reports itself to the listener on every bind, so a preset
        // selection reaches the caller without a tap. The id is copied from the model, so a preset
        // "ab" that matched "AB" becomes "AB".
        if (holder.rbBranch.isChecked()) {
            selectedBranchId = branchModel.getId();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, branchModel);
            }
        }
    }

    @Override
    public int getItemCount() {
        return branchArraylist.size();
    }
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvBranch;
        private RadioButton rbBranch;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvBranch = itemView.findViewById(R.id.tvBranch);
            rbBranch = itemView.findViewById(R.id.rbBranch);
        }
    }
}
