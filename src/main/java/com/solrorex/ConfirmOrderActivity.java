/*
 * Reads the same server cart as CartCheckout for the stored user and branch, copies each line into
 * a CartItemModel for the read-only product adapter, and keeps the first line's cart id. Place
 * Order builds one of two requests, chosen by whether an employee id is stored, and sends the
 * trimmed remark with it. On an ack of 1 it empties the local cart table, shows the server message
 * and returns RESULT_OK. cartId is set whenever cartItems is non-empty, and Place Order refuses an
 * empty list, so the customer request always has a cart id from the last load.
 */
package com.solrorex;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.adapter.CreateProductAdapter;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.CartItem;
import com.solrorex.object.CartItemModel;
import com.solrorex.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Order confirmation: the server cart lines shown read-only, a remark, and Place Order. A customer
 * or chef orders the cart with addOrder; an employee (eid set) orders its lines for the picked
 * customer with placeEmployeeOrder. On success RESULT_OK is returned, on which CartCheckout
 * resets the badge.
 */
public class ConfirmOrderActivity extends AppCompatActivity {

    private MyPreferences myPreferences;
    private RecyclerView rvProducts;
    private TextView tvEmpty;
    private EditText etRemark;
    private Button btnPlaceOrder;
    private ImageView ivBack;
    private CreateProductAdapter productAdapter;
    /**
     * Shared with the adapter by reference and only refilled in place, so notifyDataSetChanged
     * sees each new load.
     */
    private ArrayList<CartItemModel> cartItems = new ArrayList<>();
    private Type cartItemType = new TypeToken<List<CartItem>>() {
    }.getType();
    private String uid;
    private String cbid;
    /**
     * Employee id; any non-empty value switches placeOrder to the employee request.
     */
    private String eid;
    /**
     * Cart id of the loaded lines, sent only by the customer or chef request.
     */
    private String cartId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        myPreferences = new MyPreferences(this);
        // The customer id wins when both a customer id and a chef id are stored, as in
        // CartCheckout.
        if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.uid))) {
            uid = myPreferences.getPreferences(MyPreferences.uid);
        } else if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.chef_id))) {
            uid = myPreferences.getPreferences(MyPreferences.chef_id);
        }
        cbid = myPreferences.getPreferences(MyPreferences.branch_id);
        eid = myPreferences.getPreferences(MyPreferences.eid);
        initViews();
        setListeners();
        if (GlobalElements.isConnectingToInternet(this)) {
            getCartItems();
        } else {
            GlobalElements.showDialog(this);
        }
    }

    private void initViews() {
        ivBack = findViewById(R.id.ivBack);
        rvProducts = findViewById(R.id.rvProducts);
        tvEmpty = findViewById(R.id.tvEmpty);
        etRemark = findViewById(R.id.etRemark);
        btnPlaceOrder = findViewById(R.id.btnPlaceOrder);

        productAdapter = new CreateProductAdapter(this, cartItems);
        rvProducts.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rvProducts.setAdapter(productAdapter);
    }

    private void setListeners() {
        ivBack.setOnClickListener(view -> onBackPressed());
        btnPlaceOrder.setOnClickListener(view -> {
            if (cartItems.isEmpty()) {
                ToastUtils.makeToast(this, "Your cart is empty");
            } else if (GlobalElements.isConnectingToInternet(this)) {
                placeOrder();
            } else {
                GlobalElements.showDialog(this);
            }
        });
    }

    /**
     * Loads the server cart and turns each line into a CartItemModel; cart_item_id is the line id
     * and every line carries the same cart_id.
     */
    private void getCartItems() {
        try {
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setTitle("Please Wait");
            pd.setMessage("Loading");
            pd.setCancelable(true);
            pd.show();
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.getCartitems(uid, cbid);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Starts empty, so a failed parse or an ack other than 1 shows the empty
                    // state.
                    ArrayList<CartItemModel> models = new ArrayList<>();
                    try {
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("cartItemsList::", json_response);
                        if (json.getInt("ack") == 1) {
                            List<CartItem> items = new Gson().fromJson(json.getJSONObject("result").getJSONArray("cartitems").toString(), cartItemType);
                            for (CartItem item : items) {
                                CartItemModel model = new CartItemModel();
                                model.setCart_item_id(String.valueOf(item.id));
                                model.setCart_id(String.valueOf(item.cart_id));
                                model.setOrder_item_id(String.valueOf(item.order_item_id));
                                model.setOrder_item_name(item.order_item_name);
                                // Here order_item_qty is kept as the chosen quantity; this screen
                                // does not swap it with the stock quantity the way CartCheckout
                                // does.
                                model.setOrder_item_qty(item.order_item_qty);
                                model.setOrder_item_selling_price(item.order_item_selling_price);
                                // The subtotal is computed here rather than read from the server:
                                // quantity 2 at selling price 45.5 gives 91.0.
                                model.setOrder_item_sub_total(item.order_item_qty * item.order_item_selling_price);
                                model.setStock_qty(item.stock_qty);
                                models.add(model);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(() -> {
                        pd.dismiss();
                        cartItems.clear();
                        cartItems.addAll(models);
                        if (!cartItems.isEmpty()) {
                            // The first line stands for all of them; after a reload that returns
                            // no lines, cartId keeps its previous value.
                            cartId = cartItems.get(0).getCart_id();
                        }
                        productAdapter.notifyDataSetChanged();
                        // The Place Order button stays visible either way; the click handler
                        // checks for an empty list instead.
                        if (cartItems.isEmpty()) {
                            tvEmpty.setVisibility(View.VISIBLE);
                            rvProducts.setVisibility(View.GONE);
                        } else {
                            tvEmpty.setVisibility(View.GONE);
                            rvProducts.setVisibility(View.VISIBLE);
                        }
                    });
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On a network failure the dialog is closed and the list keeps whatever it
                    // held before.
                    runOnUiThread(pd::dismiss);
                    System.out.print("error" + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An employee sends the lines as item=[{"pid","qty"}]; a customer or chef sends the cart id.
     */
    private void placeOrder() {
        try {
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setTitle("Please Wait");
            pd.setMessage("Placing order");
            // Not cancelable, so the screen stays blocked until the order call answers.
            pd.setCancelable(false);
            pd.show();
            // Trimmed remark; an empty remark is sent as an empty string.
            String remarks = etRemark.getText().toString().trim();
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call;
            // A non-empty employee id selects the item-list request, otherwise the cart-id request
            // is used.
            if (!Validation.isNullOrEmpty(eid)) {
                ArrayList<HashMap<String, String>> items = new ArrayList<>();
                for (CartItemModel cartItem : cartItems) {
                    HashMap<String, String> item = new HashMap<>();
                    item.put("pid", cartItem.getOrder_item_id());
                    // Each line becomes a map with the product id and the quantity as strings,
                    // converted with String.valueOf.
                    item.put("qty", String.valueOf(cartItem.getOrder_item_qty()));
                    items.add(item);
                }
                // Gson serialises the list into a JSON array of objects with pid and qty fields,
                // sent as one string parameter.
                call = request.placeEmployeeOrder(uid, cbid, eid, remarks, new Gson().toJson(items));
            } else {
                call = request.addOrder(uid, cartId, cbid, remarks);
            }
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The dialog closes before parsing, so a malformed response still unblocks the
                    // screen.
                    runOnUiThread(pd::dismiss);
                    try {
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("orderResponce::", json_response);
                        String message = json.getString("ack_msg");
                        // Only an ack of 1 counts as placed; ack_msg is read first, so a response
                        // without it lands in the catch below without any toast.
                        boolean placed = json.getInt("ack") == 1;
                        if (placed) {
                            // The local cart table is emptied on a separate thread, and the result
                            // is returned without waiting for that thread to finish.
                            new Thread(() -> GlobalElements.getAppDatabase().cartDao().nukeTable()).start();
                        }
                        runOnUiThread(() -> {
                            ToastUtils.makeToast(ConfirmOrderActivity.this, message);
                            // Only a placed order closes the screen; a refused order stays open
                            // and shows the server message.
                            if (placed) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure closes the dialog and shows a generic message; the screen
                    // stays open.
                    runOnUiThread(() -> {
                        pd.dismiss();
                        ToastUtils.makeToast(ConfirmOrderActivity.this, "something goes wrong");
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
