package com.solrorex.interfaces;

/**
 * Callback for a tap on a list row: the adapter position and the row's model.
 */
public interface RecyclerViewItemClickListener {
    /**
     * data is untyped; OrderHistoryFragment casts it to OrderHistoryModel, PaymentFragment to
     * Payment.
     */
    void onItemClick(int position, Object data);
}
