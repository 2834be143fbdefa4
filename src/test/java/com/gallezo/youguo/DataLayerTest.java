/*
 * Tests of the data layer driven without any screen. Most tests send RequestManager calls to the
 * test server that AppTestBase holds in server, and collect the callbacks in a Result recorder
 * that blocks through waitFor until a success or failure arrives. Login state lives in the
 * LoginUserDbUtils singleton, so a login call must finish before later calls in the same test can
 * rely on its token or on per-user data. The other tests call UserCacheDbManager directly, give
 * hand-written JSON to single parsers, and run SignInterceptor in a bare OkHttp client whose last
 * interceptor answers locally.
 */
package com.gallezo.youguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.bbs.parser.BBSChannelListParser;
import com.gallezo.youguo.bbs.parser.QuestionDetailsParser;
import com.gallezo.youguo.bbs.parser.ThreadRecommendListParser;
import com.gallezo.youguo.bbs.parser.UserFollowQuestionListParser;
import com.gallezo.youguo.bbs.response.ChannelListRsp;
import com.gallezo.youguo.bbs.response.QuestionDetailsRsp;
import com.gallezo.youguo.bbs.response.ThreadRecommendListRsp;
import com.gallezo.youguo.bbs.response.UserFollowQuestionListRsp;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.entity.common.TypeEntity;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.manager.UserCacheDbManager;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.network.interceptor.SignInterceptor;
import com.gallezo.youguo.response.user.UserInfoRsp;
import com.gallezo.youguo.response.user.UserLoginAccountSubmitRsp;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;

/**
 * The data layer joined up: a RequestManager call goes through the request class, ApiService, the
 * interceptors and the parser to the server replacement, and its parsed result reaches the caller;
 * the login user and the per-user cache are kept in the database.
 */
public class DataLayerTest extends AppTestBase {

    /** Records what a RequestManager callback was given. */
    static class Result<T> implements RequestManager.RequestCallback<T> {
        /**
         * Set only by onSuccess, so it stays null when the request failed; tests assert on null to
         * show that a request did not succeed.
         */
        ApiResult<T> response;
        /**
         * Remains -1 until onFailure stores the requestCode it is handed; with a wrong password
         * this becomes 505001.
         */
        int failCode = -1;
        /**
         * Used as the assertion message wherever a response is expected, so a failed request
         * prints the message it failed with.
         */
        String failMsg;
        /**
         * Set by onSuccess and by onFailure; await polls this flag.
         */
        boolean done;

        /**
         * These three callbacks record nothing, and none of them sets done, so they never end a
         * wait.
         */
        @Override public void onCompleted() { }
        @Override public void onError(int code, String msg, Object extra) { }
        @Override public void onStart() { }

        @Override
        public void onSuccess(ApiRequest request, ApiResult<T> response, boolean toast, Object extra) {
            this.response = response;
            done = true;
        }

        @Override
        public void onFailure(int what, int requestCode, String msg, Object extra) {
            failCode = requestCode;
            failMsg = msg;
            done = true;
        }

        /**
         * Polls through AppTestBase's waitFor until one of the two recording callbacks has run,
         * then returns this so that a call reads as channels.await().response.
         */
        Result<T> await() {
            waitFor("an answer to the request", () -> done);
            return this;
        }
    }

    @Test
    public void requestReachesServerAndParsedResultReachesCaller() throws Exception {
        // The app's API host must equal the test server's base URL, or the request below would not
        // reach the test server at all.
        assertEquals(server.getBaseUrl(), HostManager.Companion.getApiHostString());
        Result<ChannelListRsp> channels = new Result<>();
        new RequestManager().requestBBSChannelList(channels);
        ApiResult<ChannelListRsp> result = channels.await().response;
        // On failure the recorded failure message explains why result is null.
        assertNotNull(channels.failMsg, result);
        assertEquals(200, result.getCode());
        List<TypeEntity> list = result.getData().getChannelList();
        // Checks only the first channel in the list, which the server is expected to send as id
        // "1001" named "数码".
        assertEquals("1001", list.get(0).getTypeId());
        assertEquals("数码", list.get(0).getTypeName());
    }

