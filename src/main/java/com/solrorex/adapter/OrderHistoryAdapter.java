/*
 * Lists orders with number, status, date and total, using a dashboard layout when fromDashboard is
 * set. Outside the dashboard, each row's action area is shown or hidden based on order status, the
 * allowCancel preference and the signed-in role. An employee sees the customer name, a REJECT
 * label and an approve button allowed by stored rights; a chef never sees actions; anyone else
 * gets CANCEL and no approve. Taps on the card and on cancel go to the same item listener, which
 * tells them apart by the order's removed flag.
 */
package com.solrorex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.interfaces.RecyclerViewItemClickListener;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.object.EmployeeRights;
import com.solrorex.object.OrderHistoryModel;
import com.google.gson.Gson;

import java.util.ArrayList;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.ViewHolder> {
    MyPreferences myPreferences;
    /**
     * orderArray is the list actually bound, and it is the caller's list itself, so the rows
     * follow whatever the caller puts in it.
     */
    private ArrayList<OrderHistoryModel> orderArray = new ArrayList<OrderHistoryModel>();
    private ArrayList<OrderHistoryModel> arraylist = new ArrayList<OrderHistoryModel>();
    private Context context;
    private RecyclerViewItemClickListener itemClickListener;
    private RecyclerViewItemClickListener approveItemClick;
    private boolean fromDashboard;

    public OrderHistoryAdapter(Context c, boolean fromDashboard, ArrayList<OrderHistoryModel> array, RecyclerViewItemClickListener itemClickListener, RecyclerViewItemClickListener approveItemClick) {
        orderArray = array;
        context = c;
        arraylist.addAll(array);
        this.itemClickListener = itemClickListener;
        this.fromDashboard = fromDashboard;
        this.approveItemClick = approveItemClick;
        myPreferences = new MyPreferences(c);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The layout id also serves as the view type. Since it depends only on fromDashboard, every
     * row of one adapter uses the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (!fromDashboard) return R.layout.item_order_history;
        else return R.layout.item_dashboard_order_history;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final OrderHistoryModel orderModel = orderArray.get(position);
        holder.order_no.setText("Order No: #" + orderModel.getOrder_no());
        holder.order_status.setText(orderModel.getOrder_status_slug());
        holder.order_date.setText(GlobalElements.formatDate(orderModel.getOrder_date(), "dd-MM-yyyy", "dd MMM, yyyy"));
        holder.total.setText(GlobalElements.getCurrencySymbol() + GlobalElements.df.format(orderArray.get(position).getOrder_total_amount()));
        holder.total.setVisibility(View.GONE);

        // A card tap clears removed before notifying, so the listener can tell it apart from a
        // cancel tap, which sets removed.
        holder.cvOrders.setOnClickListener(view -> {
            orderModel.setRemoved(false);
            if (itemClickListener != null)
                itemClickListener.onItemClick(position, orderModel);
        });
        if (!fromDashboard) {
            if (orderModel.getOrder_status() == 1)
                holder.llAction.setVisibility(View.VISIBLE);
            else
                holder.llAction.setVisibility(View.GONE);

            // allowCancel narrows the status-based visibility set just above: only a pending order
            // (status 1) offers the action, until the role checks below.
            if (orderModel.getOrder_status() == 1 && myPreferences.getPreferences(MyPreferences.allowCancel).equalsIgnoreCase("1"))
                holder.llAction.setVisibility(View.VISIBLE);
            else
                holder.llAction.setVisibility(View.GONE);

            // Sets removed to true so the shared item listener treats this tap as a cancel or
            // reject rather than an open.
            holder.tvCancel.setOnClickListener(view -> {
                orderModel.setRemoved(true);
                if (itemClickListener != null)
                    itemClickListener.onItemClick(position, orderModel);
            });

            // The role checks run after the allowCancel logic and can override llAction's
            // visibility in either direction.
            if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid))) {
                Gson gson = new Gson();
                // The rights preference holds EmployeeRights as JSON. An order update value of 1,
                // together with a pending status, turns on approve.
                EmployeeRights rights = gson.fromJson(myPreferences.getPreferences(MyPreferences.rights), EmployeeRights.class);
                if (rights.order.update == 1 && orderModel.getOrder_status() == 1) {
                    holder.tvApprove.setVisibility(View.VISIBLE);
                    // Records on the model whether approve was offered for this row, so code
                    // holding the model can see it later.
                    orderModel.setUpdateRight(1);
                    holder.tvApprove.setOnClickListener(v -> {
                        if (approveItemClick != null)
                            approveItemClick.onItemClick(position, orderModel);
                    });
                    // Makes the action area visible even when allowCancel is not "1".
                    holder.llAction.setVisibility(View.VISIBLE);
                } else {
                    orderModel.setUpdateRight(0);
                    holder.llAction.setVisibility(View.GONE);
                }

                // Employees always see the cancel button labelled REJECT, even on rows where the
                // action area is hidden.
                holder.tvCancel.setText("REJECT");
                holder.llCustomer.setVisibility(View.VISIBLE);
                holder.tvCustomerName.setText(orderModel.getCustomer_name());
            } else if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.chef_id))) {
                // For a chef the action area stays hidden, whatever the status or allowCancel
                // gave.
                holder.llAction.setVisibility(View.GONE);
            } else {
                // The label and approve visibility are set explicitly here instead of being left
                // to the layout.
                holder.tvCancel.setText("CANCEL");
                holder.tvApprove.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return orderArray.size();
    }

    /**
     * total is bound from tvAmount, and cvOrders is the card that receives the row tap.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView order_no;
        TextView order_status;
        TextView order_date;
        TextView total;
        CardView cvOrders;
        TextView tvCancel;
        LinearLayout llAction;
        TextView tvApprove;
        LinearLayout llCustomer;
        TextView tvCustomerName;

        public ViewHolder(View view) {
            super(view);
            order_no = view.findViewById(R.id.single_order_no);
            order_status = view.findViewById(R.id.orderStatus);
            order_date = view.findViewById(R.id.orderDate);
            total = view.findViewById(R.id.tvAmount);
            cvOrders = view.findViewById(R.id.cvOrderItem);
            tvCancel = view.findViewById(R.id.tvCancel);
            llAction = view.findViewById(R.id.llAction);
            tvApprove = view.findViewById(R.id.tvApprove);
            llCustomer = view.findViewById(R.id.llCustomer);
            tvCustomerName = view.findViewById(R.id.tvCustomerName);
        }

    }
}
