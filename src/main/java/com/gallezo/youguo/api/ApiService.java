/*
 * Declares the app's HTTP endpoints for Retrofit, and each method returns an RxJava Observable
 * that emits one parsed ApiResult. Every method takes the full request URL through @Url, so
 * callers choose the endpoint at call time. The request style sets where the parameters go: GET
 * methods send params as a query string, form POSTs send them as url-encoded fields, and
 * uploadImage sends a multipart body. Each method names its own parser class through
 * @ResponseConverter, which ties the expected response type to that call. Some GET methods also
 * add a Cache-Control request header.
 */
package com.gallezo.youguo.api;

import com.gallezo.youguo.net.converter.ResponseConverter;
import com.gallezo.youguo.api.parser.BaseResultParser;
import com.gallezo.youguo.bbs.parser.BBSChannelListParser;
import com.gallezo.youguo.bbs.parser.BBSGroupDetailsParser;
import com.gallezo.youguo.bbs.parser.BBSUserReplyListParser;
import com.gallezo.youguo.bbs.parser.BBSUserThreadListParser;
import com.gallezo.youguo.bbs.parser.GroupListParser;
import com.gallezo.youguo.bbs.parser.GroupSendGroupListParser;
import com.gallezo.youguo.bbs.parser.GroupThreadListParser;
import com.gallezo.youguo.bbs.parser.HotTopicListParser;
import com.gallezo.youguo.bbs.parser.QuestionDetailsParser;
import com.gallezo.youguo.bbs.parser.QuestionListParser;
import com.gallezo.youguo.bbs.parser.QuestionThreadListParser;
import com.gallezo.youguo.bbs.parser.QuestionWithAnswerListParser;
import com.gallezo.youguo.bbs.parser.ThreadChannelListParser;
import com.gallezo.youguo.bbs.parser.ThreadDetailsParser;
import com.gallezo.youguo.bbs.parser.ThreadPostDetailsParser;
import com.gallezo.youguo.bbs.parser.ThreadPostListParser;
import com.gallezo.youguo.bbs.parser.ThreadPostReplyListParser;
import com.gallezo.youguo.bbs.parser.ThreadRecommendListParser;
import com.gallezo.youguo.bbs.parser.ThreadRecommendSendResultListParser;
import com.gallezo.youguo.bbs.parser.ThreadSaleListParser;
import com.gallezo.youguo.bbs.parser.TopicDetailsParser;
import com.gallezo.youguo.bbs.parser.TopicListParser;
import com.gallezo.youguo.bbs.parser.TopicThreadListParser;
import com.gallezo.youguo.bbs.parser.UserFollowGroupListParser;
import com.gallezo.youguo.bbs.parser.UserFollowQuestionListParser;
import com.gallezo.youguo.bbs.parser.UserFollowThreadListParser;
import com.gallezo.youguo.bbs.parser.UserFollowTopicListParser;
import com.gallezo.youguo.bbs.parser.UserQuestionListParser;
import com.gallezo.youguo.parser.main.CheckVersionParser;
import com.gallezo.youguo.parser.main.CommonConfigParser;
import com.gallezo.youguo.parser.main.CommonHomeBannerListParser;
import com.gallezo.youguo.parser.main.CommonUploadImageParser;
import com.gallezo.youguo.message.parse.MessageNewsQueryParser;
import com.gallezo.youguo.message.parse.MessageSystemListParser;
import com.gallezo.youguo.message.parse.MessageUserListParser;
import com.gallezo.youguo.search.parser.SearchGroupListParser;
import com.gallezo.youguo.search.parser.SearchHotwordsListParser;
import com.gallezo.youguo.search.parser.SearchThreadListParser;
import com.gallezo.youguo.search.parser.SearchTopicListParser;
import com.gallezo.youguo.send.parser.SendPostParser;
import com.gallezo.youguo.send.parser.SendQuestionParser;
import com.gallezo.youguo.send.parser.SendThreadParser;
import com.gallezo.youguo.user.parser.UserInfoParser;
import com.gallezo.youguo.user.parser.UserLoginAccountSubmitParser;
import com.gallezo.youguo.user.parser.UserLoginSmsSubmitParser;
import com.gallezo.youguo.user.parser.UserSettingPushConfigParser;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.ChannelListRsp;
import com.gallezo.youguo.bbs.response.GroupDetailsRsp;
import com.gallezo.youguo.bbs.response.GroupListRsp;
import com.gallezo.youguo.bbs.response.GroupSendGroupListRsp;
import com.gallezo.youguo.bbs.response.GroupThreadListRsp;
import com.gallezo.youguo.bbs.response.QuestionDetailsRsp;
import com.gallezo.youguo.bbs.response.QuestionListRsp;
import com.gallezo.youguo.bbs.response.QuestionThreadListRsp;
import com.gallezo.youguo.bbs.response.QuestionWithAnswerListRsp;
import com.gallezo.youguo.bbs.response.ThreadChannelListRsp;
import com.gallezo.youguo.bbs.response.ThreadDetailsRsp;
import com.gallezo.youguo.bbs.response.ThreadPostDetailsRsp;
import com.gallezo.youguo.bbs.response.ThreadPostListRsp;
import com.gallezo.youguo.bbs.response.ThreadPostReplyListRsp;
import com.gallezo.youguo.bbs.response.ThreadRecommendListRsp;
import com.gallezo.youguo.bbs.response.ThreadRecommendSendResultListRsp;
import com.gallezo.youguo.bbs.response.ThreadSaleListRsp;
import com.gallezo.youguo.bbs.response.TopicDetailsRsp;
import com.gallezo.youguo.bbs.response.TopicHotTopicListRsp;
import com.gallezo.youguo.bbs.response.TopicListRsp;
import com.gallezo.youguo.bbs.response.TopicThreadListRsp;
import com.gallezo.youguo.bbs.response.UserFollowGroupListRsp;
import com.gallezo.youguo.bbs.response.UserFollowQuestionListRsp;
import com.gallezo.youguo.bbs.response.UserFollowThreadListRsp;
import com.gallezo.youguo.bbs.response.UserFollowTopicListRsp;
import com.gallezo.youguo.bbs.response.UserQuestionListRsp;
import com.gallezo.youguo.bbs.response.UserReplyListRsp;
import com.gallezo.youguo.bbs.response.UserThreadListRsp;
import com.gallezo.youguo.response.common.CheckVersionRsp;
import com.gallezo.youguo.response.common.CommonConfigRsp;
import com.gallezo.youguo.response.common.CommonHomeBannerListRsp;
import com.gallezo.youguo.response.common.CommonUploadImageRsp;
import com.gallezo.youguo.response.message.MessageNewsQueryRsp;
import com.gallezo.youguo.response.message.MessageSystemListRsp;
import com.gallezo.youguo.response.message.MessageUserListRsp;
import com.gallezo.youguo.response.search.SearchGroupListRsp;
import com.gallezo.youguo.response.search.SearchHotwordsListRsp;
import com.gallezo.youguo.response.search.SearchThreadListRsp;
import com.gallezo.youguo.response.search.SearchTopicListRsp;
import com.gallezo.youguo.response.send.SendPostRsp;
import com.gallezo.youguo.response.send.SendQuestionRsp;
import com.gallezo.youguo.response.send.SendThreadRsp;
import com.gallezo.youguo.response.user.UserInfoRsp;
import com.gallezo.youguo.response.user.UserLoginAccountSubmitRsp;
import com.gallezo.youguo.response.user.UserLoginSmsSubmitRsp;
import com.gallezo.youguo.response.user.UserSettingPushConfigRsp;

