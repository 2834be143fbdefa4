package com.gallezo.youguo;

/**
 * A BaseFragment for ViewPager pages: lazyLoad runs when the page becomes visible to the user and
 * once its view is set up. Each subclass checks its own flags (prepared, isVisibleToUser, needLoad)
 * in lazyLoad, so the data is fetched on first visibility only.
 */
public class BaseLazyFragment extends BaseFragment {

    protected boolean isVisibleToUser;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisibleToUser = getUserVisibleHint();
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    protected void lazyLoad() {
    }
}
