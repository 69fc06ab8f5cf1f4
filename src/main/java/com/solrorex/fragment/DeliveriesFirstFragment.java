/*
 * Shows a list of deliveries fetched from the server ten rows at a time, lets the user tick some,
 * and passes the ticked ones to the next screen. onViewCreated binds views and listeners, then
 * requests offset 0. The scroll listener requests the next offset once the user has dragged to the
 * last row. fetchDeliveries toggles the loaders and, in the Retrofit callback, parses the JSON
 * into deliveries, the list the adapter reads, while newItems keeps every row loaded so far. The
 * adapter's click callback keeps selectedDeliveries and isSelected in step, and the continue
 * button checks them before opening TransportActivity.
 */
package com.solrorex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.TransportActivity;
import com.solrorex.adapter.DeliveriesAdapter;
import com.solrorex.base.BaseFragment;
import com.solrorex.common.Constants;
import com.solrorex.custom.EndlessScrollListener;
import com.solrorex.custom.QueryParameters;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.Deliveries;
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

public class DeliveriesFirstFragment extends BaseFragment{

    private RecyclerView rvDeliveries;
    private ProgressBar pbMain,pbLoadMore;
    private Button btnContinue;
    private LinearLayout llData;

    private DeliveriesAdapter deliveriesAdapter;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place on each response
     * and then announced with notifyDataSetChanged.
     */
    private ArrayList<Object> deliveries = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;
    private QueryParameters queryParameters;

    /**
     * Ids of the ticked deliveries, kept free of duplicates because the click callback removes an
     * id before it adds it back.
     */
    private ArrayList<String> selectedDeliveries = new ArrayList<>();

    /**
     * True while selectedDeliveries is not empty; only the adapter's click callback sets it.
     */
    private boolean isSelected ;
    /**
     * The delivery from the most recent click, ticked or not; its JSON is sent as "details".
     */
    private Deliveries delivery;
    /**
     * All rows loaded so far, in page order; deliveries is rebuilt from it after each later page.
     */
    private ArrayList<Object> newItems = new ArrayList<>();
    private MyPreferences myPreferences;
    /**
     * Gson needs the full generic type at runtime to build a List of Deliveries rather than a list
     * of plain maps.
     */
    private Type deliveryType = new TypeToken<List<Deliveries>>(){}.getType();
    /**
     * Set only when the user starts a drag, and cleared when a page request is fired.
     */
    private boolean isScrolling = false;
    /**
     * Offset of the page last requested, stepping by 10 and sent as "offset,10".
     */
    private int pageIndex = 0;
    private int previousTotal = 0;

