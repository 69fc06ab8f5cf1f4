/*
 * Shows a grid of menu products in which each card lets the user pick a quantity and add the
 * product to a cart on the server. The adapter keeps two lists: data is what the grid shows and
 * what filter rewrites, and allItems is a copy taken at construction that filter searches. The
 * plus and minus buttons write the chosen quantity into each model's stock_qty, which also decides
 * whether a card shows its out-of-stock section or its add-to-cart section. Tapping add copies
 * that quantity and the product id into the qty and pid fields before addItemInCart sends them
 * with the saved user id and branch_id. A successful reply marks the model as in the cart and
 * rebinds that card.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductGridAdapter extends RecyclerView.Adapter<ProductGridAdapter.ViewHolder> {
    /**
     * This is the same list object the caller passed in, so when filter clears and refills it, the
     * caller's list changes too.
     */
    private ArrayList<MenuItemModel> data = new ArrayList<>();
    /**
     * Copy of the rows at construction time; filter always searches this list, so rows added later
     * to the caller's list are never found by a search.
     */
    private ArrayList<MenuItemModel> allItems = new ArrayList<>();
    private Context context;
    private DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Set by the add button's handler just before addItemInCart runs, which reads pid and qty from
     * these fields rather than from parameters.
     */
    String pid;
    double qty;
    String branch_id;
    /**
     * Read on every bind for the price flag and when sending, for the user id.
     */
    MyPreferences myPreferences;

    public ProductGridAdapter(Context context, ArrayList<MenuItemModel> data, String branch_id) {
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
                .inflate(R.layout.single_product_grid_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Prefixing an empty string turns a null display name into the text null instead of
        // passing null to setText.
        holder.tv_product_name.setText("" + data.get(position).getDisplay_name());
        try {
            // A stock_qty of 0.0 leaves the field blank; any other value prints with Java's double
            // formatting, so 2 shows as 2.0.
            if (data.get(position).getStock_qty() == 0.0)
                holder.qty.setText("");
            else
                holder.qty.setText("" + data.get(position).getStock_qty());
            // An exception anywhere in this block is only logged, and the remaining steps of the
            // block are skipped.
            holder.price.setText("Price " + context.getResources().getString(R.string.currence) + GlobalElements.DecimalFormat("" + data.get(position).getSelling_price()));
            holder.qty.setTag("" + data.get(position).getId());
            // Only a customer_price_flag of exactly 0 hides the price; any other stored value
            // shows it.
            if (myPreferences.getPreferences(MyPreferences.customer_price_flag).equals("0"))
                holder.price.setVisibility(View.GONE);
            else
                holder.price.setVisibility(View.VISIBLE);
        }
        catch (Exception e) {
            e.printStackTrace();
        }


        // Zero stock shows the out-of-stock section in place of the add-to-cart one; both
        // visibilities are set on every bind because holders are reused for other rows.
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
            // Only the value 1 marks a product as already in the cart; any other value hides that
            // section.
            if (data.get(position).getProduct_cart_in() == 1)
                holder.already_cart_layout.setVisibility(View.VISIBLE);
            else
                holder.already_cart_layout.setVisibility(View.GONE);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Without an image the default one replaces what the previous item in this holder
            // showed or was still loading.
            if (data.get(position).getImage() != null && !data.get(position).getImage().equals("")) {
                // On each bind of a row that has an image, the loader is initialised with the
                // default configuration and the display options are rebuilt. Both fall back to
                // default_product when the URI is empty or loading fails, and they cache results
                // in memory and on disk.
                imageLoader.init(ImageLoaderConfiguration.createDefault(context));
                options = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.default_product)
                        .showImageOnFail(R.drawable.default_product)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();
                imageLoader.displayImage(data.get(position).getImage(), holder.product_img, options);
                holder.product_img.setVisibility(View.VISIBLE);
            } else {
                // Cancelling is attempted only after an earlier bind has initialised the loader,
                // so a pending load for the previous row cannot overwrite the default image set
                // next.
                if (imageLoader.isInited()) imageLoader.cancelDisplayTask(holder.product_img);
                holder.product_img.setImageResource(R.drawable.default_product);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }


        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank field makes parseDouble throw, so plus does nothing on an out-of-stock
                // row. The handler captures the bind position, which goes stale if the list
                // changes before rebind.
                double count = Double.parseDouble(holder.qty.getText().toString()) + 1;
                // Starting from 3.0, the field becomes 4.0 and the model's stock_qty is updated to
                // match; that is the value the add button later sends.
                if (count >= 1) {
                    holder.qty.setText("" + count);
                    data.get(position).setStock_qty(count);
                }
            }
        });

        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From 2.0 the result is 1.0, which is kept; from 1.0 the result 0.0 fails the
                // check, so minus never takes the quantity below 1.
                double count = Double.parseDouble(holder.qty.getText().toString()) - 1;
                if (count >= 1) {
                    holder.qty.setText("" + count);
                    data.get(position).setStock_qty(count);
                }
            }
        });


        holder.btn_add_to_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The quantity comes from the model, not the text field, so it reflects the
                    // last plus or minus tap or the value present at binding.
                    qty = data.get(position).getStock_qty();
                    if (qty == 0) {
                        Toaster.show(context, "" + context.getResources().getString(R.string.empty_qty), false, Toaster.DANGER);
                    } else {
                        // Without a connection, only a dialog is shown and no request is made.
                        pid = String.valueOf(data.get(position).getId());
                        if (GlobalElements.isConnectingToInternet(context))
                            addItemInCart(position);
                        else
                            GlobalElements.showDialog(context);
                    }
                } catch (Exception e) {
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
     * Matching is a case-insensitive substring test on the display name in the default locale, so
     * the text tea keeps Green Tea and Teapot. An empty string restores every row from allItems.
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
        // The whole grid is redrawn because the set of rows may have changed entirely.
        notifyDataSetChanged();
    }


    /**
     * Holds the views of one grid card, looked up once when the holder is created and reused for
     * every row it is bound to.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView product_img;
        TextView tv_product_name;
        ImageView minus, plus;
        TextView qty, price, available_date;
        LinearLayout out_of_stock_layout, add_to_cart_layout, already_cart_layout;
        TextView btn_add_to_cart;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            product_img = itemView.findViewById(R.id.single_product_grid_item_image);
            tv_product_name = itemView.findViewById(R.id.single_product_grid_item_name);
            minus = itemView.findViewById(R.id.single_product_grid_minus);
            qty = itemView.findViewById(R.id.single_product_grid_qty);
            plus = itemView.findViewById(R.id.single_product_grid_plus);
            price = itemView.findViewById(R.id.single_product_grid_item_price);
            available_date = itemView.findViewById(R.id.available_date);
            out_of_stock_layout = itemView.findViewById(R.id.out_of_stock_layout);
            add_to_cart_layout = itemView.findViewById(R.id.add_to_cart_layout);
            already_cart_layout = itemView.findViewById(R.id.already_cart_layout);
            btn_add_to_cart = itemView.findViewById(R.id.single_product_grid_item_image_add_to_cart);
        }
    }


    /**
     * Posts the item to the cart asynchronously using the qty and pid fields set by the add
     * button's handler, so those fields must be assigned before this call.
     */
    private void addItemInCart(final int position) {
        try {
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.addItemToCart(myPreferences.getPreferences(MyPreferences.uid), qty, pid, branch_id);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // The body is read as a string and parsed as JSON; a missing body or
                        // malformed JSON throws, and the exception is only logged, with no message
                        // shown.
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        // An ack of 1 means success; any other value shows the server's ack_msg as
                        // an error.
                        if (json.getInt("ack") == 1) {
                            MenuItemModel item=data.get(position);
                            // After a successful add, the model's quantity is reset to 1 and the
                            // row is marked as in the cart. notifyItemChanged then rebinds the
                            // card, so it shows the already-in-cart section and a quantity of 1.0.
                            item.setStock_qty(1.0);
                            item.setProduct_cart_in(1);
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
                    // A network failure is only printed to standard output; the user sees no
                    // message.
                    System.out.print("error" + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
