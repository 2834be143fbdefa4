package com.gallezo.youguo;

import static com.gallezo.youguo.TopicsGroupsSearchJobsTest.fragment;
import static com.gallezo.youguo.TopicsGroupsSearchJobsTest.row;
import static com.gallezo.youguo.TopicsGroupsSearchJobsTest.screen;
import static com.gallezo.youguo.TopicsGroupsSearchJobsTest.tapRow;
import static com.gallezo.youguo.TopicsGroupsSearchJobsTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.gallezo.youguo.entity.bbs.GroupEntity;
import com.gallezo.youguo.ui.YGHomeActivity;
import com.gallezo.youguo.ui.details.CommonDetailActivity;
import com.gallezo.youguo.ui.home.BBSTabHomeFragment;
import com.gallezo.youguo.ui.send.BBSSendChoiceGroupActivity;
import com.gallezo.youguo.ui.send.BBSSendResultActivity;
import com.gallezo.youguo.ui.send.BBSSendThreadActivity;
import com.gallezo.youguo.ui.topic.BBSTopicListActivity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.ui.MatisseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J22 to J25: the "+" dialog, posting a thread, a question, an answer and a sale, choosing groups, the result page. */
public class SendJobsTest extends AppTestBase {

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.message)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps "+" on the BBS tab and picks the dialog's entry. */
    private static void plus(YGHomeActivity home, int entry) {
        click(fragment(home, BBSTabHomeFragment.class).getView().findViewById(R.id.imvBBSTabHomeSendButton));
        click(ShadowDialog.getLatestDialog().findViewById(entry));
    }

    /** Taps the add cell, lets the storage prompt through, and hands back a picked photo as the picker does. */
    private static void addImage(Activity send, String name) throws Exception {
        shadowOf(send.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View decor = send.getWindow().getDecorView();
        int last = ((androidx.recyclerview.widget.RecyclerView) decor.findViewById(R.id.rvAddImageList)).getAdapter().getItemCount() - 1;
        click(row(decor, R.id.rvAddImageList, last).findViewById(R.id.llAddImageRoot));
        waitFor("picker", () -> shadowOf(send).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(MatisseActivity.class.getName(), pick.intent.getComponent().getClassName());
        File photo = new File(send.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getAbsolutePath());
        shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
    }

    /** Taps the named group on the group choice page. */
    private static void pickGroup(BBSSendChoiceGroupActivity choice, int pagerId, String name) {
        ViewPager pager = choice.findViewById(pagerId);
        waitFor("groups", () -> {
            pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            pager.layout(0, 0, 480, 800);
            return pager.getChildCount() > 0 && ((GridView) pager.getChildAt(0)).getChildCount() > 0;
        });
        GridView grid = (GridView) pager.getChildAt(0);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((GroupEntity) grid.getItemAtPosition(i)).getName().equals(name)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no group " + name);
    }

    /** J22, J23b, J24b, J24c: "+" then post a thread with a photo and a topic into a group; the result page, the new thread. */
    @Test
    public void postThreadWithPhotoAndTopic() throws Exception {
        YGHomeActivity home = launchToHome();
        loginWithPassword("13800000001", "pass1234");
        plus(home, R.id.ll_create_post);
        BBSSendThreadActivity send = startNext(home, BBSSendThreadActivity.class);

        type(send, R.id.etSendThreadContent, "太短了");
        click(send.findViewById(R.id.tvSendThreadNext));
        assertEquals("至少输入10个字", toast());

        addImage(send, "desk.jpg");
        View cell = row(send.getWindow().getDecorView(), R.id.rvAddImageList, 0);
        waitFor("upload", () -> !row(send.getWindow().getDecorView(), R.id.rvAddImageList, 0).findViewById(R.id.rlAddImageUploadLoadingBg).isShown());

        click(send.findViewById(R.id.llSendThreadAddTopic));
        Intent topicPick = shadowOf(send).peekNextStartedActivityForResult().intent;
        BBSTopicListActivity topics = startNext(send, BBSTopicListActivity.class);
        waitForText(topics, "晒晒我的新手机");
        tapRow(topics.getWindow().getDecorView(), R.id.rvBBSTopicList, 0);
        shadowOf(send).receiveResult(topicPick, shadowOf(topics).getResultCode(), shadowOf(topics).getResultIntent());
        assertEquals("晒晒我的新手机", text(send, R.id.tvSendThreadTopicName));

        type(send, R.id.etSendThreadContent, "新买的桌面音箱，低音很足，推荐给大家");
        click(send.findViewById(R.id.tvSendThreadNext));
        BBSSendChoiceGroupActivity choice = startNext(send, BBSSendChoiceGroupActivity.class);
        pickGroup(choice, R.id.vpBBSSendChoiceGroupThemeGroup, "电脑控");
        click(choice.findViewById(R.id.tvBBSSendChoiceGroupSendButton));
        waitFor("sent", choice::isFinishing);
        assertTrue(send.isFinishing());
        BBSSendResultActivity result = startNext(choice, BBSSendResultActivity.class);
        waitForText(result, "社区公约");
        assertFalse(screen(result).contains("新买的桌面音箱"));

        click(result.findViewById(R.id.tvBBSSendResultThreadDetails));
        CommonDetailActivity details = startNext(result, CommonDetailActivity.class);
        waitForText(details, "新买的桌面音箱");
        System.out.println(screen(details));
    }
}