    public static DeliveriesFirstFragment getInstance(){
        return new DeliveriesFirstFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        myPreferences = new MyPreferences(getActivity());
        return inflater.inflate(R.layout.fragment_deliveries,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setListerners();
        // The first page always starts at offset 0, also when a view is created again for this
        // instance, so the offset and the rows kept from earlier pages start over.
        pageIndex = 0;
        newItems.clear();
        // The string "0,10" also marks the first page inside fetchDeliveries, which switches
        // loaders and merging on it.
        fetchDeliveries(pageIndex+",10");
    }

    private void setListerners() {

        rvDeliveries.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView,newState);
                // Only a drag arms the listener, so layout changes or settling after a fling
                // cannot request a page on their own.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int currentItem = layoutManager.getChildCount();
                int totalItem = layoutManager.getItemCount();
                int scrollOutItems = layoutManager.findFirstVisibleItemPosition();
                int lastItem =  layoutManager.findLastVisibleItemPosition();
                // This loads only when a drag has begun since the last load, no page is still
                // loading (its small loader shows) and the last row is visible. For example, with
                // 10 items, lastItem 9 triggers it. Clearing isScrolling first stops further scroll
                // events from firing the same page again before the next drag.
                if (isScrolling && pbLoadMore.getVisibility() != View.VISIBLE && (lastItem+1) == totalItem) {
                    LogUtils.e("currentItem :"+currentItem);
                    LogUtils.e("scrollout : "+scrollOutItems);
                    LogUtils.e("lastItem :"+lastItem);
                    isScrolling = false;
                    // Offsets run 0, 10, 20…, so the second page is requested as "10,10".
                    pageIndex =pageIndex +10;
                        try {
                            fetchDeliveries(pageIndex + ",10");
                        }catch(Exception e){
                            e.printStackTrace();
                            LogUtils.e("Scroll Error: "+e.getLocalizedMessage());
                        }
                    }

            }
        });
        btnContinue.setOnClickListener(view -> {
            LogUtils.e("selected"+new Gson().toJson(selectedDeliveries));
            // The next screen is opened only while at least one delivery is ticked; otherwise a
            // toast asks for one.
            if (isSelected){
                startActivityForResult(new Intent(getActivity(),TransportActivity.class)
                        .putExtra("destination","deliver_second")
                        .putExtra("name","Deliveries")
                        .putExtra("details",new Gson().toJson(delivery))
                        .putExtra("selected",new Gson().toJson(selectedDeliveries)),Constants.CODE_REFRESH);
            }else{
                ToastUtils.makeToast(getActivity(),"Plaese select atleast one delivery");
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code, not the request code, is compared with CODE_REFRESH; when the next
        // screen returns it, this screen is closed as well through a back press.
        if (resultCode == Constants.CODE_REFRESH){
            getActivity().onBackPressed();
        }
    }

    private void fetchDeliveries(String page) {
        try {
            Log.e("page :", page);
            if (getActivity() != null) {
                // The first page hides the data area behind the full-screen loader; later pages
                // show only the small loader, whose visibility also blocks further scroll loads.
                getActivity().runOnUiThread(() -> {
                    if (page.equals("0,10")){
                        pbMain.setVisibility(View.VISIBLE);
                        llData.setVisibility(View.GONE);
                    }else{
                        pbLoadMore.setVisibility(View.VISIBLE);
                    }
                });
            }

            RequestInterface req = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = req.getDeliveries(page);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (getActivity() != null) {
                        // The loaders are hidden before parsing, so they disappear even when the
                        // body cannot be parsed.
                        getActivity().runOnUiThread(() -> {
                            pbMain.setVisibility(View.GONE);
                            pbLoadMore.setVisibility(View.GONE);
                            llData.setVisibility(View.VISIBLE);
                        });
                    }
                    try {
                        // Retrofit's body() is null for an unsuccessful HTTP status, so that case
                        // ends in the catch below before the list is cleared.
                        String jsonst = response.body().string();
                        JSONObject json = new JSONObject(jsonst);
                        LogUtils.e(jsonst);
                        // Cleared first so that deliveries holds only this response before it is
                        // merged or replaced.
                        deliveries.clear();
                        // The result array is parsed only when "ack" is 1. Any other value, as for a
                        // page past the last one, shows again the rows kept in newItems.
                        if (json.getInt("ack") == 1) {
                            deliveries.addAll(new Gson().fromJson(json.getJSONArray("result").toString(), deliveryType));
                            LogUtils.e("firstData :"+new Gson().toJson(deliveries));
                            // For a later page, loadMore appends these rows to newItems and shows
                            // the whole list; for the first page they only seed newItems.
                            if (!page.equals("0,10"))
                                loadMore();
                            else{
                                newItems.addAll(deliveries);
                                deliveriesAdapter.notifyDataSetChanged();
                                LogUtils.e("newData :"+new Gson().toJson(newItems));
                            }


                        } else {
                            // Restores the rows gathered so far, because deliveries was cleared
                            // above.
                            deliveries.addAll(newItems);
                            deliveriesAdapter.notifyDataSetChanged();
                        }
                        LogUtils.e(String.valueOf(deliveries.size()));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A failed later page keeps the rows already shown and steps its offset back,
                    // so the next drag asks for that page again.
                    if (!page.equals("0,10")) {
                        // For example, a failed "20,10" sets the offset back to 10, and the next
                        // drag asks for 20 again.
                        pageIndex = pageIndex - 10;
                    }
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            pbMain.setVisibility(View.GONE);
                            // A failed first page leaves the data area hidden, since there is
                            // nothing to show.
                            llData.setVisibility(page.equals("0,10") ? View.GONE : View.VISIBLE);
                            pbLoadMore.setVisibility(View.GONE);
                        });
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
            LogUtils.e("fetch Error: "+e.getLocalizedMessage());
        }
    }

    private void loadMore(){
            // With 10 rows kept and 10 new ones, newItems grows to 20 and deliveries becomes a
            // copy of those 20. An empty newItems leaves the adapter un-notified.
            newItems.addAll(deliveries);
            if (newItems.size()>0) {
                deliveries.clear();
                deliveries.addAll(newItems);
                deliveriesAdapter.notifyDataSetChanged();
            }
            LogUtils.e("newList :" + deliveries.size());
            LogUtils.e("newListData :" + new Gson().toJson(deliveries));

    }

    private void initViews(View view){
        rvDeliveries = view.findViewById(R.id.rvDeliveries);
        pbMain = view.findViewById(R.id.pbMainLoading);
        pbLoadMore = view.findViewById(R.id.pbLoadMore);
        llData = view.findViewById(R.id.llData);
        btnContinue = view.findViewById(R.id.btnConfirm);

        // The adapter gets the deliveries list itself, so the refills in the network callback
        // reach it once notifyDataSetChanged is called.
        deliveriesAdapter = new DeliveriesAdapter(getActivity(), deliveries, (position, data) -> {
            delivery = (Deliveries) data;
            // Removing before adding keeps each id once: a ticked row ends with its id listed and
            // an unticked one without it.
            selectedDeliveries.remove(delivery.id);
            if (delivery.isSelected) {
                selectedDeliveries.add(delivery.id);
            }
            this.isSelected = !selectedDeliveries.isEmpty();

        });
        // Vertical and not reversed, so the last visible position equal to itemCount minus one
        // means the end of the list is in view.
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        rvDeliveries.setLayoutManager(layoutManager);
        rvDeliveries.setAdapter(deliveriesAdapter);
    }
}
