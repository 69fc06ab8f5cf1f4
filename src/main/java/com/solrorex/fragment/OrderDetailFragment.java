/*
 * Shows one order that arrives as JSON under the "orderDetails" argument, reloads its items and
 * remarks from the server each time the fragment resumes, and offers the actions the viewer's role
 * and the order status allow. The role comes from preferences. A non-empty chef_id hides cancel,
 * approve, dispatch and return. A non-empty eid marks an employee who can approve, reject or
 * create a dispatch. Otherwise the viewer is a customer, who cancels with a typed reason.
 * setupViews sets button and total visibility from the model, both when the views are bound and
 * after every successful load. Reject and cancel post to the server and finish the host activity
 * when the reply's ack is 1, while approve, dispatch and create dispatch open TransportActivity
 * with a destination string naming the next screen.
 */
package com.solrorex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.TransportActivity;
import com.solrorex.adapter.OrderDetailAdapter;
import com.solrorex.base.BaseFragment;
import com.solrorex.common.Constants;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.interfaces.DialogDismissListener;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.CartItem;
import com.solrorex.object.EmployeeRights;
import com.solrorex.object.OrderHistoryModel;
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

public class OrderDetailFragment extends BaseFragment {
    /**
     * The one item list shared by the adapter and the return bottom sheet. Its contents are
     * replaced in place on each load, so both always see the current items without being given a
     * new list.
     */
    ArrayList<CartItem> cartArrayList = new ArrayList<>();
    private RecyclerView rvOrderItem;
    private TextView tvOrderId, tvOrderDate, tvOrderStatus, tvTotAmount, tvGrandAmount, tvCustomer, tvRemark, tvRemarkTitle;
    private Button btnCancel, btnApprove, btnDispatch, btnReturn, btnCreateDispatch;
    OrderDetailAdapter orderDetailAdapter;
    MyPreferences myPreferences;
    /**
     * eid is read as stored. uid takes the uid preference, or chef_id when uid is null or empty,
     * and stays null when both are.
     */
    private String uid, eid;
    /**
     * Parsed from the "orderDetails" argument. setupViews and every action read it without a null
     * check, so the arguments must carry that key before the view is created.
     */
    OrderHistoryModel orderHistoryModel;
    /**
     * Captures the generic List<CartItem> type through an anonymous TypeToken subclass, so Gson
     * builds CartItem objects rather than plain maps when reading the products array.
     */
    private Type cartType = new TypeToken<List<CartItem>>() {
    }.getType();
    private LinearLayout llTotal, llGrandTotal, llCustomer;
    private CardView cvRemark;

    /**
     * The instance has no arguments, so the caller must set an "orderDetails" bundle before the
     * fragment is added.
     */
    public static OrderDetailFragment getInstance() {
        return new OrderDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_orderdetail, container, false);
        myPreferences = new MyPreferences(getActivity());
        // An empty or missing eid is what later selects the customer path in setListeners and
        // setupViews.
        eid = myPreferences.getPreferences(MyPreferences.eid);

