/*
 * Shows invoice line items in a bottom sheet, lets the user filter them by name and pick
 * quantities, then hands the picked items back through a DialogDismissListener. getInstance packs
 * the items into the arguments as JSON. onCreateView parses them into items and copies the same
 * objects into filteredItem, which the adapter displays. Each adapter callback calls getItemTotal,
 * which rebuilds the selection from every item with approved_qty above zero and shows the total.
 * The confirm row passes that selection to the listener and closes the sheet, so setDialogDismiss
 * must be called first for anything to be delivered.
 */
package com.solrorex.fragment;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.R;
import com.solrorex.adapter.InvoiceSalesBottomsheetAdapter;
import com.solrorex.common.GlobalElements;
import com.solrorex.custom.Validation;
import com.solrorex.interfaces.DialogDismissListener;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.object.ItemIdQtyModel;
import com.solrorex.object.SalesInvoiceModel;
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

public class InvoiceItemsBottomsheet extends BottomSheetDialogFragment
{
    private RecyclerView rvItems;
    private LinearLayout llConfirm;
    private EditText etSearch;
    private TextView tvTotal;
    private MyPreferences myPreferences;
    /**
     * Full list parsed from the arguments. filteredItem holds references to these same objects, so
     * a change made to an object shown in the list is seen here too, and totals still count rows
     * the search hides.
     */
    private ArrayList<SalesInvoiceModel> items = new ArrayList<>();
    /**
     * Backing list handed to the adapter. It is only cleared and refilled in place, never
     * replaced, so the adapter keeps reading the list it was given.
     */
    private ArrayList<SalesInvoiceModel> filteredItem = new ArrayList<>();
    private ArrayList<ItemIdQtyModel> selectedItem = new ArrayList<>();
    private InvoiceSalesBottomsheetAdapter itemsAdapter;
    /**
     * Selection sent on confirm: one map per picked item, with string values under item_qty,
     * item_id and item_price. getItemTotal rebuilds it from scratch.
     */
    private ArrayList<HashMap<String, String>> selected = new ArrayList<>();
    private float finalTot;
    private ItemIdQtyModel itemModel;

    private DialogDismissListener dismissListener;

    /**
     * Items travel as a JSON string under "itemDetail" inside the fragment arguments; onCreateView
     * reads them back with a matching TypeToken.
     */
    public static InvoiceItemsBottomsheet getInstance(ArrayList<SalesInvoiceModel> items) {
        InvoiceItemsBottomsheet bottomsheet = new InvoiceItemsBottomsheet();
        Bundle bundle = new Bundle();
        bundle.putString("itemDetail", new Gson().toJson(items));
        bottomsheet.setArguments(bundle);
        return bottomsheet;
    }

    public void setDialogDismiss(DialogDismissListener dialogDismiss) {
        this.dismissListener = dialogDismiss;
    }

