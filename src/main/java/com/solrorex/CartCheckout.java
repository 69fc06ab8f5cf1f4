/*
 * Loads the cart lines for the stored user id and branch id, shows them in a list, and turns each
 * quantity change from the list into a server call followed by a full reload. A change is never
 * applied to the list directly: setQuantity or removeCartItem send it, and their response, whether
 * accepted or not, calls getCartItems. The list on screen therefore shows what the server last
 * returned. Every load ends in showCart, which switches between the list and the empty state and
 * broadcasts the line count so toolbar badges follow. Checkout hands off to ConfirmOrderActivity
 * under REQUEST_CONFIRM and acts on its result.
 */
package com.solrorex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.adapter.CartCheckoutAdapter;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.CartItem;
import com.solrorex.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The cart: the server cart lines of the signed-in customer (or chef, or the customer an employee
 * picked) for the current branch, from Create order and from the dashboard cards, with quantities
 * that can be changed or brought to 0 to remove a line; the local cart table follows each change.
 * Checkout opens ConfirmOrderActivity; once the order is placed this screen finishes with result 1,
 * on which Create order reloads its cart and goes back.
 */
public class CartCheckout extends AppCompatActivity {

    /**
     * Request code checked in onActivityResult; results for any other request code are ignored
     * there.
     */
    private static final int REQUEST_CONFIRM = 11;

