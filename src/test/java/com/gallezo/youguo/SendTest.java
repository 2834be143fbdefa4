/*
 * Drives the app's posting flows end to end under Robolectric: a thread with an uploaded photo and
 * a topic, a sale with a platform, city and period, a question and its answer, the login gate and
 * title-length checks, a failed upload, and the one-to-three group limit. Every test launches home
 * and opens a send page through a "+" dialog or a details page. It then follows each started
 * intent by hand and feeds picker and topic results back with receiveResult. The private helpers
 * read toasts and texts, walk view trees, turn NumberPicker wheels and tap grid items, so the
 * tests can act on screens that never lay themselves out.
 */
package com.gallezo.youguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gallezo.youguo.entity.bbs.GroupEntity;
import com.gallezo.youguo.entity.common.BankEntity;
import com.gallezo.youguo.manager.UserCacheDbManager;
import com.gallezo.youguo.ui.ImageBrowserActivity;
import com.gallezo.youguo.ui.YGHomeActivity;
import com.gallezo.youguo.ui.details.CommonDetailActivity;
import com.gallezo.youguo.ui.group.GroupDetailsActivity;
import com.gallezo.youguo.ui.home.BBSTabHomeFragment;
import com.gallezo.youguo.ui.home.QuestionTabHomeFragment;
import com.gallezo.youguo.ui.login.LoginActivity;
import com.gallezo.youguo.ui.question.BBSQuestionDetailsActivity;
import com.gallezo.youguo.ui.send.BBSSendChoiceGroupActivity;
import com.gallezo.youguo.ui.send.BBSSendQuestionActivity;
import com.gallezo.youguo.ui.send.BBSSendResultActivity;
import com.gallezo.youguo.ui.send.BBSSendSaleActivity;
import com.gallezo.youguo.ui.send.BBSSendThreadActivity;
import com.gallezo.youguo.ui.topic.BBSTopicListActivity;
import com.gallezo.youguo.ui.topic.TopicDetailsActivity;
import com.gallezo.youguo.ui.user.UserCenterActivity;
import com.gallezo.youguo.util.PageNavigator;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.ui.MatisseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "+" dialog, posting a thread, a question, an answer and a sale, choosing groups, the result page. */
public class SendTest extends AppTestBase {

