/*
 * Stands in for the app's server-side data (user centre, BBS, messages): everything the stand-in API
 * server (StubServer) answers from, kept in memory and loaded from stubs/server/seed.json at start.
 */
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

class Store {

    static class Follows {
        Set<String> groups = new LinkedHashSet<>();
        Set<String> topics = new LinkedHashSet<>();
        Set<String> questions = new LinkedHashSet<>();
    }

    static class User {
        String id, phone, password, name, avatar = "", gender = "2", pushId, pushProvider;
        int official;
        boolean openPush = true;
        Follows follows = new Follows();
        Set<String> blocked = new LinkedHashSet<>();
        Set<String> favorites = new LinkedHashSet<>();
        Set<String> readSystem = new LinkedHashSet<>();
    }

    static class Category { String id, name; }

    static class Group { String id, categoryId, name, logo, description; }

    static class Channel { String id, name, categoryId; }

    static class Topic {
        String id, name, description = "";
        boolean recommend;
        long ago, time;
    }

    static class Promo {
        String platformId, provinceId, cityId;
        int platformType;
        long startTime, endTime;
    }

    static class Thread {
        String id, userId, title = "", content = "", topicId, questionId;
        int type = 1, views;
        boolean sticky, deleted;
        List<String> groups = new ArrayList<>();
        List<String> images = new ArrayList<>();
        Set<String> likedBy = new LinkedHashSet<>();
        Promo promotion;
        long ago, time;
    }

    static class Question {
        String id, userId, title = "", content = "", topicId;
        boolean deleted;
        List<String> groups = new ArrayList<>();
        List<String> images = new ArrayList<>();
        long ago, time;
    }

    static class Post {
        String id, tid, userId, content = "", replyTo, root;
        Set<String> likedBy = new LinkedHashSet<>();
        long ago, time;
    }

    static class SysMsg {
        String id, title, content, icon, targetUrl;
        long ago, time;
    }

    /** An interactive message, made when someone replies to or likes a user's content. */
    static class Message {
        String id, toUser, fromUser, type, content, targetUrl, voKey;
        Map<String, Object> vo;
        boolean read;
        long time;
    }

    static class Version {
        String versionName, description, file;
        int buildCode, type, isCleanCache;
    }

    static class Config {
        List<Map<String, Object>> bank = new ArrayList<>();
        List<Map<String, Object>> eCommerce = new ArrayList<>();
        Map<String, Integer> searchCounts = new LinkedHashMap<>();
    }

    static class Report {
        String userId, resourceId, reportType, reason;
        int reasonType;
        long time;
    }

    static class Upload {
        String id, name, contentType;
        byte[] bytes;
    }

    static class Seed {
        List<User> users = new ArrayList<>();
        List<Channel> channels = new ArrayList<>();
        List<Category> categories = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
        List<Topic> topics = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();
        List<Question> questions = new ArrayList<>();
        List<Post> posts = new ArrayList<>();
        List<SysMsg> systemMessages = new ArrayList<>();
        List<Map<String, String>> banners = new ArrayList<>();
        Config config = new Config();
        Version version = new Version();
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Topic> topics = new LinkedHashMap<>();
    final Map<String, Thread> threads = new LinkedHashMap<>();
    final Map<String, Question> questions = new LinkedHashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Integer> loginFailures = new HashMap<>();
    final List<Message> messages = new ArrayList<>();
    final List<Report> reports = new ArrayList<>();
    final Seed seed;
    private long nextId;

    Store(Path seedFile) throws IOException {
        try (Reader in = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(in, Seed.class);
        }
        long now = System.currentTimeMillis();
        List<String> ids = new ArrayList<>();
        for (User u : seed.users) { users.put(u.id, u); ids.add(u.id); }
        for (Group g : seed.groups) { groups.put(g.id, g); ids.add(g.id); }
        for (Topic t : seed.topics) { t.time = now - t.ago * 60000; topics.put(t.id, t); ids.add(t.id); }
        for (Question q : seed.questions) { q.time = now - q.ago * 60000; questions.put(q.id, q); ids.add(q.id); }
        for (Thread t : seed.threads) {
            t.time = now - t.ago * 60000;
            if (t.promotion != null) {
                // seed promotions give start/end in minutes from now
                t.promotion.startTime = now + t.promotion.startTime * 60000;
                t.promotion.endTime = now + t.promotion.endTime * 60000;
                t.promotion.platformType = intOf(platform(t.promotion.platformId).get("type"));
            }
            threads.put(t.id, t);
            ids.add(t.id);
        }
        for (Post p : seed.posts) {
            p.time = now - p.ago * 60000;
            p.root = p.replyTo == null ? null : rootOf(posts.get(p.replyTo));
            posts.put(p.id, p);
            ids.add(p.id);
        }
        for (SysMsg m : seed.systemMessages) { m.time = now - m.ago * 60000; ids.add(m.id); }
        for (Category c : seed.categories) ids.add(c.id);
        nextId = ids.stream().mapToLong(Long::parseLong).max().orElse(0) + 1;
    }