    private MyPreferences myPreferences;
    private RecyclerView rvCart;
    private TextView tvEmpty;
    private Button btnCheckout;
    private ImageView ivBack;
    private CartCheckoutAdapter cartAdapter;
    /**
     * Backing list shared with the adapter by reference; the shown code only clears and refills it
     * in place, so the adapter always reads the current contents.
     */
    private ArrayList<CartItem> cartItemArrayList = new ArrayList<>();
    /**
     * Gson needs this reflected generic type to parse the cartitems array into a List of CartItem.
     */
    private Type cartItemType = new TypeToken<List<CartItem>>() {
    }.getType();
    /**
     * Customer id, or the chef id when no customer id is stored; it stays null when neither is set
     * and is passed unchanged to every cart call.
     */
    private String uid;
    /**
     * Branch id sent with every cart call, so reads and changes only touch this branch's lines.
     */
    private String cbid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_checkout);
        myPreferences = new MyPreferences(this);
        // The customer id wins when both a customer id and a chef id are stored.
        if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.uid))) {
            uid = myPreferences.getPreferences(MyPreferences.uid);
        } else if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.chef_id))) {
            uid = myPreferences.getPreferences(MyPreferences.chef_id);
        }
        cbid = myPreferences.getPreferences(MyPreferences.branch_id);
        initViews();
        setListeners();
        // Offline, nothing is loaded and showCart is never called, so the views keep their layout
        // defaults until the screen is reopened.
        if (GlobalElements.isConnectingToInternet(this)) {
            getCartItems();
        } else {
            GlobalElements.showDialog(this);
        }
    }

    private void initViews() {
        ivBack = findViewById(R.id.ivBack);
        rvCart = findViewById(R.id.rvCart);
        tvEmpty = findViewById(R.id.tvEmpty);
        btnCheckout = findViewById(R.id.btnCheckout);

        // The adapter has already changed approved_qty (the chosen quantity) before calling back.
        cartAdapter = new CartCheckoutAdapter(this, cartItemArrayList,
                (position, data) -> setQuantity((CartItem) data),
                (position, data) -> {
                    // Second adapter callback: a quantity brought to 0 or below removes the line
                    // instead of sending 0, e.g. stepping down from 1 to 0 calls removeCartItem,
                    // while stepping down from 3 to 2 sends 2.
                    CartItem cartItem = (CartItem) data;
                    if (cartItem.approved_qty <= 0) {
                        removeCartItem(cartItem);
                    } else {
                        setQuantity(cartItem);
                    }
                });
        rvCart.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rvCart.setAdapter(cartAdapter);
    }

    private void setListeners() {
        ivBack.setOnClickListener(view -> onBackPressed());
        btnCheckout.setOnClickListener(view -> {
            // Checked against the list as last loaded; showCart also hides this button whenever
            // that list is empty.
            if (cartItemArrayList.isEmpty()) {
                ToastUtils.makeToast(this, "Your cart is empty");
            } else {
                // Started for a result so onActivityResult can tell a placed order from a plain
                // return.
                startActivityForResult(new Intent(this, ConfirmOrderActivity.class), REQUEST_CONFIRM);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK means the order was placed: the badge is set to 0, result 1 goes back to the
        // caller and this screen closes. Any other result, such as pressing back, reloads the cart
        // from the server.
        if (requestCode == REQUEST_CONFIRM) {
            if (resultCode == RESULT_OK) {
                updateCartCount(0);
                setResult(1);
                finish();
            } else {
                getCartItems();
            }
        }
    }

    /**
     * Loads the server cart. A server line's order_item_qty is its chosen quantity; the adapter
     * reads the chosen quantity from approved_qty and the stock cap from order_item_qty, so the
     * values are moved over before display.
     */
    private void getCartItems() {
        try {
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setTitle("Please Wait");
            pd.setMessage("Loading");
            // Cancelable, so the user can dismiss the dialog while the request is still running;
            // the response still refills the list.
            pd.setCancelable(true);
            pd.show();
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.getCartitems(uid, cbid);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Starts empty, so a failed parse or an ack other than 1 clears the list and
                    // shows the empty state instead of keeping old lines.
                    List<CartItem> items = new ArrayList<>();
                    try {
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("cartItemsList::", json_response);
                        if (json.getInt("ack") == 1) {
                            // Gson fills CartItem fields by their JSON names inside
                            // result.cartitems; the whole response is also written to the log.
                            items = new Gson().fromJson(json.getJSONObject("result").getJSONArray("cartitems").toString(), cartItemType);
                            for (CartItem item : items) {
                                // Example: a server line with order_item_qty 2 and stock_qty 10
                                // leaves here with approved_qty 2 and order_item_qty 10.0, the cap
                                // the adapter checks against.
                                item.approved_qty = item.order_item_qty;
                                item.order_item_qty = (float) item.stock_qty;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Effectively final copy for the lambda, because items is reassigned above.
                    List<CartItem> loaded = items;
                    // Runs on the UI thread because it touches views and the list the adapter
                    // reads.
                    runOnUiThread(() -> {
                        pd.dismiss();
                        cartItemArrayList.clear();
                        cartItemArrayList.addAll(loaded);
                        showCart();
                    });
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On a network failure only the dialog is closed; the list keeps its previous
                    // contents and the badge is not updated.
                    runOnUiThread(pd::dismiss);
                    System.out.print("error" + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showCart() {
        // Notified before the visibility switch so the list is current when it becomes visible.
        cartAdapter.notifyDataSetChanged();
        if (cartItemArrayList.isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
            rvCart.setVisibility(View.GONE);
            btnCheckout.setVisibility(View.GONE);
        } else {
            tvEmpty.setVisibility(View.GONE);
            rvCart.setVisibility(View.VISIBLE);
            btnCheckout.setVisibility(View.VISIBLE);
        }
        // Every completed load broadcasts the count, including 0 for an empty or failed parse, so
        // the badges follow the server cart.
        updateCartCount(cartItemArrayList.size());
    }

    /**
     * Sends the line's new total quantity, then reloads the cart.
     */
    private void setQuantity(CartItem cartItem) {
        try {
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            // Sends the new total, not a difference: going from 2 to 3 sends 3 for this
            // order_item_id.
            Call<ResponseBody> call = request.addItemToCart(uid, cartItem.approved_qty, String.valueOf(cartItem.order_item_id), cbid);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("cartresponce::", json_response);
                        // A refused change only shows the server's ack_msg; the reload below still
                        // runs, so the list shows the server's quantity rather than the one
                        // picked.
                        if (json.getInt("ack") != 1) {
                            String message = json.getString("ack_msg");
                            runOnUiThread(() -> ToastUtils.makeToast(CartCheckout.this, message));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The reload also follows a response that could not be parsed.
                    runOnUiThread(() -> getCartItems());
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    System.out.print("error" + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the line by its cart id and cart line id, then reloads the cart.
     */
    private void removeCartItem(CartItem cartItem) {
        try {
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            // Removal is keyed by cart_id and the line's own id, whereas setQuantity identifies
            // the line by order_item_id.
            Call<ResponseBody> call = request.removeCartitems(uid, String.valueOf(cartItem.cart_id), String.valueOf(cartItem.id), cbid);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("response::", json_response);
                        if (json.getInt("ack") != 1) {
                            String message = json.getString("ack_msg");
                            runOnUiThread(() -> ToastUtils.makeToast(CartCheckout.this, message));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reloads after any response, so a removed line disappears and the badge count
                    // drops with it.
                    runOnUiThread(() -> getCartItems());
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    System.out.print("error" + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the toolbar badges the number of cart lines, like the dashboard does.
     */
    private void updateCartCount(int count) {
        // The action name and extras match the receiver in ChefDashboardActivity, which reads
        // counts only when refresh is true.
        Intent pushNotification = new Intent("notification");
        pushNotification.putExtra("refresh", true);
        pushNotification.putExtra("counts", count);
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
    }
}
