/*
 * Loads one category's products for a branch and shows them in a RecyclerView, either as a
 * two-column grid or as a vertical list. onCreateView reads the user id from preferences and reads
 * the category, branch and display mode from the arguments. onViewCreated binds the views and,
 * when online, starts fetchProducts. The asynchronous response refills the shared products list on
 * the UI thread, and setupAdapter then builds a fresh adapter over it. SearchData passes a query
 * to whichever adapter exists, so it has no effect until the first response has been shown.
 */
package com.solrorex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.adapter.ProductGridAdapter;
import com.solrorex.adapter.ProductListAdapter;
import com.solrorex.base.BaseFragment;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.MenuItemModel;
import com.solrorex.utils.LogUtils;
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
 * One page of the category tabs (CategoryPagerAdapter): the products of category "cid" for branch
 * "branch_id", as an image grid when "displayImage" is 1 and as a plain list otherwise.
 * SearchData filters the page by product name.
 */
public class CategoryFragment extends BaseFragment {

    private RecyclerView rvProducts;
    private ProgressBar progressBar;
    private TextView tvNoData;
    private ProductGridAdapter productGridAdapter;
    private ProductListAdapter productListAdapter;
    /**
     * Shared with the adapter built in setupAdapter; each response clears and refills this same
     * list rather than replacing it.
     */
    private ArrayList<MenuItemModel> products = new ArrayList<>();
    /**
     * Gson needs the generic list type captured through TypeToken, because a plain List.class
     * would lose the MenuItemModel element type.
     */
    private Type menuItemType = new TypeToken<List<MenuItemModel>>() {
    }.getType();
    private String uid, cid, branchId;
    private int displayImage;
    MyPreferences myPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        myPreferences = new MyPreferences(getActivity());
        // The uid preference wins, and chef_id is used only when uid is null or empty. If both are
        // empty, uid stays null and is sent that way in the request.
        if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.uid))) {
            uid = myPreferences.getPreferences(MyPreferences.uid);
        } else if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.chef_id))) {
            uid = myPreferences.getPreferences(MyPreferences.chef_id);
        }
        if (getArguments() != null) {
            cid = getArguments().getString("cid");
            branchId = getArguments().getString("branch_id");
            // getInt returns 0 when the key is absent, and 0 selects the list layout in
            // setupAdapter.
            displayImage = getArguments().getInt("displayImage");
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvProducts = view.findViewById(R.id.rvProducts);
        progressBar = view.findViewById(R.id.pbLoading);
        tvNoData = view.findViewById(R.id.tvNoData);
        // Without a connection no request is made and no adapter is built, so the page stays
        // blank.
        if (GlobalElements.isConnectingToInternet(getActivity())) {
            fetchProducts();
        } else {
            GlobalElements.showDialog(getActivity());
        }
    }

    private void fetchProducts() {
        try {
            progressBar.setVisibility(View.VISIBLE);
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.getProduct(uid, cid, branchId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Starts as an empty list, so an ack other than 1, a missing body or any parse
                    // exception all end with an empty page and the no-data text.
                    List<MenuItemModel> result = new ArrayList<>();
                    String message = null;
                    try {
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        LogUtils.e(json_response);
                        // Only ack 1 carries a result array; any other value is expected to carry
                        // an ack_msg, which is later shown as a toast.
                        if (json.getInt("ack") == 1) {
                            result = new Gson().fromJson(json.getJSONArray("result").toString(), menuItemType);
                        } else {
                            message = json.getString("ack_msg");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // These locals are never reassigned, so the lambda below can capture them; it
                    // could not capture result and message directly, because those are reassigned
                    // above.
                    List<MenuItemModel> loaded = result;
                    String ackMessage = message;
                    // Skipped when the fragment is no longer attached to an activity, so a late
                    // response does not touch the views.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            if (ackMessage != null) {
                                ToastUtils.makeToast(getActivity(), ackMessage);
                            }
                            // Clearing before adding makes a second response replace the shown
                            // products instead of appending to them.
                            products.clear();
                            products.addAll(loaded);
                            setupAdapter();
                        });
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On failure the products list is left as it was and no adapter is built, so
                    // the no-data text is not shown either.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(() -> progressBar.setVisibility(View.GONE));
                    System.out.print("error" + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The product adapters copy the list for filtering when they are built, so they are built
     * after the products have arrived.
     */
    private void setupAdapter() {
        if (displayImage == 1) {
            productGridAdapter = new ProductGridAdapter(getActivity(), products, branchId);
            // Two columns when displayImage is 1; any other value, including the default 0, takes
            // the vertical list below.
            rvProducts.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            rvProducts.setAdapter(productGridAdapter);
        } else {
            productListAdapter = new ProductListAdapter(getActivity(), products, branchId);
            rvProducts.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            rvProducts.setAdapter(productListAdapter);
        }
        // An empty result shows the no-data text over an empty list; any product hides it again.
        tvNoData.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Filters the shown products by name; an empty query shows them all again.
     */
    public void SearchData(String query) {
        // Only the adapter matching displayImage is ever built, so at most one of these is
        // non-null. Before the first response both are null and the query is ignored.
        if (productGridAdapter != null) {
            productGridAdapter.filter(query);
        } else if (productListAdapter != null) {
            productListAdapter.filter(query);
        }
    }
}
