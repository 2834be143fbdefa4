/*
 * Stands in for the app's API server endpoints: one handler per path of the app's ApiCode list, each
 * computing its reply from the Store and the request (see StubServer).
 */
package stubserver;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Part;
import stubserver.StubServer.Req;
import stubserver.Store.Message;
import stubserver.Store.Post;
import stubserver.Store.Promo;
import stubserver.Store.Question;
import stubserver.Store.Thread;
import stubserver.Store.Topic;
import stubserver.Store.User;

import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class Api {

    interface H {
        Object h(Req r) throws Exception;
    }

    static final String G = "/yg-api-gateway/api/yg-api/api", B = "/yg-api-biz/api/v1",
            U = "/yg-api-gateway/user/yg-uc/api", M = "/yg-api-gateway/message/yg-message/api/message";

    private final Store st;
    private final Map<String, H> routes = new HashMap<>();
    private byte[] upgradePackage;

    Api(StubServer srv) {
        st = srv.store;
        routes.put(U + "/v1/challenge/sm", this::smsGet);
        routes.put(U + "/v1/auth/login/sms", this::loginSms);
        routes.put(U + "/v1/auth/login/common", this::loginAccount);
        routes.put(U + "/v1/account/password", this::updatePassword);
        routes.put(U + "/v1/account/info", this::userInfo);
        routes.put(U + "/v1/account/setting", this::userEdit);
        routes.put(U + "/v1/auth/logout", this::logout);
        routes.put(U + "/message/push/get", r -> m("openPush", me(r).openPush ? 1 : 0));
        routes.put(U + "/message/push/config", r -> { me(r).openPush = "1".equals(r.s("openPush")); return null; });
        routes.put(B + "/thread/publish", this::sendThread);
        routes.put(B + "/question/create", this::sendQuestion);
        routes.put(B + "/post/reply", this::sendPost);
        routes.put(G + "/tab/all", r -> list(st.seed.channels, c -> m("channelId", c.id, "channelName", c.name)));
        routes.put(G + "/mine/followed/thread/list", this::attentionThreads);
        routes.put(G + "/behavior/like", this::like);
        routes.put(G + "/behavior/block", this::block);
        routes.put(G + "/behavior/report", this::report);
        routes.put(G + "/behavior/thread/delete", this::deleteThread);
        routes.put(G + "/behavior/post/delete", this::deletePost);
        routes.put(G + "/behavior/question/delete", this::deleteQuestion);
        routes.put(G + "/behavior/follow", this::follow);
        routes.put(G + "/behavior/favorite", this::favorite);
        routes.put(B + "/topic/hot", this::hotTopics);
        routes.put(G + "/thread/recommend", r -> threadList(r, st.visibleThreads(r.user), true));
        routes.put(G + "/thread/promotion", this::saleThreads);
        routes.put(G + "/thread/channel", this::channelThreads);
        routes.put("/", this::favorite);
        routes.put(G + "/question/queryQaList", this::questionsWithAnswer);
        routes.put(G + "/question/queryQuestionList", this::waitingQuestions);
        routes.put(G + "/follow/group/list", r -> list(new ArrayList<>(me(r).follows.groups), id -> groupJ(r, st.groups.get(id), "groupId")));
        routes.put(G + "/group/all", this::groupAll);
        routes.put(G + "/group/detail", this::groupDetails);
        routes.put(G + "/mine/thread/list", this::userThreads);
        routes.put(G + "/mine/post/list", this::userReplies);
        routes.put(G + "/mine/question/list", this::userQuestions);
        routes.put(G + "/follow/qa/list", this::followedQuestions);
        routes.put(G + "/follow/topic/list", r -> list(new ArrayList<>(me(r).follows.topics), id -> topicJ(st.topics.get(id))));
        routes.put(G + "/thread/related", this::relatedThreads);
        routes.put(B + "/topic/list", r -> list(new ArrayList<>(st.topics.values()), this::topicJ));
        routes.put(G + "/topic/detail", this::topicDetails);
        routes.put(G + "/thread/topic", r -> threadList(r, filter(st.visibleThreads(r.user), t -> r.need("topicId").equals(t.topicId)), false));
        routes.put(G + "/question/detail", this::questionDetails);
        routes.put(G + "/thread/question", this::questionAnswers);
        routes.put(B + "/thread/detail", this::threadDetails);
        routes.put(B + "/post/list", this::postList);
        routes.put(B + "/post/getReplyList", this::postReplyList);
        routes.put(G + "/thread/group", r -> threadList(r, filter(st.visibleThreads(r.user), t -> t.groups.contains(group(r.need("groupId")).id)), true));
        routes.put(B + "/group/list", r -> list(st.seed.categories, c -> m("categoryId", c.id, "name", c.name,
                "groups", st.groups.values().stream().filter(g -> g.categoryId.equals(c.id)).map(g -> m("id", g.id, "name", g.name)).collect(Collectors.toList()))));
        routes.put(B + "/post/detail", this::postDetails);
        routes.put(G + "/search/words", r -> m("list", st.hotWords()));
        routes.put(G + "/search/thread", this::searchThreads);
        routes.put(G + "/search/group", r -> searchList(r, st.groups.values(), g -> g.name + " " + g.description, g -> groupJ(r, g, "groupId")));
        routes.put(G + "/search/topic", r -> searchList(r, st.topics.values(), t -> t.name + " " + t.description, this::topicJ));
        routes.put("/yg-message-openapi/device/bind", r -> { User u = me(r); u.pushId = r.need("registerId"); u.pushProvider = r.s("provider"); return null; });
        routes.put(M + "/count", this::messageCount);
        routes.put(M + "/interactiveMessage", this::interactiveMessages);
        routes.put(M + "/systemMessage", this::systemMessages);
        routes.put(G + "/version/check", this::checkVersion);
        routes.put(G + "/launch/config", this::config);
        routes.put(G + "/banner/list", r -> list(st.seed.banners, b -> m("imageUrl", r.url(b.get("imageUrl")), "targetUrl", r.url(b.get("targetUrl")))));
        routes.put(G + "/upload/image", this::uploadImage);
    }

    Object call(Req r) throws Exception {
        H h = routes.get(r.path);
        if (h == null) throw new ApiError(404, "接口不存在");
        return h.h(r);
    }

    // ---- helpers ----

    /** A JSON object from key/value pairs; null values are left out. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static ApiError err(int code, String message) {
        return new ApiError(code, message);
    }

    /** The logged-in user; a request without a valid token gets 505003. */
    static User me(Req r) {
        if (r.user == null) throw err(505003, "登录已失效，请重新登录");
        return r.user;
    }

    static <T> List<T> filter(List<T> all, java.util.function.Predicate<T> keep) {
        return all.stream().filter(keep).collect(Collectors.toList());
    }

    static <T> List<T> page(List<T> all, Req r) {
        int index = Math.max(1, r.i("pageIndex", 1)), size = Math.max(1, Math.min(100, r.i("pageSize", 10)));
        int from = Math.min(all.size(), (index - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    static <T> Map<String, Object> list(List<T> items, Function<T, Object> f) {
        return m("list", items.stream().map(f).collect(Collectors.toList()));
    }

    /** orderType: 1 oldest first, 2 newest first, 3 most liked first. */
    static <T> List<T> order(List<T> items, int orderType, Function<T, Long> time, Function<T, Integer> likes) {
        Comparator<T> c = Comparator.comparing(time);
        if (orderType == 2) c = c.reversed();
        if (orderType == 3) c = Comparator.comparing(likes).reversed().thenComparing(Comparator.comparing(time).reversed());
        return items.stream().sorted(c).collect(Collectors.toList());
    }

    static List<String> ids(String commaList) {
        return Arrays.stream(commaList.split(",")).map(String::trim).filter(s -> !s.isEmpty()).distinct().collect(Collectors.toList());
    }

    static List<String> jsonList(String text) {
        if (text.isEmpty()) return new ArrayList<>();
        try {
            return StubServer.GSON.fromJson(text, new TypeToken<List<String>>() { }.getType());
        } catch (RuntimeException e) {
            throw err(400, "images格式不正确");
        }
    }

    static int flag(boolean b) {
        return b ? 1 : 0;
    }

    static void toggle(Set<String> set, String id, boolean on) {
        if (on) set.add(id);
        else set.remove(id);
    }

    Thread thread(String id) {
        Thread t = st.threads.get(id);
        if (t == null || !st.live(t)) throw err(404, "内容不存在或已删除");
        return t;
    }

    Question question(String id) {
        Question q = st.questions.get(id);
        if (q == null || q.deleted) throw err(404, "问题不存在或已删除");
        return q;
    }

    Post post(String id) {
        Post p = st.posts.get(id);
        if (p == null || !st.live(thread(p.tid))) throw err(404, "评论不存在或已删除");
        return p;
    }

    Store.Group group(String id) {
        Store.Group g = st.groups.get(id);
        if (g == null) throw err(404, "圈子不存在");
        return g;
    }

    Topic topic(String id) {
        Topic t = st.topics.get(id);
        if (t == null) throw err(404, "话题不存在");
        return t;
    }

    static String excerpt(String s) {
        return s.length() > 40 ? s.substring(0, 40) : s;
    }

    // ---- JSON shapes the app's parsers read ----

    Map<String, Object> userJ(Req r, String id) {
        User u = st.users.get(id);
        return u == null ? null : m("id", u.id, "name", u.name, "avatarUrl", r.url(u.avatar), "officialFlag", u.official);
    }

    List<Object> groupsJ(List<String> ids) {
        return ids.stream().map(st.groups::get).filter(g -> g != null).map(g -> m("id", g.id, "name", g.name)).collect(Collectors.toList());
    }

    Map<String, Object> promoJ(Promo p, boolean times) {
        if (p == null) return null;
        Map<String, Object> m = m("platformId", p.platformId, "platformName", st.platform(p.platformId).get("name"),
                "platformType", p.platformType, "totalCount", st.promoCount(p), "provinceId", p.provinceId, "cityId", p.cityId);
        if (times) {
            m.put("startTime", p.startTime);
            m.put("endTime", p.endTime);
        }
        return m;
    }

    static Map<String, Object> shareJ(Req r, String title, String desc, String img, String kind, String id) {
        return m("title", title, "desc", excerpt(desc), "imgUrl", r.url(img), "url", r.base + "/share/" + kind + "/" + id);
    }

    List<String> images(Req r, List<String> images) {
        return images.stream().map(r::url).collect(Collectors.toList());
    }

    /** The full thread item of the feeds (§0.5 of the API notes). */
    Map<String, Object> threadItem(Req r, Thread t, boolean promoTimes) {
        int posts = st.postsOf(t.id).size();
        Map<String, Object> m = m("tid", t.id, "title", t.title, "content", t.content, "likeCount", t.likedBy.size(),
                "postCount", posts, "viewCount", t.views, "isLiked", flag(r.user != null && t.likedBy.contains(r.user.id)),
                "isSticky", flag(t.sticky), "isHot", flag(t.likedBy.size() + posts >= 3), "createTime", t.time, "type", t.type,
                "images", images(r, t.images), "groups", groupsJ(t.groups), "user", userJ(r, t.userId),
                "promotion", promoJ(t.promotion, promoTimes));
        if (t.topicId != null && st.topics.containsKey(t.topicId)) {
            m.put("topicId", t.topicId);
            m.put("topicName", st.topics.get(t.topicId).name);
        }
        if (t.questionId != null) {
            Question q = st.questions.get(t.questionId);
            m.put("question", m("questionId", q.id, "title", q.title, "threadCount", st.answers(q.id).size()));
        }
        return m;
    }

    Map<String, Object> threadList(Req r, List<Thread> threads, boolean promoTimes) {
        return list(page(threads, r), t -> threadItem(r, t, promoTimes));
    }

    Map<String, Object> groupJ(Req r, Store.Group g, String idKey) {
        User viewer = r.user;
        return m(idKey, g.id, "categoryId", g.categoryId, "name", g.name, "logo", r.url(g.logo),
                "followCount", st.followers("GROUP", g.id), "threadCount", st.groupThreadCount(g.id),
                "isFollow", flag(viewer != null && viewer.follows.groups.contains(g.id)));
    }

    Map<String, Object> topicJ(Topic t) {
        return m("topicId", t.id, "topicName", t.name, "threadCount", st.topicThreadCount(t.id));
    }

    Map<String, Object> postJ(Req r, Post p) {
        Map<String, Object> m = m("tid", p.tid, "pid", p.id, "content", p.content, "createTime", p.time,
                "isLiked", flag(r.user != null && p.likedBy.contains(r.user.id)), "likeCount", p.likedBy.size(), "user", userJ(r, p.userId));
        Post to = p.replyTo == null ? null : st.posts.get(p.replyTo);
        if (to != null && !to.id.equals(p.root)) m.put("replyUser", userJ(r, to.userId));
        return m;
    }

    List<Post> comments(String rootId) {
        return order(filter(new ArrayList<>(st.posts.values()), p -> rootId.equals(p.root)), 1, p -> p.time, p -> p.likedBy.size());
    }

    // ---- user centre ----

    Object smsGet(Req r) {
        String phone = r.need("phone");
        if (!phone.matches("1\\d{10}")) throw err(400, "请输入正确的手机号");
        if (r.i("bizType", 1) == 3 && st.userByPhone(phone) == null) throw err(505004, "该手机号未注册");
        StubServer.newSmsCode(phone);
        return null;
    }

    static void checkCode(String phone, String code) {
        if (!code.equals(StubServer.SMS_CODES.get(phone))) throw err(505002, "验证码错误");
        StubServer.SMS_CODES.remove(phone);
    }

    Object login(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        st.tokens.put(token, u.id);
        st.loginFailures.remove(u.phone);
        return m("userId", u.id, "token", token);
    }

    Object loginSms(Req r) {
        String phone = r.need("phone");
        checkCode(phone, r.need("verifyCode"));
        User u = st.userByPhone(phone);
        if (u == null) {
            // the first SMS login of a phone registers it
            u = new User();
            u.id = st.nextId();
            u.phone = phone;
            u.name = "有果用户" + phone.substring(7);
            st.users.put(u.id, u);
        }
        return login(u);
    }

    Object loginAccount(Req r) {
        String account = r.need("account"), password = r.need("password");
        int fails = st.loginFailures.getOrDefault(account, 0);
        String ticket = r.header("ticket").isEmpty() ? r.s("ticket") : r.header("ticket");
        if (fails >= 2 && !StubServer.takeTicket(ticket)) {
            ApiError e = err(505006, "请完成安全验证");
            e.data = m("captchaUrl", r.base + U + "/captcha/captcha?wik_device=android");
            throw e;
        }
        User u = st.userByPhone(account);
        if (u == null || u.password == null || !u.password.equals(password)) {
            st.loginFailures.put(account, fails + 1);
            throw err(505001, "账号或密码错误");
        }
        return login(u);
    }

    Object updatePassword(Req r) {
        String account = r.need("account"), code = r.need("verifyCode"), password = r.need("password");
        User u = st.userByPhone(account);
        if (u == null) throw err(505004, "该手机号未注册");
        if (password.length() < 6) throw err(400, "密码至少6位");
        checkCode(account, code);
        u.password = password;
        st.tokens.values().removeIf(u.id::equals);
        st.loginFailures.remove(account);
        return null;
    }

    Object userInfo(Req r) {
        String id = r.s("userId");
        User u = id.isEmpty() ? me(r) : st.users.get(id);
        if (u == null) throw err(404, "用户不存在");
        return m("id", u.id, "name", u.name, "avatarUrl", r.url(u.avatar), "gender", u.gender,
                "followCount", st.followCount(u), "publishCount", st.publishCount(u),
                "collectCount", u.favorites.stream().filter(t -> st.live(st.threads.get(t))).count(), "officialFlag", u.official);
    }

    Object userEdit(Req r) {
        User u = me(r);
        String name = r.s("name"), avatar = r.s("avatar"), gender = r.s("gender");
        if (!name.isEmpty()) {
            if (name.length() > 20) throw err(400, "昵称不能超过20个字");
            if (st.users.values().stream().anyMatch(o -> o != u && name.equals(o.name))) throw err(400, "昵称已被使用");
            u.name = name;
        }
        if (!gender.isEmpty()) {
            if (!gender.matches("[012]")) throw err(400, "性别不正确");
            u.gender = gender;
        }
        // the app sends the upload's fileId (604) as the avatar; a URL is taken as it is
        if (!avatar.isEmpty()) u.avatar = st.uploads.containsKey(avatar) ? "/files/" + avatar
                : avatar.startsWith(r.base + "/") ? avatar.substring(r.base.length()) : avatar;
        return null;
    }

    Object logout(Req r) {
        st.tokens.remove(r.s("token"));
        st.tokens.remove(r.token);
        return null;
    }

    // ---- publishing ----

    List<String> groupIds(Req r) {
        List<String> ids = ids(r.need("groupId"));
        ids.forEach(this::group);
        return ids;
    }

    /** The images of a new thread or question: the app sends its uploads' fileIds, kept as the files' paths. */
    List<String> uploaded(Req r) {
        return jsonList(r.s("images")).stream().map(i -> st.uploads.containsKey(i) ? "/files/" + i : i).collect(Collectors.toList());
    }

    Object sendThread(Req r) {
        User u = me(r);
        Thread t = new Thread();
        t.content = r.need("content");
        t.groups = groupIds(r);
        t.type = r.i("type", 1);
        t.title = r.s("title");
        t.images = uploaded(r);
        if (!r.s("topicId").isEmpty()) t.topicId = topic(r.s("topicId")).id;
        Question q = r.s("questionId").isEmpty() ? null : question(r.s("questionId"));
        if (q == null && t.type >= 3) throw err(400, "缺少参数questionId");
        if (!r.s("promotion").isEmpty()) {
            Promo p;
            try {
                p = StubServer.GSON.fromJson(r.s("promotion"), Promo.class);
            } catch (RuntimeException e) {
                throw err(400, "promotion格式不正确");
            }
            Map<String, Object> platform = st.platform(p.platformId);
            if (platform.isEmpty()) throw err(400, "平台不存在");
            p.platformType = Store.intOf(platform.get("type"));
            t.promotion = p;
        } else if (t.type == 2) {
            throw err(400, "请选择平台");
        }
        t.id = st.nextId();
        t.userId = u.id;
        t.time = System.currentTimeMillis();
        if (q != null) {
            t.questionId = q.id;
            st.addMessage(st.users.get(q.userId), u, "4", t.content, "/share/question/" + q.id,
                    "replyQuestionVO", m("question", q.title, "answerId", t.id));
        }
        st.threads.put(t.id, t);
        return m("id", t.id);
    }

    Object sendQuestion(Req r) {
        User u = me(r);
        Question q = new Question();
        q.title = r.need("title");
        q.groups = groupIds(r);
        q.content = r.s("content");
        q.images = uploaded(r);
        if (!r.s("topicId").isEmpty()) q.topicId = topic(r.s("topicId")).id;
        q.id = st.nextId();
        q.userId = u.id;
        q.time = System.currentTimeMillis();
        st.questions.put(q.id, q);
        return m("id", q.id);
    }

    Object sendPost(Req r) {
        User u = me(r);
        Thread t = thread(r.need("tid"));
        Post p = new Post();
        p.content = r.need("content");
        p.tid = t.id;
        p.userId = u.id;
        p.time = System.currentTimeMillis();
        p.id = st.nextId();
        String target = "/share/thread/" + t.id;
        if (!r.s("pid").isEmpty()) {
            Post to = post(r.s("pid"));
            if (!to.tid.equals(t.id)) throw err(400, "评论不属于该帖子");
            p.replyTo = to.id;
            p.root = Store.rootOf(to);
            User owner = st.users.get(to.userId);
            st.addMessage(owner, u, "2", p.content, target, "replyPostVO", m("commentId", to.id, "toReplyComment", to.content,
                    "toReplyUserName", owner == null ? "" : owner.name, "threadContent", t.content));
        } else {
            st.addMessage(st.users.get(t.userId), u, "1", p.content, target, "replyThreadVO", m("threadId", t.id, "threadContent", t.content));
        }
        st.posts.put(p.id, p);
        return m("pid", p.id);
    }

    // ---- behaviours ----

    Object like(Req r) {
        User u = me(r);
        boolean on = "1".equals(r.s("flag"));
        String kind = r.need("likeableType"), id = r.need("likeableId");
        if (kind.equals("THREADS")) {
            Thread t = thread(id);
            toggle(t.likedBy, u.id, on);
            if (on && t.questionId != null) {
                st.addMessage(st.users.get(t.userId), u, "7", "赞了你的回答", "/share/question/" + t.questionId,
                        "likeAnswerVO", m("questionId", t.questionId, "answerId", t.id, "answerContent", t.content));
            } else if (on) {
                st.addMessage(st.users.get(t.userId), u, "5", "赞了你的帖子", "/share/thread/" + t.id,
                        "likeThreadVO", m("threadId", t.id, "threadContent", t.content));
            }
        } else if (kind.equals("COMMENTS")) {
            Post p = post(id);
            toggle(p.likedBy, u.id, on);
            User owner = st.users.get(p.userId);
            if (on) st.addMessage(owner, u, "6", "赞了你的评论", "/share/thread/" + p.tid, "likePostVO", m("commentId", p.id,
                    "toReplyComment", p.content, "toReplyUserName", owner == null ? "" : owner.name, "threadContent", thread(p.tid).content));
        } else {
            throw err(400, "不支持的类型" + kind);
        }
        return null;
    }

    Object block(Req r) {
        User u = me(r);
        if (!"THREADS".equals(r.need("blockType"))) throw err(400, "不支持的类型");
        u.blocked.add(thread(r.need("blockId")).id);
        return null;
    }

    Object report(Req r) {
        User u = me(r);
        Store.Report rep = new Store.Report();
        rep.resourceId = r.need("resourceId");
        rep.reportType = r.need("reportType");
        switch (rep.reportType) {
            case "THREADS": thread(rep.resourceId); break;
            case "QUESTIONS": question(rep.resourceId); break;
            case "COMMENTS": post(rep.resourceId); break;
            default: throw err(400, "不支持的类型");
        }
        rep.reasonType = r.i("reasonType", -1);
        if (rep.reasonType < 0 || rep.reasonType > 8) throw err(400, "请选择举报原因");
        rep.reason = r.s("reason");
        rep.userId = u.id;
        rep.time = System.currentTimeMillis();
        st.reports.add(rep);
        System.out.println("[stub-server] report " + rep.reportType + " " + rep.resourceId + " reason " + rep.reasonType + " " + rep.reason);
        return null;
    }

    static void own(User u, String ownerId) {
        if (!u.id.equals(ownerId)) throw err(403, "只能删除自己发布的内容");
    }

    Object deleteThread(Req r) {
        Thread t = thread(r.need("id"));
        own(me(r), t.userId);
        t.deleted = true;
        return null;
    }

    Object deletePost(Req r) {
        Post p = post(r.need("id"));
        own(me(r), p.userId);
        st.posts.values().removeIf(o -> o == p || p.id.equals(o.root));
        return null;
    }

    Object deleteQuestion(Req r) {
        Question q = question(r.need("id"));
        own(me(r), q.userId);
        q.deleted = true;
        return null;
    }

    Object follow(Req r) {
        User u = me(r);
        String kind = r.need("followType"), id = r.need("followId");
        switch (kind) {
            case "GROUP": group(id); break;
            case "TOPICS": topic(id); break;
            case "QUESTIONS": question(id); break;
            default: throw err(400, "不支持的类型");
        }
        toggle(Store.kindSet(u, kind), id, "1".equals(r.s("flag")));
        return null;
    }

    Object favorite(Req r) {
        User u = me(r);
        if (!"THREADS".equals(r.need("collectibleType"))) throw err(400, "不支持的类型");
        toggle(u.favorites, thread(r.need("collectibleId")).id, "1".equals(r.s("flag")));
        return null;
    }

    // ---- feeds ----

    Object attentionThreads(Req r) {
        User u = me(r);
        return threadList(r, filter(st.visibleThreads(u), t -> t.groups.stream().anyMatch(u.follows.groups::contains)
                || u.follows.topics.contains(t.topicId) || u.follows.questions.contains(t.questionId)), false);
    }

    Object saleThreads(Req r) {
        String type = r.s("type"), platformId = r.s("platformId"), province = r.s("provinceId"), city = r.s("cityId");
        List<Thread> sales = filter(st.visibleThreads(r.user), t -> {
            Promo p = t.promotion;
            return p != null && (type.isEmpty() || type.equals(String.valueOf(p.platformType)))
                    && (platformId.isEmpty() || platformId.equals(p.platformId))
                    && (province.isEmpty() || p.provinceId == null || province.equals(p.provinceId))
                    // the app's whole-province choice sends the province id as the city id
                    && (city.isEmpty() || city.equals(province) || p.cityId == null || city.equals(p.cityId));
        });
        return threadList(r, sales, false);
    }

    Object channelThreads(Req r) {
        String id = r.need("channelId");
        Store.Channel ch = st.seed.channels.stream().filter(c -> c.id.equals(id)).findFirst().orElseThrow(() -> err(404, "频道不存在"));
        return threadList(r, filter(st.visibleThreads(r.user), t -> ch.categoryId == null
                || t.groups.stream().anyMatch(g -> ch.categoryId.equals(st.groups.get(g).categoryId))), false);
    }

    Object relatedThreads(Req r) {
        List<String> groups = ids(r.s("groupIds"));
        String id = r.s("id");
        List<Thread> related = filter(st.visibleThreads(r.user), t -> !t.id.equals(id) && t.groups.stream().anyMatch(groups::contains));
        return list(related.subList(0, Math.min(10, related.size())), t -> m("tid", t.id, "title", t.title, "content", t.content,
                "createTime", t.time, "type", t.type, "images", images(r, t.images), "topicId", t.topicId,
                "topicName", t.topicId == null ? null : st.topics.get(t.topicId).name, "user", userJ(r, t.userId)));
    }

    Object hotTopics(Req r) {
        long week = System.currentTimeMillis() - 7L * 24 * 3600000;
        List<Topic> hot = new ArrayList<>(st.topics.values());
        hot.sort(Comparator.comparing((Topic t) -> st.topicThreadCount(t.id)).reversed());
        return list(hot.subList(0, Math.min(6, hot.size())), t -> m("topicId", t.id, "topicName", t.name,
                "icon", t.recommend ? 3 : t.time > week ? 2 : st.topicThreadCount(t.id) >= 2 ? 1 : 0));
    }

    Object topicDetails(Req r) {
        Topic t = topic(r.need("topicId"));
        return m("topicId", t.id, "topicName", t.name, "description", t.description, "threadCount", st.topicThreadCount(t.id),
                "followCount", st.followers("TOPICS", t.id), "isFollow", flag(r.user != null && r.user.follows.topics.contains(t.id)),
                "share", shareJ(r, "#" + t.name + "#", t.description, "/img/topic-" + t.id + ".png", "topic", t.id));
    }

    Object groupAll(Req r) {
        return list(st.seed.categories, c -> m("categoryId", c.id, "name", c.name, "groups",
                st.groups.values().stream().filter(g -> g.categoryId.equals(c.id)).map(g -> groupJ(r, g, "groupId")).collect(Collectors.toList())));
    }

    Object groupDetails(Req r) {
        Store.Group g = group(r.need("groupId"));
        Map<String, Object> m = groupJ(r, g, "id");
        m.put("description", g.description);
        m.put("share", shareJ(r, g.name, g.description, g.logo, "group", g.id));
        return m;
    }

    // ---- questions ----

    Map<String, Object> answerJ(Req r, Thread t) {
        Map<String, Object> m = threadItem(r, t, false);
        m.remove("question");
        m.remove("promotion");
        return m;
    }

    Thread topAnswer(String qid) {
        return st.answers(qid).stream().max(Comparator.comparing((Thread t) -> t.likedBy.size()).thenComparing(t -> t.time)).orElse(null);
    }

    Object questionsWithAnswer(Req r) {
        List<Question> qs = filter(new ArrayList<>(st.questions.values()), q -> !q.deleted && topAnswer(q.id) != null);
        qs = "hot".equals(r.s("type"))
                ? order(qs, 3, q -> q.time, q -> st.answers(q.id).size() + st.followers("QUESTIONS", q.id))
                : order(qs, 2, q -> q.time, q -> 0);
        return list(page(qs, r), q -> {
            Thread a = topAnswer(q.id);
            return m("questionId", q.id, "title", q.title, "threadCount", st.answers(q.id).size(),
                    "answer", m("tid", a.id, "content", a.content, "images", images(r, a.images), "user", userJ(r, a.userId)));
        });
    }

    Object waitingQuestions(Req r) {
        List<Question> qs = order(filter(new ArrayList<>(st.questions.values()), q -> !q.deleted), 2, q -> q.time, q -> 0);
        qs.sort(Comparator.comparing((Question q) -> st.answers(q.id).size()));
        return list(page(qs, r), q -> m("questionId", q.id, "title", q.title, "threadCount", st.answers(q.id).size()));
    }

    Object questionDetails(Req r) {
        Question q = question(r.need("questionId"));
        return m("id", q.id, "title", q.title, "content", q.content, "answerCount", st.answers(q.id).size(),
                "followCount", st.followers("QUESTIONS", q.id), "isFollow", flag(r.user != null && r.user.follows.questions.contains(q.id)),
                "userId", q.userId, "topicId", q.topicId, "topicName", q.topicId == null ? null : st.topics.get(q.topicId).name,
                "share", shareJ(r, q.title, q.content, st.users.get(q.userId).avatar, "question", q.id), "groups", groupsJ(q.groups));
    }

    Object questionAnswers(Req r) {
        Question q = question(r.need("questionId"));
        List<Thread> answers = filter(st.answers(q.id), t -> r.user == null || !r.user.blocked.contains(t.id));
        answers = order(answers, r.i("orderType", 2), t -> t.time, t -> t.likedBy.size());
        Map<String, Object> m = list(page(answers, r), t -> answerJ(r, t));
        m.put("answerCount", st.answers(q.id).size());
        return m;
    }

    // ---- a thread and its posts ----

    Object threadDetails(Req r) {
        Thread t = thread(r.need("id"));
        t.views++;
        User a = st.users.get(t.userId);
        // the details page shows the content as HTML; its images go in as <img original=...>, which the page's script collects
        String html = t.content + images(r, t.images).stream().map(u -> "<p><img src=\"" + u + "\" original=\"" + u + "\"></p>").collect(Collectors.joining());
        Map<String, Object> m = m("id", t.id, "title", t.title, "content", html, "likeCount", t.likedBy.size(),
                "commentCount", st.postsOf(t.id).size(), "viewCount", t.views,
                "isFavorite", flag(r.user != null && r.user.favorites.contains(t.id)),
                "isLiked", flag(r.user != null && t.likedBy.contains(r.user.id)), "type", t.type, "createTime", t.time,
                "groups", groupsJ(t.groups), "promotion", promoJ(t.promotion, true),
                "share", shareJ(r, t.title.isEmpty() ? excerpt(t.content) : t.title, t.content,
                        t.images.isEmpty() ? a.avatar : t.images.get(0), "thread", t.id),
                "userId", a.id, "username", a.name, "avatarUrl", r.url(a.avatar), "officialFlag", a.official);
        if (t.questionId != null) {
            Question q = st.questions.get(t.questionId);
            m.put("question", m("id", q.id, "title", q.title, "content", q.content, "answerCount", st.answers(q.id).size(), "groups", groupsJ(q.groups)));
        }
        return m;
    }

    Object postList(Req r) {
        Thread t = thread(r.need("tid"));
        boolean authorOnly = "1".equals(r.s("showAuthor"));
        List<Post> top = filter(st.postsOf(t.id), p -> p.replyTo == null && (!authorOnly || p.userId.equals(t.userId)));
        top = order(top, r.i("orderType", 1), p -> p.time, p -> p.likedBy.size());
        Map<String, Object> m = list(page(top, r), p -> {
            List<Post> comments = comments(p.id);
            Map<String, Object> j = postJ(r, p);
            j.put("totalCount", comments.size());
            j.put("comments", comments.subList(0, Math.min(3, comments.size())).stream().map(c -> postJ(r, c)).collect(Collectors.toList()));
            return j;
        });
        m.put("commentCount", st.postsOf(t.id).size());
        return m;
    }

    Object postReplyList(Req r) {
        List<Post> comments = comments(Store.rootOf(post(r.need("pid"))));
        Map<String, Object> m = list(page(comments, r), c -> postJ(r, c));
        m.put("totalCount", comments.size());
        return m;
    }

    Object postDetails(Req r) {
        Post p = post(r.need("pid"));
        Map<String, Object> m = postJ(r, p);
        m.put("publisher", userJ(r, thread(p.tid).userId));
        return m;
    }

    // ---- a user's own lists ----

    User subject(Req r) {
        String uid = r.s("uid");
        if (uid.isEmpty()) return me(r);
        User u = st.users.get(uid);
        if (u == null) throw err(404, "用户不存在");
        return u;
    }

    Object userThreads(Req r) {
        User u = subject(r);
        List<Thread> mine = order(filter(new ArrayList<>(st.threads.values()), t -> st.live(t) && t.userId.equals(u.id)), 2, t -> t.time, t -> 0);
        return list(page(mine, r), t -> {
            Map<String, Object> m = threadItem(r, t, false);
            m.put("id", t.id);
            m.put("commentCount", m.get("postCount"));
            return m;
        });
    }

    Object userReplies(Req r) {
        User u = subject(r);
        List<Post> mine = order(filter(new ArrayList<>(st.posts.values()), p -> p.userId.equals(u.id) && st.live(st.threads.get(p.tid))), 2, p -> p.time, p -> 0);
        return list(page(mine, r), p -> {
            Post q = p.replyTo == null ? null : st.posts.get(p.replyTo);
            User qu = q == null ? null : st.users.get(q.userId);
            Thread t = st.threads.get(p.tid);
            return m("directPostId", p.id, "content", p.content, "createTime", p.time, "user", userJ(r, p.userId),
                    "quote", q == null ? null : m("id", q.id, "content", q.content, "userId", q.userId, "userName", qu == null ? "" : qu.name),
                    "original", m("id", t.id, "content", t.title.isEmpty() ? t.content : t.title));
        });
    }

    Object userQuestions(Req r) {
        User u = subject(r);
        List<Question> mine = order(filter(new ArrayList<>(st.questions.values()), q -> !q.deleted && q.userId.equals(u.id)), 2, q -> q.time, q -> 0);
        return list(page(mine, r), q -> m("id", q.id, "title", q.title, "answerCount", st.answers(q.id).size()));
    }

    Object followedQuestions(Req r) {
        User u = me(r);
        List<Question> qs = filter(new ArrayList<>(st.questions.values()), q -> !q.deleted && u.follows.questions.contains(q.id));
        return list(page(qs, r), q -> {
            Thread a = topAnswer(q.id);
            return m("questionId", q.id, "title", q.title, "threadCount", st.answers(q.id).size(),
                    "answer", a == null ? null : m("id", a.id, "content", a.content),
                    "images", a == null ? null : images(r, a.images), "user", a == null ? null : userJ(r, a.userId));
        });
    }

    // ---- search ----

    <T> Object searchList(Req r, java.util.Collection<T> all, Function<T, String> text, Function<T, Object> json) {
        String kw = r.need("keyword");
        if (r.i("pageIndex", 1) == 1) st.seed.config.searchCounts.merge(kw, 1, Integer::sum);
        String low = kw.toLowerCase();
        return list(page(filter(new ArrayList<>(all), x -> text.apply(x).toLowerCase().contains(low)), r), json);
    }

    Object searchThreads(Req r) {
        return searchList(r, st.visibleThreads(r.user), t -> t.title + " " + t.content, t -> {
            User a = st.users.get(t.userId);
            return m("id", t.id, "title", t.title, "content", t.content, "createTime", t.time, "userId", a.id, "username", a.name,
                    "avatarUrl", r.url(a.avatar), "officialFlag", a.official, "images", images(r, t.images),
                    "topicId", t.topicId, "topicName", t.topicId == null ? null : st.topics.get(t.topicId).name);
        });
    }

    // ---- messages ----

    Object messageCount(Req r) {
        User u = me(r);
        long inter = st.messages.stream().filter(x -> x.toUser.equals(u.id) && !x.read).count();
        long sys = st.seed.systemMessages.stream().filter(x -> !u.readSystem.contains(x.id)).count();
        return m("total", inter + sys, "systemMsgNum", sys, "interactiveMsgNum", inter);
    }

    Object interactiveMessages(Req r) {
        User u = me(r);
        List<Message> mine = order(filter(st.messages, x -> x.toUser.equals(u.id)), 2, x -> x.time, x -> 0);
        List<Message> shown = page(mine, r);
        Map<String, Object> out = list(shown, x -> {
            User from = st.users.get(x.fromUser);
            Map<String, Object> m = m("id", x.id, "type", x.type, "content", x.content, "pushTime", x.time,
                    "targetUrl", r.url(x.targetUrl), "readStatus", flag(x.read), "userId", from.id, "name", from.name, "avatarUrl", r.url(from.avatar));
            m.put(x.voKey, x.vo);
            return m;
        });
        shown.forEach(x -> x.read = true);
        return out;
    }

    Object systemMessages(Req r) {
        User u = me(r);
        List<Store.SysMsg> shown = page(order(st.seed.systemMessages, 2, x -> x.time, x -> 0), r);
        Map<String, Object> out = list(shown, x -> m("id", x.id, "title", x.title, "content", x.content, "icon", r.url(x.icon),
                "pushTime", x.time, "targetUrl", r.url(x.targetUrl), "readStatus", flag(u.readSystem.contains(x.id))));
        shown.forEach(x -> u.readSystem.add(x.id));
        return out;
    }

    // ---- common ----

    /** A small zip standing in for the upgrade apk; built once, so its md5 stays the same. */
    synchronized byte[] upgradePackage() throws IOException {
        if (upgradePackage == null) {
            Store.Version v = st.seed.version;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                ZipEntry e = new ZipEntry("release-notes.txt");
                e.setTime(0);
                zip.putNextEntry(e);
                zip.write((v.versionName + " (" + v.buildCode + ")\n" + v.description + "\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            upgradePackage = bytes.toByteArray();
        }
        return upgradePackage;
    }

    Object checkVersion(Req r) throws Exception {
        Store.Version v = st.seed.version;
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(upgradePackage())));
        return m("versionName", v.versionName, "buildCode", v.buildCode, "type", v.type, "description", v.description,
                "url", r.base + "/download/" + v.file, "fileMd5", md5, "isCleanCache", v.isCleanCache);
    }

    Object config(Req r) {
        List<String> keys = ids(r.s("keys"));
        Function<List<Map<String, Object>>, Object> platforms = l -> l.stream()
                .map(p -> m("id", String.valueOf(p.get("id")), "name", p.get("name"), "type", Store.intOf(p.get("type")))).collect(Collectors.toList());
        Map<String, Object> m = m("bank", platforms.apply(st.seed.config.bank), "eCommerce", platforms.apply(st.seed.config.eCommerce),
                "searchHotWords", st.hotWords().isEmpty() ? "" : st.hotWords().get(0));
        if (!keys.isEmpty()) m.keySet().retainAll(keys);
        return m;
    }

    Object uploadImage(Req r) {
        me(r);
        if (r.files.isEmpty()) throw err(400, "请选择图片");
        List<Object> out = new ArrayList<>();
        for (Part part : r.files) {
            Store.Upload u = new Store.Upload();
            u.id = st.nextId();
            u.name = part.fileName;
            u.bytes = part.bytes;
            u.contentType = part.contentType == null ? "application/octet-stream" : part.contentType;
            st.uploads.put(u.id, u);
            String ext = part.fileName.contains(".") ? part.fileName.substring(part.fileName.lastIndexOf('.')) : "";
            out.add(m("fileId", u.id, "fileName", u.name, "url", r.base + "/files/" + u.id + ext));
        }
        return m("list", out);
    }

    /** The title and HTML body of a share page, or null when there is no such item. */
    String[] sharePage(String kind, String id) {
        StringBuilder b = new StringBuilder();
        switch (kind) {
            case "thread": {
                Thread t = st.threads.get(id);
                if (t == null || !st.live(t)) return null;
                b.append("<p>").append(StubServer.esc(st.users.get(t.userId).name)).append("</p><p>").append(StubServer.esc(t.content)).append("</p>");
                t.images.forEach(i -> b.append("<img width='100%' src='").append(StubServer.esc(i)).append("'>"));
                return new String[]{t.title.isEmpty() ? excerpt(t.content) : t.title, b.toString()};
            }
            case "question": {
                Question q = st.questions.get(id);
                if (q == null || q.deleted) return null;
                b.append("<p>").append(StubServer.esc(q.content)).append("</p>");
                st.answers(q.id).forEach(a -> b.append("<p>").append(StubServer.esc(st.users.get(a.userId).name + ": " + a.content)).append("</p>"));
                return new String[]{q.title, b.toString()};
            }
            case "topic": {
                Topic t = st.topics.get(id);
                if (t == null) return null;
                b.append("<p>").append(StubServer.esc(t.description)).append("</p>");
                st.threads.values().stream().filter(x -> st.live(x) && id.equals(x.topicId))
                        .forEach(x -> b.append("<p><a href='/share/thread/").append(x.id).append("'>").append(StubServer.esc(excerpt(x.content))).append("</a></p>"));
                return new String[]{"#" + t.name + "#", b.toString()};
            }
            case "group": {
                Store.Group g = st.groups.get(id);
                return g == null ? null : new String[]{g.name, "<p>" + StubServer.esc(g.description) + "</p>"};
            }
            default:
                return null;
        }
    }
}
