/*
 * Routes the create-post dialog's three choices to the question, thread and sale send pages, each
 * opened from the held activity with its current group, which may still be null.
 */
package com.gallezo.youguo.ui.group;

import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.widget.CreatePostDialog;

class GroupShareCallback implements CreatePostDialog.CreateDialogListener {
    final GroupDetailsActivity activity;

    GroupShareCallback(GroupDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQuestionClick() {
        PageNavigator.openBBSSendQuestionPage(activity, activity.group, null);
    }

    @Override
    public void onPostClick() {
        PageNavigator.openBBSThreadSendPage(activity, activity.group, null);
    }

    @Override
    public void onSaleClick() {
        PageNavigator.openBBSSaleSendPage(activity, activity.group, null);
    }
}