    @Test
    public void loginIsStoredAndSentWithLaterRequests() throws Exception {
        Result<UserLoginAccountSubmitRsp> wrong = new Result<>();
        new RequestManager().requestUserLoginAccountSubmit("13800000001", "bad", wrong);
        // A wrong password gives no response; the server's code 505001 arrives as the requestCode
        // of onFailure, and no login is stored.
        assertNull(wrong.await().response);
        assertEquals(505001, wrong.failCode);
        assertFalse(LoginUserDbUtils.getInstance().isLoggedIn());

        Result<UserLoginAccountSubmitRsp> login = new Result<>();
        new RequestManager().requestUserLoginAccountSubmit("13800000001", "pass1234", login);
        assertNotNull(login.await().failMsg, login.response);
        // After a successful login, the user id, a non-empty token and the phone number used are
        // all held by LoginUserDbUtils.
        assertEquals("10001", LoginUserDbUtils.getInstance().getUserId());
        assertFalse(LoginUserDbUtils.getInstance().getToken().isEmpty());
        assertEquals("13800000001", LoginUserDbUtils.getInstance().getPhoneNumber());

        // the token header identifies the user: his own info comes back and is kept locally
        Result<UserInfoRsp> info = new Result<>();
        // The empty first argument names no user, so the reply depends on the token alone; the
        // reply's name is then stored locally.
        new RequestManager().requestUserInfo("", info);
        assertNotNull(info.await().failMsg, info.response);
        assertEquals("老王爱数码", LoginUserDbUtils.getInstance().getUserName());
    }

    @Test
    public void userCacheIsSavedReadUpdatedAndExpired() throws Exception {
        // Every save and read below uses this one key.
        String key = UserCacheDbManager.buildKey("data_layer_test");
        ArrayList<TypeEntity> list = new ArrayList<>();
        list.add(new TypeEntity("1", "one", false, ""));
        UserCacheDbManager.getInstance().saveListWithTag(TypeEntity.class, key, list);
        assertEquals("one", UserCacheDbManager.getInstance().findAll(TypeEntity.class, key).get(0).getTypeName());

        // Saving a second time under the same key replaces the list: the read that follows finds a
        // single entry, and it is "two".
        list.set(0, new TypeEntity("2", "two", false, ""));
        UserCacheDbManager.getInstance().saveListWithTag(TypeEntity.class, key, list);
        ArrayList<TypeEntity> read = UserCacheDbManager.getInstance().findAll(TypeEntity.class, key);
        assertEquals(1, read.size());
        assertEquals("two", read.get(0).getTypeName());

        // a read asking for fresher data than the entry's age finds nothing
        Thread.sleep(20);
        // The entry is now at least 20 ms old, so a limit of 10 ms finds nothing (null), while a
        // limit of 60000 ms still returns it.
        assertNull(UserCacheDbManager.getInstance().findAllWithMaxAge(TypeEntity.class, key, 10));
        assertNotNull(UserCacheDbManager.getInstance().findAllWithMaxAge(TypeEntity.class, key, 60000));

        // saved with a max age of 1 ms, the entry is past its time and clearExpired removes it
        UserCacheDbManager.getInstance().saveAllWithTagAndMaxAge(TypeEntity.class, key, 1, new TypeEntity("3", "three", false, ""));
        // 5 ms of sleep puts the entry past its 1 ms max age before clearExpired runs.
        Thread.sleep(5);
        UserCacheDbManager.getInstance().clearExpired();
        // The result is polled rather than checked once, so the test passes whether clearExpired
        // removes the entry at once or a little later.
        waitFor("the expired entry to be cleared", () -> UserCacheDbManager.getInstance().findAll(TypeEntity.class, key) == null);
    }

