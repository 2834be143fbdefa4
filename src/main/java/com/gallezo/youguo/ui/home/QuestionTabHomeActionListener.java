/*
 * Sends each choice in the question tab's create-post dialog to its compose page: question, thread
 * or sale. Each page opens from the fragment's activity, and both extra arguments are null.
 */
package com.gallezo.youguo.ui.home;

import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.widget.CreatePostDialog;

/**
 * question tab action listener
 */
class QuestionTabHomeActionListener implements CreatePostDialog.CreateDialogListener {

    /**
     * The fragment sets activity in onAttach. This listener reads it on each click, so clicks see
     * the attached host.
     */
    final QuestionTabHomeFragment fragment;

    QuestionTabHomeActionListener(QuestionTabHomeFragment fragment) {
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
