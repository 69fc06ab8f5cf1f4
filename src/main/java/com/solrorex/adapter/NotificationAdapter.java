/*
 * Lists notifications, binding each one's title, a reformatted date and an HTML description into
 * one row.
 */
package com.solrorex.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.common.GlobalElements;
import com.solrorex.object.NotificationModel;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
    private ArrayList<NotificationModel> notifications ;
    private Activity activity;

    public NotificationAdapter(Activity activity, ArrayList<NotificationModel> notifications) {
        this.notifications = notifications;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notifications, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder( ViewHolder viewHolder, final int position) {
        NotificationModel n = notifications.get(position);
        viewHolder.tvTitle.setText(n.notification_title);
        // Converts the date from day-month-year with a numeric month to day, abbreviated month
        // name and year, using GlobalElements.formatDate.
        viewHolder.tvDate.setText(GlobalElements.formatDate(n.date,"dd-MM-yyyy","dd MMM, yyyy"));
        // Html.fromHtml turns markup in the description into styled text instead of showing the
        // tags literally.
        viewHolder.tvDetail.setText(Html.fromHtml(n.notification_description));
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Holds the three text views of one notification row, looked up once when the holder is
     * created and reused on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvDate;
        TextView tvDetail;
        public ViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvNotificationTitle);
            tvDate= view.findViewById(R.id.tvDate);
            tvDetail= view.findViewById(R.id.tvDetail);
        }
    }

}