    /**
     * Replies the server replacement never sends: a list entry that is not an object, a null topicId, data that is
     * not an object; and a followed question keeps its answer.
     */
    @Test
    public void parsersSkipBadEntriesAndNullTopicsAndKeepTheCodeOfNonObjectData() throws Exception {
        // The list holds one real channel and one null; the parser drops the null and leaves a
        // single channel.
        ApiResult<ChannelListRsp> channels = new BBSChannelListParser(new Gson()).convert(json(
                "{\"code\":200,\"data\":{\"list\":[{\"channelId\":\"1001\",\"channelName\":\"数码\"},null]}}"));
        assertEquals(1, channels.getData().getChannelList().size());

        ApiResult<ThreadRecommendListRsp> feed = new ThreadRecommendListParser(new Gson()).convert(json(
                "{\"code\":200,\"data\":{\"list\":[{\"tid\":\"1\",\"title\":\"t\",\"topicId\":null,\"topicName\":null}]}}"));
        // A thread whose topicId and topicName are null must report that it cannot show topic
        // info.
        assertFalse(feed.getData().getThreadList().get(0).canDisplayTopicInfo());

        // Here data is an empty string instead of an object; the parser still returns the reply's
        // code, 505003, and leaves data null.
        ApiResult<QuestionDetailsRsp> expired = new QuestionDetailsParser(new Gson()).convert(json(
                "{\"code\":505003,\"message\":\"登录已过期\",\"data\":\"\"}"));
        assertEquals(505003, expired.getCode());
        assertNull(expired.getData());

        ApiResult<UserFollowQuestionListRsp> followed = new UserFollowQuestionListParser(new Gson()).convert(json(
                "{\"code\":200,\"data\":{\"list\":[{\"questionId\":\"1\",\"title\":\"q\",\"answer\":{\"id\":\"7\",\"content\":\"a\"},"
                        + "\"images\":[\"http://img/1.png\"],\"user\":{\"id\":\"9\",\"name\":\"u\"}}]}}"));
        // getThread gives the followed question's answer as a ThreadEntity that carries the
        // answer's content, the question's first image URL and its user's name.
        ThreadEntity answer = followed.getData().getQuestionList().get(0).getThread();
        assertEquals("a", answer.getContent());
        assertEquals("http://img/1.png", answer.getImgList().get(0).getImageUrl());
        assertEquals("u", answer.getUser().getUserName());
    }

    /** Each request carries its own sign: a form with an empty field is signed, and a request without parameters takes no earlier sign. */
    @Test
    public void eachRequestIsSignedOnItsOwn() throws Exception {
        // Each request is captured after SignInterceptor has run, because OkHttp calls application
        // interceptors in the order they are added and this capturing one comes second.
        List<Request> sent = new ArrayList<>();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new SignInterceptor()).addInterceptor(chain -> {
            sent.add(chain.request());
            // It answers every call itself with an empty 200, so nothing goes over the network and
            // execute() returns at once.
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(null, "")).build();
        }).build();
        // A form whose topicId field is empty; the test expects it to be signed all the same.
        client.newCall(new Request.Builder().url(server.getBaseUrl() + "/form")
                .post(new FormBody.Builder().add("title", "t").add("topicId", "").build()).build()).execute();
        // Its only parameter is in the query string.
        client.newCall(new Request.Builder().url(server.getBaseUrl() + "/list?pageIndex=1").build()).execute();
        // Has no parameters at all, so it must go out with no x-yg-s header even though two signed
        // requests came just before it.
        client.newCall(new Request.Builder().url(server.getBaseUrl() + "/plain").build()).execute();
        assertNotNull("the form with an empty field is signed", sent.get(0).header("x-yg-s"));
        assertNotNull(sent.get(1).header("x-yg-s"));
        assertNull("an earlier request's sign is sent again", sent.get(2).header("x-yg-s"));
    }

    /** The threads one user has read are his alone: the next user to log in starts with none. */
    @Test
    public void readThreadsAreKeptPerUser() throws Exception {
        launchToHome();
        Result<UserLoginAccountSubmitRsp> first = new Result<>();
        new RequestManager().requestUserLoginAccountSubmit("13800000001", "pass1234", first);
        assertNotNull(first.await().failMsg, first.response);
        LoginUserDbUtils.getInstance().markBBSThreadRead("60001");
        assertTrue(LoginUserDbUtils.getInstance().isBBSThreadRead("60001"));
        YGApplication.getInstance().logout();

        Result<UserLoginAccountSubmitRsp> second = new Result<>();
        new RequestManager().requestUserLoginAccountSubmit("13800000002", "pass1234", second);
        assertNotNull(second.await().failMsg, second.response);
        assertFalse(LoginUserDbUtils.getInstance().isBBSThreadRead("60001"));
    }

    /**
     * Wraps raw text as an application/json body, in the form that a parser's convert takes.
     */
    private static ResponseBody json(String text) {
        return ResponseBody.create(MediaType.parse("application/json"), text);
    }
}
