/*
 * Shows a menu as one flat list that mixes category headers and products, choosing each row's
 * layout from the runtime type of its entry. It also supplies a sticky-header decoration with the
 * category of the topmost visible row. Each product row reads its cart quantity from the app
 * database on a background thread and then shows either an add button or a quantity editor. Add,
 * plus, minus and a typed quantity first change the product model's quantity, then pass position
 * and model to the add or decrement listener.
 */
package com.solrorex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solrorex.R;
import com.solrorex.common.GlobalElements;
import com.solrorex.common.StickHeaderItemDecoration;
import com.solrorex.custom.Validation;
import com.solrorex.interfaces.RecyclerViewItemClickListener;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.object.CategoryModel;
import com.solrorex.object.MenuItemModel;
import com.solrorex.utils.ToastUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class MenuItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickHeaderItemDecoration.StickyHeaderInterface {
    /**
     * Category id recorded when a header row is tapped; because it is static, all instances share
     * it.
     */
    public static int selectedCategory = 0;
    private ArrayList<Object> menuArrayList;
    private RecyclerViewItemClickListener addItemClickListener;
    private RecyclerViewItemClickListener decrementItemClickListener;
    private MenuItemModel menuItem;
    private Activity activity;
    private MyPreferences myPreferences;
    public MenuItemAdapter(Activity activity, ArrayList<Object> menuArrayList, RecyclerViewItemClickListener addItemClickListener, RecyclerViewItemClickListener decrementItemClickListener) {
        this.activity = activity;
        this.menuArrayList = menuArrayList;
        this.addItemClickListener = addItemClickListener;
        this.decrementItemClickListener = decrementItemClickListener;
        myPreferences = new MyPreferences(activity);
    }

    /**
     * The layout resource id also serves as the view type, so onCreateViewHolder can inflate it
     * directly. Any entry that is not a CategoryModel is treated as a product and is later cast to
     * MenuItemModel.
     */
    @Override
    public int getItemViewType(int position) {
        if (menuArrayList.get(position) instanceof CategoryModel) return R.layout.item_menu_category;
        else return R.layout.item_menus;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == R.layout.item_menu_category) return new MenuCategoryViewHolder(view);
        else return new MenuItemViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == R.layout.item_menu_category) {
            MenuCategoryViewHolder categoryViewHolder = (MenuCategoryViewHolder) holder;
            CategoryModel categoryModel = (CategoryModel) menuArrayList.get(position);
            categoryViewHolder.tvCategory.setText(categoryModel.getCategory_name());
            categoryViewHolder.llCategory.setOnClickListener(view -> {
                selectedCategory = categoryModel.getId();
            });
        }
        if (getItemViewType(position) == R.layout.item_menus) {
            final MenuItemViewHolder itemViewHolder = (MenuItemViewHolder) holder;
            final MenuItemModel menuItem = (MenuItemModel) menuArrayList.get(position);
            itemViewHolder.tvMenuName.setText(menuItem.getProduct_name());
            // A null image makes the view INVISIBLE rather than GONE, so the row keeps the same
            // space and alignment either way.
            if (menuItem.getImage() != null) {
                Glide.with(activity).load(menuItem.getImage()).into(itemViewHolder.ivMenu);
                itemViewHolder.ivMenu.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.ivMenu.setVisibility(View.INVISIBLE);
            }

            // Price visibility is decided only for a signed-in customer, meaning uid is set while
            // eid and chef_id are empty. For that customer, a customer_price_flag of "0" hides the
            // price. In any other session this code does not touch the visibility, so it keeps
            // whatever state the view already has.
            if (!Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.uid)) &&
                    Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.eid)) &&
                    Validation.isNullOrEmpty(myPreferences.getPreferences(MyPreferences.chef_id))) {
                if (myPreferences.getPreferences(MyPreferences.customer_price_flag).equalsIgnoreCase("0")) {
                    itemViewHolder.tvPrice.setVisibility(View.INVISIBLE);
                } else {
                    itemViewHolder.tvPrice.setVisibility(View.VISIBLE);
                }
            }

            // The price text is the currency symbol followed by the original price formatted with
            // the shared df formatter. It is set even when the view is hidden.
            itemViewHolder.tvPrice.setText(GlobalElements.getCurrencySymbol() + GlobalElements.df.format(menuItem.getOrignal_price()));


            // The cart count is read off the main thread and applied on the UI thread; the holder
            // is tagged with its item, so a count for an item it no longer shows leaves it alone.
            itemViewHolder.itemView.setTag(menuItem);
            new Thread(() -> {
                // The cart count is keyed by both product id and category id, so the same product
                // under two categories is counted separately.
                final float counts = GlobalElements.getAppDatabase().cartDao().getMenuItemCartCounts(menuItem.getId(), menuItem.getCategory_id());
                activity.runOnUiThread(() -> {
                    // The model's quantity is updated before the tag check, so it matches the
                    // database even if the holder now shows another item.
                    menuItem.setQuantity(counts);
                    if (itemViewHolder.itemView.getTag() != menuItem) return;
                    // The 0.5 threshold matches the half-portion step of plus and minus. A count
                    // of 0.5 or more shows the editor: 0.5 shows "0.5" and 2 shows "2.0". A count
                    // of 0 brings back the add button.
                    if (counts >= 0.5) {
                        itemViewHolder.tvAdd.setVisibility(View.INVISIBLE);
                        itemViewHolder.llQuantity.setVisibility(View.VISIBLE);
                        itemViewHolder.etQuantity.setText("" + Float.parseFloat(String.valueOf(counts)));
                    } else {
                        itemViewHolder.tvAdd.setVisibility(View.VISIBLE);
                        itemViewHolder.llQuantity.setVisibility(View.INVISIBLE);
                    }
                });

            }).start();

            // Key listeners get both key-down and key-up events. Anything other than key-down
            // returns true and is consumed here, so only the key-down for Enter acts on the typed
            // text.
            itemViewHolder.etQuantity.setOnKeyListener((view, keyCode, event) -> {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Empty text or a lone "." is no quantity yet and changes nothing. The entered
                    // value is stored only when it does not exceed getStock_qty.
                    String typed = itemViewHolder.etQuantity.getText().toString();
                    if (!Validation.isNumber(typed)) return false;
                    float qty = Float.parseFloat(typed);
                    // The stock check includes the limit itself. With a stock of 5, typing 5 is
                    // accepted, while 5.5 shows the toast and leaves the model's quantity
                    // unchanged.
                    if (qty <= menuItem.getStock_qty()) {
                        menuItem.setQuantity(qty);
                        GlobalElements.hideKeyboard(activity, itemViewHolder.etQuantity);
                        if (addItemClickListener != null) {
                            addItemClickListener.onItemClick(position, menuItem);
                        }
                    } else {
                        ToastUtils.makeToast(activity, "Item quantity out of stock");
                    }
                }
                // Returning false lets the key still reach the EditText's own handling.
                return false;
            });

            // Add always raises the model's current quantity by one, so 0 becomes 1.
            itemViewHolder.tvAdd.setOnClickListener(view -> {
                final float qty = menuItem.getQuantity() + 1;
                menuItem.setQuantity(qty);
                if (addItemClickListener != null) {
                    addItemClickListener.onItemClick(position, menuItem);
                }
            });

            // Plus uses a half step only from 0.5 to 1. A quantity of 0 goes to 1, and any
            // quantity of 1 or more gains 1, so 1.5 becomes 2.5. A value strictly between 0 and 1
            // other than 0.5, such as 0.3, matches no branch and stays the same, but the listener
            // is still called.
            itemViewHolder.ivPlus.setOnClickListener(view -> {
                if (menuItem.getQuantity() == 0) {
                    final float qty = menuItem.getQuantity() + 1;
                    menuItem.setQuantity(qty);
                } else if (menuItem.getQuantity() == 0.5f) {
                    final float qty = menuItem.getQuantity() + 0.5f;
                    menuItem.setQuantity(qty);

                } else if (menuItem.getQuantity() >= 1) {
                    final float qty = menuItem.getQuantity() + 1;
                    menuItem.setQuantity(qty);
                }
                if (addItemClickListener != null) {
                    addItemClickListener.onItemClick(position, menuItem);
                }
            });

            // Minus mirrors plus. A quantity of 0.5 or less drops to 0, exactly 1 drops to 0.5,
            // and anything above 1 loses 1, so 3 becomes 2 and 1.5 becomes 0.5. A value above 0.5
            // and below 1, such as 0.8, matches neither inner check and stays the same.
            itemViewHolder.ivMinus.setOnClickListener(view -> {
                if (menuItem.getQuantity() <= 0.5) {
                    menuItem.setQuantity(0);
                } else {
                    if (menuItem.getQuantity() == 1) {
                        menuItem.setQuantity(0.5f);
                    }

                    if (menuItem.getQuantity() > 1) {
                        final float qty = menuItem.getQuantity() - 1;
                        menuItem.setQuantity(qty);
                    }
                }
                if (decrementItemClickListener != null) {
                    decrementItemClickListener.onItemClick(position, menuItem);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return menuArrayList.size();
    }

    /**
     * Walks backwards from the item to the nearest header and returns 0 if no header is found down
     * to position 0. For example, with headers at 0 and 4, item 6 gives 4 and item 3 gives 0.
     */
    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        int headerPosition = 0;
        do {
            if (this.isHeader(itemPosition)) {
                headerPosition = itemPosition;
                break;
            }
            itemPosition -= 1;
        } while (itemPosition >= 0);
        return headerPosition;
    }

    /**
     * Every pinned header uses the same layout as an in-list category row, whatever its position.
     */
    @Override
    public int getHeaderLayout(int headerPosition) {
        return R.layout.item_menu_category;
    }

    /**
     * Only the category name is bound into the pinned header view; the tap handler that real
     * header rows get is not attached to it.
     */
    @Override
    public void bindHeaderData(View header, int headerPosition) {
        TextView tvCategory = header.findViewById(R.id.tvCategoryName);
        CategoryModel categoryModel = (CategoryModel) menuArrayList.get(headerPosition);
        tvCategory.setText(categoryModel.getCategory_name());
    }

    @Override
    public boolean isHeader(int itemPosition) {
        return getItemViewType(itemPosition) == R.layout.item_menu_category;
    }

    /**
     * Views of a product row; etQuantity is looked up by the id tvQuantity.
     */
    protected static class MenuItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvMenuName;
        RoundedImageView ivMenu;
        TextView tvPrice;
        TextView tvAdd;
        LinearLayout llQuantity;
        ImageView ivPlus;
        ImageView ivMinus;
        EditText etQuantity;


        public MenuItemViewHolder(@NonNull View itemView) {
            super(itemView);

            ivMenu = itemView.findViewById(R.id.ivMenuItem);
            tvMenuName = itemView.findViewById(R.id.tvMenuTitle);
            tvPrice = itemView.findViewById(R.id.tvMenuPrice);
            tvAdd = itemView.findViewById(R.id.tvAdd);
            llQuantity = itemView.findViewById(R.id.llQuantity);
            ivPlus = itemView.findViewById(R.id.ivPlus);
            ivMinus = itemView.findViewById(R.id.ivMinus);
            etQuantity = itemView.findViewById(R.id.tvQuantity);
        }

    }

    /**
     * Views of a category header row: llCategory takes the tap and tvCategory shows the name.
     */
    protected static class MenuCategoryViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llCategory;
        TextView tvCategory;

        public MenuCategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            llCategory = itemView.findViewById(R.id.llCategory);
            tvCategory = itemView.findViewById(R.id.tvCategoryName);
        }

    }
}
