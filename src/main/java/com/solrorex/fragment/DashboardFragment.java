/*
 * Runs the dashboard screen. One dashboard request fills the banner pager, the top and new product
 * rows and the recent order list, and a second request for the cart then writes each product's
 * cart quantity onto the product cards. Each list is a field that its adapter was built on, so
 * every refresh clears and refills those same lists and then notifies the adapters. Tapping a
 * product card adds it to the cart or removes it, and both paths fetch the cart again. After each
 * cart fetch, a local "notification" broadcast carries the number of cart entries to the rest of
 * the app.
 */
package com.solrorex.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solrorex.R;
import com.solrorex.TransportActivity;
import com.solrorex.adapter.BannersAdapter;
import com.solrorex.adapter.DashboardItemAdapter;
import com.solrorex.adapter.OrderHistoryAdapter;
import com.solrorex.base.BaseFragment;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.interfaces.ChangeFragmentInterface;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.Banners;
import com.solrorex.object.CartItem;
import com.solrorex.object.NewProducts;
import com.solrorex.object.OrderHistoryModel;
import com.solrorex.object.TopProducts;
import com.solrorex.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardFragment extends BaseFragment {

    LinearLayout llMain;
    private ProgressBar progressBar;
    private ViewPager vpBanner;
    private RecyclerView rvNew, rvTop, rvorders;
    private TextView tvViewTop, tvViewNew, tvViewOrders;
    private CardView cvTop, cvNew, cvOrder;
    /**
     * Stays null until onCreateView reads preferences, and stays null if neither the uid nor the
     * chef_id check passes; it is then sent as null in every request.
     */
    private String uid = null;
    /**
     * Set only through getInstance, not through the arguments bundle, so a fragment that the
     * system re-creates with its no-arg constructor has it null; the click listeners check for
     * that.
     */
    private ChangeFragmentInterface changeFragmentInterface;
    MyPreferences myPreferences;

    private ArrayList<Banners> banners = new ArrayList<>();
    private ArrayList<TopProducts> topProducts = new ArrayList<>();
    private ArrayList<NewProducts> newProducts = new ArrayList<>();
    private ArrayList<OrderHistoryModel> orders= new ArrayList<>();
    int  type;
    private ArrayList<CartItem> cartItemArrayList = new ArrayList<>();
    private BannersAdapter bannersAdapter;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Holds the same TopProducts objects as topProducts, as plain Objects for
     * DashboardItemAdapter, so setItemQuantity can change the quantity shown on a card by changing
     * the object itself.
     */
    private ArrayList<Object> topFeed = new ArrayList<>();
    private ArrayList<Object> newFeed = new ArrayList<>();
    private OrderHistoryAdapter orderHistoryAdapter;
    /**
     * Gson needs the full generic list type, which erasure removes from a plain class literal; the
     * anonymous TypeToken subclass keeps it for fromJson.
     */
    private Type bannerType = new TypeToken<List<Banners>>() {
    }.getType();
    private Type topProductType = new TypeToken<List<TopProducts>>() {
    }.getType();
    private Type newProductType = new TypeToken<List<NewProducts>>() {
    }.getType();
    private Type orderType = new TypeToken<List<OrderHistoryModel>>() {
    }.getType();
    private Type cartItemType = new TypeToken<List<CartItem>>() {
    }.getType();
    private DashboardItemAdapter topItemAdapter, newItemAdapter;

    public static DashboardFragment getInstance(ChangeFragmentInterface changeFragmentInterface) {
        DashboardFragment dashboardFragment = new DashboardFragment();
        dashboardFragment.changeFragmentInterface = changeFragmentInterface;
        return dashboardFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        myPreferences = new MyPreferences(getActivity());

        // A stored uid takes precedence, and chef_id is used only when the uid check fails.
        if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.uid))) {
            uid = myPreferences.getPreferences(MyPreferences.uid);
        } else if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.chef_id))) {
            uid = myPreferences.getPreferences(MyPreferences.chef_id);

        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before fetchDashboard, because the response handler calls
        // notifyDataSetChanged on adapters that are created there.
        initViews(view);
        setListners();
        if (GlobalElements.isConnectingToInternet(getActivity())) {
            fetchDashboard();
        } else {
            GlobalElements.showDialog(getActivity());
        }
    }

    private void setListners() {
        // Both "view all" links for products lead to the same order-creation destination;
        // tvViewNew reaches it by firing this listener through performClick.
        tvViewTop.setOnClickListener(view -> {

            if (changeFragmentInterface != null) {
                changeFragmentInterface.onViewClick("Create order", "create_order");
            }
        });
        tvViewNew.setOnClickListener(view -> {
            tvViewTop.performClick();
        });
        tvViewOrders.setOnClickListener(view -> {
            if (changeFragmentInterface != null) {
                changeFragmentInterface.onViewClick("Order History", "order_history");
            }
        });
    }

    /**
     * Shows the spinner, sends the uid and the stored branch_id, and on a reply rebuilds all four
     * sections. onResume also calls this, so the data reloads each time the screen comes back.
     */
    public void fetchDashboard() {
        try {
            if (getActivity() != null)
                getActivity().runOnUiThread(() -> {
                    progressBar.setVisibility(View.VISIBLE);
                    llMain.setVisibility(View.GONE);
                });
            Log.e("chefid",myPreferences.getPreferences(MyPreferences.chef_id));
            RequestInterface req = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = req.getDashboard(uid, myPreferences.getPreferences(MyPreferences.branch_id));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            llMain.setVisibility(View.VISIBLE);
                        });
                    try {
                        String jsonst = response.body().string();
                        JSONObject json = new JSONObject(jsonst);

                        LogUtils.e(jsonst);
                        // Every list is emptied and its adapter notified before ack is checked, so
                        // a refresh never adds duplicates, and a reply whose ack is not 1 leaves
                        // all sections empty.
                        banners.clear();
                        topProducts.clear();
                        newProducts.clear();
                        orders.clear();
                        topFeed.clear();
                        newFeed.clear();
                        bannersAdapter.notifyDataSetChanged();
                        topItemAdapter.notifyDataSetChanged();
                        newItemAdapter.notifyDataSetChanged();
                        orderHistoryAdapter.notifyDataSetChanged();
                        if (json.getInt("ack") == 1) {
                            // The cart request is only enqueued here. Its reply is handled in its
                            // own callback, where setItemQuantity matches cart entries against
                            // whatever topFeed and newFeed hold at that moment.
                            getCartItems();

                            // Each section has its own try, so a bad section hides only its own
                            // card. getJSONArray throws when the key is absent or is not an array,
                            // so a missing section goes to the catch. An empty array skips the if
                            // and leaves the card visible but empty.
                            try {
                                if (json.getJSONArray("banner") != null && json.getJSONArray("banner").length() > 0) {
                                    banners.addAll(new Gson().fromJson(json.getJSONArray("banner").toString(), bannerType));
                                    bannersAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Only these catches change the visibility of the section views,
                                // so a section hidden here stays hidden on later refreshes while
                                // this view exists.
                                vpBanner.setVisibility(View.GONE);
                            }
                            try {
                                if (json.getJSONArray("topProduct") != null && json.getJSONArray("topProduct").length() > 0) {
                                    topProducts.addAll(new Gson().fromJson(json.getJSONArray("topProduct").toString(), topProductType));
                                    // Copies the references, not the objects; quantities set later
                                    // through topFeed show up in topProducts too.
                                    topFeed.addAll(topProducts);
                                    LogUtils.e(topFeed.size() + "");
                                    topItemAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                cvTop.setVisibility(View.GONE);
                            }
                            try {
                                if (json.getJSONArray("newProducts") != null && json.getJSONArray("newProducts").length() > 0) {
                                    newProducts.addAll(new Gson().fromJson(json.getJSONArray("newProducts").toString(), newProductType));
                                    newFeed.addAll(newProducts);
                                    newItemAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                cvNew.setVisibility(View.GONE);
                            }
                            try {
                                if (json.getJSONArray("orders") != null && json.getJSONArray("orders").length() > 0) {
                                    orders.addAll(new Gson().fromJson(json.getJSONArray("orders").toString(), orderType));
                                    orderHistoryAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                cvOrder.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        // Reached when the body is not valid JSON or has no integer "ack"; the
                        // spinner is already hidden, so the screen shows whatever state the lists
                        // had just been cleared to.
                        e.printStackTrace();
                    } catch (IOException | NullPointerException e) {
                        // A reply without a body, as on an error status, has nothing to show.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            // Unlike a reply, a failure hides the content as well, leaving a blank
                            // screen with no spinner.
                            llMain.setVisibility(View.GONE);
                        });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the views and binds every adapter to its field list. Later code updates those lists in
     * place, so they must never be reassigned or the adapters would keep showing the old ones.
     */
    private void initViews(View view) {
        llMain = view.findViewById(R.id.llMain);
        progressBar = view.findViewById(R.id.pbLoading);
        vpBanner = view.findViewById(R.id.viewPager);
        rvTop = view.findViewById(R.id.rvTop);
        rvNew = view.findViewById(R.id.rvNew);
        rvorders = view.findViewById(R.id.rvOrders);
        tvViewTop = view.findViewById(R.id.tvViewTop);
        tvViewNew = view.findViewById(R.id.tvViewNew);
        tvViewOrders = view.findViewById(R.id.tvViewOrdes);
        cvTop = view.findViewById(R.id.cvTop);
        cvNew = view.findViewById(R.id.cvNew);
        cvOrder = view.findViewById(R.id.cvOrders);
        tvViewTop.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvViewNew.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvViewOrders.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        bannersAdapter = new BannersAdapter(getActivity(), banners);
        vpBanner.setAdapter(bannersAdapter);
        bannersAdapter.notifyDataSetChanged();

        // The adapter hands back the tapped item. A quantity above zero goes to addItemToCart with
        // that quantity, so 2.0 sends quantity 2.0 for the item's id. Zero or less removes the
        // line, using the cart_id and cid that setItemQuantity copied from the cart.
        topItemAdapter = new DashboardItemAdapter(getActivity(), topFeed, (position, data) -> {
            TopProducts topProducts = (TopProducts) data;
            LogUtils.e(String.valueOf(topProducts.quantity));
            float qty = topProducts.quantity;
            Log.e("recived_qty",String.valueOf(qty));
            if (qty>0 ) {
                addItemToCart(topProducts.quantity, topProducts.id);
            } else {
                removeCartItem(topProducts.cart_id,topProducts.cid);
            }
        });
        rvTop.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvTop.setAdapter(topItemAdapter);

        // Same add-or-remove rule as the top row, applied to NewProducts items.
        newItemAdapter = new DashboardItemAdapter(getActivity(), newFeed, (position, data) -> {
            NewProducts newProducts = (NewProducts) data;
            LogUtils.e(String.valueOf(newProducts.quantity));
            float qty = newProducts.quantity;
            Log.e("recived_qty",String.valueOf(qty));
            if (qty>0 ) {
                addItemToCart(newProducts.quantity, newProducts.id);
            } else {
                removeCartItem(newProducts.cart_id,newProducts.cid);
            }
        });

        rvNew.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvNew.setAdapter(newItemAdapter);
        // Tapping an order serialises it with Gson and opens TransportActivity with the
        // "order_detail" destination, so the detail screen gets the whole order as a JSON string.
        orderHistoryAdapter = new OrderHistoryAdapter( getActivity(), true, orders, (position, data) -> {
                OrderHistoryModel historyModel = (OrderHistoryModel) data;
                LogUtils.e("order set done");
                Intent i = new Intent(getActivity(), TransportActivity.class);
                i.putExtra("destination", "order_detail");
                i.putExtra("name", "Order Details");
                i.putExtra("orderDetails", new Gson().toJson(historyModel));
                startActivity(i);
            },
            (position, data) -> {

            });
        rvorders.setAdapter(orderHistoryAdapter);
        rvorders.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvorders.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the absolute quantity for one product and, when ack is 1, reloads the cart, so the
     * cards and the broadcast count reflect the server rather than the local tap.
     */
    private void addItemToCart(float quantity, int id) {
        try {
            if (getActivity() != null)
                getActivity().runOnUiThread(() -> progressBar.setVisibility(View.VISIBLE));
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.addItemToCart(uid, quantity, String.valueOf(id), myPreferences.getPreferences(MyPreferences.branch_id));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> progressBar.setVisibility(View.GONE));

                        // A reply without a body throws here; the broad catch below absorbs it,
                        // and the cart is then not reloaded.
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);

                        Log.e("cartresponce::", json_response);

                        if (json.getInt("ack") == 1) {
                            getCartItems();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    System.out.print("error" + t.getMessage());
                }
            });
        } catch (Exception e) {
            // Reached only if building or enqueueing the call throws; the spinner shown above is
            // hidden again here.
            e.printStackTrace();
            if (getActivity() != null)
                getActivity().runOnUiThread(() -> progressBar.setVisibility(View.GONE));
        }
    }

    /**
     * Removes one cart line, identified by the cart id and the line id (cid) that setItemQuantity
     * stored on the product, and reloads the cart when ack is 1.
     */
    private void removeCartItem(int cart_id, int cid) {
        try {
            if (getActivity() != null)
                getActivity().runOnUiThread(() -> progressBar.setVisibility(View.VISIBLE));
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.removeCartitems(uid, String.valueOf(cart_id),String.valueOf(cid), myPreferences.getPreferences(MyPreferences.branch_id));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> progressBar.setVisibility(View.GONE));
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);

                        Log.e("response::", json_response);

                        if (json.getInt("ack") == 1) {
                            getCartItems();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (getActivity() != null)
                getActivity().runOnUiThread(() -> progressBar.setVisibility(View.GONE));
        }
    }


    /**
     * Loads the cart without a spinner, replaces cartItemArrayList, writes quantities onto the
     * product cards, then broadcasts the new entry count.
     */
    private void getCartItems() {
        try {
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.getCartitems(uid, myPreferences.getPreferences(MyPreferences.branch_id));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        // Cleared before ack is checked, so ack other than 1 counts as an empty
                        // cart: every card goes back to quantity 0 and a count of 0 is broadcast.
                        // If the body or JSON fails before this line, the old list and cards stay
                        // as they were.
                        cartItemArrayList.clear();
                        Log.e("cartItemsList::", json_response);
                        if (json.getInt("ack") == 1) {
                            // Cart entries sit under result.cartitems, not at the top level as in
                            // the dashboard reply.
                            cartItemArrayList.addAll(new Gson().fromJson(json.getJSONObject("result").getJSONArray("cartitems").toString(), cartItemType));
                        }

                        setItemQuantity();
                        updateCartCount();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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
     * Resets every card to 0 and then copies quantity, cart_id and line id from each matching cart
     * entry, pairing cart order_item_id with product id. For example, an entry with order_item_id
     * 7 and order_item_qty 3 sets product 7 to 3, and a product not in the cart stays 0.
     */
    private void setItemQuantity() {
        for (Object o : topFeed) {
            if (o instanceof TopProducts) {
                TopProducts itemModel = (TopProducts) o;
                itemModel.quantity = 0;
            }
        }
        for (CartItem cartItem : cartItemArrayList) {
            for (Object o : topFeed) {
                if (o instanceof TopProducts) {
                    TopProducts itemModel = (TopProducts) o;
                    // If the cart holds two entries with the same order_item_id, the later one in
                    // the list wins, because each match overwrites the fields.
                    if (cartItem.order_item_id == itemModel.id) {
                        itemModel.cart_id = cartItem.cart_id;
                        itemModel.cid = cartItem.id;
                        itemModel.quantity = cartItem.order_item_qty;
                    }
                }
            }
        }
        // Each adapter is notified only after its whole list has been reset and matched, so the
        // row redraws once.
        topItemAdapter.notifyDataSetChanged();
        // Same reset-then-match pass for the new products row; one cart entry can update a card in
        // each row when the same product id appears in both.
        for (Object o : newFeed) {
            if (o instanceof NewProducts) {
                NewProducts itemModel = (NewProducts) o;
                itemModel.quantity = 0;
            }
        }
        for (CartItem cartItem : cartItemArrayList) {
            for (Object o : newFeed) {
                if (o instanceof NewProducts) {
                    NewProducts itemModel = (NewProducts) o;
                    if (cartItem.order_item_id == itemModel.id) {
                        itemModel.cart_id = cartItem.cart_id;
                        itemModel.cid = cartItem.id;
                        itemModel.quantity = cartItem.order_item_qty;
                    }
                }
            }
        }
        newItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens only when a receiver has been set, and it is undone in onStop, so
        // it matches the visible part of the lifecycle.
        if (getActivity() != null)
            if (broadcastReceiver != null)
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
                        new IntentFilter("notification"));
        fetchDashboard();

    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop, under the same checks used when registering in
        // onResume.
        if (getActivity() != null)
            if (broadcastReceiver != null)
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        super.onStop();
    }

    /**
     * counts is the number of cart entries, not the total quantity: two entries with quantities 3
     * and 1 send 2. The "refresh" flag and the "notification" action are what any listener for
     * this broadcast would filter on.
     */
    private void updateCartCount() {
        Intent pushNotification = new Intent("notification");
        pushNotification.putExtra("refresh", true);
        pushNotification.putExtra("counts", cartItemArrayList.size());
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(pushNotification);
    }

}
