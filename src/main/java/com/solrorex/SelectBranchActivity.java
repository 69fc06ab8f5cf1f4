/*
 * Lets a logged-in customer choose a branch and stores it as branch_id, branch_name and
 * branch_aid. onCreate first builds the list adapter, then fetches the customer's details for the
 * stored uid and fills the list from customer_branch. The adapter's item listener copies the
 * chosen branch into cbid, cbname and caid, and the confirm button saves those before opening
 * DashboardActivity. A customer with exactly one branch and no stored branch_id is sent on without
 * confirming.
 */
package com.solrorex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.adapter.BranchRecyclerAdapter;
import com.solrorex.custom.Validation;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.GeneralModel;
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

public class SelectBranchActivity extends AppCompatActivity {

    private MyPreferences myPreferences;
    private RecyclerView rvBranch;
    private ArrayList<GeneralModel> branchArraylist = new ArrayList<>();
    /**
     * Gson needs this TypeToken to build a list of GeneralModel objects instead of generic maps.
     */
    private Type branchType = new TypeToken<List<GeneralModel>>() {
    }.getType();
    private GeneralModel branchModel;
    /**
     * These are set only by the adapter's item listener. The confirm button saves nothing while
     * any of them is empty.
     */
    private String cbid, cbname, caid;
    private Button btnConfirm;
    private BranchRecyclerAdapter branchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_branch);
        myPreferences = new MyPreferences(this);
        initViews();
        // This must come after initViews because the response handler calls notifyDataSetChanged
        // on branchAdapter.
        fetchBranch();
        setListeners();
    }

    private void fetchBranch() {
        try {
            Log.e("cuid:", myPreferences.getPreferences(MyPreferences.uid));
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);

            Call<ResponseBody> call = request.getcustomerDetail(
                    myPreferences.getPreferences(MyPreferences.uid));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        // The list is emptied before the ack check, so a response whose ack is not
                        // 1 leaves it empty.
                        branchArraylist.clear();
                        if (json.getInt("ack") == 1) {
                            branchArraylist.addAll(new Gson().fromJson(
                                    json.getJSONObject("result").getJSONArray("customer_branch").toString(), branchType));
                            branchAdapter.notifyDataSetChanged();
                            // A customer with a single branch is not asked to choose it.
                            if (branchArraylist.size() == 1 && Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.branch_id))) {
                                myPreferences.setPreferences(MyPreferences.branch_id, branchArraylist.get(0).getId());
                                myPreferences.setPreferences(MyPreferences.branch_name, branchArraylist.get(0).getBranch_name());
                                myPreferences.setPreferences(MyPreferences.branch_aid, branchArraylist.get(0).getAid());
                                startActivity(new Intent(SelectBranchActivity.this, DashboardActivity.class));
                                finish();
                            }
                        } else {
                            ToastUtils.makeToast(SelectBranchActivity.this, "no result found");
                        }
                    } catch (Exception e) {
                        // A null body, a missing key or a parse error is only logged, and the list
                        // stays as it was after being cleared.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    ToastUtils.makeToast(SelectBranchActivity.this, "something goes wrong");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListeners() {
        // Unlike the single-branch path, this opens DashboardActivity without finishing, so this
        // screen stays beneath it. If a branch is selected but any of the three values is empty,
        // the tap does nothing.
        btnConfirm.setOnClickListener(view -> {
            // The adapter's selectedBranchId may be set from the stored branch_id; binding that
            // row reports it to the listener, so cbid, cbname and caid are set without a tap.
            if (Validation.isNullOrEmpty(branchAdapter.selectedBranchId)) {
                ToastUtils.makeToast(this, "Please select branch");
            } else if (!Validation.isNullOrEmpty(cbid) && !Validation.isNullOrEmpty(cbname) &&
                    !Validation.isNullOrEmpty(caid)) {
                myPreferences.setPreferences(MyPreferences.branch_id, cbid);
                myPreferences.setPreferences(MyPreferences.branch_name, cbname);
                myPreferences.setPreferences(MyPreferences.branch_aid, caid);
                startActivity(new Intent(this, DashboardActivity.class));
            }
        });
    }

    private void initViews() {
        btnConfirm = findViewById(R.id.btnConfirm);
        rvBranch = findViewById(R.id.rvBranch);
        branchAdapter = new BranchRecyclerAdapter(this, branchArraylist,
                (position, data) -> {
                    branchModel = (GeneralModel) data;
                    cbid = branchModel.getId();
                    cbname = branchModel.getBranch_name();
                    caid = branchModel.getAid();
                });
        rvBranch.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL,
                false));
        rvBranch.setAdapter(branchAdapter);
        // This runs before fetchBranch fills the list, so the preset takes effect only when rows
        // are bound after the response arrives.
        if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.branch_id))) {
            branchAdapter.selectedBranchId = myPreferences.getPreferences(MyPreferences.branch_id);
            branchAdapter.notifyDataSetChanged();
        }
    }
}
