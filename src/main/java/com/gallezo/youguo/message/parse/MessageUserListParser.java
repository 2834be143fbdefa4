/*
 * Turns a user-interaction message list response body into an ApiResult carrying a
 * MessageUserListRsp. convert reads the body once, fills code, time, message and redirect, and
 * then walks the "list" array inside "data". Each readable element goes to parseMessage, which
 * builds a MessageEntity from the flat fields. parseMessage then attaches whichever optional
 * nested parts are present: the sender, the replied-to thread, post or question, and the liked
 * thread, post or answer. Nested objects are fetched as strings and parsed again through inherited
 * helpers, and a missing or unparseable one is simply left unset on the entity.
 */
package com.gallezo.youguo.message.parse;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.bbs.PostEntity;
import com.gallezo.youguo.entity.bbs.QuestionEntity;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.entity.common.MessageEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.message.MessageUserListRsp;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心-用户消息列表
 */
public class MessageUserListParser extends AbstractResponseConverter<ApiResult<MessageUserListRsp>> {
    /**
     * Tag attached to every log line that convert writes.
     */
    private String tag = "MessageUserListParser";

    public MessageUserListParser(Gson gson) {
        super(gson);
    }

    /**
     * Builds one MessageEntity from a list element. A null input gives null, and absent string
     * fields become empty strings through optString.
     */
    private MessageEntity parseMessage(JSONObject object) {
        if (object == null) {
            return null;
        }
        MessageEntity entity = new MessageEntity();
        entity.setMid(object.optString("id"));
        // The type is stored as the raw string and is not interpreted here.
        entity.setMsgType(object.optString("type"));
        entity.setContent(object.optString("content"));
        // The current time is passed to parseDateMillis as the fallback for pushTime.
        entity.setCreatTime(parseDateMillis(object.optString("pushTime"), System.currentTimeMillis()));
        entity.setTargetUrl(object.optString("targetUrl"));
        // Only a readStatus that converts to 1 marks the message read. Any other value, including
        // the default 0, leaves it unread.
        entity.setRead(CommonUtils.formatStringToInteger(object.optString("readStatus"), 0) == 1);
        // A user is attached only when "userId" is present and not JSON null. "name" and
        // "avatarUrl" are read only in that case, so a message without "userId" gets no user even
        // if it sends a name.
        if (object.has("userId") && !object.isNull("userId")) {
            final UserInfoEntity user = new UserInfoEntity();
            user.setUserId(object.optString("userId"));
            user.setUserName(object.optString("name"));
            user.setUserPortrait(object.optString("avatarUrl"));
            entity.setUser(user);
        }

        // Each of the six nested blocks below is checked independently. One message can therefore
        // carry several of them, and none of them clears another.
        if (object.has("replyThreadVO") && !object.isNull("replyThreadVO")) {
            // The nested object is read back as a string and parsed again. If that yields null,
            // this block is skipped and the thread slot stays unset.
            JSONObject object2 = parseJsonObject(getStringOrDefault(object, "replyThreadVO", ""));
            if (object2 != null) {
                final ThreadEntity threadEntity = new ThreadEntity();
                threadEntity.setTid(object2.optString("threadId"));
                threadEntity.setContent(object2.optString("threadContent"));
                entity.setThreadEntity(threadEntity);
            }
        }

        // For a reply to a comment, commentId and toReplyComment fill the post. The replied-to
        // user gets only a name, and threadContent becomes the quoted thread, which has no id.
        if (object.has("replyPostVO") && !object.isNull("replyPostVO")) {
            JSONObject object2 = parseJsonObject(getStringOrDefault(object, "replyPostVO", ""));
            if (object2 != null) {
                final PostEntity postEntity = new PostEntity();
                postEntity.setPid(object2.optString("commentId"));
                postEntity.setContent(object2.optString("toReplyComment"));

                final UserInfoEntity userInfoEntity = new UserInfoEntity();
                userInfoEntity.setUserName(object2.optString("toReplyUserName"));
                postEntity.setReplyUser(userInfoEntity);

                final ThreadEntity threadEntity = new ThreadEntity();
                threadEntity.setContent(object2.optString("threadContent"));
                postEntity.setQuoteThread(threadEntity);

                entity.setPostEntity(postEntity);
            }
        }

        // For a question reply, the "question" text becomes the title and "answerId" is stored as
        // the tid of the attached thread. No question id is read here, unlike in likeAnswerVO.
        if (object.has("replyQuestionVO") && !object.isNull("replyQuestionVO")) {
            JSONObject object2 = parseJsonObject(getStringOrDefault(object, "replyQuestionVO", ""));
            if (object2 != null) {
                final QuestionEntity questionEntity = new QuestionEntity();
                questionEntity.setTitle(object2.optString("question"));

                final ThreadEntity threadEntity = new ThreadEntity();
                threadEntity.setTid(object2.optString("answerId"));
                questionEntity.setThread(threadEntity);
                entity.setAnswerEntity(questionEntity);
            }
        }

        // Uses the same fields as replyThreadVO but fills the separate liked-thread slot.
        if (object.has("likeThreadVO") && !object.isNull("likeThreadVO")) {
            JSONObject object2 = parseJsonObject(getStringOrDefault(object, "likeThreadVO", ""));
            if (object2 != null) {
                final ThreadEntity threadEntity = new ThreadEntity();
                threadEntity.setTid(object2.optString("threadId"));
                threadEntity.setContent(object2.optString("threadContent"));
                entity.setLikeThreadEntity(threadEntity);
            }
        }

        // Uses the same field mapping as replyPostVO but stores the post through
        // setLikePostEntity, so a message can hold both a replied post and a liked post.
        if (object.has("likePostVO") && !object.isNull("likePostVO")) {
            JSONObject object2 = parseJsonObject(getStringOrDefault(object, "likePostVO", ""));
            if (object2 != null) {
                final PostEntity postEntity = new PostEntity();
                postEntity.setPid(object2.optString("commentId"));
                postEntity.setContent(object2.optString("toReplyComment"));

                final UserInfoEntity userInfoEntity = new UserInfoEntity();
                userInfoEntity.setUserName(object2.optString("toReplyUserName"));
                postEntity.setReplyUser(userInfoEntity);

                final ThreadEntity threadEntity = new ThreadEntity();
                threadEntity.setContent(object2.optString("threadContent"));
                postEntity.setQuoteThread(threadEntity);

                entity.setLikePostEntity(postEntity);
            }
        }

        // Unlike replyQuestionVO, this block also reads questionId, and it takes the thread
        // content from "answerContent".
        if (object.has("likeAnswerVO") && !object.isNull("likeAnswerVO")) {
            JSONObject object2 = parseJsonObject(getStringOrDefault(object, "likeAnswerVO", ""));
            if (object2 != null) {
                final QuestionEntity questionEntity = new QuestionEntity();
                questionEntity.setQid(object2.optString("questionId"));
                final ThreadEntity threadEntity = new ThreadEntity();
                threadEntity.setTid(object2.optString("answerId"));
                threadEntity.setContent(object2.optString("answerContent"));
                questionEntity.setThread(threadEntity);
                entity.setLikeAnswerEntity(questionEntity);
            }
        }
        // The returned entity carries only the nested parts whose keys were present and parsed.
        return entity;
    }