import okhttp3.MultipartBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Four GET methods add "Cache-Control: public, max-age=7200", which is 7200 seconds, or two hours:
 * getTopicList, getHotTopicList, getGroupSendGroupList and getChannelList. Thirteen POST methods
 * (postBaseResult, and postBaseResult2 to postBaseResult13) have the same annotations and
 * parameters, and getBaseResult is their GET form; all fourteen use BaseResultParser and return a
 * raw ApiResult. Retrofit rejects a null header, query or field map, or a null entry in one, with
 * IllegalArgumentException. An empty map adds nothing to the request. Map values are sent as their
 * string form.
 */
public interface ApiService {

	/**
	 * 获取话题列表相关信息
	 */
	@GET // 定义请求方法：GET／POST
	@Headers("Cache-Control: public, max-age=7200") // 设置请求头缓存时间
	@ResponseConverter(converter = TopicListParser.class) // 设置解析器
	Observable<ApiResult<TopicListRsp>> getTopicList(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 获取贴子列表相关信息
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = ThreadSaleListParser.class) // 设置解析器
	Observable<ApiResult<ThreadSaleListRsp>> getThreadSaleList(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 提交问答内容
	 */
	@POST
	@FormUrlEncoded
	@Headers("Content-Type: application/x-www-form-urlencoded")
	@ResponseConverter(converter = SendQuestionParser.class) // 设置解析器
	Observable<ApiResult<SendQuestionRsp>> sendQuestion(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@FieldMap HashMap<String, Object> params); // 请求参数：FORM 表单提交

	/**
	 * 获取热门话题相关信息
	 */
	@GET // 定义请求方法：GET／POST
	@Headers("Cache-Control: public, max-age=7200") // 设置请求头缓存时间
	@ResponseConverter(converter = HotTopicListParser.class) // 设置解析器
	Observable<ApiResult<TopicHotTopicListRsp>> getHotTopicList(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 获取搜索贴子列表相关信息
	 */
	@POST
	@FormUrlEncoded
	@Headers("Content-Type: application/x-www-form-urlencoded")
	@ResponseConverter(converter = SearchThreadListParser.class) // 设置解析器
	Observable<ApiResult<SearchThreadListRsp>> searchThread(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@FieldMap HashMap<String, Object> params); // 请求参数：FORM 表单提交

	/**
	 * 获取圈子帖子列表相关信息
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = GroupThreadListParser.class) // 设置解析器
	Observable<ApiResult<GroupThreadListRsp>> getGroupThreadList(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 获取用户关注的圈子列表
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = UserFollowGroupListParser.class) // 设置解析器
	Observable<ApiResult<UserFollowGroupListRsp>> getUserFollowGroupList(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 获取圈子详情相关信息
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = BBSGroupDetailsParser.class) // 设置解析器
	Observable<ApiResult<GroupDetailsRsp>> getGroupDetails(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 提交表单，返回基础结果
	 */
	@POST
	@FormUrlEncoded
	@Headers("Content-Type: application/x-www-form-urlencoded")
	@ResponseConverter(converter = BaseResultParser.class) // 设置解析器
	Observable<ApiResult> postBaseResult9(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@FieldMap HashMap<String, Object> params); // 请求参数：FORM 表单提交

	/**
	 * 提交短信登录
	 */
	@POST
	@FormUrlEncoded
	@Headers("Content-Type: application/x-www-form-urlencoded")
	@ResponseConverter(converter = UserLoginSmsSubmitParser.class) // 设置解析器
	Observable<ApiResult<UserLoginSmsSubmitRsp>> submitLoginSms(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@FieldMap HashMap<String, Object> params); // 请求参数：FORM 表单提交

	/**
	 * 提交表单，返回基础结果
	 */
	@POST
	@FormUrlEncoded
	@Headers("Content-Type: application/x-www-form-urlencoded")
	@ResponseConverter(converter = BaseResultParser.class) // 设置解析器
	Observable<ApiResult> postBaseResult10(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@FieldMap HashMap<String, Object> params); // 请求参数：FORM 表单提交

	/**
	 * 获取贴子推荐投放结果列表相关信息
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = ThreadRecommendSendResultListParser.class) // 设置解析器
	Observable<ApiResult<ThreadRecommendSendResultListRsp>> getThreadRecommendSendResultList(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 获取搜索圈子列表相关信息
	 */
	@POST
	@FormUrlEncoded
	@Headers("Content-Type: application/x-www-form-urlencoded")
	@ResponseConverter(converter = SearchGroupListParser.class) // 设置解析器
	Observable<ApiResult<SearchGroupListRsp>> searchGroup(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@FieldMap HashMap<String, Object> params); // 请求参数：FORM 表单提交

	/**
	 * 获取贴子详情相关信息
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = ThreadDetailsParser.class) // 设置解析器
	Observable<ApiResult<ThreadDetailsRsp>> getThreadDetails(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 获取贴子评论列表相关信息
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = ThreadPostReplyListParser.class) // 设置解析器
	Observable<ApiResult<ThreadPostReplyListRsp>> getThreadPostReplyList(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 获取圈子列表相关信息
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = GroupListParser.class) // 设置解析器
	Observable<ApiResult<GroupListRsp>> getGroupList(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 获取用户消息列表
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = MessageUserListParser.class) // 设置解析器
	Observable<ApiResult<MessageUserListRsp>> getMessageUserList(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 获取可投放的圈子列表相关信息
	 */
	@GET // 定义请求方法：GET／POST
	@Headers("Cache-Control: public, max-age=7200") // 设置请求头缓存时间
	@ResponseConverter(converter = GroupSendGroupListParser.class) // 设置解析器
	Observable<ApiResult<GroupSendGroupListRsp>> getGroupSendGroupList(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 获取贴子回复详情相关信息
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = ThreadPostDetailsParser.class) // 设置解析器
	Observable<ApiResult<ThreadPostDetailsRsp>> getThreadPostDetails(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 获取贴子推荐列表相关信息
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = ThreadRecommendListParser.class) // 设置解析器
	Observable<ApiResult<ThreadRecommendListRsp>> getThreadRecommendList(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 获取话题帖子列表相关信息
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = TopicThreadListParser.class) // 设置解析器
	Observable<ApiResult<TopicThreadListRsp>> getTopicThreadList(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 获取首页 Banner
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = CommonHomeBannerListParser.class) // 设置解析器
	Observable<ApiResult<CommonHomeBannerListRsp>> getCommonHomeBannerList(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 提交表单，返回基础结果
	 */
	@POST
	@FormUrlEncoded
	@Headers("Content-Type: application/x-www-form-urlencoded")
	@ResponseConverter(converter = BaseResultParser.class) // 设置解析器
	Observable<ApiResult> postBaseResult11(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@FieldMap HashMap<String, Object> params); // 请求参数：FORM 表单提交

	/**
	 * 获取贴子频道相关信息
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = ThreadChannelListParser.class) // 设置解析器
	Observable<ApiResult<ThreadChannelListRsp>> getThreadChannelList(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 获取用户推送设置
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = UserSettingPushConfigParser.class) // 设置解析器
	Observable<ApiResult<UserSettingPushConfigRsp>> getUserSettingPushConfig(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 获取贴子分类相关信息
	 */
	@GET // 定义请求方法：GET／POST
	@Headers("Cache-Control: public, max-age=7200") // 设置请求头缓存时间
	@ResponseConverter(converter = BBSChannelListParser.class) // 设置解析器
	Observable<ApiResult<ChannelListRsp>> getChannelList(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 获取搜索话题相关信息
	 */
	@POST
	@FormUrlEncoded
	@Headers("Content-Type: application/x-www-form-urlencoded")
	@ResponseConverter(converter = SearchTopicListParser.class) // 设置解析器
	Observable<ApiResult<SearchTopicListRsp>> searchTopic(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@FieldMap HashMap<String, Object> params); // 请求参数：FORM 表单提交

	/**
	 * 提交表单，返回基础结果
	 */
	@POST
	@FormUrlEncoded
	@Headers("Content-Type: application/x-www-form-urlencoded")
	@ResponseConverter(converter = BaseResultParser.class) // 设置解析器
	Observable<ApiResult> postBaseResult12(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@FieldMap HashMap<String, Object> params); // 请求参数：FORM 表单提交

	/**
	 * 获取用户关注的问答列表
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = UserFollowQuestionListParser.class) // 设置解析器
	Observable<ApiResult<UserFollowQuestionListRsp>> getUserFollowQuestionList(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 上传图片
	 */
	@Multipart
	@POST
	@ResponseConverter(converter = CommonUploadImageParser.class) // 设置解析器
	Observable<ApiResult<CommonUploadImageRsp>> uploadImage(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@PartMap Map<String, Object> params, // 请求参数：表单提交
			@Part List<MultipartBody.Part> files); // 文件

	/**
	 * 获取用户发布的问题列表相关信息
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = UserQuestionListParser.class) // 设置解析器
	Observable<ApiResult<UserQuestionListRsp>> getUserQuestionList(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 获取话题详情相关信息
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = TopicDetailsParser.class) // 设置解析器
	Observable<ApiResult<TopicDetailsRsp>> getTopicDetails(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 提交表单，返回基础结果
	 */
	@POST
	@FormUrlEncoded
	@Headers("Content-Type: application/x-www-form-urlencoded")
	@ResponseConverter(converter = BaseResultParser.class) // 设置解析器
	Observable<ApiResult> postBaseResult(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@FieldMap HashMap<String, Object> params); // 请求参数：FORM 表单提交

	/**
	 * 提交表单，返回基础结果
	 */
	@POST
	@FormUrlEncoded
	@Headers("Content-Type: application/x-www-form-urlencoded")
	@ResponseConverter(converter = BaseResultParser.class) // 设置解析器
	Observable<ApiResult> postBaseResult13(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@FieldMap HashMap<String, Object> params); // 请求参数：FORM 表单提交

	/**
	 * 提交发布贴子
	 */
	@POST
	@FormUrlEncoded
	@Headers("Content-Type: application/x-www-form-urlencoded")
	@ResponseConverter(converter = SendPostParser.class) // 设置解析器
	Observable<ApiResult<SendPostRsp>> sendPost(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@FieldMap HashMap<String, Object> params); // 请求参数：FORM 表单提交

	/**
	 * 提交发布帖子
	 */
	@POST
	@FormUrlEncoded
	@Headers("Content-Type: application/x-www-form-urlencoded")
	@ResponseConverter(converter = SendThreadParser.class) // 设置解析器
	Observable<ApiResult<SendThreadRsp>> sendThread(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@FieldMap HashMap<String, Object> params); // 请求参数：FORM 表单提交

	/**
	 * 提交表单，返回基础结果
	 */
	@POST
	@FormUrlEncoded
	@Headers("Content-Type: application/x-www-form-urlencoded")
	@ResponseConverter(converter = BaseResultParser.class) // 设置解析器
	Observable<ApiResult> postBaseResult2(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@FieldMap HashMap<String, Object> params); // 请求参数：FORM 表单提交

	/**
	 * 获取问答详情相关信息
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = QuestionDetailsParser.class) // 设置解析器
	Observable<ApiResult<QuestionDetailsRsp>> getQuestionDetails(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 获取问答帖子列表相关信息
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = QuestionThreadListParser.class) // 设置解析器
	Observable<ApiResult<QuestionThreadListRsp>> getQuestionThreadList(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 获取版本信息
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = CheckVersionParser.class) // 设置解析器
	Observable<ApiResult<CheckVersionRsp>> checkVersion(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 获取用户关注的话题列表
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = UserFollowTopicListParser.class) // 设置解析器
	Observable<ApiResult<UserFollowTopicListRsp>> getUserFollowTopicList(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 获取基础结果
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = BaseResultParser.class) // 设置解析器
	Observable<ApiResult> getBaseResult(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 提交表单，返回基础结果
	 */
	@POST
	@FormUrlEncoded
	@Headers("Content-Type: application/x-www-form-urlencoded")
	@ResponseConverter(converter = BaseResultParser.class) // 设置解析器
	Observable<ApiResult> postBaseResult3(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@FieldMap HashMap<String, Object> params); // 请求参数：FORM 表单提交

	/**
	 * 获取消息个数
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = MessageNewsQueryParser.class) // 设置解析器
	Observable<ApiResult<MessageNewsQueryRsp>> getMessageNewsQuery(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 获取用户发布的回复列表
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = BBSUserReplyListParser.class) // 设置解析器
	Observable<ApiResult<UserReplyListRsp>> getUserReplyList(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 提交邮箱/账户登录
	 */
	@POST
	@FormUrlEncoded
	@Headers("Content-Type: application/x-www-form-urlencoded")
	@ResponseConverter(converter = UserLoginAccountSubmitParser.class) // 设置解析器
	Observable<ApiResult<UserLoginAccountSubmitRsp>> submitLoginAccount(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@FieldMap HashMap<String, Object> params); // 请求参数：FORM 表单提交

	/**
	 * 提交表单，返回基础结果
	 */
	@POST
	@FormUrlEncoded
	@Headers("Content-Type: application/x-www-form-urlencoded")
	@ResponseConverter(converter = BaseResultParser.class) // 设置解析器
	Observable<ApiResult> postBaseResult4(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@FieldMap HashMap<String, Object> params); // 请求参数：FORM 表单提交

	/**
	 * 获取通用配置
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = CommonConfigParser.class) // 设置解析器
	Observable<ApiResult<CommonConfigRsp>> getCommonConfig(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 提交表单，返回基础结果
	 */
	@POST
	@FormUrlEncoded
	@Headers("Content-Type: application/x-www-form-urlencoded")
	@ResponseConverter(converter = BaseResultParser.class) // 设置解析器
	Observable<ApiResult> postBaseResult5(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@FieldMap HashMap<String, Object> params); // 请求参数：FORM 表单提交

	/**
	 * 提交表单，返回基础结果
	 */
	@POST
	@FormUrlEncoded
	@Headers("Content-Type: application/x-www-form-urlencoded")
	@ResponseConverter(converter = BaseResultParser.class) // 设置解析器
	Observable<ApiResult> postBaseResult6(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@FieldMap HashMap<String, Object> params); // 请求参数：FORM 表单提交

	/**
	 * 提交表单，返回基础结果
	 */
	@POST
	@FormUrlEncoded
	@Headers("Content-Type: application/x-www-form-urlencoded")
	@ResponseConverter(converter = BaseResultParser.class) // 设置解析器
	Observable<ApiResult> postBaseResult7(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@FieldMap HashMap<String, Object> params); // 请求参数：FORM 表单提交

	/**
	 * 获取贴子回复列表相关信息
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = ThreadPostListParser.class) // 设置解析器
	Observable<ApiResult<ThreadPostListRsp>> getThreadPostList(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 获取用户关注的贴子列表
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = UserFollowThreadListParser.class) // 设置解析器
	Observable<ApiResult<UserFollowThreadListRsp>> getUserSubscribeThreadList(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 获取用户发布的贴子列表
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = BBSUserThreadListParser.class) // 设置解析器
	Observable<ApiResult<UserThreadListRsp>> getUserThreadList(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 获取系统消息列表
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = MessageSystemListParser.class) // 设置解析器
	Observable<ApiResult<MessageSystemListRsp>> getMessageSystemList(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 获取搜索热词相关信息
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = SearchHotwordsListParser.class) // 设置解析器
	Observable<ApiResult<SearchHotwordsListRsp>> getSearchHotwordsList(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 提交表单，返回基础结果
	 */
	@POST
	@FormUrlEncoded
	@Headers("Content-Type: application/x-www-form-urlencoded")
	@ResponseConverter(converter = BaseResultParser.class) // 设置解析器
	Observable<ApiResult> postBaseResult8(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@FieldMap HashMap<String, Object> params); // 请求参数：FORM 表单提交

	/**
	 * 获取问答相关信息
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = QuestionListParser.class) // 设置解析器
	Observable<ApiResult<QuestionListRsp>> getQuestionList(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 获取问题和优质回答相关信息
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = QuestionWithAnswerListParser.class) // 设置解析器
	Observable<ApiResult<QuestionWithAnswerListRsp>> getQuestionWithAnswerList(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式

	/**
	 * 获取用户信息
	 */
	@GET // 定义请求方法：GET／POST
	@ResponseConverter(converter = UserInfoParser.class) // 设置解析器
	Observable<ApiResult<UserInfoRsp>> getUserInfo(
			@Url String url, // 接口
			@HeaderMap HashMap<String, Object> headers, // 请求头
			@QueryMap HashMap<String, Object> params); // 请求参数：GET 方式
}
