/*
 * Lists support tickets as clickable cards showing ticket number, subject, creation date and
 * latest message. Each bind fills a recycled holder from the model at that position. It also wires
 * the card's click to the listener given at construction, which receives the position and the
 * model.
 */
package com.solrorex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.common.GlobalElements;
import com.solrorex.interfaces.RecyclerViewItemClickListener;
import com.solrorex.object.SupportModel;

import java.util.ArrayList;

public class SupportAdapter extends RecyclerView.Adapter<SupportAdapter.ViewHolder> {

    private Context context;
    private RecyclerViewItemClickListener itemClickListener;
    private ArrayList<SupportModel> data;


    /**
     * The listener may be null; clicks are then ignored by the check made inside the click
     * handler.
     */
    public SupportAdapter(Context context, ArrayList<SupportModel> data, RecyclerViewItemClickListener itemClickListener) {
        this.data = data;
        this.context = context;
        this.itemClickListener = itemClickListener;

    }

    @Override
    public SupportAdapter.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_support, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final SupportModel supportModel = data.get(position);

        viewHolder.tvId.setText("TICKET #" + supportModel.id);
        // Concatenation with an empty string makes a null subject show as the text null instead of
        // failing.
        viewHolder.tvSubject.setText("" + supportModel.subject);
        // The created date is reformatted to day, short month name, year, the literal word at,
        // then the time.
        viewHolder.tvDate.setText(GlobalElements.getDesiredFormattedDate(supportModel.created_date, "dd MMM, yyyy 'at' HH:mm a"));
        viewHolder.tvLastmessage.setText("" + supportModel.last_message);

        // A last message of exactly two dashes hides the message row, and both branches set
        // visibility because a recycled card may keep the previous state. last_message must be
        // non-null, since equalsIgnoreCase is called on it.
        if (supportModel.last_message.equalsIgnoreCase("--")) {
            viewHolder.llMessage.setVisibility(View.GONE);
        } else {
            viewHolder.llMessage.setVisibility(View.VISIBLE);
        }
        // The lambda captures the position and model from this bind, so the listener gets them as
        // they were when the row was last bound.
        viewHolder.cvMain.setOnClickListener(v -> {
            if (itemClickListener != null)
                itemClickListener.onItemClick(position, supportModel);
        });

    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvId, tvSubject, tvDate, tvLastmessage;
        CardView cvMain;
        LinearLayout llMessage;

        public ViewHolder(View v) {
            super(v);
            tvId = v.findViewById(R.id.tvTicketId);
            tvSubject = v.findViewById(R.id.tvSubject);
            tvDate = v.findViewById(R.id.tvDate);
            tvLastmessage = v.findViewById(R.id.tvLastMassage);
            cvMain = v.findViewById(R.id.cvMain);
            llMessage = v.findViewById(R.id.ll_message);
        }
    }
}
