/*
 * UI tests of thread and post details. Each test starts on the home screen, opens
 * CommonDetailActivity through PageNavigator as a thread item would, and drives the views with
 * click, row, waitFor and the Robolectric shadows. Outcomes are checked on screen and, where the
 * server's state matters, by asking the test server directly with get and post over
 * HttpURLConnection, outside the app's own client. The home field is shared by openThread, so all
 * threads in one test open from the same home activity. next and startNext use up the
 * started-activity intents one at a time, so each check expects the very next screen that was
 * started.
 */
package com.gallezo.youguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.gallezo.youguo.entity.bbs.PostEntity;
import com.gallezo.youguo.ui.ImageBrowserActivity;
import com.gallezo.youguo.ui.YGHomeActivity;
import com.gallezo.youguo.ui.details.CommonDetailActivity;
import com.gallezo.youguo.ui.details.PostDetailsActivity;
import com.gallezo.youguo.ui.group.GroupDetailsActivity;
import com.gallezo.youguo.ui.login.LoginActivity;
import com.gallezo.youguo.ui.question.BBSQuestionDetailsActivity;
import com.gallezo.youguo.ui.setting.ReportActivity;
import com.gallezo.youguo.ui.user.UserCenterActivity;
import com.gallezo.youguo.util.PageNavigator;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Thread details, post details, replies: from the home screen on, against the server replacement. */
public class DetailsTest extends AppTestBase {
    /**
     * Path prefix of the business API, used by the direct server queries below.
     */
    private static final String BIZ = "/yg-api-biz/api/v1";

    @Test
    public void threadDetailsShowContentImagesGroupsAuthorAndReplies() throws Exception {
        home = launchToHome();
        // Opens the thread by tapping its home list row, found by the row's title text.
        click(row(view(home, R.id.rvBRHomeThreadList), "拍照效果太好了"));
        CommonDetailActivity details = startNext(home, CommonDetailActivity.class);
        View reply = row(replies(details), "羡慕，什么型号？");
        assertTrue(texts(reply), texts(reply).contains("小李") && texts(reply).contains("老王爱数码:   最新款，回头详细说。"));
        String shown = texts(details.findViewById(R.id.llThreadDetailContentLayout));
        // Checks the author, a reply text and the comment count "评论  3", all inside the thread's
        // content layout.
        assertTrue(shown, shown.contains("老王爱数码") && shown.contains("样张很棒，已加精。") && shown.contains("评论  3"));
        WebView content = details.findViewById(R.id.webViewThreadDetailContent);
        // The shadow records the last loadDataWithBaseURL call; the HTML it was given starts with
        // the thread's text.
        String html = shadowOf(content).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("拍照效果太好了，分享几张样张。"));
        // what the page's script does: it hands its images to the bridge, then the user taps the second one
        List<String> images = new ArrayList<>();
        // Gathers each original="…" attribute value from the HTML, that is, the image URLs the
        // page's script would collect.
        Matcher m = Pattern.compile("original=\"([^\"]+)\"").matcher(html);
        while (m.find()) images.add(m.group(1));
        assertEquals(2, images.size());
        Object bridge = shadowOf(content).getJavascriptInterface("WIKJSBridge");
        // setImageArray takes every URL followed by "+", so two images are passed as "url1+url2+".
        bridge(bridge, "setImageArray").invoke(bridge, String.join("+", images) + "+");
        // Previewing the second URL must open the browser on image 2 of 2, which the counter shows
        // as "2/2".
        bridge(bridge, "previewImages").invoke(bridge, images.get(1));
        // Runs the queued work so that the browser activity start is recorded.
        idle();
        ImageBrowserActivity browser = startNext(details, ImageBrowserActivity.class);
        assertEquals("2/2", ((TextView) browser.findViewById(R.id.tvImageBrowserCount)).getText().toString());