        if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.uid))) {
            uid = myPreferences.getPreferences(MyPreferences.uid);
        } else if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.chef_id))) {
            uid = myPreferences.getPreferences(MyPreferences.chef_id);
        }
        if (getArguments() != null) {
            // Parsed here, before onViewCreated, because initViews calls setupViews, which
            // dereferences the model at once.
            orderHistoryModel = new Gson().fromJson(getArguments().getString("orderDetails"), OrderHistoryModel.class);
            Log.e("model", new Gson().toJson(orderHistoryModel));
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first: the listeners are attached to the buttons it looks up, and it
        // also runs setupViews.
        initViews(view);
        setListeners();
    }

    private void setListeners() {
        // The same button has two meanings. With no eid it opens the cancel-with-reason dialog and
        // then deleteOrder. With an eid it asks a yes/no question and then calls rejectOrders.
        btnCancel.setOnClickListener(view -> {
            if (Validation.isNullOrEmpty(eid)) {
                openDeleteReasonDialog();
            } else {
                openRejectOrderDialog(getActivity(), this::rejectOrders);
            }
        });

        // The approve dialog only navigates. The approval itself happens on the TransportActivity
        // screen named "approve_order".
        btnApprove.setOnClickListener(view -> openApproveDialog(orderHistoryModel.getId()));

        btnDispatch.setOnClickListener(view -> startActivity(new Intent(getActivity(), TransportActivity.class).putExtra("destination", "distpatch_detail").putExtra("name", "Dispatch Detail").putExtra("order_id", orderHistoryModel.getId())));
        btnReturn.setOnClickListener(view -> {

            // The sheet receives the live cartArrayList, so it sees the items from the most recent
            // load.
            ReturnOrderBottomsheet returnOrderBottomsheet = ReturnOrderBottomsheet.getInstance(cartArrayList);
            returnOrderBottomsheet.show(getChildFragmentManager(), "return_order");
            // On dismiss the details request is enqueued and the host activity is finished right
            // after, without waiting for the reply.
            returnOrderBottomsheet.setDialogDismiss(o -> {
                getOrderDetails();
                getActivity().finish();
            });
        });

        btnCreateDispatch.setOnClickListener(view -> {
            // The whole model is sent as JSON, including the products list that getOrderDetails
            // copies into it, so the create-dispatch screen has the items without another request.
            startActivityForResult(new Intent(getActivity(), TransportActivity.class).putExtra("destination", "create_dispatch_first").putExtra("name", "Create Dispatch").putExtra("orderDetails", new Gson().toJson(orderHistoryModel)), Constants.CODE_REFRESH);

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for CODE_REFRESH closes this screen through the activity's back handling,
        // whatever resultCode or data came back.
        if (requestCode == Constants.CODE_REFRESH) {
            getActivity().onBackPressed();
        }
    }

    @SuppressLint("SetTextI18n")
    private void openApproveDialog(String id) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        // A transparent window background leaves only the inflated layout's own drawing visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_logout, null);
        TextView tvHeading = dialogView.findViewById(R.id.tvHeading);
        TextView tvInfo = dialogView.findViewById(R.id.tvInfo);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        Button btnConfirm = dialogView.findViewById(R.id.btnConfirm);

        tvHeading.setText("Approve Order");
        tvInfo.setText("Are you sure you want to approve this order?");
        btnCancel.setText("No");
        btnConfirm.setText("Yes");

        btnCancel.setOnClickListener(view -> alertDialog.dismiss());

        btnConfirm.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), TransportActivity.class).putExtra("destination", "approve_order").putExtra("name", "Approve Order").putExtra("order_id", id).putExtra("cbid", orderHistoryModel.getCbid()));
            alertDialog.dismiss();
            getActivity().finish();
        });

        alertDialog.setView(dialogView);
        // Not cancelable, so only the two buttons close the dialog; back or an outside touch does
        // nothing.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * The yes/no confirmation before an employee rejects an order; the order history asks the same.
     */
    static void openRejectOrderDialog(Activity activity, Runnable onYes) {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_logout, null);
        TextView tvHeading = dialogView.findViewById(R.id.tvHeading);
        TextView tvInfo = dialogView.findViewById(R.id.tvInfo);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        Button btnConfirm = dialogView.findViewById(R.id.btnConfirm);

        tvHeading.setText("Reject Order");
        tvInfo.setText("Are you sure you want to reject this order?");
        btnCancel.setText("No");
        btnConfirm.setText("Yes");

        btnCancel.setOnClickListener(view -> alertDialog.dismiss());

        btnConfirm.setOnClickListener(view -> {
            // onYes runs before the dialog is dismissed. Any dialog onYes opens therefore appears
            // while this one is still showing.
            onYes.run();
            alertDialog.dismiss();
        });

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Sends a "reject" status change built from the model's cid, remarks, order date and id, plus
     * the employee id and branch from preferences; the last argument is passed as null. On ack 1
     * it finishes the host activity, and in both ack cases it shows ack_msg as a toast.
     */
    private void rejectOrders() {
        try {
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.changeOrderStatus("reject",
                    orderHistoryModel.getCid(),
                    myPreferences.getPreferences(MyPreferences.eid),
                    myPreferences.getPreferences(MyPreferences.branch_id),
                    orderHistoryModel.getRemarks(), orderHistoryModel.getOrder_date(),
                    orderHistoryModel.getId(),
                    null);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Retrofit gives a null body for a non-2xx reply, so string() throws there
                        // and the catch below only prints the trace; the user sees nothing.
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("responce", json_response);
                        if (json.getInt("ack") == 1) {
                            // finish() only schedules the close, so getActivity() still returns
                            // the activity for the toast that follows.
                            getActivity().finish();
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));
                        } else {
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network failures are only printed to standard output; no dialog or toast is
                    // shown.
                    System.out.print("error" + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openDeleteReasonDialog() {
        // askCancelReason hands over the EditText content as a String, which makes the cast hold.
        askCancelReason(getActivity(), reason -> deleteOrder((String) reason));
    }

    /**
     * The cancel dialog: asks for a reason and hands it to onReason. Order history cancels through
     * it too.
     */
    @SuppressLint("SetTextI18n")
    static void askCancelReason(Activity activity, DialogDismissListener onReason) {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_remark, null);
        TextView tvHeading = dialogView.findViewById(R.id.tvHeading);
        EditText etRemark = dialogView.findViewById(R.id.etRemark);
        TextView tvCounter = dialogView.findViewById(R.id.tvWordCounter);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        Button btnConfirm = dialogView.findViewById(R.id.btnConfirm);

        etRemark.setHint("Enter delete reason..");
        tvHeading.setText("Delete order confirmation");

        etRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts characters, not words. For example 301 characters shows "301/300" in red,
                // and deleting one returns it to black.
                int counter = etRemark.length();
                tvCounter.setText(counter + "/300");

                if (counter > 300) {
                    tvCounter.setTextColor(activity.getResources().getColor(R.color.colorRed));
                } else {
                    tvCounter.setTextColor(activity.getResources().getColor(R.color.black));
                }
            }
        });

        btnCancel.setOnClickListener(view -> alertDialog.dismiss());

        // Clears any error marker on the field before the first confirm, so only a failed confirm
        // shows one.
        etRemark.setError(null);

        btnConfirm.setOnClickListener(view -> {

            // Only an empty reason is refused. Any non-empty text, of any length, is sent to
            // onReason.
            if (Validation.isNullOrEmpty(etRemark.getText().toString())) {
                etRemark.setError("Please enter reason");
            } else {
                onReason.onDialogDismiss(etRemark.getText().toString());
                alertDialog.dismiss();
            }
        });

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Shows a progress dialog, then posts the order id and the reason to cancelOrder. Only an ack
     * of 1 has a visible result: the host activity finishes and ack_msg is toasted. Any other ack
     * just closes the progress dialog.
     */
    private void deleteOrder(String reason) {
        try {
            final ProgressDialog pd = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            pd.setTitle("Please Wait");
            pd.setMessage("Loading");
            // Cancelable, so back can hide the progress dialog while the request keeps running and
            // its callback still fires.
            pd.setCancelable(true);
            pd.show();
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.cancelOrder(orderHistoryModel.getId(), reason);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Dismissed before the body is read, so a parse failure below still leaves
                        // the progress dialog closed.
                        pd.dismiss();
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        LogUtils.e(json_response);
                        if (json.getInt("ack") == 1) {
                            getActivity().finish();
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    pd.dismiss();
                    System.out.print("error" + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the same argument as onCreateView, replacing orderHistoryModel with a new object
     * built from the arguments.
     */
    @Override
    protected void manageIntents() {
        super.manageIntents();
        if (getArguments() != null) {
            orderHistoryModel = new Gson().fromJson(getArguments().getString("orderDetails"), OrderHistoryModel.class);

        }
    }

    private void initViews(View view) {
        rvOrderItem = view.findViewById(R.id.rvOrderItem);
        tvOrderId = view.findViewById(R.id.tvOrderId);
        tvOrderDate = view.findViewById(R.id.tvOrderDate);
        tvOrderStatus = view.findViewById(R.id.tvOrderStatus);
        tvTotAmount = view.findViewById(R.id.tvTotal);
        tvGrandAmount = view.findViewById(R.id.tvGrandTotal);
        btnCancel = view.findViewById(R.id.btnCancel);
        btnReturn = view.findViewById(R.id.btnReturn);
        btnApprove = view.findViewById(R.id.btnApprove);
        btnDispatch = view.findViewById(R.id.btnDispatch);
        btnCreateDispatch = view.findViewById(R.id.btnCreateDispatch);
        tvRemarkTitle = view.findViewById(R.id.tvRemarkTitle);
        tvRemark = view.findViewById(R.id.tvRemark);
        cvRemark = view.findViewById(R.id.cvRemark);
        llTotal = view.findViewById(R.id.llTotal);
        llGrandTotal = view.findViewById(R.id.llGrandTotal);
        llCustomer = view.findViewById(R.id.llCustomer);
        tvCustomer = view.findViewById(R.id.tvCustomerName);
        // Runs after every view above is found, because it writes to them, and before the adapter
        // exists, since it does not touch the list.
        setupViews();
        orderDetailAdapter = new OrderDetailAdapter(getActivity(), cartArrayList);
        rvOrderItem.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rvOrderItem.setAdapter(orderDetailAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from TransportActivity shows fresh items.
        // Without a connection it shows a dialog and keeps whatever was last displayed.
        if (GlobalElements.isConnectingToInternet(getActivity())) {
            getOrderDetails();
        } else {
            GlobalElements.showDialog(getActivity());
        }
    }

    private void setupViews() {
        // Rights are read only on the employee path, where rights.dispatch.insert must be 1 to
        // offer create dispatch.
        EmployeeRights rights = new Gson().fromJson(myPreferences.getPreferences(MyPreferences.rights), EmployeeRights.class);
        Log.e("order_no", orderHistoryModel.getOrder_no());
        tvOrderId.setText("Order No: #" + orderHistoryModel.getOrder_no());
        tvOrderStatus.setText(orderHistoryModel.getOrder_status_slug());
        // Reformats the stored date from dd-MM-yyyy to the "dd MMM, yyyy" display pattern.
        tvOrderDate.setText(GlobalElements.formatDate(orderHistoryModel.getOrder_date(), "dd-MM-yyyy", "dd MMM, yyyy"));
        tvTotAmount.setText(GlobalElements.getCurrencySymbol() + GlobalElements.df.format(orderHistoryModel.getOrder_total_amount()));
        tvGrandAmount.setText(GlobalElements.getCurrencySymbol() + GlobalElements.df.format(orderHistoryModel.getOrder_grand_total()));
        tvCustomer.setText(orderHistoryModel.getCustomer_name());
        // Status numbers drive visibility. 1 shows cancel and hides return, anything above 2 shows
        // dispatch, and 5 also shows return. For example, status 5 for a customer gives dispatch
        // and return, with cancel and approve hidden.
        int orderStatus = orderHistoryModel.getOrder_status();

        // The chef check comes first, so it wins even when an eid is also stored. Create dispatch
        // is left as the layout or an earlier call set it.
        if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.chef_id))) {
            btnCancel.setVisibility(View.GONE);
            btnApprove.setVisibility(View.GONE);
            btnDispatch.setVisibility(View.GONE);
            btnReturn.setVisibility(View.GONE);
        } else {
            // Only some statuses set return. At status 3 or 4 neither branch touches it, so it
            // keeps the visibility it had before this call.
            if (orderStatus == 1) {
                btnCancel.setVisibility(View.VISIBLE);
                btnReturn.setVisibility(View.GONE);
            }

            if (orderStatus > 2) {
                btnDispatch.setVisibility(View.VISIBLE);
            } else {
                btnDispatch.setVisibility(View.GONE);
            }

            if (orderStatus == 5) {
                btnReturn.setVisibility(View.VISIBLE);
            }

            // Employees see the customer's name but not the totals. Customers see no customer row,
            // and the totals unless their price flag is "0".
            if (!Validation.isNullOrEmpty(eid)) {
                llTotal.setVisibility(View.GONE);
                llGrandTotal.setVisibility(View.GONE);
                llCustomer.setVisibility(View.VISIBLE);
                // Approve and reject both need a pending order (status 1) and an update right of 1
                // on the model itself; otherwise both are hidden.
                if (orderStatus == 1 && orderHistoryModel.getUpdateRight() == 1) {
                    btnApprove.setVisibility(View.VISIBLE);
                    btnCancel.setVisibility(View.VISIBLE);
                } else {
                    btnCancel.setVisibility(View.GONE);
                    btnApprove.setVisibility(View.GONE);
                }

                // Create dispatch needs status 2 together with the insert right under dispatch in
                // the stored employee rights.
                if (orderStatus == 2 && rights.dispatch.insert == 1) {
                    btnCreateDispatch.setVisibility(View.VISIBLE);
                } else {
                    btnCreateDispatch.setVisibility(View.GONE);
                }
                // Set for every employee, even when the button is hidden, so the label is right if
                // a later call shows it.
                btnCancel.setText("Reject");
            } else {
                // Customer cancellation of a pending order (status 1) is governed by the
                // allowCancel preference being "1", compared without regard to case.
                if (orderStatus == 1 && myPreferences.getPreferences(MyPreferences.allowCancel).equalsIgnoreCase("1")) {
                    btnCancel.setVisibility(View.VISIBLE);
                    btnCancel.setText("Cancel");
                } else {
                    btnCancel.setVisibility(View.GONE);
                }
                btnApprove.setVisibility(View.GONE);
                // Only hides the totals. Nothing on this path makes them visible again, so after a
                // hide they stay hidden for this view.
                if (myPreferences.getPreferences(MyPreferences.customer_price_flag).equalsIgnoreCase("0")) {
                    llTotal.setVisibility(View.GONE);
                    llGrandTotal.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fetches the order by uid and model id. On ack 1 it copies customer city and phone into the
     * model, shows or hides the remark card, reruns setupViews and refills the item list from
     * result.products. Status, amounts and the other fields shown by setupViews still come from
     * the argument model, not from this reply.
     */
    public void getOrderDetails() {
        try {
            final ProgressDialog pd = new ProgressDialog(getActivity());
            pd.setTitle("Please Wait");
            pd.setMessage("Loading");
            pd.setCancelable(true);
            pd.show();
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.getOrderdetail(uid, orderHistoryModel.getId());
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        pd.dismiss();
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        // The list is cleared before ack is checked, and the adapter told at once. A
                        // reply with ack other than 1 therefore shows the item list empty until the
                        // next successful load.
                        cartArrayList.clear();
                        orderDetailAdapter.notifyDataSetChanged();
                        LogUtils.e(json_response);
                        if (json.getInt("ack") == 1) {
                            // A missing key throws JSONException here. The catch then leaves the
                            // list cleared, with city possibly set but remarks and items not
                            // updated.
                            orderHistoryModel.setCustomer_city(json.getJSONObject("result").getString("customer_city"));
                            orderHistoryModel.setCustomer_phone(json.getJSONObject("result").getString("customer_phone"));
                            String remarks = json.getJSONObject("result").getString("remarks");
                            Log.e("remarks::", remarks);

                            // Null or empty remarks hide both the title and the card, so an order
                            // with no remarks leaves no empty box.
                            if (!Validation.isNullOrEmpty(remarks)) {
                                tvRemarkTitle.setVisibility(View.VISIBLE);
                                cvRemark.setVisibility(View.VISIBLE);
                                tvRemark.setText(remarks);
                            } else {
                                tvRemarkTitle.setVisibility(View.GONE);
                                cvRemark.setVisibility(View.GONE);
                            }

                            // Runs before the list is refilled; it reads only model fields and
                            // preferences, not the items.
                            setupViews();
                            // Gson reads the products array through cartType into CartItem
                            // objects, added to the same list the adapter holds.
                            cartArrayList.addAll(new Gson().fromJson(json.getJSONObject("result").getJSONArray("products").toString(), cartType));
                            orderDetailAdapter.notifyDataSetChanged();
                            // A separate copy, so a later clear of cartArrayList at the start of a
                            // reload does not empty the model's products that create dispatch
                            // sends on.
                            orderHistoryModel.products = new ArrayList<>(cartArrayList);
                        }
                        Log.e("orderCartArray::", new Gson().toJson(orderHistoryModel.products));

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On failure the list is left as it was, because clearing only happens once a
                    // reply arrives.
                    pd.dismiss();
                    System.out.print("error" + t.getMessage());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
