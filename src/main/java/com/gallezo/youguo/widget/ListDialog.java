/*
 * Shows a bottom-aligned AlertDialog that lists string labels and reports the value mapped to the
 * tapped label. Builder.setItems copies a LinkedHashMap whose key order becomes the row order.
 * create() inflates the view and hands the key set to ListAdapter. On a row tap it looks the label
 * back up in the map, passes the position and that value to the listener, then dismisses. A
 * one-time pre-draw pass caps the list at six row heights so that longer lists scroll.
 */
package com.gallezo.youguo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallezo.youguo.R;
import com.gallezo.youguo.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public class ListDialog extends AlertDialog {

    protected ListDialog(Context context) {
        super(context, R.style.list_dialog_style);
    }

    protected ListDialog(Context context, int themeResId) {
        super(context, themeResId);
    }



    @Override
    public void dismiss() {
        super.dismiss();
    }


    /**
     * T is the type of the values returned through OnItemSelectListener. Like the other builders,
     * the dialog instance is created once and reused by later create() calls.
     */
    public static class Builder<T> {
        private Context context;
        private ListDialog dialog;

        private OnItemSelectListener<T> listener;
        private LinkedHashMap<String, T> items;

        private ListView listView;
        private ListAdapter adapter;
        private TextView titleView;
        private String title;

        private TextView cancelView;
        private String cancelText;

        /**
         * 48dp converted to pixels in the constructor; used only as the unit for the six-row
         * height cap.
         */
        private int itemHeight = 0;

        private boolean cancelable;


        public Builder(Context context) {
            this.items = new LinkedHashMap<>();
            this.context = context;
            itemHeight = CommonUtils.dip2px(context, 48.0F);
        }


        public ListDialog create() {

            if (dialog == null) {
                dialog = new ListDialog(context);
            }
            View v = LayoutInflater.from(context).inflate(R.layout.view_list_dialog, null);
            dialog.setView(v);
            titleView = (TextView) v.findViewById(R.id.tvDialogTitle);
            listView = (ListView) v.findViewById(R.id.listItems);
            cancelView = (TextView) v.findViewById(R.id.textView_view_select_photo_cancel);

            // The title view is only ever made visible here; with a null or empty title it keeps
            // whatever visibility the layout gives it.
            if (!TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }

            // A null or empty cancelText falls back to the fixed label.
            if (!TextUtils.isEmpty(cancelText)) {
                cancelView.setText(cancelText);
            } else {
                cancelView.setText("取消");
            }
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            // The adapter is created once and reused. Its contents are replaced from the current
            // map on each create().
            if (adapter == null) {
                adapter = new ListAdapter();
                adapter.setContext(context);
            }

            // A LinkedHashMap key set keeps insertion order, so row i shows the i-th key. Keys are
            // unique, so a label put twice appears once, carrying the last value.
            adapter.setItems(items.keySet());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null) {
                        // The value is found by the row's label, not by index. The listener can
                        // receive null if the map stored null for that label.
                        String key = (String) adapter.getItem(position);
                        listener.onItemSelected(position, items.get(key));
                    }
                    dialog.dismiss();
                }
            });

            // Runs once, after layout, when the real list height is known; the listener removes
            // itself first. Example: at density 3, itemHeight is 144px and the cap is 864px, so a
            // list measured at 1000px is set to 864px. Returning false cancels drawing of this
            // frame.
            listView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    listView.getViewTreeObserver().removeOnPreDrawListener(this);

                    int height = listView.getHeight();

                    int maxHeight = itemHeight * 6;

                    if (height > maxHeight) {
                        listView.getLayoutParams().height = maxHeight;
                    }
                    return false;
                }
            });


            // The window is anchored to the bottom, spans the full width and sizes its height to
            // the content.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
            }

            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }


        public Builder<T> setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder<T> setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Entries are copied into the builder's own map, so later changes to the caller's map are
         * not seen. Each call replaces all previous items and the listener.
         */
        public Builder<T> setItems(LinkedHashMap<String, T> items, OnItemSelectListener<T> listener) {
            this.items.clear();
            this.items.putAll(items);
            this.listener = listener;
            return this;
        }

        public Builder<T> setTitle(String title) {
            this.title = title;
            return this;
        }
    }


    private static class ViewHolder {
        public TextView textView;
    }

    /**
     * Holds the labels in an untyped list and shows each one's toString(). setItems is private, so
     * only the enclosing dialog code fills it.
     */
    public static class ListAdapter extends BaseAdapter {
        private List items = new ArrayList();
        private Context context;

        private void setItems(Collection<String> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        public void setContext(Context context) {
            this.context = context;
        }


        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled: a new row is inflated and tagged with a ViewHolder only when
         * convertView is null. Otherwise the cached TextView is reused, which avoids repeated
         * findViewById calls.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_list_dialog_item_layout, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tvContentListDialogItem);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textView.setText(items.get(position).toString());
            return convertView;
        }
    }


    public interface OnItemSelectListener<T> {
        void onItemSelected(int index, T entity);
    }
}
