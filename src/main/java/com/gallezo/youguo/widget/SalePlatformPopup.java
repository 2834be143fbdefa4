/*
 * Drop-down popup with two tabs, banks and e-commerce platforms, each a four-column grid. Tapping
 * a cell toggles the shared selectedItem, reports it to the listener and dismisses the popup.
 * setData fills the adapters. showAtView seeds the current selection, redraws both grids to
 * highlight it, sizes the popup to reach the bottom of the screen and shows it below the anchor.
 * Both adapters read selectedItem while binding, so a change to it shows only after a refresh. The
 * constructor casts its Context to Activity.
 */
package com.gallezo.youguo.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.gallezo.youguo.R;
import com.gallezo.youguo.entity.common.BankEntity;
import com.gallezo.youguo.entity.common.TypeEntity;
import com.gallezo.youguo.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SalePlatformPopup extends PopupWindow {

    //背景
    private View bgView;
    //银行布局
    private LinearLayout bankLayout;
    //电商平台布局
    private LinearLayout ecommerceLayout;
    //银行文字
    private TextView bankText;
    //电商平台文字
    private TextView ecommerceText;
    //银行下划线
    private View bankLine;
    //电商平台下划线
    private View ecommerceLine;

    //银行列表
    private MaxHeightRecyclerView bankRecycler;
    //电商列表
    private MaxHeightRecyclerView ecommerceRecycler;

    private BankAdapter bankAdapter;
    private EcommerceAdapter ecommerceAdapter;

    //选中的平台
    private Object selectedItem;
    private OnItemSelectListener itemSelectListener;

    private Activity activity;

    public SalePlatformPopup(Context context) {
        super(context);
        // Throws ClassCastException if the context is not an Activity.
        activity = (Activity) context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_choice_sale_platform_layout, null, false);
        bgView = view.findViewById(R.id.viewBgSaleChoicePlatform);
        bankLayout = view.findViewById(R.id.llSaleChoicePlatformBank);
        ecommerceLayout = view.findViewById(R.id.llSaleChoicePlatformECommerce);
        bankText = view.findViewById(R.id.tvSaleChoicePlatformBank);
        ecommerceText = view.findViewById(R.id.tvSaleChoicePlatformECommerce);
        bankLine = view.findViewById(R.id.viewLineSaleChoicePlatformBank);
        ecommerceLine = view.findViewById(R.id.viewLineSaleChoicePlatformECommerce);
        bankRecycler = view.findViewById(R.id.rvSaleChoicePlatformBank);
        ecommerceRecycler = view.findViewById(R.id.rvSaleChoicePlatformECommerce);

        bankRecycler.setLayoutManager(new GridLayoutManager(activity, 4));
        ecommerceRecycler.setLayoutManager(new GridLayoutManager(activity, 4));

        bankAdapter = new BankAdapter();
        ecommerceAdapter = new EcommerceAdapter();
        // Each grid shows the no-data view whenever it has no items.
        bankAdapter.setEmptyView(createEmptyView(EmptyView.TYPE_NO_CONTENT, activity.getResources().getString(R.string.emptyview_no_data)));
        ecommerceAdapter.setEmptyView(createEmptyView(EmptyView.TYPE_NO_CONTENT, activity.getResources().getString(R.string.emptyview_no_data)));
        bankRecycler.setAdapter(bankAdapter);
        ecommerceRecycler.setAdapter(ecommerceAdapter);

        bankAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int i) {
                // Tapping the cell that is already selected clears the selection, and the listener
                // gets null. Any other cell becomes the selection. The comparison uses
                // BankEntity.equals, and the listener is told before the popup dismisses.
                Object object = adapter.getItem(i);
                if (object.equals(selectedItem)) {
                    selectedItem = null;
                } else {
                    selectedItem = object;
                }
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelected(selectedItem);
                }
                dismiss();
                // Only the bank grid is redrawn here; the e-commerce grid picks up the change on
                // the next showAtView.
                bankAdapter.refresh();
            }
        });

        ecommerceAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int i) {
                Object object = adapter.getItem(i);
                // Same toggle as the bank grid. Here equals is the TypeEntity's, while
                // highlighting compares type ids.
                if (object.equals(selectedItem)) {
                    selectedItem = null;
                } else {
                    selectedItem = object;
                }
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelected(selectedItem);
                }
                dismiss();
                ecommerceAdapter.refresh();
            }
        });

        bankLayout.setOnClickListener((View v) -> {
            switchTab(true);
        });
        ecommerceLayout.setOnClickListener((View v) -> {
            switchTab(false);
        });

        bgView.setOnClickListener((View v) -> {
            this.dismiss();
        });
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Integer.MIN_VALUE is 0x80000000, which as ARGB is black at alpha 128.
        this.setBackgroundDrawable(new ColorDrawable(Integer.MIN_VALUE));
        // Focusable plus outside-touchable with a background lets a touch outside the popup or the
        // back key dismiss it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        // The popup always opens on the bank tab at construction. Later tab switches persist
        // between shows because the popup is reused.
        switchTab(true);
    }


    /**
     * Only one tab is active at a time. The active label is marked selected, its underline is
     * shown and only its grid is visible.
     */
    private void switchTab(boolean isBank) {
        if (isBank) {
            bankText.setSelected(true);
            ecommerceText.setSelected(false);
            bankLine.setVisibility(View.VISIBLE);
            ecommerceLine.setVisibility(View.GONE);
            bankRecycler.setVisibility(View.VISIBLE);
            ecommerceRecycler.setVisibility(View.GONE);
        } else {
            bankText.setSelected(false);
            ecommerceText.setSelected(true);
            bankLine.setVisibility(View.GONE);
            ecommerceLine.setVisibility(View.VISIBLE);
            bankRecycler.setVisibility(View.GONE);
            ecommerceRecycler.setVisibility(View.VISIBLE);
        }
    }

    private EmptyView createEmptyView(int viewType, String content) {
        return new EmptyView.Builder(activity).setType(viewType).setContent(content).build();
    }

    /**
     * A null or empty list is ignored, so that grid keeps its previous contents rather than being
     * cleared.
     */
    public void setData(ArrayList<BankEntity> bankEntities, ArrayList<TypeEntity> ecommerEntities) {
        if (bankEntities != null && !bankEntities.isEmpty()) {
            bankAdapter.setItems(bankEntities);
        }
        if (ecommerEntities != null && !ecommerEntities.isEmpty()) {
            ecommerceAdapter.setItems(ecommerEntities);
        }
    }


    public void setOnItemSelectListener(OnItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    /**
     * A null object means nothing is highlighted.
     */
    public void showAtView(View view, Object object) {
        this.selectedItem = object;
        bankAdapter.refresh();
        ecommerceAdapter.refresh();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            Rect rootRect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rootRect);
            // The visible display frame excludes the status bar, while rect.bottom is measured
            // from the screen top, so adding the status-bar height gives the space below the
            // anchor. Example: frame 80..2280 (height 2200), anchor bottom 400, status bar 80
            // gives 2200-400+80 = 1880 = 2280-400. Below Android N the height stays WRAP_CONTENT.
            setHeight(rootRect.height() - rect.bottom + CommonUtils.getStatusBarHeight(activity));
        }
        showAsDropDown(view, 0, 0);
    }

    public interface OnItemSelectListener {
        void onItemSelected(Object object);
    }

    /**
     * Keeps its own list from construction onward; setItems clears and refills it rather than
     * adopting the caller's list.
     */
    class BankAdapter extends BaseQuickAdapter<BankEntity, BaseViewHolder> {
        private List<BankEntity> items;

        public BankAdapter() {
            super(R.layout.view_choice_sale_platform_list_item);
            this.items = new ArrayList<>();
            setNewInstance(items);
        }

        @Override
        protected void convert(BaseViewHolder BaseViewHolder, BankEntity BankEntity) {
            // A null entity skips binding, so a recycled cell keeps the text it already had.
            if (BankEntity == null) {
                return;
            }
            TextView nameText = (TextView) BaseViewHolder.getView(R.id.tvChoiceSalePlatformName);
            nameText.setText(BankEntity.getBankName());
            // A bank cell is highlighted only when the selection is a BankEntity that equals it.
            if (selectedItem instanceof BankEntity) {
                if (selectedItem.equals(BankEntity)) {
                    nameText.setSelected(true);
                } else {
                    nameText.setSelected(false);
                }
            } else {
                nameText.setSelected(false);
            }
        }

        public void refresh() {
            notifyDataSetChanged();
        }

        public void setItems(List<BankEntity> items) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            this.items.clear();
            if (items != null && items.size() > 0) {
                this.items.addAll(items);
            }
            setList(this.items);
        }
    }

    class EcommerceAdapter extends BaseQuickAdapter<TypeEntity, BaseViewHolder> {
        private List<TypeEntity> items;

        public EcommerceAdapter() {
            super(R.layout.view_choice_sale_platform_list_item);
            this.items = new ArrayList<>();
            setNewInstance(items);
        }

        @Override
        protected void convert(BaseViewHolder BaseViewHolder, TypeEntity typeEntity) {

            if (typeEntity == null) {
                return;
            }

            TextView nameText = (TextView) BaseViewHolder.getView(R.id.tvChoiceSalePlatformName);
            nameText.setText(typeEntity.getTypeName());
            // Matched by typeId, so a different TypeEntity instance with the same id, such as one
            // passed to showAtView, still highlights.
            if (selectedItem != null && selectedItem instanceof TypeEntity) {
                if (((TypeEntity) selectedItem).getTypeId().equals(typeEntity.getTypeId())) {
                    nameText.setSelected(true);
                } else {
                    nameText.setSelected(false);
                }
            } else {
                nameText.setSelected(false);
            }
        }

        public void refresh() {
            notifyDataSetChanged();
        }

        public void setItems(List<TypeEntity> items) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            this.items.clear();
            if (items != null && items.size() > 0) {
                this.items.addAll(items);
            }
            setList(this.items);
        }
    }
}
