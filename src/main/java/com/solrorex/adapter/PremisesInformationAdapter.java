/*
 * Binds each PremisesInformationModel to a row of six text fields, copying the getter values as
 * they are with no formatting. The list is only read, by position, in onBindViewHolder and
 * getItemCount.
 */
package com.solrorex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.object.PremisesInformationModel;

import java.util.ArrayList;

/**
 * Lists premises (branch) details: name, email, address, phone, city and country.
 */
public class PremisesInformationAdapter extends RecyclerView.Adapter<PremisesInformationAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<PremisesInformationModel> data;

    public PremisesInformationAdapter(Activity activity, ArrayList<PremisesInformationModel> data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Rows are inflated from the activity given at construction rather than from the parent's
        // context, so the activity's theme styles them.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_premises_information, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PremisesInformationModel model = data.get(position);
        holder.tvName.setText(model.getName());
        holder.tvEmail.setText(model.getEmail());
        holder.tvAddress.setText(model.getAddress());
        holder.tvPhone.setText(model.getPhone());
        holder.tvCity.setText(model.getCity());
        holder.tvCountry.setText(model.getCountry());
    }

    @Override
    public int getItemCount() {
        // The count is the list's current size, so whoever changes the list must notify the
        // adapter for the count and the rows to agree.
        return data.size();
    }

    /**
     * Declared as an inner, non-static class, so each holder keeps a reference to its adapter
     * instance.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvEmail, tvAddress, tvPhone, tvCity, tvCountry;

        public ViewHolder(View v) {
            super(v);
            tvName = v.findViewById(R.id.tvName);
            tvEmail = v.findViewById(R.id.tvEmail);
            tvAddress = v.findViewById(R.id.tvAddress);
            tvPhone = v.findViewById(R.id.tvPhone);
            tvCity = v.findViewById(R.id.tvCity);
            tvCountry = v.findViewById(R.id.tvCountry);
        }
    }
}