    /**
     * Reads the text of the most recent toast through the message TextView inside its view, or
     * null when none has been shown. A toast from an earlier step is still returned, so each
     * assertion reads it right after the click meant to raise it.
     */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.message)).getText().toString();
    }

    /**
     * The id must name a TextView or a subclass such as EditText; an id that is not in the layout
     * makes getText throw a NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps "+" on the BBS tab and picks the dialog's entry. */
    private static void plus(YGHomeActivity home, int entry) {
        // The entry is looked up in whatever dialog is latest, so it must be called right after
        // the send button opens the create dialog; R.id.ll_create_post, for example, leads to
        // BBSSendThreadActivity below.
        click(fragment(home, BBSTabHomeFragment.class).getView().findViewById(R.id.imvBBSTabHomeSendButton));
        click(ShadowDialog.getLatestDialog().findViewById(entry));
    }

    /** The intent the activity started for a result, once it has. */
    private static Intent startedForResult(Activity from, Class<? extends Activity> screen) {
        // Robolectric queues every startActivityForResult call. Entries for other screens ahead of
        // the wanted one are dropped, and the wait ends only once the head of the queue names the
        // wanted class.
        waitFor(screen.getSimpleName(), () -> {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(from).peekNextStartedActivityForResult()) != null
                    && !next.intent.getComponent().getClassName().equals(screen.getName())) {
                shadowOf(from).getNextStartedActivityForResult();
            }
            return next != null;
        });
        // The matching entry is consumed here, so a second call for the same screen waits for a
        // new request.
        return shadowOf(from).getNextStartedActivityForResult().intent;
    }

    /** Taps the add cell, lets the storage prompt through, and hands back a picked photo as the picker does. */
    private static void addImage(Activity send, String name) throws Exception {
        // Granting camera and storage up front means the app's permission check passes without a
        // prompt, and the tap goes straight on to the picker.
        shadowOf(send.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View decor = send.getWindow().getDecorView();
        // The add cell is taken to be the last row. After one photo the list holds the photo at 0
        // and the cell at 1, which is why a second added photo later appears at row 1.
        int last = ((RecyclerView) decor.findViewById(R.id.rvAddImageList)).getAdapter().getItemCount() - 1;
        click(row(decor, R.id.rvAddImageList, last).findViewById(R.id.llAddImageRoot));
        Intent pick = startedForResult(send, MatisseActivity.class);
        // A for-result start is also recorded as a plain started activity, and here it is the same
        // Intent. Consuming that copy keeps later getNextStartedActivity checks, such as the
        // ImageBrowserActivity one, from seeing the picker first.
        assertEquals(pick, shadowOf(send).getNextStartedActivity());
        // Writes a real, decodable 64 by 48 JPEG at quality 90, so the app has an actual file to
        // read and upload.
        File photo = new File(send.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getAbsolutePath());
        // Answers the recorded picker request with RESULT_OK and a one-element path list under
        // Matisse's selection-path extra, which is the shape the picker library returns.
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
    }

    /** Taps the named group on the group choice page. */
    private static void pickGroup(BBSSendChoiceGroupActivity choice, int pagerId, String name) {
        ViewPager pager = choice.findViewById(pagerId);
        // No window lays the pager out here, so each poll measures and lays it out at 480 by 800
        // so that it builds its GridView pages and their item views. The wait ends once the first
        // page has at least one child.
        waitFor("groups", () -> {
            pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            pager.layout(0, 0, 480, 800);
            return pager.getChildCount() > 0 && ((GridView) pager.getChildAt(0)).getChildCount() > 0;
        });
        // Only the first page is searched, so the named group must sit on page 0 of the given
        // pager.
        GridView grid = (GridView) pager.getChildAt(0);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((GroupEntity) grid.getItemAtPosition(i)).getName().equals(name)) {
                // The child at index i is passed as the clicked view, which matches position i
                // only while the grid starts at position 0 with all items laid out. The id
                // argument just repeats the position.
                grid.performItemClick(grid.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        // Reached when no item on the first page has exactly this name.
        throw new AssertionError("no group " + name);
    }

    /** The shown view whose text is exactly this. */
    private static View withText(View root, String text) {
        // Depth-first, parent before children, it returns the first match. Buttons are TextViews,
        // so this also finds dialog buttons such as OK. isShown checks every ancestor, so nothing
        // under a hidden parent ever matches.
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Turns a picker wheel as a finger would, by steps or to the shown value. */
    private static void turn(Dialog picker, int wheel, Object to) {
        // Finds the first NumberPicker in the dialog and then picks a sibling by index, so the
        // wheels must share one parent in display order. In the area dialog, wheel 0 and wheel 1
        // hold the province and the city.
        NumberPicker w = (NumberPicker) ((ViewGroup) ((NumberPicker) find(picker.getWindow().getDecorView(), NumberPicker.class)).getParent()).getChildAt(wheel);
        int old = w.getValue();
        // An Integer moves that many steps from the current value. Any other object is looked up
        // among the displayed labels, and a label that is not there gives indexOf -1.
        w.setValue(to instanceof Integer ? old + (Integer) to : Arrays.asList(w.getDisplayedValues()).indexOf(to));
        NumberPicker.OnValueChangeListener listener = shadowOf(w).getOnValueChangeListener();
        // setValue does not notify the listener, so the listener the shadow captured is called by
        // hand with the old and new values, as a scroll would. Dialogs that refill a later wheel
        // depend on this call.
        if (listener != null) listener.onValueChange(w, old, w.getValue());
    }

    /**
     * Same depth-first walk as withText, matching by class alone and ignoring visibility.
     */
    private static View find(View root, Class<?> type) {
        if (type.isInstance(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Waits until the WebView has been given HTML through loadDataWithBaseURL and returns the last
     * such data; a later load would replace what a repeated call returns.
     */
    private static String webContent(CommonDetailActivity details) {
        WebView content = view(details, R.id.webViewThreadDetailContent);
        waitFor("content", () -> shadowOf(content).getLastLoadDataWithBaseURL() != null);
        return shadowOf(content).getLastLoadDataWithBaseURL().data;
    }

    /** "+" then post a thread with a photo and a topic into a group; the result page, the new thread in its group. */
    @Test
    public void postThreadWithPhotoAndTopic() throws Exception {
        YGHomeActivity home = launchToHome();
        loginWithPassword("13800000001", "pass1234");
        plus(home, R.id.ll_create_post);
        BBSSendThreadActivity send = startNext(home, BBSSendThreadActivity.class);

        // A body under ten characters is refused with a toast, and the group page is not opened.
        type(send, R.id.etSendThreadContent, "太短了");
        click(send.findViewById(R.id.tvSendThreadNext));
        assertEquals("至少输入10个字", toast());

        addImage(send, "desk.jpg");
        // The loading overlay on the first photo row hides once its upload has finished.
        waitFor("upload", () -> !row(send.getWindow().getDecorView(), R.id.rvAddImageList, 0).findViewById(R.id.rlAddImageUploadLoadingBg).isShown());
        click(row(send.getWindow().getDecorView(), R.id.rvAddImageList, 0).findViewById(R.id.imvAddImageUploadImage));
        // Tapping the uploaded photo opens the image browser with a plain start, so it shows up in
        // the started-activity queue rather than the for-result one.
        assertEquals(ImageBrowserActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());

        click(send.findViewById(R.id.llSendThreadAddTopic));
        // The for-result record is taken first so that the topic list's result can be delivered
        // against that request; the plain started intent stays queued for startNext.
        Intent topicPick = startedForResult(send, BBSTopicListActivity.class);
        BBSTopicListActivity topics = startNext(send, BBSTopicListActivity.class);
        waitForText(topics, "晒晒我的新手机");
        tapRow(topics.getWindow().getDecorView(), R.id.rvBBSTopicList, 0);
        // Activities built separately do not pass results to each other, so the list's finish
        // result is handed to the send page by hand.
        shadowOf(send).receiveResult(topicPick, shadowOf(topics).getResultCode(), shadowOf(topics).getResultIntent());
        assertEquals("晒晒我的新手机", text(send, R.id.tvSendThreadTopicName));

        type(send, R.id.etSendThreadContent, "新买的桌面音箱，低音很足，推荐给大家");
        click(send.findViewById(R.id.tvSendThreadNext));
        BBSSendChoiceGroupActivity choice = startNext(send, BBSSendChoiceGroupActivity.class);
        pickGroup(choice, R.id.vpBBSSendChoiceGroupThemeGroup, "电脑控");
        click(choice.findViewById(R.id.tvBBSSendChoiceGroupSendButton));
        waitFor("sent", choice::isFinishing);
        // Sending finishes the group choice page and also the send page behind it.
        assertTrue(send.isFinishing());
        BBSSendResultActivity result = startNext(choice, BBSSendResultActivity.class);
        waitForText(result, "欢迎来到有果");
        click(row(result.getWindow().getDecorView(), R.id.rvBBSSendResultRecommendList, 0).findViewById(R.id.tvSendResultRecommendListItemUserName));
        // The recommendation list on the result page does not include the thread that was just
        // posted.
        assertFalse(texts(result.findViewById(R.id.rvBBSSendResultRecommendList)).contains("新买的桌面音箱"));
        assertEquals(UserCenterActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());

        click(result.findViewById(R.id.tvBBSSendResultThreadDetails));
        CommonDetailActivity details = startNext(result, CommonDetailActivity.class);
        // Called twice; the second call returns the same last load, now checked for an uploaded
        // file path.
        assertTrue(webContent(details).contains("新买的桌面音箱"));
        assertTrue(webContent(details).contains("/files/"));
        // The group chip is found by its shown name inside the details page's group list and
        // tapped to open that group.
        click(withText(details.findViewById(R.id.llThreadDetailGroupList), "电脑控"));
        GroupDetailsActivity group = startNext(details, GroupDetailsActivity.class);
        waitForText(group, "新买的桌面音箱");
        // On the group's list, the thread's topic is shown wrapped in hash marks.
        assertTrue(screen(group).contains("#晒晒我的新手机#"));
    }

    /** From a group, a sale with a platform, a city and a period, sent with the group kept; it shows in the author's centre. */
    @Test
    public void postSaleFromGroupWithPlatformCityAndPeriod() {
        YGHomeActivity home = launchToHome();
        loginWithPassword("13800000002", "pass1234");
        // Opens group details directly by name and id, the same group that the choice page later
        // keeps as already chosen.
        PageNavigator.openGroupDetailsPage(home, "美食家", "30003");
        GroupDetailsActivity group = startNext(home, GroupDetailsActivity.class);
        waitForText(group, "北京部分门店参加");
        click(group.findViewById(R.id.imvGroupDetailsSendButton));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_create_sale));
        BBSSendSaleActivity sale = startNext(group, BBSSendSaleActivity.class);
        // the platform lists come from the config reply, which the app then caches for the user
        waitFor("the cached bank list", () -> {
            // Null and an empty list both count as not ready, so the platform step below has data
            // to show.
            java.util.List<BankEntity> banks = UserCacheDbManager.getInstance().findAll(BankEntity.class,
                    UserCacheDbManager.buildKey(BankEntity.TAG_SALE_BANK_LIST));
            return banks != null && !banks.isEmpty();
        });

        type(sale, R.id.etSendSaleContent, "招行信用卡周末美食五折，限宁波门店");
        click(sale.findViewById(R.id.tvSendSaleNext));
        // Going on with content but no platform is refused.
        assertEquals("请选择优惠平台哦~", toast());
        click(sale.findViewById(R.id.tvSendSalePlatform));
        // The platform list appears in a PopupWindow, not a dialog, so it is reached through the
        // application shadow's latest popup.
        View platforms = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tapRow(platforms, R.id.rvSaleChoicePlatformBank, 0);
        assertEquals("招商银行", text(sale, R.id.tvSendSalePlatform));

        click(sale.findViewById(R.id.tvSendSaleLocation));
        Dialog area = ShadowDialog.getLatestDialog();
        // The province is set first because the city label is then looked up among the labels the
        // second wheel shows after the first has changed.
        turn(area, 0, "浙江省");
        turn(area, 1, "宁波市");
        click(withText(area.getWindow().getDecorView(), "OK"));
        assertEquals("宁波市", text(sale, R.id.tvSendSaleLocation));
        click(sale.findViewById(R.id.tvSendSaleStartTime));
        // The start date is confirmed at the dialog's default value.
        click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        click(sale.findViewById(R.id.tvSendSaleEndTime));
        // One step up on the first wheel of the end-date dialog; both texts start with a
        // four-digit year, so the end year must come out exactly one more than the start year.
        turn(ShadowDialog.getLatestDialog(), 0, 1);
        click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        String start = text(sale, R.id.tvSendSaleStartTime), end = text(sale, R.id.tvSendSaleEndTime);
        assertEquals(Integer.parseInt(start.substring(0, 4)) + 1, Integer.parseInt(end.substring(0, 4)));

        click(sale.findViewById(R.id.tvSendSaleNext));
        BBSSendChoiceGroupActivity choice = startNext(sale, BBSSendChoiceGroupActivity.class);
        waitForText(choice, "电脑控");
        // The chosen row already holds the group the sale was started from, before any pick.
        assertTrue(texts(row(choice.getWindow().getDecorView(), R.id.rvBBSSendChoiceGroupChoiceGroupList, 0)).contains("美食家"));
        click(choice.findViewById(R.id.tvBBSSendChoiceGroupSendButton));
        waitFor("sent", sale::isFinishing);
        BBSSendResultActivity result = startNext(choice, BBSSendResultActivity.class);
        click(result.findViewById(R.id.tvBBSSendResultThreadDetails));
        CommonDetailActivity details = startNext(result, CommonDetailActivity.class);
        // The details page sums up the platform, province and city, and the number of offers.
        waitForText(details, "招商银行在浙江省宁波市有1条优惠信息");
        // The period is shown with each dash of a date turned into a dot and the two dates joined
        // by a dash, so "A-B-C" and "D-E-F" become "A.B.C-D.E.F".
        assertTrue(screen(details).contains(start.replace('-', '.') + "-" + end.replace('-', '.')));
        click(details.findViewById(R.id.tvThreadDetailAuthorName));
        UserCenterActivity user = startNext(details, UserCenterActivity.class);
        waitForText(user, "限宁波门店");
    }

    /** Ask a question in the topic, then answer it from its details; the answer's question block offers answering too. */
    @Test
    public void askQuestionInTopicThenAnswerIt() {
        YGHomeActivity home = launchToHome();
        loginWithPassword("13800000001", "pass1234");
        PageNavigator.openTopicDetailsPage(home, "周末去哪儿", "40002");
        TopicDetailsActivity topic = startNext(home, TopicDetailsActivity.class);
        waitForText(topic, "分享周末好去处");
        click(topic.findViewById(R.id.imvTopicDetailsSendButton));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_create_question));
        BBSSendQuestionActivity ask = startNext(topic, BBSSendQuestionActivity.class);
        // A question started from a topic page carries that topic's name in.
        assertEquals("周末去哪儿", text(ask, R.id.tvSendQuestionTopicName));

        type(ask, R.id.etSendQuestionTitle, "北京周末带孩子去哪里玩比较好？");
        type(ask, R.id.etSendQuestionContent, "孩子五岁，想找近一点的地方");
        click(ask.findViewById(R.id.tvSendQuestionNext));
        BBSSendChoiceGroupActivity choice = startNext(ask, BBSSendChoiceGroupActivity.class);
        // This group is picked from the second pager, not the theme pager.
        pickGroup(choice, R.id.vpBBSSendChoiceGroupBankGroup, "旅行者");
        click(choice.findViewById(R.id.tvBBSSendChoiceGroupSendButton));
        waitFor("asked", ask::isFinishing);
        BBSSendResultActivity asked = startNext(choice, BBSSendResultActivity.class);
        click(asked.findViewById(R.id.tvBBSSendResultThreadDetails));
        BBSQuestionDetailsActivity question = startNext(asked, BBSQuestionDetailsActivity.class);
        waitForText(question, "北京周末带孩子去哪里玩比较好？");

        click(question.findViewById(R.id.tvQuestionDetailsGoAnswer));
        BBSSendQuestionActivity answer = startNext(question, BBSSendQuestionActivity.class);
        // Answering reuses the question send page, with the question's title already filled in.
        assertEquals("北京周末带孩子去哪里玩比较好？", text(answer, R.id.etSendQuestionTitle));
        type(answer, R.id.etSendQuestionContent, "古北水镇");
        click(answer.findViewById(R.id.tvSendQuestionNext));
        // The four-character answer is refused by the same ten-character minimum that applies to
        // thread bodies.
        assertEquals("至少输入10个字", toast());
        type(answer, R.id.etSendQuestionContent, "可以去古北水镇，适合全家人一起玩");
        click(answer.findViewById(R.id.tvSendQuestionNext));
        // There is no group choice step for an answer: the send page finishes itself and the
        // result page is opened from it.
        waitFor("answered", answer::isFinishing);
        BBSSendResultActivity answered = startNext(answer, BBSSendResultActivity.class);
        click(answered.findViewById(R.id.tvBBSSendResultThreadDetails));
        CommonDetailActivity details = startNext(answered, CommonDetailActivity.class);
        assertTrue(webContent(details).contains("古北水镇"));
        waitForText(details, "北京周末带孩子去哪里玩比较好？");
        // The answer's details page offers its own answer button, which again opens the send page
        // with the question's title.
        click(details.findViewById(R.id.tvQuestionDetailGoAnswer));
        assertEquals("北京周末带孩子去哪里玩比较好？", text(startNext(details, BBSSendQuestionActivity.class), R.id.etSendQuestionTitle));
    }

    /** Posting's login gate, from the Question tab; asking takes a title of 10 to 40 characters. */
    @Test
    public void askingNeedsLoginAndATitleOfTenToFortyChars() {
        YGHomeActivity home = launchToHome();
        // Switches to the Question tab; idle lets the fragment show before its button is looked
        // up.
        home.findViewById(R.id.radio_button_question).performClick();
        idle();
        View plus = fragment(home, QuestionTabHomeFragment.class).getView().findViewById(R.id.imvQuestionTabHomeSendButton);
        click(plus);
        // While logged out, the tab's "+" opens the login page instead of the create dialog.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        loginWithPassword("13800000001", "pass1234");
        click(plus);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_create_question));
        BBSSendQuestionActivity ask = startNext(home, BBSSendQuestionActivity.class);
        assertEquals("发布问答", text(ask, R.id.tvSendQuestionTitle));
        type(ask, R.id.etSendQuestionTitle, "周末去哪玩？");
        click(ask.findViewById(R.id.tvSendQuestionNext));
        // A six-character title is under the ten-character minimum.
        assertEquals("问题标题至少输入10个字", toast());
        // Seven repeats of the six-character phrase make 42 characters, two over the 40-character
        // maximum.
        type(ask, R.id.etSendQuestionTitle, "周末去哪玩？周末去哪玩？周末去哪玩？周末去哪玩？周末去哪玩？周末去哪玩？周末去哪玩？");
        click(ask.findViewById(R.id.tvSendQuestionNext));
        assertEquals("问题标题最多40个汉字", toast());
        // After both refusals no activity has been started.
        assertEquals(null, shadowOf(ask).getNextStartedActivity());
    }

    /** A failed upload shows retry on its own photo and holds the post back until that photo is removed. */
    @Test
    public void failedUploadHoldsThePostUntilRemoved() throws Exception {
        YGHomeActivity home = launchToHome();
        loginWithPassword("13800000001", "pass1234");
        plus(home, R.id.ll_create_post);
        BBSSendThreadActivity send = startNext(home, BBSSendThreadActivity.class);
        click(send.findViewById(R.id.tvSendThreadNext));
        // With no content at all, the message is different from the too-short one.
        assertEquals("请输入内容", toast());

        addImage(send, "kept.jpg");
        View decor = send.getWindow().getDecorView();
        waitFor("uploaded", () -> !row(decor, R.id.rvAddImageList, 0).findViewById(R.id.rlAddImageUploadLoadingBg).isShown());
        // Stopping the server after the first upload has finished makes only the second photo's
        // upload fail.
        server.stop();
        addImage(send, "lost.jpg");
        waitFor("retry", () -> row(decor, R.id.rvAddImageList, 1).findViewById(R.id.llAddImageUploadRetry).isShown());
        // The retry overlay belongs to the failed row only; the photo that was already uploaded
        // shows none.
        assertFalse(row(decor, R.id.rvAddImageList, 0).findViewById(R.id.llAddImageUploadRetry).isShown());
        type(send, R.id.etSendThreadContent, "上传失败的时候不能发出去");
        click(send.findViewById(R.id.tvSendThreadNext));
        // The post is held back even though the content is long enough, because one photo has not
        // uploaded.
        assertEquals("请耐心等待图片上传成功哦~", toast());
        click(row(decor, R.id.rvAddImageList, 1).findViewById(R.id.imvAddImageDelete));
        // Removing the failed photo brings the add cell back to row 1.
        assertTrue(row(decor, R.id.rvAddImageList, 1).findViewById(R.id.llAddImageRoot).isShown());
        click(send.findViewById(R.id.tvSendThreadNext));
        // The content typed earlier is kept, so Next now reaches group choice.
        startNext(send, BBSSendChoiceGroupActivity.class);
    }

    /** One to three groups; a chip taken off the chosen row frees a place. */
    @Test
    public void groupChoiceTakesOneToThreeGroups() {
        YGHomeActivity home = launchToHome();
        loginWithPassword("13800000001", "pass1234");
        plus(home, R.id.ll_create_post);
        BBSSendThreadActivity send = startNext(home, BBSSendThreadActivity.class);
        type(send, R.id.etSendThreadContent, "这条帖子要发到好几个圈子里");
        click(send.findViewById(R.id.tvSendThreadNext));
        BBSSendChoiceGroupActivity choice = startNext(send, BBSSendChoiceGroupActivity.class);
        waitForText(choice, "手机圈");
        click(choice.findViewById(R.id.tvBBSSendChoiceGroupSendButton));
        // Sending with no group chosen is refused.
        assertEquals("至少选择一个圈子哦~", toast());
        pickGroup(choice, R.id.vpBBSSendChoiceGroupThemeGroup, "手机圈");
        pickGroup(choice, R.id.vpBBSSendChoiceGroupThemeGroup, "电脑控");
        pickGroup(choice, R.id.vpBBSSendChoiceGroupBankGroup, "美食家");
        pickGroup(choice, R.id.vpBBSSendChoiceGroupBankGroup, "旅行者");
        // The fourth pick is refused with the three-group limit toast, so only the first three are
        // chosen.
        assertEquals("最多选择3个圈子哦~", toast());
        View chosen = choice.findViewById(R.id.rvBBSSendChoiceGroupChoiceGroupList);
        // Tapping the first chosen chip removes the first picked group, which frees one place.
        tapRow(chosen, R.id.rvBBSSendChoiceGroupChoiceGroupList, 0);
        pickGroup(choice, R.id.vpBBSSendChoiceGroupBankGroup, "旅行者");
        // The chosen row keeps the order of the picks, with the re-tried group now last.
        assertEquals("电脑控\n美食家\n旅行者\n", texts(chosen));
        click(choice.findViewById(R.id.tvBBSSendChoiceGroupSendButton));
        waitFor("sent", choice::isFinishing);
        // The result page gets the chosen groups' ids joined by commas in the same order.
        assertEquals("30002,30003,30004", startNext(choice, BBSSendResultActivity.class).getIntent().getStringExtra(BBSSendResultActivity.GROUP_IDS_KEY));
    }
}