    @Override
    public ApiResult<MessageUserListRsp> convert(ResponseBody value) throws IOException {
        // A null body gives null rather than an ApiResult, so callers must check for it.
        if (value == null) {
            LogController.logInfoWithTag(tag, "MessageUserListParser  failed, ResponseBody is null");
            return null;
        }
        String jsonstr = "";
        try {
            jsonstr = value.string();
            if (jsonstr == null) {
                LogController.logInfoWithTag(tag, "MessageUserListParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            // A read failure is only logged, so jsonstr stays the empty string and the null check
            // on root below decides the outcome.
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }
        ApiResult<MessageUserListRsp> result = new ApiResult<MessageUserListRsp>();
        final JSONObject root = parseJsonObject(jsonstr);
        if (root == null) {
            return null;
        }
        String code = getStringOrDefault(root, "code", "");
        result.setCode(CommonUtils.formatStringToInteger(code, 0));
        result.setTime(parseDateMillis(getStringOrDefault(root, "date", ""), System.currentTimeMillis()));
        result.setMessage(getStringOrDefault(root, "message", ""));
        result.setRedirect(getStringOrDefault(root, "redirect", ""));
        // Data is set only when "data" is present, parses to an object, and holds a non-null
        // "list". Otherwise only the envelope fields are filled.
        if (root.has("data") && !root.isNull("data")) {
            JSONObject data = parseJsonObject(getStringOrDefault(root, "data", ""));
            if (data != null && data.has("list") && !data.isNull("list")) {
                final MessageUserListRsp rsp = new MessageUserListRsp();
                JSONArray listDates = null;
                try {
                    // The list is read as a string and parsed again. On failure listDates stays
                    // null and the loop is skipped.
                    listDates = parseJsonArray(data.optString("list"));
                } catch (JSONException e) {
                    LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                }
                if (listDates != null && listDates.length() > 0) {
                    final int count = listDates.length();
                    // 解析失败的元素被跳过
                    JSONObject object = null;
                    // Elements are added in array order. For example, if element 1 of three is not
                    // an object, elements 0 and 2 are still added.
                    for (int i = 0; i < count; i++) {
                        try {
                            // On failure object is cleared, so that element adds nothing.
                            object = listDates.getJSONObject(i);
                        } catch (JSONException e) {
                            object = null;
                            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                        }
                        if (object != null) {
                            final MessageEntity messageEntity = parseMessage(object);
                            if (messageEntity != null) {
                                rsp.getMsgList().add(messageEntity);
                            }
                        }
                    }
                }
                // rsp is attached even when no element was added, so a present "list" always
                // yields non-null data on the result.
                result.setData(rsp);
            }
        }
        return result;
    }
}
