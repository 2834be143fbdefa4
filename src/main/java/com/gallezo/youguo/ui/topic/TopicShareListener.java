/*
 * Passes each choice of the create-post dialog to its compose page, question, thread or sale,
 * opened from TopicDetailsActivity with that activity's topic, which stays null until its details
 * request has succeeded.
 */
package com.gallezo.youguo.ui.topic;

import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.widget.CreatePostDialog;

class TopicShareListener implements CreatePostDialog.CreateDialogListener{

    final TopicDetailsActivity activity;

    TopicShareListener(TopicDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQuestionClick() {
        PageNavigator.openBBSSendQuestionPage(activity, null, activity.topic);
    }

    @Override
    public void onPostClick() {
        PageNavigator.openBBSThreadSendPage(activity, null, activity.topic);
    }

    @Override
    public void onSaleClick() {
        PageNavigator.openBBSSaleSendPage(activity, null, activity.topic);
    }
}
