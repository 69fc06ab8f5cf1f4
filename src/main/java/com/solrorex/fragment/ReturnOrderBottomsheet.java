/*
 * Bottom sheet where the user picks quantities to return from a cart and submits them. getInstance
 * packs the cart list as JSON into the arguments, and onCreateView unpacks it into cartItems.
 * initViews hands that list to ReturnOrderBottomsheetAdapter, whose change callback calls
 * getItemTotal to rebuild the running total and the selected payload. The return button posts that
 * payload through addReturninfo. When the reply is acknowledged, the payload goes to the
 * registered DialogDismissListener and the sheet closes.
 */
package com.solrorex.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.adapter.ReturnOrderBottomsheetAdapter;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.interfaces.DialogDismissListener;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.CartItem;
import com.solrorex.object.ItemIdQtyModel;
import com.solrorex.utils.LogUtils;
import com.solrorex.utils.ToastUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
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

public class ReturnOrderBottomsheet extends BottomSheetDialogFragment {

    private RecyclerView rvItems;
    private LinearLayout llReturnOrder;
    private TextView tvTotal;
    private MyPreferences myPreferences;


    private ReturnOrderBottomsheetAdapter orderAdapter;
    /**
     * getItemTotal reads return_qty from these same objects, so quantity changes must land in them
     * to count.
     */
    private ArrayList<CartItem> cartItems = new ArrayList<>();
    private ItemIdQtyModel itemModel;
    /**
     * selectedItem and selected are rebuilt together on each getItemTotal call; selected is the
     * list of pid/qty maps sent to the server and to the dismiss listener.
     */
    private ArrayList<ItemIdQtyModel> selectedItem = new ArrayList<>();
    private ArrayList<HashMap<String,String>> selected = new ArrayList<>();
    /**
     * Holds the total from the last getItemTotal run. It stays 0 until the adapter first reports a
     * change, and while it is 0 the return button sends nothing.
     */
    private float finalTot;
    private DialogDismissListener dismissListener;

