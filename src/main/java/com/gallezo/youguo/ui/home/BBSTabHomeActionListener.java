/*
 * Sends each choice in the create-post dialog to its compose page: question, thread or sale. Each
 * page opens from the host fragment's activity, and both extra arguments are null.
 */
package com.gallezo.youguo.ui.home;

import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.widget.CreatePostDialog;

/**
 * bbs tab action listener
 */
class BBSTabHomeActionListener implements CreatePostDialog.CreateDialogListener {

    /**
     * Only its activity field is read, and it is read at click time rather than when the listener
     * is built.
     */
    final BBSTabHomeFragment fragment;

    BBSTabHomeActionListener(BBSTabHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onQuestionClick() {
        PageNavigator.openBBSSendQuestionPage(fragment.activity, null, null);
    }

    @Override
    public void onPostClick() {
        PageNavigator.openBBSThreadSendPage(fragment.activity, null, null);
    }

    @Override
    public void onSaleClick() {
        PageNavigator.openBBSSaleSendPage(fragment.activity, null, null);
    }
}