        click(details.findViewById(R.id.tvThreadDetailAuthorName));
        assertEquals("10001", next(details, UserCenterActivity.class).getStringExtra("user_center_uid"));
        // The first child of the group list stands for group 30001.
        click(((ViewGroup) details.findViewById(R.id.llThreadDetailGroupList)).getChildAt(0));
        assertEquals("30001", next(details, GroupDetailsActivity.class).getStringExtra("groupId"));
    }

    @Test
    public void likeShareAndDeleteOwnThread() throws Exception {
        // Logs in as the author of thread 60002, so the menu below offers delete.
        loginWithPassword("13800000001", "pass1234");
        CommonDetailActivity details = openThread("60002");
        click(details.findViewById(R.id.imvThreadDetailLike));
        // After the like, the count shows 3, and the server's own detail reply agrees.
        waitFor("thread liked", () -> "3".contentEquals(((TextView) details.findViewById(R.id.tvThreadDetailLikeCount)).getText()));
        assertTrue(get(BIZ + "/thread/detail?id=60002").contains("\"likeCount\":3"));
        click(row(replies(details), "样张很棒，已加精。").findViewById(R.id.llBBSReplyLike));
        waitFor("reply liked", () -> "1".contentEquals(((TextView) row(replies(details), "样张很棒").findViewById(R.id.tvBBSReplyLike)).getText()));
        // [^}]* keeps the match inside a single JSON object, so the likeCount of 1 must belong to
        // reply 70003.
        assertTrue(get(BIZ + "/post/list?tid=60002").matches(".*\"pid\":\"70003\",[^}]*\"likeCount\":1.*"));

        click(details.findViewById(R.id.imgThreadDetailTitleMore));
        Dialog share = ShadowDialog.getLatestDialog();
        // The menu of one's own thread labels its action "删除" (delete).
        assertEquals("删除", ((TextView) share.findViewById(R.id.tvShareReportOrDelete)).getText().toString());
        click(share.findViewById(R.id.llShareWX));
        // The WeChat share starts a chooser; the shared text sits in the EXTRA_TEXT of the intent
        // that the chooser wraps.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The text opens with the thread title and a newline and ends with the thread's share
        // link.
        assertTrue(text, text.startsWith("新手机到了\n") && text.endsWith("/share/thread/60002"));
        assertFalse(share.isShowing());

        click(details.findViewById(R.id.imgThreadDetailTitleMore));
        // Deleting needs the menu opened once more, because sharing closed it.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.llReportDeleteRoot));
        confirm();
        waitFor("thread deleted", () -> texts(details.findViewById(R.id.llThreadDetailEmptyView)).contains("帖子已删除"));
        // The server now answers code 404 for the thread.
        assertTrue(get(BIZ + "/thread/detail?id=60002").contains("\"code\":404"));
    }

    @Test
    public void replyToThreadAndToReply() throws Exception {
        // Logs in as a user who is not the thread's author.
        loginWithPassword("13800000002", "pass1234");
        CommonDetailActivity details = openThread("60002");
        click(details.findViewById(R.id.tvThreadDetailSendContent));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etReplyContent)).setText("   ");
        // Content that is only spaces is refused with a toast, and the dialog stays open for
        // another try.
        click(dialog.findViewById(R.id.tvSend));
        assertEquals("请输入回帖内容", toast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.etReplyContent)).setText("我也想要一台");
        click(dialog.findViewById(R.id.tvSend));
        // Waits until the new reply appears as a row of the list.
        row(replies(details), "我也想要一台");
        assertEquals("回复成功", toast());

        // Replying to a reply opens a dialog whose hint names that reply's author.
        click(row(replies(details), "样张很棒，已加精。").findViewById(R.id.llBBSReplyComment));
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("回复@有果官方", ((EditText) dialog.findViewById(R.id.etReplyContent)).getHint().toString());
        ((EditText) dialog.findViewById(R.id.etReplyContent)).setText("同意加精");
        click(dialog.findViewById(R.id.tvSend));
        // The nested reply shows under its parent row as "name:   text".
        waitFor("nested reply", () -> texts(row(replies(details), "样张很棒")).contains("小李:   同意加精"));
        assertTrue(get(BIZ + "/post/getReplyList?pid=70003").contains("同意加精"));
    }

    @Test
    public void postDetailsShowRepliesLikeReplyAndDelete() throws Exception {
        loginWithPassword("13800000002", "pass1234");
        CommonDetailActivity details = openThread("60002");
        click(row(replies(details), "羡慕，什么型号？"));
        PostDetailsActivity post = startNext(details, PostDetailsActivity.class);
        RecyclerView list = post.findViewById(R.id.recyclerViewPostDetails);
        View sub = row(list, "最新款，回头详细说。");
        // The header counts the post's one sub-reply: "全部回复1".
        assertTrue(texts(post.getWindow().getDecorView()).contains("全部回复1"));
        assertEquals("小李", ((TextView) post.findViewById(R.id.tvPostDetailsHeaderUserName)).getText().toString());

        click(post.findViewById(R.id.llPostDetailsHeaderLike));
        // The like count moves to 2, and the server's detail for post 70001 agrees.
        waitFor("post liked", () -> "2".contentEquals(((TextView) post.findViewById(R.id.tvPostDetailsHeaderLike)).getText()));
        assertTrue(get(BIZ + "/post/detail?pid=70001").contains("\"likeCount\":2"));

        // Tapping a sub-reply opens a reply dialog addressed to its author.
        click(sub);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("回复@老王爱数码", ((EditText) dialog.findViewById(R.id.etReplyContent)).getHint().toString());
        ((EditText) dialog.findViewById(R.id.etReplyContent)).setText("好的等你");
        click(dialog.findViewById(R.id.tvSend));
        // A sub-reply shows "回复@" plus the author's name directly before the text.
        waitFor("sub-reply", () -> texts(row(list, "好的等你")).contains("回复@老王爱数码好的等你"));
        assertTrue(get(BIZ + "/post/getReplyList?pid=70001").contains("好的等你"));

        click(post.findViewById(R.id.imgPostDetailsHeaderMore));
        // The post's delete is in a popup window, not in a dialog.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvListOperatePopDelete));
        confirm();
        // Once the post is deleted, the post page closes, the server answers 404, and the thread
        // page drops the reply.
        waitFor("post deleted", post::isFinishing);
        assertTrue(get(BIZ + "/post/detail?pid=70001").contains("\"code\":404"));
        waitFor("thread list updated", () -> !texts(replies(details)).contains("羡慕，什么型号？"));
    }

    @Test
    public void postSourceReturnsToItsThreadOrOpensItFromTheUserCentre() {
        CommonDetailActivity details = openThread("60002");
        click(row(replies(details), "羡慕，什么型号？"));
        PostDetailsActivity fromThread = startNext(details, PostDetailsActivity.class);
        // Opened from its thread, the "see source" link only closes the post page, and no new
        // thread page is started.
        click(fromThread.findViewById(R.id.tvPostDetailsHeaderSeeSource));
        assertTrue(fromThread.isFinishing());

        click(row(replies(details), "羡慕，什么型号？").findViewById(R.id.tvBBSReplyItemUserName));
        UserCenterActivity user = startNext(details, UserCenterActivity.class);
        ((TabLayout) user.findViewById(R.id.tabLayoutUserCenter)).getTabAt(1).select();
        click(row(user.findViewById(R.id.rvUserCenterPostTab), "羡慕，什么型号？"));
        PostDetailsActivity fromUser = startNext(user, PostDetailsActivity.class);
        // Waits for the post to load before tapping its source link.
        waitFor("post", () -> "小李".contentEquals(((TextView) fromUser.findViewById(R.id.tvPostDetailsHeaderUserName)).getText()));
        click(fromUser.findViewById(R.id.tvPostDetailsHeaderSeeSource));
        // Opened from the user centre, "see source" starts the thread page for 60002.
        assertEquals("60002", next(fromUser, CommonDetailActivity.class).getStringExtra(CommonDetailActivity.KEY_THREAD_ID));
    }

    @Test
    public void loggedOutActionsOpenLogin() {
        CommonDetailActivity details = openThread("60002");
        // While logged out, each of these three actions starts LoginActivity; next takes one
        // started intent per check.
        click(details.findViewById(R.id.imvThreadDetailLike));
        next(details, LoginActivity.class);
        click(details.findViewById(R.id.tvThreadDetailSendContent));
        next(details, LoginActivity.class);
        click(row(replies(details), "样张很棒").findViewById(R.id.llBBSReplyLike));
        next(details, LoginActivity.class);
    }

    @Test
    public void repliesArePagedAndMissingContentShowsServerMessage() throws Exception {
        // replaceAll keeps only the token from the login reply; if no token field were present,
        // the whole reply would be left as it was.
        String token = post("/yg-api-gateway/user/yg-uc/api/v1/auth/login/common", "account=13800000002&password=pass1234", null)
                .replaceAll(".*\"token\":\"(\\w+)\".*", "$1");
        // Adds ten replies to the thread and ten sub-replies to post 70001.
        for (int i = 1; i <= 10; i++) {
            post(BIZ + "/post/reply", "tid=60002&content=reply" + i, token);
            post(BIZ + "/post/reply", "tid=60002&pid=70001&isComment=1&content=sub" + i, token);
        }
        CommonDetailActivity details = openThread("60002");
        // The first page reaches reply8 but not reply9; loading more brings in reply10.
        row(replies(details), "reply8");
        assertFalse(texts(replies(details)).contains("reply9"));
        ((SmartRefreshLayout) details.findViewById(R.id.smartRefreshThreadDetail)).autoLoadMore();
        row(replies(details), "reply10");
        // Post 70001 had one sub-reply, so ten more make "共11条回复>".
        assertTrue(texts(row(replies(details), "羡慕，什么型号？")).contains("共11条回复>"));
        click(row(replies(details), "羡慕，什么型号？"));
        PostDetailsActivity subReplies = startNext(details, PostDetailsActivity.class);
        RecyclerView list = subReplies.findViewById(R.id.recyclerViewPostDetails);
        // The first page of sub-replies reaches sub9 but not sub10, which arrives only after
        // loading more.
        row(list, "sub9");
        assertFalse(texts(list).contains("sub10"));
        ((SmartRefreshLayout) subReplies.findViewById(R.id.smartRefreshLayoutPostDetails)).autoLoadMore();
        row(list, "sub10");

        // Thread 99999 does not exist, so the empty view shows the server's message and the
        // content layout is hidden.
        CommonDetailActivity gone = openThread("99999");
        waitFor("empty state", () -> texts(gone.findViewById(R.id.llThreadDetailEmptyView)).contains("内容不存在或已删除"));
        assertEquals(View.GONE, gone.findViewById(R.id.llThreadDetailContentLayout).getVisibility());

        // A post entity that carries nothing but an id the server does not know.
        PostEntity missing = new PostEntity();
        missing.setPid("88888");
        PageNavigator.openBBSPostDetailsPage(gone, missing);
        PostDetailsActivity post = startNext(gone, PostDetailsActivity.class);
        // The error toast gives the code in brackets, followed by the message.
        waitFor("post error", () -> "【404】评论不存在或已删除".equals(toast()));
        assertTrue(texts(post.findViewById(R.id.recyclerViewPostDetails)).contains("评论不存在或已删除"));
    }

    @Test
    public void saleAndQuestionBlocksFollowTheThreadType() {
        CommonDetailActivity sale = openThread("60004");
        // Thread 60004 is a sale thread: the sale block shows and the question block stays hidden.
        waitFor("sale block", () -> sale.findViewById(R.id.llSaleDetailRoot).getVisibility() == View.VISIBLE);
        assertEquals("招商银行在北京市北京市有1条优惠信息", ((TextView) sale.findViewById(R.id.tvSaleDetailContent)).getText().toString());
        assertTrue(((TextView) sale.findViewById(R.id.tvSaleDetailTime)).getText().toString().startsWith("优惠时间: "));
        assertEquals(View.GONE, sale.findViewById(R.id.llQuestionDetailRoot).getVisibility());
        click(sale.findViewById(R.id.llSaleDetailRoot));
        // Tapping the sale block opens the home screen with index 0.
        assertEquals(0, next(sale, YGHomeActivity.class).getIntExtra("index", -1));

        CommonDetailActivity answer = openThread("60005");
        // Thread 60005 answers a question: the question block shows, and its answer count opens
        // question 50001.
        waitFor("question block", () -> answer.findViewById(R.id.llQuestionDetailRoot).getVisibility() == View.VISIBLE);
        assertEquals("新款手机值得买吗？", ((TextView) answer.findViewById(R.id.tvQuestionDetailTitle)).getText().toString());
        assertEquals(View.GONE, answer.findViewById(R.id.llSaleDetailRoot).getVisibility());
        click(answer.findViewById(R.id.tvQuestionDetailAnswerCount));
        assertEquals("50001", next(answer, BBSQuestionDetailsActivity.class).getStringExtra("questionId"));
    }

    @Test
    public void menusOfferDeleteForOwnContentAndReportForOthers() throws Exception {
        loginWithPassword("13800000002", "pass1234");
        CommonDetailActivity details = openThread("60002");
        click(details.findViewById(R.id.imgThreadDetailTitleMore));
        Dialog share = ShadowDialog.getLatestDialog();
        // On another user's thread the menu action reads "举报" (report), and it opens a report for
        // the thread id.
        assertEquals("举报", ((TextView) share.findViewById(R.id.tvShareReportOrDelete)).getText().toString());
        click(share.findViewById(R.id.llReportDeleteRoot));
        assertEquals("60002", next(details, ReportActivity.class).getStringExtra("reportId"));
        click(row(replies(details), "样张很棒").findViewById(R.id.imvBBSReplyItemMore));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // On another user's reply, delete is hidden and report carries the reply id 70003.
        assertEquals(View.GONE, menu.findViewById(R.id.tvListOperatePopDelete).getVisibility());
        click(menu.findViewById(R.id.tvListOperatePopReport));
        assertEquals("70003", next(details, ReportActivity.class).getStringExtra("reportId"));
        // Reply 70001 belongs to the logged-in user, so its menu offers delete.
        click(row(replies(details), "羡慕，什么型号？").findViewById(R.id.imvBBSReplyItemMore));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvListOperatePopDelete));
        confirm();
        waitFor("reply deleted", () -> !texts(replies(details)).contains("羡慕，什么型号？"));
        assertTrue(get(BIZ + "/post/detail?pid=70001").contains("\"code\":404"));
    }

    // ---- helpers ----

    private YGHomeActivity home;

    /** Opens a thread as a thread item does, from the home screen. */
    private CommonDetailActivity openThread(String tid) {
        // Starts the home screen only once per test; a test that has already set home reuses it.
        if (home == null) home = launchToHome();
        PageNavigator.openBBSThreadDetailsPage(home, tid);
        CommonDetailActivity details = startNext(home, CommonDetailActivity.class);
        // A loaded thread page always shows "评论" in its list; 99999 is skipped because it never
        // loads and shows only the empty view.
        if (!tid.equals("99999")) waitFor("details " + tid, () -> texts(replies(details)).contains("评论"));
        return details;
    }

    private static RecyclerView replies(CommonDetailActivity details) {
        return details.findViewById(R.id.contentList);
    }

    /** The row of a list that shows the text, once the list has it; the list is laid out tall enough for all rows. */
    private static View row(RecyclerView list, String text) {
        // A one-element array, so that the lambda can store the row it finds.
        View[] found = new View[1];
        waitFor("row " + text, () -> {
            // The height is measured as unspecified and laid out at no less than 40000 px, so
            // every row is bound as a child and not only the first screenful.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            list.layout(0, 0, 1080, Math.max(list.getMeasuredHeight(), 40000));
            for (int i = 0; i < list.getChildCount(); i++) {
                // When several rows contain the text, the last one wins.
                if (texts(list.getChildAt(i)).contains(text)) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static Intent next(Activity from, Class<?> expected) {
        // Takes the next recorded start from this activity and checks which class it was meant to
        // open.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Confirms the "确定删除?" dialog. */
    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("确定删除?"));
        // In this dialog the delete is done by the negative button; idle then runs the request it
        // starts.
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        idle();
    }

    private static String toast() {
        // Gives an empty string when no toast has been shown; otherwise it gives the toast view's
        // text, trimmed.
        return ShadowToast.getLatestToast() == null ? "" : texts(ShadowToast.getLatestToast().getView()).trim();
    }

    private static Method bridge(Object bridge, String name) throws Exception {
        // Finds the single-String method by name and makes it accessible, so the call works
        // whatever access it was declared with.
        Method method = bridge.getClass().getDeclaredMethod(name, String.class);
        method.setAccessible(true);
        return method;
    }

    private String get(String path) throws Exception {
        // With no form and no token, the connection sends a plain GET.
        return post(path, null, null);
    }

    private String post(String path, String form, String token) throws Exception {
        // Goes straight to the test server: a token header is added only when one is given, and no
        // sign is sent.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        if (token != null) c.setRequestProperty("token", token);
        if (form != null) {
            // Turning output on makes HttpURLConnection send a POST, with the form written as
            // UTF-8.
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error status, so the 404 answers checked above must
        // come back as a JSON code inside a successful reply.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