    public static ReturnOrderBottomsheet getInstance(ArrayList<CartItem> cartItemArrayList) {

        ReturnOrderBottomsheet fragment = new ReturnOrderBottomsheet();

        Bundle bundle = new Bundle();

        // The cart travels as a JSON string, so the Bundle needs no Parcelable CartItem;
        // onCreateView reads it back under the same "itemDetail" key.
        bundle.putString("itemDetail", new Gson().toJson(cartItemArrayList));

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Optional: without a listener, a successful return still shows its toast, but the sheet is
     * not dismissed.
     */
    public void setDialogDismiss(DialogDismissListener dialogDismiss){

        this.dismissListener = dialogDismiss;

    }

    @Override
    public int getTheme() {

        // The custom bottom-sheet style applies only above API 21 (Lollipop); older devices keep
        // the default theme.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return R.style.BottomSheetDialogTheme;
        }

        return super.getTheme();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // Runs once the dialog is shown, when the sheet container exists, and sets it to
        // STATE_EXPANDED so the list opens at full height instead of the collapsed peek height.
        dialog.setOnShowListener(dialog1 -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog1;

            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);

            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }

        });

        return dialog;
    }

    /**
     * Fragments are recreated through this no-argument constructor, so state must travel in the
     * arguments that getInstance sets.
     */
    public ReturnOrderBottomsheet() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        myPreferences = new MyPreferences(getActivity());

        if (getArguments() != null) {
            Type type = new TypeToken<List<CartItem>>() {}.getType();
            // A missing key leaves cartItems empty, and the sheet shows no rows.
            if (getArguments().getString("itemDetail")!=null){
                cartItems.addAll(new Gson().fromJson(getArguments().getString("itemDetail"), type));
            }
        }

        return inflater.inflate(R.layout.bottomsheet_fragment_return_orders, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setListners();
    }

    private void setListners() {

        llReturnOrder.setOnClickListener(view -> {

            // Only a positive total from the last getItemTotal run sends the request; otherwise
            // the user is prompted to choose items.
            if(finalTot>0){
                addReturninfo();
                Log.e("selectedits:",new Gson().toJson(selected));
            }else{
                ToastUtils.makeToast(getActivity(),"Please select items you want to return");
            }
        });
    }

    private void addReturninfo() {
        try {
            final ProgressDialog pd = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            pd.setTitle("Please Wait");
            pd.setMessage("Loading");
            // Cancelable, so the user can close the progress dialog while the request keeps
            // running; both callbacks still dismiss it.
            pd.setCancelable(true);
            pd.show();

            final RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);

            Call<ResponseBody> call;


            // The eid preference is sent when it is set, and "0" otherwise. uid and branch_id go
            // in both cases, with selected serialised to a JSON array such as
            // [{"pid":"12","qty":"2"}].
            if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid))) {

                call = request.addReturnItem(myPreferences.getPreferences(MyPreferences.uid),myPreferences.getPreferences(MyPreferences.branch_id),myPreferences.getPreferences(MyPreferences.eid),new Gson().toJson(selected));

            }else{
                call = request.addReturnItem(myPreferences.getPreferences(MyPreferences.uid),myPreferences.getPreferences(MyPreferences.branch_id),"0",new Gson().toJson(selected));
            }
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Dismissed before the body is read, so the spinner closes even if parsing
                        // then throws into the catch below.
                        pd.dismiss();
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        LogUtils.e(json_response);
                        if (json.getInt("ack") == 1) {

                            ToastUtils.makeToast(getActivity(),json.getString("ack_msg"));
                            if(dismissListener != null){
                                // The listener receives the same selected list this sheet holds,
                                // not a copy.
                                dismissListener.onDialogDismiss(selected);
                                dismiss();
                            }

                        } else {
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Reached for a null body (response.body() is null on an HTTP error),
                        // unreadable JSON or a missing ack or ack_msg field. The activity check
                        // stops a toast after the fragment is detached.
                        if (getActivity() != null) ToastUtils.makeToast(getActivity(), "Return not placed");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    pd.dismiss();
                    System.out.print("error" + t.getMessage());
                    if (getActivity() != null) ToastUtils.makeToast(getActivity(), "Return not placed");
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(View view) {
        rvItems = view.findViewById(R.id.rvItems);
        llReturnOrder = view.findViewById(R.id.llReturn);

        tvTotal = view.findViewById(R.id.tvTotal);

        // The callback ignores position and data and recomputes everything from cartItems on each
        // change.
        orderAdapter = new ReturnOrderBottomsheetAdapter(getActivity(), true, false, cartItems, (position, data) -> {

            getItemTotal();

        });

        rvItems.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvItems.setAdapter(orderAdapter);


    }

    /**
     * Recomputes from scratch and clears both lists first. Every cart item with return_qty above
     * zero adds return_qty times order_item_selling_price, so qty 2 at 50.0 plus qty 1 at 30.0
     * gives 130.0. Each such item also gets an ItemIdQtyModel built from its order_item_id and
     * qty.
     */
    private void getItemTotal() {
        float total = 0;
        selected.clear();
        selectedItem.clear();

        for (int i = 0; i < cartItems.size(); i++) {

            Log.e("total::", String.valueOf(total));
            if (cartItems.get(i).return_qty > 0){

                total = total + (cartItems.get(i).return_qty * cartItems.get(i).order_item_selling_price);

                itemModel = new ItemIdQtyModel();

                itemModel.id = String.valueOf(cartItems.get(i).order_item_id);
                itemModel.qty = String.valueOf(cartItems.get(i).return_qty);

                selectedItem.add(itemModel);

            }

            Log.e("total1::", String.valueOf(total));
        }

        if(selectedItem != null && selectedItem.size()>0){

            // Each selected item becomes a map with string values under "pid" and "qty", the shape
            // that both the server call and the listener receive.
            for (ItemIdQtyModel i : selectedItem){

                HashMap<String,String> hashMap = new HashMap<>();

                if(!Validation.isNullOrEmpty(itemModel.qty)){

                    hashMap.put("pid",String.valueOf(i.id));
                    hashMap.put("qty",String.valueOf(i.qty));

                    selected.add(hashMap);
                }


            }
        }

        tvTotal.setText(GlobalElements.getCurrencySymbol()+GlobalElements.df.format(total));
        // Stored for the return button's check in setListners.
        finalTot=total;

    }

}