    String nextId() {
        return String.valueOf(nextId++);
    }

    static int intOf(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : o == null ? 0 : Integer.parseInt(o.toString());
    }

    /** The bank or e-commerce platform entry from the config lists, or an empty map. */
    Map<String, Object> platform(String id) {
        for (Map<String, Object> m : seed.config.bank) if (String.valueOf(m.get("id")).equals(id)) return m;
        for (Map<String, Object> m : seed.config.eCommerce) if (String.valueOf(m.get("id")).equals(id)) return m;
        return new HashMap<>();
    }

    static String rootOf(Post p) {
        return p.root == null ? p.id : p.root;
    }

    User userByPhone(String phone) {
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    // ---- visibility and counters, all computed from the stored data ----

    boolean live(Thread t) {
        return !t.deleted && (t.questionId == null || (questions.containsKey(t.questionId) && !questions.get(t.questionId).deleted));
    }

    /** Live threads the viewer has not blocked, sticky first, then newest first. */
    List<Thread> visibleThreads(User viewer) {
        return threads.values().stream()
                .filter(t -> live(t) && (viewer == null || !viewer.blocked.contains(t.id)))
                .sorted((a, b) -> a.sticky != b.sticky ? (a.sticky ? -1 : 1) : Long.compare(b.time, a.time))
                .collect(Collectors.toList());
    }

    List<Thread> answers(String qid) {
        return threads.values().stream().filter(t -> live(t) && qid.equals(t.questionId)).collect(Collectors.toList());
    }

    List<Post> postsOf(String tid) {
        return posts.values().stream().filter(p -> p.tid.equals(tid)).collect(Collectors.toList());
    }

    int groupThreadCount(String gid) {
        return (int) threads.values().stream().filter(t -> live(t) && t.groups.contains(gid)).count();
    }

    int topicThreadCount(String topicId) {
        return (int) threads.values().stream().filter(t -> live(t) && topicId.equals(t.topicId)).count();
    }

    int followers(String kind, String id) {
        return (int) users.values().stream().filter(u -> kindSet(u, kind).contains(id)).count();
    }

    static Set<String> kindSet(User u, String kind) {
        return kind.equals("GROUP") ? u.follows.groups : kind.equals("TOPICS") ? u.follows.topics : u.follows.questions;
    }

    int followCount(User u) {
        return u.follows.groups.size() + u.follows.topics.size() + u.follows.questions.size();
    }

    int publishCount(User u) {
        return (int) (threads.values().stream().filter(t -> live(t) && u.id.equals(t.userId)).count()
                + questions.values().stream().filter(q -> !q.deleted && u.id.equals(q.userId)).count());
    }

    /** Live sale threads on the same platform (and city for a local one). */
    int promoCount(Promo p) {
        return (int) threads.values().stream().filter(t -> live(t) && t.promotion != null
                && t.promotion.platformId.equals(p.platformId)
                && (p.cityId == null || p.cityId.equals(t.promotion.cityId))).count();
    }

    void addMessage(User to, User from, String type, String content, String targetUrl, String voKey, Map<String, Object> vo) {
        if (to == null || from == null || to.id.equals(from.id)) return;
        for (Message m : messages) {
            // a like made again after an unlike gives no second message
            if (type.compareTo("5") >= 0 && m.toUser.equals(to.id) && m.fromUser.equals(from.id)
                    && m.type.equals(type) && m.vo.equals(vo)) return;
        }
        Message m = new Message();
        m.id = nextId();
        m.toUser = to.id;
        m.fromUser = from.id;
        m.type = type;
        m.content = content;
        m.targetUrl = targetUrl;
        m.voKey = voKey;
        m.vo = vo;
        m.time = System.currentTimeMillis();
        messages.add(m);
    }

    /** Search counts, most searched first. */
    List<String> hotWords() {
        return seed.config.searchCounts.entrySet().stream()
                .sorted((a, b) -> b.getValue() - a.getValue())
                .map(Map.Entry::getKey).limit(10).collect(Collectors.toList());
    }
}