    @Override
    public int getTheme() {
        // Above Lollipop the sheet uses the app's own bottom sheet style; older versions keep the
        // library default.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
            return R.style.BottomSheetDialogTheme;
        }else{
            return super.getTheme();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        BottomSheetDialog dialog =  (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // On show, the library's design_bottom_sheet frame is forced to the expanded state, so the
        // list opens at full height instead of peeking.
        dialog.setOnShowListener(dialog1 -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog1;
            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        myPreferences = new MyPreferences(getActivity());
        // Without arguments or the itemDetail key, both lists stay empty and the sheet shows no
        // rows.
        if (getArguments() != null) {
            Type type = new TypeToken<List<SalesInvoiceModel>>(){}.getType();
            if(getArguments().getString("itemDetail")!=null){
                items.addAll(new Gson().fromJson(getArguments().getString("itemDetail"), type));
                filteredItem.addAll(items);
            }
        }
        return inflater.inflate(R.layout.bottomsheet_fragment_invoice_items, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setListners();
    }

    private void setListners() {
        llConfirm.setOnClickListener(view -> {
            // An empty selection only shows a toast. With no listener set, a tap with a selection
            // neither delivers nor dismisses.
            if(selected.size()>0){
                if(dismissListener!=null){
                    dismissListener.onDialogDismiss(selected);
                    dismiss();
                }
            }else{
                ToastUtils.makeToast(getActivity(), "Please select items you want to return");
            }
        });

        etSearch.setOnKeyListener((v, keyCode, event) -> {
            // Every key event from the search box is tested, down and up alike; Back acts on the
            // release only, so one press goes back once, while Enter runs for both. Returning false
            // lets the EditText still handle the key itself.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)getActivity().onBackPressed();
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                filteredItem.clear();
                filteredItem.addAll(searchItems());
                itemsAdapter.notifyDataSetChanged();
                if (getActivity() != null) GlobalElements.hideKeyboard(getActivity(),etSearch);
            }
            return false;
        });

        // Filtering runs after every edit, so the Enter handler above repeats the same filter on
        // text that is already filtered.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                filteredItem.clear();
                filteredItem.addAll(searchItems());
                itemsAdapter.notifyDataSetChanged();
            }
        });
    }

    private ArrayList<SalesInvoiceModel> searchItems() {
        // An empty query returns items itself; callers only copy from it into filteredItem, so
        // items is left unchanged. Matching is a case-insensitive substring test, e.g. "bolt"
        // matches "Hex BOLT 10mm". Items with a null name never match a non-empty query.
        if(etSearch.getText().toString().isEmpty())
            return items;
        ArrayList<SalesInvoiceModel> searchedItems = new ArrayList<>();
        for (SalesInvoiceModel s : items) {
            if (s.item_name!=null && s.item_name.toLowerCase().contains(etSearch.getText().toString().toLowerCase())) {
                searchedItems.add(s);
            }
        }
        return searchedItems;
    }

    private void initViews(View view) {
        rvItems = view.findViewById(R.id.rvItems);
        llConfirm = view.findViewById(R.id.llReturn);
        tvTotal = view.findViewById(R.id.tvTotal);
        etSearch = view.findViewById(R.id.etSearch);

        // Any row callback recomputes the whole total from scratch rather than adjusting it by the
        // changed row.
        itemsAdapter = new InvoiceSalesBottomsheetAdapter(getActivity(), filteredItem, (position, data) -> {
            SalesInvoiceModel model = (SalesInvoiceModel) data;
            LogUtils.e("qty::"+model.approved_qty);
            LogUtils.e("amount::"+model.approved_amount);
            getItemTotal();

        });
        rvItems.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvItems.setAdapter(itemsAdapter);
    }

    private void getItemTotal() {
        // The loop walks items, not filteredItem, so the selection and total cover every item
        // whatever the search shows. Example: qty 2 at 10.5 plus qty 0 at 4 gives a total of 21.0
        // and one selected entry.
        float total = 0;
        selected.clear();
        selectedItem.clear();

        for(int i=0;i<items.size();i++){
            Log.e("total::",String.valueOf(total));
            if(items.get(i).approved_qty>0){
                total = total + ((items.get(i).approved_qty)*(items.get(i).approved_amount));
                itemModel = new ItemIdQtyModel();
                itemModel.id = String.valueOf(items.get(i).item_id);
                itemModel.qty = String.valueOf(items.get(i).approved_qty);
                itemModel.price = String.valueOf(items.get(i).approved_amount);

                selectedItem.add(itemModel);
            }
        }

        if(selectedItem != null && selectedItem.size()>0){
            // Each collected model becomes one map holding its qty, id and price strings.
            for(ItemIdQtyModel selectedModel: selectedItem){
                HashMap<String, String> hashMap = new HashMap<>();
                if(!Validation.isNullOrEmpty(itemModel.qty) && !Validation.isNullOrEmpty(itemModel.price)) {
                        hashMap.put("item_qty", String.valueOf(selectedModel.qty));
                        hashMap.put("item_id", String.valueOf(selectedModel.id));
                        hashMap.put("item_price", String.valueOf(selectedModel.price));
                        selected.add(hashMap);
                }
            }
        }

        Log.e("total1::",String.valueOf(total));

        LogUtils.e("selectedits:" + new Gson().toJson(selected));

        // The total is shown with the app's currency symbol and GlobalElements.df formatting;
        // finalTot keeps the raw float.
        tvTotal.setText(GlobalElements.getCurrencySymbol() + GlobalElements.df.format(total));
        finalTot = total;
    }
}
