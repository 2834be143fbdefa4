package com.gallezo.youguo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.MessageSubscriber;
import com.gallezo.youguo.manager.EventManager;
import com.gallezo.youguo.util.LoadingDialogManager;

/**
 * Base of the home tab and message fragments. The subclass sets its layout with setLayoutId in
 * onCreate. The view is inflated once into rootView and kept: bindViews (the view lookups) runs
 * first, then loadData (the data set-up). App events reach onDbEvent while the fragment exists.
 */
public class BaseFragment extends Fragment {

    protected View rootView;
    private int layoutId;

    private final MessageSubscriber<Object> subscriber = new MessageSubscriber<Object>() {
        @Override
        public void handle(EventEntity<Object> event) {
            onDbEvent(event);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventManager.register(subscriber);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(layoutId, container, false);
            bindViews();
            loadData();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        EventManager.unregister(subscriber);
        super.onDestroy();
    }

    protected void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    protected void bindViews() {
    }

    protected void loadData() {
    }

    protected void onDbEvent(EventEntity eventEntity) {
    }

    public void showLoading() {
        LoadingDialogManager.getInstance(getActivity()).showLoading();
    }

    public void hideLoading() {
        LoadingDialogManager.getInstance(getActivity()).dismissDialog();
    }
}
