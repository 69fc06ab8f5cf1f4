/*
 * Binds one shared row layout to three kinds of document: credit notes, sales invoices and
 * dispatch notes. The texts and actions are chosen by the runtime type of each feed element. Each
 * type fills the same label and value slots with its own labels, and shows either View or Download
 * depending on whether its file is downloaded. Taps go to one of four caller listeners with the
 * position and the model. Stored preferences decide who sees amounts and whether employees get the
 * edit action; they are read again at every bind.
 */
package com.solrorex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.interfaces.RecyclerViewItemClickListener;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.object.CreditNoteModel;
import com.solrorex.object.DispatchDetailInifoModel;
import com.solrorex.object.EmployeeRights;
import com.solrorex.object.InvoicesModel;
import com.solrorex.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

public class InvoicesAdapter extends RecyclerView.Adapter<InvoicesAdapter.ViewHolder> {

    private Activity activity;
    /**
     * Read at every bind for uid, eid, chef_id, the customer price flag and the stored rights
     * JSON.
     */
    private MyPreferences myPreferences;
    /**
     * A mixed list. An element that is none of the three checked types gets only the resets at the
     * top of bind.
     */
    private ArrayList<Object> feed;
    /**
     * Download, view, row and edit taps each go to their own listener. Any of them may be null,
     * and then that tap does nothing.
     */
    private RecyclerViewItemClickListener downloadClickListener;
    private RecyclerViewItemClickListener itemClickListener, viewClickListener, editClickListener;
    private boolean isCredit;

