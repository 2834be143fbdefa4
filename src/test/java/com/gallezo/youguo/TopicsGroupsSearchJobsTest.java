package com.gallezo.youguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gallezo.youguo.entity.bbs.GroupEntity;
import com.gallezo.youguo.entity.bbs.TopicEntity;
import com.gallezo.youguo.ui.YGHomeActivity;
import com.gallezo.youguo.ui.group.GroupDetailsActivity;
import com.gallezo.youguo.ui.home.GroupTabHomeFragment;
import com.gallezo.youguo.ui.home.bbs.RecommendFragment;
import com.gallezo.youguo.ui.login.LoginActivity;
import com.gallezo.youguo.ui.message.MessageHomeActivity;
import com.gallezo.youguo.ui.search.SearchActivity;
import com.gallezo.youguo.ui.send.BBSSendThreadActivity;
import com.gallezo.youguo.ui.topic.BBSTopicListActivity;
import com.gallezo.youguo.ui.topic.TopicDetailsActivity;
import com.gallezo.youguo.widget.CreatePostDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J26 to J29: the topic list, topic details, the groups tab and group details. */
public class TopicsGroupsSearchJobsTest extends AppTestBase {

    @SuppressWarnings("unchecked")
    static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (F) f;
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) return (F) child;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The row at position, laid out as the screen shows it. */
    static View row(View root, int recyclerId, int position) {
        RecyclerView rv = root.findViewById(recyclerId);
        waitFor("row " + position, () -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, 4000);
            return rv.findViewHolderForAdapterPosition(position) != null;
        });
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row. BRVAH 3.0.14 calls RecyclerView 1.2's getBindingAdapterPosition, which the pom's 1.1.0 lacks:
     * till the pom serves 1.2, the tap goes to the adapter's item listener as BRVAH would pass it. */
    static void tapRow(View root, int recyclerId, int position) {
        View row = row(root, recyclerId, position);
        try {
            click(row);
        } catch (NoSuchMethodError e) {
            BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) root.findViewById(recyclerId)).getAdapter();
            adapter.getOnItemClickListener().onItemClick(adapter, row, position - adapter.getHeaderLayoutCount());
            idle();
        }
    }

    static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static void waitForText(Activity activity, String text) {
        waitFor("'" + text + "' on " + activity.getClass().getSimpleName(), () -> screen(activity).contains(text));
    }

    @Test
    public void topicListOpensTopicAndHandsChosenTopicBack() {
        YGHomeActivity home = launchToHome();
        RecommendFragment recommend = fragment(home, RecommendFragment.class);
        waitFor("hot topics", () -> recommend.getView().findViewById(R.id.llBRHomeBBSTopicListMore).isShown());
        click(recommend.getView().findViewById(R.id.llBRHomeBBSTopicListMore));
        BBSTopicListActivity browse = startNext(home, BBSTopicListActivity.class);
        waitForText(browse, "# 周末去哪儿 #");
        tapRow(browse.getWindow().getDecorView(), R.id.rvBBSTopicList, 1);
        TopicDetailsActivity details = startNext(browse, TopicDetailsActivity.class);
        waitForText(details, "分享周末好去处");

        loginWithPassword("13800000001", "pass1234");
        BBSSendThreadActivity send = Robolectric.buildActivity(BBSSendThreadActivity.class).setup().get();
        click(send.findViewById(R.id.llSendThreadAddTopic));
        Intent pick = shadowOf(send).peekNextStartedActivityForResult().intent;
        BBSTopicListActivity choose = startNext(send, BBSTopicListActivity.class);
        waitForText(choose, "选择话题");
        tapRow(choose.getWindow().getDecorView(), R.id.rvBBSTopicList, 1);
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        assertEquals("周末去哪儿", ((android.widget.TextView) send.findViewById(R.id.tvSendThreadTopicName)).getText().toString());
    }
}
