package com.solrorex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.CartCheckout;
import com.solrorex.R;
import com.solrorex.adapter.MenuCategoryAdapter;
import com.solrorex.adapter.MenuItemAdapter;
import com.solrorex.base.BaseFragment;
import com.solrorex.common.GlobalElements;
import com.solrorex.common.StickHeaderItemDecoration;
import com.solrorex.custom.Validation;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.netUtils.RequestInterface;
import com.solrorex.netUtils.RetrofitClient;
import com.solrorex.object.BranchModel;
import com.solrorex.object.CartItem;
import com.solrorex.object.CategoryModel;
import com.solrorex.object.CustomerModel;
import com.solrorex.object.MenuItemModel;
import com.solrorex.utils.LogUtils;
import com.solrorex.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateOrderFragment extends BaseFragment {

    private RecyclerView rvMenu;
    private RecyclerView rvCategory;
    private ProgressBar progressBar;
    private LinearLayout llData;
    private EditText etSearch;
    private LinearLayout llSelectCustomer;
    private TextView tvSelectCustomer;
    private CardView cvDetail;
    private TextView tvBranchName;
    private TextView tvCustomerName;
    private TextView tvChange;
    LinearLayoutManager menuLayoutManager, categoryLayoutManager;
    RecyclerView.SmoothScroller categorySmoothScroller, menuSmoothScroller;
    /**
     * Every item from the last successful menu reply; searchMenu and setupAdapter group it by
     * category, and setItemQuantity matches cart lines against it before writing the local cart.
     */
    ArrayList<MenuItemModel> menuItemArraylist = new ArrayList<>();
    /**
     * Categories from the last category reply, including ones with no items; the scroll listener
     * looks headers up here, and getCategory clears it before each refill.
     */
    ArrayList<CategoryModel> categoryArrayList = new ArrayList<>();
    /**
     * Lines of the server cart from the last getCartItems reply; it is empty when that reply's ack
     * is not 1, so the broadcast count then drops to 0.
     */
    ArrayList<CartItem> cartItemArrayList = new ArrayList<>();
    /** Runs the local cart's database work in order, one job at a time, for every Create order screen. */
    private static final ExecutorService cartWriter = Executors.newSingleThreadExecutor();
    /**
     * What the menu list shows: a CategoryModel header followed by that category's MenuItemModel
     * rows, repeated; positions in it are the adapter positions that the callbacks and the scroll
     * listener use.
     */
    ArrayList<Object> feed = new ArrayList<>();
    /**
     * The full unsearched feed built by setupAdapter, kept so that clearing the search can restore
     * feed without regrouping the lists.
     */
    ArrayList<Object> filtered = new ArrayList<>();
    /**
     * Categories that have at least one item, which are the ones the category bar shows;
     * setupAdapter refills it in step with filtered.
     */
    ArrayList<CategoryModel> categories = new ArrayList<>();
    /**
     * Customer id from the last pick in the dialog; Confirm stores it under the uid preference.
     */
    private String cuid;
    ArrayAdapter<CustomerModel> customerAdapter;
    ArrayAdapter<BranchModel> branchAdapter;

    private MenuItemAdapter menuAdapter;
    private TextView tvTotal;
    private RelativeLayout rlCheckout;

    /**
     * Id sent as the user on every menu and cart request: the uid or chef_id preference at first,
     * then the uid preference again after a customer pick, and after Confirm (when eid is set) the
     * picked customer's id.
     */
    private String uid;

    /**
     * Branch id from the last branch pick; Confirm stores it as the branch_id preference that
     * every menu and cart request reads.
     */
    private String cbid;
    // The names of the last picked customer and branch, which the fields must still show on Confirm.
    private String cname, bname;
    private BroadcastReceiver broadcastReceiver;
    MyPreferences myPreferences;
    private Type menuCategoryType = new TypeToken<List<CategoryModel>>() {
    }.getType();
    private MenuItemModel menuItemModel;
    private MenuCategoryAdapter categoryAdapter;
    private Type menuItemType = new TypeToken<List<MenuItemModel>>() {
    }.getType();
    private Type cartItemType = new TypeToken<List<CartItem>>() {
    }.getType();
    /**
     * Backing lists for the dialog's adapters; the replies fill them through customerAdapter and
     * branchAdapter, and Cancel or Confirm clear them.
     */
    ArrayList<CustomerModel> customers = new ArrayList<>();
    ArrayList<BranchModel> branches = new ArrayList<>();


    public static CreateOrderFragment getInstance() {
        return new CreateOrderFragment();
    }

    /**
     * Reads the acting user id before the view exists: the uid preference if it is set, else
     * chef_id, else uid stays null. myPreferences is created here because onViewCreated and every
     * request need it.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_order, container, false);

        myPreferences = new MyPreferences(getActivity());
        if(! Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.uid))){
            uid = myPreferences.getPreferences(MyPreferences.uid);

        }else if(!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.chef_id))){
            uid = myPreferences.getPreferences(MyPreferences.chef_id);
        }


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        // With the eid preference set, nothing loads until a customer and branch are confirmed, so
        // the menu area and spinner are hidden and the select prompt is shown; Confirm later calls
        // updateViews.
        if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid))){
            openSelectionDialog();
            llSelectCustomer.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }else{
            // Without eid, the stored uid and branch_id are used as they are and the menu loads at
            // once.
            updateViews();
        }




        setListeners();
    }

    private void setListeners() {
        tvSelectCustomer.setOnClickListener(view -> {
            openSelectionDialog();
        });
        tvChange.setOnClickListener(view -> {
            openSelectionDialog();
        });
        // Back leaves the screen through the activity; enter only hides the keyboard.
        etSearch.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                getActivity().onBackPressed();
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                GlobalElements.hideKeyboard(getActivity(), etSearch);
            }
            // Returning false lets the field handle the key as usual after this listener.
            return false;
        });


        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field restores feed from filtered; any other text rebuilds feed through
                // searchMenu on every edit, using the field's current text.
                int len = editable.toString().length();
                if (len == 0) {
                    feed.clear();
                    feed.addAll(filtered);
                    menuAdapter.notifyDataSetChanged();
                } else {
                    searchMenu();
                }


            }
        });

        // CartCheckout is started for a result with request code 1; onActivityResult reacts only
        // to its result code.
        rlCheckout.setOnClickListener(view -> {
            Intent i = new Intent(getActivity(), CartCheckout.class);
            startActivityForResult(i, 1);
        });

        rvMenu.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps the category bar in step with the menu. The first fully visible row names
                // the current category, either as a header or through an item's category id. The
                // bar marks that category through the static MenuCategoryAdapter.selectedCategory
                // and scrolls to it. NO_POSITION and an empty feed are skipped.
                int visiblePosition = menuLayoutManager.findFirstCompletelyVisibleItemPosition();

                if (visiblePosition != RecyclerView.NO_POSITION && feed.size() > 0) {
                    if (feed.get(visiblePosition) instanceof CategoryModel) {
                        int catIndex = categoryArrayList.indexOf(feed.get(visiblePosition));
                        if (catIndex != -1) {
                            MenuCategoryAdapter.selectedCategory = categoryArrayList.get(catIndex).getId();
                            categoryAdapter.notifyDataSetChanged();

                            rvCategory.smoothScrollToPosition(catIndex);
                        }


                    } else if (feed.get(visiblePosition) instanceof MenuItemModel) {
                        MenuItemModel m = (MenuItemModel) feed.get(visiblePosition);
                        // The probe carries only the item's category id and an empty name, so
                        // whether indexOf finds it depends on how CategoryModel's equals compares.
                        CategoryModel c = new CategoryModel("", m.getCategory_id());
                        int catIndex = categoryArrayList.indexOf(c);
                        if (catIndex != -1) {
                            MenuCategoryAdapter.selectedCategory = categoryArrayList.get(catIndex).getId();
                            categoryAdapter.notifyDataSetChanged();
                            rvCategory.smoothScrollToPosition(catIndex);
                        }


                    }
                }


            }
        });
    }

    private void openSelectionDialog() {
        // Builds a new dialog, new adapters and a new customer request each time it opens, whether
        // from the first screen or from the select and change links.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_select_customer, null);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        Button btnConfirm = dialogView.findViewById(R.id.btnConfirm);
        AutoCompleteTextView autoCustomer = dialogView.findViewById(R.id.autoCustomer);
        AutoCompleteTextView autoBranch = dialogView.findViewById(R.id.autoBranch);

        // A threshold of 1 starts suggestions after one typed character.
        autoCustomer.setThreshold(1);
        autoBranch.setThreshold(1);

        // Both shown names must be set for the fields to be prefilled. A prefilled name passes
        // Confirm only if it equals cname or bname from a pick made earlier in this fragment;
        // otherwise the user must pick again.
        if(!Validation.isNullOrEmpty(tvCustomerName.getText().toString()) && !Validation.isNullOrEmpty(tvBranchName.getText().toString())){

            autoCustomer.setText(tvCustomerName.getText().toString());
            autoCustomer.setSelection(autoCustomer.getText().length());

            autoBranch.setText(tvBranchName.getText().toString());
            autoBranch.setSelection(autoBranch.getText().length());

        }

        // The branch field stays disabled until a customer is picked, since branches are loaded
        // for that customer's id.
        autoBranch.setEnabled(false);
        // The adapters wrap the customers and branches lists and are kept in fields so that the
        // request replies can fill them.
        autoCustomer.setAdapter(customerAdapter=new ArrayAdapter<CustomerModel>(getActivity(), android.R.layout.simple_spinner_dropdown_item,customers));
        autoBranch.setAdapter(branchAdapter=new ArrayAdapter<BranchModel>(getActivity(), android.R.layout.simple_spinner_dropdown_item, branches));


        // Touching a field opens its full list; returning false lets the touch go on to focus the
        // field and place the cursor.
        autoCustomer.setOnTouchListener((view, motionEvent) -> {
            autoCustomer.showDropDown();
            return false;
        });

        autoBranch.setOnTouchListener((view, motionEvent) -> {
            autoBranch.showDropDown();
            return false;
        });




        try {
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            // Customers are fetched for the eid preference, and the reply fills customerAdapter.
            Call<ResponseBody> call = request.getAllCustomer(myPreferences.getPreferences(MyPreferences.eid));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("customer_responce>>", json_response);

                        // The old list is dropped first, so a reply whose ack is not 1 leaves the
                        // field with no customers.
                        customerAdapter.clear();

                        // Each parsed customer reply empties the local cart on a new thread
                        // outside cartWriter and reports a count of 0, whatever the ack; the
                        // checkout bar then stays hidden until getCartItems reports again.
                        new Thread(() -> GlobalElements.getAppDatabase().cartDao().nukeTable()).start();
                        getActivity().runOnUiThread(() -> updateCartCount(0));

                        Type customerType = new TypeToken<List<CustomerModel>>() {
                        }.getType();

                        // Only ack 1 counts as success; any other value shows the server's ack_msg
                        // as a toast.
                        if (json.getInt("ack") == 1) {
                            JSONArray result = json.getJSONArray("result");
                            customerAdapter.addAll(new Gson().<List<CustomerModel>>fromJson(result.toString(), customerType));

                            // This must run after the list has been filled through the adapter.
                            customerAdapter.notifyDataSetChanged();
                            autoCustomer.invalidate();

                            Log.e("customerList", new Gson().toJson(customers));


                        } else {
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));
                        }
                        // Refilled through the adapter and its filter reset, as for branches, since
                        // a name typed before this reply leaves the adapter showing its own copy.
                        customerAdapter.getFilter().filter(null);

                    } catch (Exception e) {
                        // Any failure in reading or parsing the reply ends here with only a stack
                        // trace.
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


        // A customer pick records the id and name, clears bname so that Confirm needs a fresh
        // branch pick, and loads that customer's branches.
        autoCustomer.setOnItemClickListener((adapterView, view, position, id) -> {

            CustomerModel selection = (CustomerModel) adapterView.getItemAtPosition(position);
            cuid = selection.id;
            cname = selection.name;
            // A new customer needs its own branch, so the branch must be picked again.
            bname = null;

            // uid goes back to the stored uid preference, which still holds the earlier value
            // until Confirm.
            uid = myPreferences.getPreferences(MyPreferences.uid);
            getAllBranches(cuid);
            autoBranch.setEnabled(true);

        });

        // cbid is set only when an item is picked from the list. If the branch text is typed but
        // not picked, Confirm refuses it.
        autoBranch.setOnItemClickListener((adapterView, view, position, id) -> {

            BranchModel selectedBranch = (BranchModel) adapterView.getItemAtPosition(position);
            cbid = selectedBranch.id;
            bname = selectedBranch.branch_name;

        });

        // Cancel changes no preferences, so the screen keeps the previous customer and branch, or
        // stays on the select prompt if none was confirmed.
        btnCancel.setOnClickListener(view -> {
            customers.clear();
            branches.clear();
            alertDialog.dismiss();

        });

        btnConfirm.setOnClickListener(view -> {

            // Each field must show the name last picked from its list, so cuid and cbid always
            // belong to the names that are stored.
            if (Validation.isNullOrEmpty(autoCustomer.getText().toString()) || !autoCustomer.getText().toString().equals(cname)) {
                autoCustomer.setError("Please select customer");
                autoCustomer.requestFocus();

            } else if (Validation.isNullOrEmpty(autoBranch.getText().toString()) || !autoBranch.getText().toString().equals(bname)) {
                autoBranch.setError("Please select branch");
                autoBranch.requestFocus();

            } else {
                customers.clear();
                branches.clear();
                // The customer id is stored under the uid key, so after updateViews every menu and
                // cart request sends the customer's id as the user.
                myPreferences.setPreferences(MyPreferences.uid, cuid);
                myPreferences.setPreferences(MyPreferences.name, autoCustomer.getText().toString());
                myPreferences.setPreferences(MyPreferences.branch_name, autoBranch.getText().toString());
                myPreferences.setPreferences(MyPreferences.branch_id, cbid);

                Log.e("cid",myPreferences.getPreferences(MyPreferences.uid));
                Log.e("cname",myPreferences.getPreferences(MyPreferences.name));
                Log.e("bid",myPreferences.getPreferences(MyPreferences.branch_id));
                Log.e("branchname",myPreferences.getPreferences(MyPreferences.branch_name));

                // updateViews hides the prompt and reloads categories, menu and cart for the new
                // branch.
                updateViews();
                alertDialog.dismiss();
            }

        });
        alertDialog.setView(dialogView);
        alertDialog.setCancelable(true);
        alertDialog.show();

    }

    /**
     * Shows the stored customer and branch card and reloads uid only when the eid preference is
     * set, then starts the load chain in either case.
     */
    private void updateViews() {
        if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid))){
            cvDetail.setVisibility(View.VISIBLE);
            uid = myPreferences.getPreferences(MyPreferences.uid);
            tvCustomerName.setText(myPreferences.getPreferences(MyPreferences.name));
            tvBranchName.setText(myPreferences.getPreferences(MyPreferences.branch_name));
        }

        llSelectCustomer.setVisibility(View.GONE);
        getCategory();
    }

    /**
     * Loads the branches of the given customer into branchAdapter, replacing what it held.
     */
    private void getAllBranches(String id) {
        Log.e("id", id);
        try {
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.getAllBranches(id);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("branch_responce>>", json_response);

                        // Cleared before the ack check, so a failed reply leaves no branch to pick
                        // and Confirm cannot pass.
                        branchAdapter.clear();

                        Type branchType = new TypeToken<List<BranchModel>>() {
                        }.getType();

                        if (json.getInt("ack") == 1) {
                            JSONArray result = json.getJSONArray("result");
                            branchAdapter.addAll(new Gson().<List<BranchModel>>fromJson(result.toString(), branchType));
                            branchAdapter.notifyDataSetChanged();

                            Log.e("branchList", new Gson().toJson(branches));


                        } else {
                            ToastUtils.makeToast(getActivity(), "" + json.getString("ack_msg"));
                        }
                        // The adapter is refilled itself and its filter reset, since once the field has
                        // filtered it the adapter shows its own copy of the list.
                        branchAdapter.getFilter().filter(null);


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
     * Rebuilds feed from the full lists rather than from filtered, keeping category order and
     * adding a header only when at least one of its items matches. Example: with Drinks holding
     * Chai and Cola, the text "CH" gives feed [Drinks, Chai].
     */
    private void searchMenu() {
        feed.clear();
        for (CategoryModel c : categoryArrayList) {
            ArrayList<Object> categoryProducts = new ArrayList<>();
            for (MenuItemModel m : menuItemArraylist) {
                // The match is a case-insensitive substring test on the product name. feed holds
                // the same item objects as menuItemArraylist, so quantities already set on them
                // still show.
                if (c.getId() == m.getCategory_id() && m.getProduct_name().toLowerCase().contains(etSearch.getText().toString().toLowerCase())) {
                    categoryProducts.add(m);
                }

            }

            if (categoryProducts.size() > 0) {
                feed.add(c);
                feed.addAll(categoryProducts);
            }
        }
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Binds the views and builds the adapters once per view; feed and categories are handed to the
     * adapters here and are later changed in place, never replaced.
     */
    private void initViews(View view) {
        rvMenu = view.findViewById(R.id.rvMenu);
        rvCategory = view.findViewById(R.id.rvMenuCategory);
        rlCheckout = view.findViewById(R.id.llMiniSnippet);

        tvTotal = view.findViewById(R.id.tvTotal);
        etSearch = view.findViewById(R.id.etSearch);
        progressBar = view.findViewById(R.id.pbLoading);
        llData = view.findViewById(R.id.llData);
        llSelectCustomer = view.findViewById(R.id.llSelectCustomer);
        tvSelectCustomer = view.findViewById(R.id.tvSelectCustomer);
        cvDetail = view.findViewById(R.id.cvBranch);
        tvCustomerName = view.findViewById(R.id.tvCustomerName);
        tvBranchName = view.findViewById(R.id.tvBranchName);
        tvChange = view.findViewById(R.id.tvChangeBranch);

        // Both callbacks send the new quantity to the server cart, and the local cart follows once
        // the server has taken it. The first skips quantity 0; the second removes the line at 0.
        menuAdapter = new MenuItemAdapter(getActivity(), feed, (position, data) -> {
            MenuItemModel menuItemModel = (MenuItemModel) data;
            float qty = menuItemModel.getQuantity();
            Log.e("recived_qty", String.valueOf(qty));
            if (qty > 0) {
                addItemToCart(menuItemModel, position);
            }

        }, (position, data) -> {

            MenuItemModel menuItemModel = (MenuItemModel) data;
            if (menuItemModel.getQuantity() > 0) addItemToCart(menuItemModel, position);
            else removeCartItem(menuItemModel, position);


        });

        // The menu layout manager is kept so that the scroll listener and scrollToCategory can
        // read and drive its positions.
        menuLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvMenu.setLayoutManager(menuLayoutManager);
        rvMenu.addItemDecoration(new StickHeaderItemDecoration(menuAdapter));
        rvMenu.setAdapter(menuAdapter);

        // The category bar shows the categories list, and a tap calls scrollToCategory with the
        // tapped entry.
        categoryAdapter = new MenuCategoryAdapter(categories, this::scrollToCategory);
        categoryLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvCategory.setLayoutManager(categoryLayoutManager);
        rvCategory.setAdapter(categoryAdapter);

        categorySmoothScroller = new LinearSmoothScroller(getActivity()) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        // SNAP_TO_START puts the target row at the top of the list rather than just into view;
        // this one scroller object is reused for each jump.
        menuSmoothScroller = new LinearSmoothScroller(getActivity()) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
    }

    /**
     * Applies a server removal to the local cart on cartWriter: the line's approved quantity
     * becomes the item's current quantity, and below 0.5 the line is deleted. Example: quantity 0
     * deletes it, while 0.5 keeps it with approved_qty 0.5. Nothing happens when no local line
     * exists for the item id.
     */
    private void removeFromCart(MenuItemModel menuItemModel, int position) {

        cartWriter.execute(() -> {

            CartItem cartItem = GlobalElements.getAppDatabase().cartDao().getCartMenuItem(menuItemModel.getId());
            if (cartItem != null) {


                cartItem.approved_qty = menuItemModel.getQuantity();
                if (cartItem.approved_qty < 0.5) {
                    GlobalElements.getAppDatabase().cartDao().delete(cartItem);
                } else {
                    GlobalElements.getAppDatabase().cartDao().update(cartItem);
                }

                // Only the changed row is redrawn, and on the UI thread, since this runs on
                // cartWriter.
                getActivity().runOnUiThread(() -> menuAdapter.notifyItemChanged(position));
            }
        });
    }

    /**
     * Applies a server add to the local cart on cartWriter: a new line copies the item's name,
     * category, image, prices and discount, while an existing line only takes the new approved
     * quantity.
     */
    private void addToCart(MenuItemModel menuItemModel, int position) {

        cartWriter.execute(() -> {

            CartItem cartItem = GlobalElements.getAppDatabase().cartDao().getCartMenuItem(menuItemModel.getId());
            if (cartItem == null) {
                CartItem cart = new CartItem();
                cart.order_item_id = menuItemModel.getId();
                cart.cid = menuItemModel.getCategory_id();
                cart.category_name = menuItemModel.getCategory_name();
                cart.image = menuItemModel.getImage();
                cart.order_item_name = menuItemModel.getProduct_name();
                cart.order_item_selling_price = menuItemModel.getSelling_price();
                cart.order_item_discount = menuItemModel.getDiscount();
                cart.order_item_discount_amount = menuItemModel.getDiscount_amount();
                // order_item_qty holds the item's stock quantity and approved_qty the chosen
                // quantity.
                cart.order_item_qty = (float)menuItemModel.getStock_qty();
                cart.approved_qty = menuItemModel.getQuantity();
                cart.order_item_original_price = menuItemModel.getOrignal_price();
                GlobalElements.getAppDatabase().cartDao().insertAll(cart);

            } else {
                cartItem.approved_qty = menuItemModel.getQuantity();
                GlobalElements.getAppDatabase().cartDao().update(cartItem);
            }

            // Only the tapped row is redrawn here; the getCartItems reply that follows rewrites
            // the table and redraws the whole list.
            getActivity().runOnUiThread(() -> menuAdapter.notifyItemChanged(position));
        });
    }

    /**
     * Finds the tapped category's header in feed and smooth-scrolls it to the top. When the header
     * is absent, as when a search hides all its items, the list scrolls to the first row.
     */
    private void scrollToCategory(int position, Object data) {
        int selectedCatIndex = feed.indexOf(data);
        if (selectedCatIndex != -1) {
            menuSmoothScroller.setTargetPosition(selectedCatIndex);
        } else {
            menuSmoothScroller.setTargetPosition(0);
        }

        menuLayoutManager.startSmoothScroll(menuSmoothScroller);
    }

    /**
     * Asks the server to drop the line, passing the cart line id and the cid that setItemQuantity
     * copied from the server cart; the local cart is changed and the cart reloaded only on ack 1.
     */
    private void removeCartItem(MenuItemModel menuItemModel, int position) {
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> progressBar.setVisibility(View.VISIBLE));
            }
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.removeCartitems(uid, String.valueOf(menuItemModel.getCart_id()), String.valueOf(menuItemModel.getCid()), myPreferences.getPreferences(MyPreferences.branch_id));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> progressBar.setVisibility(View.GONE));
                        }
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("response::", json_response);
                        // The local write is queued before the reload starts, so cartWriter runs
                        // it before the reload's reply replaces the table.
                        if (json.getInt("ack") == 1) {
                            removeFromCart(menuItemModel, position);
                            getCartItems();

                        } else {
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> progressBar.setVisibility(View.GONE));
            }

        }
    }

    /**
     * Sends the item's current quantity for its menu id and the stored branch; on ack 1 the local
     * cart takes the same quantity, and then the server cart is read back.
     */
    private void addItemToCart(MenuItemModel menuItemModel, int position) {
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> progressBar.setVisibility(View.VISIBLE));
            }
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.addItemToCart(uid, menuItemModel.getQuantity(), String.valueOf(menuItemModel.getId()), myPreferences.getPreferences(MyPreferences.branch_id));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> progressBar.setVisibility(View.GONE));
                        }
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("cartresponce::", json_response);
                        if (json.getInt("ack") == 1) {

                            // The same order as in removeCartItem: the local write is queued ahead
                            // of the reload's table rewrite.
                            addToCart(menuItemModel, position);
                            getCartItems();
                        } else {
                            ToastUtils.makeToast(getActivity(), json.getString("ack_msg"));

                        }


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
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> progressBar.setVisibility(View.GONE));
            }
        }
    }

    /**
     * Only the result code is checked: 10 closes the host activity, and 1 reloads the cart and
     * then leaves this screen with a back press.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 10) {
            getActivity().finish();
        }
        if (resultCode == 1) {
            getCartItems();
            Log.e("requestCode==", String.valueOf(requestCode));
            getActivity().onBackPressed();
        }

    }

    /**
     * First step of the load chain, fetching categories for uid and the stored branch. It goes on
     * to getMenu only on ack 1, since setupAdapter groups items by these categories.
     */
    public void getCategory() {
        LogUtils.e("category called");
        try {
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.getCategory(uid, myPreferences.getPreferences(MyPreferences.branch_id));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        Log.e("categoriesResponce>>", json_response);
                        // Cleared before the ack check, so a failed reply leaves no categories.
                        categoryArrayList.clear();

                        if (json.getInt("ack") == 1) {
                            categoryArrayList.addAll(new Gson().fromJson(json.getJSONArray("result").toString(), menuCategoryType));
                            Log.e("categories>>", categoryArrayList.toString());

                            getMenu();
                        } else {
                            ToastUtils.makeToast(getActivity(), "" + json.getString("ack_msg"));
                        }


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
     * Second step: shows the spinner, loads all products for uid and the branch, then rebuilds the
     * list and reads the cart so that the rows get their quantities.
     */
    public void getMenu() {
        LogUtils.e("menu called");
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> progressBar.setVisibility(View.VISIBLE));

            }
            String bid = myPreferences.getPreferences(MyPreferences.branch_id);
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.getProduct(uid, bid);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Any reply, successful or not, hides the spinner and shows the data area;
                        // a network failure hides the data area instead.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                progressBar.setVisibility(View.GONE);
                                llData.setVisibility(View.VISIBLE);
                            });
                        }
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);
                        menuItemArraylist.clear();
                        Log.e("menuResponce>>", json_response);

                        if (json.getInt("ack") == 1) {
                            menuItemArraylist.addAll(new Gson().fromJson(json.getJSONArray("result").toString(), menuItemType));
                            // setupAdapter must run before getCartItems, since setItemQuantity
                            // writes quantities onto the item objects in feed.
                            setupAdapter();
                            getCartItems();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {

                            progressBar.setVisibility(View.GONE);
                            llData.setVisibility(View.GONE);
                        });

                    }
                    System.out.print("error" + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups the menu by category, in categoryArrayList order, into filtered, keeps in categories
     * only the ones with items, then copies filtered into feed. Example: categories A(1), B(2) and
     * C(3) with items x and y in 1 and z in 3 give filtered [A, x, y, C, z] and categories [A, C].
     * Items whose category id is in no category are dropped.
     */
    private void setupAdapter() {
        filtered.clear();
        categories.clear();
        for (CategoryModel categoryModel : categoryArrayList) {
            ArrayList<Object> categoryProducts = new ArrayList<>();
            for (MenuItemModel menuItemModel : menuItemArraylist) {
                if (categoryModel.getId() == menuItemModel.getCategory_id()) {

                    categoryProducts.add(menuItemModel);
                }
            }

            if (categoryProducts.size() > 0) {
                categories.add(categoryModel);
                filtered.add(categoryModel);
                filtered.addAll(categoryProducts);
            }
        }


        // feed is refilled in place because the menu adapter holds this same list.
        feed.clear();
        feed.addAll(filtered);
        menuAdapter.notifyDataSetChanged();
        categoryAdapter.notifyDataSetChanged();
    }


    /**
     * Reads the server cart for uid and the branch; every parsed reply, ack 1 or not, goes on to
     * set quantities, rewrite the local cart and broadcast the line count.
     */
    public void getCartItems() {

        try {
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = request.getCartitems(uid, myPreferences.getPreferences(MyPreferences.branch_id));

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String json_response = response.body().string();
                        JSONObject json = new JSONObject(json_response);

                        cartItemArrayList.clear();
                        Log.e("cartItemsList::", json_response);
                        if (json.getInt("ack") == 1) {
                            // The lines sit under result.cartitems, not directly under result as
                            // in the other replies.
                            cartItemArrayList.addAll(new Gson().fromJson(json.getJSONObject("result").getJSONArray("cartitems").toString(), cartItemType));

                        }

                        setItemQuantity();
                        // The count is the number of cart lines, not the sum of quantities, and
                        // lines for items not on this menu count too.
                        updateCartCount(cartItemArrayList.size());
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
     * Makes the server cart decide the quantities: every item row in feed is first reset to 0,
     * then each cart line sets its matching item's cart id, cid and quantity. Example: feed items
     * 5 and 7 with one cart line for item 7 at qty 2 leaves item 5 at 0 and item 7 at 2.
     */
    private void setItemQuantity() {
        for (Object o : feed) {
            if (o instanceof MenuItemModel) {
                ((MenuItemModel) o).setQuantity(0);
            }
        }

        for (CartItem cartItem : cartItemArrayList) {
            MenuItemModel itemModel;
            for (Object o : feed) {
                if (o instanceof MenuItemModel) {
                    itemModel = ((MenuItemModel) o);
                    if (cartItem.order_item_id == itemModel.getId()) {
                        itemModel.setCart_id(cartItem.cart_id);
                        // The item's cid takes the cart line's own id, which removeCartItem sends
                        // back; the CartItem's cid field is reused below for the category id.
                        itemModel.setCid(cartItem.id);
                        itemModel.setQuantity(cartItem.order_item_qty);

                    }
                }
            }

        }

        // The rows read their quantities from the local cart, so it takes the server cart's lines,
        // which the dashboard's cards change too.
        List<CartItem> lines = new ArrayList<>();
        for (CartItem cartItem : cartItemArrayList) {
            for (MenuItemModel itemModel : menuItemArraylist) {
                if (cartItem.order_item_id == itemModel.getId()) {
                    // Lines whose item is not in menuItemArraylist are left out of the local cart,
                    // and approved_qty takes the server quantity so the local rows match it.
                    cartItem.cid = itemModel.getCategory_id();
                    cartItem.approved_qty = cartItem.order_item_qty;
                    lines.add(cartItem);
                    break;
                }
            }
        }
        // The clear and the insert run together as one cartWriter job, so any add or remove queued
        // earlier lands first and is then replaced by the server's lines; the whole list is
        // redrawn afterwards.
        cartWriter.execute(() -> {
            GlobalElements.getAppDatabase().cartDao().nukeTable();
            GlobalElements.getAppDatabase().cartDao().insertAll(lines.toArray(new CartItem[0]));
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> menuAdapter.notifyDataSetChanged());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading the cart on every resume picks up cart changes made while another screen was
        // in front.
        getCartItems();
        if (getActivity() != null) {

            if (broadcastReceiver != null) {

                LocalBroadcastManager.getInstance(getActivity()).registerReceiver((broadcastReceiver), new IntentFilter("notification"));
            }
        }
    }

    @Override
    public void onStop() {
        if (getActivity() != null) {
            if (broadcastReceiver != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
            }
        }
        super.onStop();
    }


    /**
     * Tells listeners of the local "notification" broadcast to refresh with the new line count,
     * and shows the checkout bar only for a count above 0. getActivity() must be non-null when
     * this runs.
     */
    private void updateCartCount(int count) {
        Intent pushNotification = new Intent("notification");
        pushNotification.putExtra("refresh", true);
        pushNotification.putExtra("counts", count);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(pushNotification);
        getActivity().runOnUiThread(() -> {
            if (count > 0) {
                rlCheckout.setVisibility(View.VISIBLE);
            } else {
                rlCheckout.setVisibility(View.GONE);
            }
        });

    }
}
