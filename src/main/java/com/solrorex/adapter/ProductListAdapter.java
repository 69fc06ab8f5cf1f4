/*
 * Shows menu products as a list in which each row lets the user pick a quantity and add the
 * product to a server-side cart; it works like the grid adapter but loads no product images.
 * filter narrows data, the list shown, by searching allItems, a copy made at construction. The
 * plus and minus buttons keep the chosen quantity in each model's stock_qty. The add button copies
 * that quantity and the product id into the qty and pid fields, which addItemInCart then sends
 * with the saved user id and branch_id. A successful reply marks the row as in the cart and
 * rebinds it.
 */
package com.solrorex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Toaster;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.MenuItemModel;

import java.util.ArrayList;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ViewHolder> {
    /**
     * Shares the caller's list object, so filter's clear and refill change the caller's list as
     * well.
     */
    private ArrayList<MenuItemModel> data = new ArrayList<>();
    /**
     * Snapshot taken in the constructor; searches run against it, so rows added to the caller's
     * list afterwards never appear in filtered results.
     */
    private ArrayList<MenuItemModel> allItems = new ArrayList<>();
    private Context context;
    /**
     * Written by the add button's handler and read by addItemInCart, so the handler must set them
     * before the request is built.
     */
    String pid;
    double qty;
    String branch_id;
    MyPreferences myPreferences;

    public ProductListAdapter(Context context, ArrayList<MenuItemModel> data, String branch_id) {
        this.data = data;
        this.context = context;
        this.branch_id = branch_id;
        this.allItems.addAll(data);
        myPreferences = new MyPreferences(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.single_product_list_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.name.setText("" + data.get(position).getDisplay_name());
        // Unlike the grid card, the price shows only the currency string and the formatted amount,
        // with no leading label.
        holder.price.setText(context.getResources().getString(R.string.currence) + GlobalElements.DecimalFormat("" + data.get(position).getSelling_price()));
        holder.qty.setTag("" + String.valueOf(data.get(position).getId()));

        // A zero stock_qty shows a blank field; otherwise the double is printed as is, for example
        // 3 as 3.0.
        if(data.get(position).getStock_qty() == 0.0)
            holder.qty.setText("");
        else
            holder.qty.setText("" + data.get(position).getStock_qty());

        // The price is hidden only when customer_price_flag is exactly 0.
        if(myPreferences.getPreferences(MyPreferences.customer_price_flag).equals("0"))
            holder.price.setVisibility(View.GONE);
        else
            holder.price.setVisibility(View.VISIBLE);

        // Both layouts are set on every bind so that a reused holder does not keep the previous
        // row's stock state.
        if (data.get(position).getStock_qty() == 0.0)
        {
            holder.out_of_stock_layout.setVisibility(View.VISIBLE);
            holder.add_to_cart_layout.setVisibility(View.GONE);
        }
        else
        {
            holder.out_of_stock_layout.setVisibility(View.GONE);
            holder.add_to_cart_layout.setVisibility(View.VISIBLE);
        }

        try {
            // A product_cart_in value of 1 shows the already-in-cart section; anything else hides
            // it.
            if (data.get(position).getProduct_cart_in() == 1)
                holder.already_cart_layout.setVisibility(View.VISIBLE);
            else
                holder.already_cart_layout.setVisibility(View.GONE);
        }
        catch (Exception e) {
            e.printStackTrace();
        }


        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A field of 1.0 becomes 2.0, and the model is updated so that a later add sends
                // 2.0.
                double count = Double.parseDouble(holder.qty.getText().toString()) + 1;
                if (count >= 1) {
                    holder.qty.setText("" + count);
                    data.get(position).setStock_qty(count);
                }
            }
        });
        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Minus stops at 1: from 1.0 the result 0.0 fails the check, and nothing changes.
                double count = Double.parseDouble(holder.qty.getText().toString()) - 1;
                if (count >= 1) {
                    holder.qty.setText("" + count);
                    data.get(position).setStock_qty(count);
                }
            }
        });

        holder.add_to_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try
                {
                    // The model's stock_qty, not the field's text, supplies the quantity to send.
                    qty = data.get(position).getStock_qty();
                    if (qty == 0)
                    {
                        Toaster.show(context, "" + context.getResources().getString(R.string.empty_qty), false, Toaster.DANGER);
                    }
                    else
                    {
                        pid = String.valueOf(data.get(position).getId());
                        // With no connection, a dialog is shown instead of sending the request.
                        if (GlobalElements.isConnectingToInternet(context))
                            addItemInCart(position);
                        else
                            GlobalElements.showDialog(context);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds one list row's views, found once per holder and reused for each row it binds.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView qty, price;
        ImageView minus, plus, add_to_cart;
        TextView available_date;
        LinearLayout out_of_stock_layout,add_to_cart_layout,already_cart_layout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.single_product_list_name);
            qty = itemView.findViewById(R.id.single_product_list_qty);
            price = itemView.findViewById(R.id.single_product_list_price);
            minus = itemView.findViewById(R.id.single_product_list_minus);
            plus = itemView.findViewById(R.id.single_product_list_plus);
            available_date = itemView.findViewById(R.id.available_date);
            out_of_stock_layout = itemView.findViewById(R.id.out_of_stock_layout);
            add_to_cart_layout = itemView.findViewById(R.id.add_to_cart_layout);
            already_cart_layout = itemView.findViewById(R.id.already_cart_layout);
            add_to_cart = itemView.findViewById(R.id.single_product_list_add_to_cart);
        }
    }

    /**
     * An empty string brings back every row from allItems; otherwise it keeps the rows whose
     * lowercased display name contains the lowercased text, then redraws the whole list.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        data.clear();
        if (charText.length() == 0) {
            data.addAll(allItems);
        } else {
            for (MenuItemModel item : allItems) {
                if (item.getDisplay_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                    data.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Sends the cart request on a background call using the qty and pid fields, and on a
     * successful reply updates the row at the position passed in.
     */
    private void addItemInCart(final int position) {
        try {
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.addItemToCart(myPreferences.getPreferences(MyPreferences.uid), qty, pid, branch_id);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Reading the body and parsing JSON sit in one try, so a missing body or
                        // bad JSON is only logged.
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        // An ack of 1 is treated as success; any other value shows the server's
                        // ack_msg as an error toast.
                        if (json.getInt("ack") == 1) {
                            MenuItemModel item=data.get(position);
                            // The row is marked as in the cart and its quantity is reset to 1.0,
                            // so the rebind from notifyItemChanged shows the already-in-cart
                            // section.
                            item.setProduct_cart_in(1);
                            item.setStock_qty(1.0);
                            notifyItemChanged(position);
                            Toaster.show(context, "" + json.getString("ack_msg"), true, Toaster.SUCCESS);
                        } else {
                            Toaster.show(context, "" + json.getString("ack_msg"), true, Toaster.DANGER);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On a transport failure, the error is written to standard output only, and no
                    // toast appears.
                    System.out.print("error" + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