    public InvoicesAdapter(Activity activity, ArrayList<Object> invoices, boolean isCredit,
                           RecyclerViewItemClickListener downloadClickListener, RecyclerViewItemClickListener viewClickListener,
                           RecyclerViewItemClickListener itemClickListener, RecyclerViewItemClickListener editClickListener) {
        this.feed = invoices;
        this.activity = activity;
        this.isCredit = isCredit;
        this.downloadClickListener = downloadClickListener;
        this.viewClickListener = viewClickListener;
        this.itemClickListener = itemClickListener;
        this.editClickListener = editClickListener;
        myPreferences = new MyPreferences(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_return_history, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        // Customers (not employees or chefs) only see totals when price display is enabled
        if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.uid))) {
            if (Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid)) && Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.chef_id))) {
                // A flag of "0" hides the total but keeps its space in the layout; any other value
                // shows it.
                if (myPreferences.getPreferences(MyPreferences.customer_price_flag).equalsIgnoreCase("0"))
                    holder.tvTotal.setVisibility(View.INVISIBLE);
                else {
                    holder.tvTotal.setVisibility(View.VISIBLE);
                }
            }
        }

        // Edit, the billing rows and the row tap belong to some types only; they are cleared here
        // so that a recycled holder shows none of them for the row it held before.
        holder.tvEdit.setVisibility(View.GONE);
        holder.llBillingName.setVisibility(View.GONE);
        holder.llBillingPincode.setVisibility(View.GONE);
        holder.llMain.setOnClickListener(null);

        // The type checks are separate ifs, not else-if; only one matches per item.
        if (feed.get(position) instanceof CreditNoteModel) {
            // Credit notes put the customer name in the heading slot, and the date and status in
            // the two label and value pairs.
            CreditNoteModel creditNote = (CreditNoteModel) feed.get(position);
            holder.tvInvoiceNo.setText(creditNote.customer_name);
            holder.tvNameText.setText("Date: ");
            // created_date, read in the server date-time pattern, is used first. note_date, read
            // as dd-MM-yy, is used only when created_date is empty. Both are shown as dd MMM,
            // yyyy.
            if (!Validation.isNullOrEmpty(creditNote.created_date)) {
                holder.tvName.setText(GlobalElements.formatDate(creditNote.created_date, GlobalElements.SERVER_DATE_TIME, "dd MMM, yyyy"));
            } else {
                holder.tvName.setText(GlobalElements.formatDate(creditNote.note_date, "dd-MM-yy", "dd MMM, yyyy"));
            }

            holder.tvDateText.setText("Status: ");
            holder.tvDate.setText(creditNote.status_slug);
            // The amount arrives as a string and is parsed to a float before formatting. Unlike
            // the other two types, no currency symbol is added in front.
            holder.tvTotal.setText(GlobalElements.df.format(Float.parseFloat(creditNote.credit_amount)));
            holder.tvInvoiceInfo.setText("Credit Note");

            // The amount label follows the same rule as the total. It is hidden only for a
            // logged-in customer whose price flag is "0", and shown for employees, for chefs and
            // when no uid is stored.
            if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.uid))) {
                if (Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid)) && Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.chef_id))) {
                    if (myPreferences.getPreferences(MyPreferences.customer_price_flag).equals("0")) {
                        holder.tvAmountText.setVisibility(View.INVISIBLE);
                    } else {
                        holder.tvAmountText.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.tvAmountText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.tvAmountText.setVisibility(View.VISIBLE);
            }

            // Exactly one of View and Download is visible, chosen by isDownloded. The other two
            // types use the same rule.
            if (creditNote.isDownloded) {
                holder.tvView.setVisibility(View.VISIBLE);
                holder.tvDownload.setVisibility(View.GONE);
            } else {
                holder.tvView.setVisibility(View.GONE);
                holder.tvDownload.setVisibility(View.VISIBLE);
            }

            // Tapping the type label opens the note only once it is downloaded; otherwise a toast
            // asks for the download first.
            holder.tvInvoiceInfo.setOnClickListener(v -> {

                if (creditNote.isDownloded) {
                    if (viewClickListener != null) {
                        viewClickListener.onItemClick(position, creditNote);
                    }
                } else
                    ToastUtils.makeToast(activity, "Please first download note");

            });
            holder.tvDownload.setOnClickListener(v -> {
                if (downloadClickListener != null) {
                    downloadClickListener.onItemClick(position, creditNote);
                }

            });

            // View calls its listener without checking the flag, because it is only visible once
            // the file is downloaded.
            holder.tvView.setOnClickListener(v -> {
                if (viewClickListener != null) {
                    viewClickListener.onItemClick(position, creditNote);
                }

            });

        }

        if (feed.get(position) instanceof InvoicesModel) {

            // Only employees, known by a non-empty eid, get the rights check. The rights JSON is
            // parsed with Gson at each bind.
            if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid))) {
                Gson gson = new Gson();
                EmployeeRights rights = gson.fromJson(myPreferences.getPreferences(MyPreferences.rights), EmployeeRights.class);
                // Edit, hidden above, is shown only with the update right.
                if (rights.invoice.update == 1) {
                    holder.tvEdit.setVisibility(View.VISIBLE);
                }
            }


            InvoicesModel invoice = (InvoicesModel) feed.get(position);
            // Invoices show a #-prefixed number, the customer name, and invoice_due_date read as
            // yyyy-MM-dd and shown as dd MMM, yyyy. The grand total follows the currency symbol.
            holder.tvInvoiceNo.setText("Sales invoice No: #" + invoice.sales_invoice_no);
            holder.tvNameText.setText("Customer name: ");
            holder.tvName.setText(invoice.customer_name);
            holder.tvDateText.setText("Invoice date: ");
            holder.tvDate.setText(GlobalElements.formatDate(invoice.invoice_due_date, "yyyy-MM-dd", "dd MMM, yyyy"));
            holder.tvTotal.setText(GlobalElements.getCurrencySymbol() + GlobalElements.df.format(invoice.invoice_grandtotal));
            holder.tvInvoiceInfo.setText("Invoice");

            if (invoice.isDownloded) {
                holder.tvView.setVisibility(View.VISIBLE);
                holder.tvDownload.setVisibility(View.GONE);
            } else {
                holder.tvView.setVisibility(View.GONE);
                holder.tvDownload.setVisibility(View.VISIBLE);
            }


            // Same download check as for credit notes, with an invoice-specific message.
            holder.tvInvoiceInfo.setOnClickListener(v -> {

                if (invoice.isDownloded) {
                    if (viewClickListener != null) {
                        viewClickListener.onItemClick(position, invoice);
                    }
                } else
                    ToastUtils.makeToast(activity, "Please first download invoice");
            });
            holder.tvDownload.setOnClickListener(v -> {
                if (downloadClickListener != null) {
                    downloadClickListener.onItemClick(position, invoice);
                }

            });

            holder.tvView.setOnClickListener(v -> {
                if (viewClickListener != null) {
                    viewClickListener.onItemClick(position, invoice);
                }

            });

            // The edit listener is set on every invoice row. It can only be tapped when the update
            // right has made it visible.
            holder.tvEdit.setOnClickListener(v -> {
                if (editClickListener != null) {
                    editClickListener.onItemClick(position, invoice);
                }
            });

        }

        // Dispatches are the only type whose whole row can be tapped; the tap goes through
        // itemClickListener.
        if (feed.get(position) instanceof DispatchDetailInifoModel) {
            DispatchDetailInifoModel dispatches = (DispatchDetailInifoModel) feed.get(position);
            holder.tvInvoiceNo.setText("Dispatch No: #" + dispatches.dispatch_no);

            // Billing rows are shown only for dispatches.
            holder.llBillingName.setVisibility(View.VISIBLE);
            holder.llBillingPincode.setVisibility(View.VISIBLE);
            // The billing name and pincode fill the two rows that only dispatches show.
            holder.tvBillingName.setText(dispatches.dispatch_billing_name);
            holder.tvPincode.setText(dispatches.dispatch_billing_pincode);
            holder.tvNameText.setText("Dispatched on: ");
            // dispatch_date arrives as dd-MM-yy and is shown as dd MMM, yyyy. The second pair then
            // holds the status.
            holder.tvName.setText(GlobalElements.formatDate(dispatches.dispatch_date, "dd-MM-yy", "dd MMM, yyyy"));
            holder.tvDateText.setText("Status: ");
            holder.tvDate.setText(dispatches.status_slug);
            holder.tvTotal.setText(GlobalElements.getCurrencySymbol() + GlobalElements.df.format(dispatches.dispatch_grandtotal));
            holder.tvInvoiceInfo.setText("Dispatch Note");

            if (dispatches.isDownloded) {
                holder.tvView.setVisibility(View.VISIBLE);
                holder.tvDownload.setVisibility(View.GONE);
            } else {
                holder.tvView.setVisibility(View.GONE);
                holder.tvDownload.setVisibility(View.VISIBLE);
            }


            holder.llMain.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, dispatches);
                }
            });

            // Same download check as the other types, with a message for dispatch notes.
            holder.tvInvoiceInfo.setOnClickListener(v -> {
                if (dispatches.isDownloded) {
                    if (viewClickListener != null) {
                        viewClickListener.onItemClick(position, dispatches);
                    }
                } else
                    ToastUtils.makeToast(activity, "Please first download dispatch note");
            });
            holder.tvDownload.setOnClickListener(v -> {
                if (downloadClickListener != null) {
                    downloadClickListener.onItemClick(position, dispatches);
                }

            });

            holder.tvView.setOnClickListener(v -> {
                if (viewClickListener != null) {
                    viewClickListener.onItemClick(position, dispatches);
                }

            });
        }

    }

    @Override
    public int getItemCount() {
        // Counts every element of the feed, whatever its type.
        return feed.size();
    }

    /**
     * Field names follow the roles the adapter gives them, not the layout ids. tvName binds
     * R.id.tvDate, tvDate binds R.id.tvStatus, tvNameText and tvDateText bind the matching label
     * ids, and tvPincode binds R.id.tvBillingPincode. Each type then fills these slots with its
     * own labels.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvInvoiceNo, tvNameText, tvName, tvDateText, tvDate, tvInvoiceInfo, tvDownload, tvView,
                tvTotal, tvAmountText, tvBillingName, tvPincode, tvEdit;
        LinearLayout llBillingName, llBillingPincode, llMain;


        public ViewHolder(View itemView) {
            super(itemView);
            tvInvoiceNo = itemView.findViewById(R.id.tvOrderId);
            tvNameText = itemView.findViewById(R.id.tvDateText);
            tvName = itemView.findViewById(R.id.tvDate);
            tvDateText = itemView.findViewById(R.id.tvStatusText);
            tvDate = itemView.findViewById(R.id.tvStatus);
            // tvInfo shows the type of the document and also acts as a second way to open the
            // downloaded file.
            tvInvoiceInfo = itemView.findViewById(R.id.tvInfo);
            tvDownload = itemView.findViewById(R.id.tvDownload);
            tvView = itemView.findViewById(R.id.tvView);
            tvTotal = itemView.findViewById(R.id.tvTotal);
            tvAmountText = itemView.findViewById(R.id.tvAmountText);
            tvBillingName = itemView.findViewById(R.id.tvBillingName);
            tvPincode = itemView.findViewById(R.id.tvBillingPincode);
            llBillingName = itemView.findViewById(R.id.llBillingName);
            llBillingPincode = itemView.findViewById(R.id.llPincode);
            llMain = itemView.findViewById(R.id.llMainLayout);
            // Looked up last, but it is hidden at the top of every bind until an invoice row with
            // the update right shows it.
            tvEdit = itemView.findViewById(R.id.tvEdit);
        }


    }

}
