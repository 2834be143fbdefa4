/*
 * Binds forum thread entries into reusable list rows and forwards user actions to the hosting
 * screen. The host creates the adapter with an Activity, may call setLayoutMode, setSource and
 * setListener, then calls setThreads; convert fills every view of a recycled row from one
 * ThreadEntity. Like, edit, favorite and delete go to ThreadActionListener, while profile, topic,
 * group, question, sale and detail taps open pages through PageNavigator. markRead flags a thread
 * held in the adapter's own list and refreshes only that row, so the host must pass an instance
 * already in that list.
 */
package com.gallezo.youguo.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.gallezo.youguo.R;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.entity.bbs.GroupEntity;
import com.gallezo.youguo.entity.bbs.QuestionEntity;
import com.gallezo.youguo.entity.bbs.SaleEntity;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.entity.common.CityEntity;
import com.gallezo.youguo.entity.common.ImageEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.util.CityDataUtils;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.DateUtils;
import com.gallezo.youguo.util.ImageLoadUtils;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.widget.FixTouchCustomTextView;
import com.gallezo.youguo.widget.LeaderMarkSupportImageView;
import com.gallezo.youguo.widget.ListOperatePopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴子列表适配器
 */
public class BBSThreadListAdapter extends BaseQuickAdapter<ThreadEntity, BaseViewHolder> {

    /**
     * 经典样式
     */
    public static final int LAYOUT_WIDE = 0;

    /**
     * 清爽样式
     */
    public static final int LAYOUT_THIN = 1;

    /**
     * 来源
     */
    public static final int SOURCE_TOPIC = 32;

    public static final int SOURCE_GROUP = 33;


    /**
     * Callbacks the host implements; each method receives the ThreadEntity of the row that was
     * tapped.
     */
    public interface ThreadActionListener {
        /**
         * 点赞操作
         *
         * @param thread
         */
        void onLike(ThreadEntity thread);

        void onEdit(ThreadEntity thread);

        /**
         * 收藏
         *
         * @param thread
         */
        void onFavorite(ThreadEntity thread);

        /**
         * 删除
         *
         * @param thread
         */
        void onDelete(ThreadEntity thread);
    }

    /**
     * The list instance handed to the base adapter in the constructor; setThreads refills this
     * same instance, so its indexes are the row positions markRead relies on.
     */
    private ArrayList<ThreadEntity> threads = new ArrayList<>();
    private final Activity activity;
    private ThreadActionListener callback;
    private int layoutMode = LAYOUT_WIDE;
    /**
     * Set by setSource when the list sits inside a topic page; topic links in rows then do
     * nothing, because the user is already on that topic.
     */
    private boolean topicSource = false;
    private boolean groupSource = false;
    /**
     * Compared with each group's gid so a group tag does not reopen the group page the list is
     * already shown on.
     */
    private String sourceId = "";

    public BBSThreadListAdapter(Activity activity) {
        super(R.layout.view_bbs_thread_list_item);
        setNewInstance(threads);
        this.activity = activity;
    }

    /**
     * Copies the given threads into the held list rather than keeping the caller's list; null or
     * empty input leaves an empty list.
     */
    public void setThreads(ArrayList<ThreadEntity> threads) {
        if(null == this.threads){
            this.threads = new ArrayList<>();
        }
        this.threads.clear();
        if (null != threads && threads.size() > 0) {
            this.threads.addAll(threads);
        }
        setList(this.threads);
    }

    public void setListener(ThreadActionListener callback) {
        this.callback = callback;
    }

    /**
     * Only SOURCE_TOPIC or SOURCE_GROUP set a flag; any other value just stores sourceId.
     */
    public void setSource(int source, String sourceId) {
        this.sourceId = sourceId;
        if (source == SOURCE_TOPIC) {
            this.topicSource = true;
            return;
        }
        if (source == SOURCE_GROUP) {
            this.groupSource = true;
            return;
        }
    }

    /**
     * 设置当前使用的是哪一种 item 样式
     *
     * @param layoutMode
     */
    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    /**
     * Builds the "在…" area text from the sale's province and city ids, falling back to "在全国" when
     * the sale is null, the lookup fails, either id is empty, or both names are empty. Example:
     * province name 广东 and city name 深圳 with different ids give "在广东深圳"; with equal ids and
     * province name 北京 the result stops at "在北京".
     */
    private String formatSaleArea(SaleEntity thread) {
        String saleAreaText = "在";
        if (null == thread) return saleAreaText + "全国";
        CityEntity saleCityInfo = CityDataUtils.getInstance().getSaleCityInfo(thread.getProvinceId(), thread.getCityId());
        if (null != saleCityInfo && !TextUtils.isEmpty(saleCityInfo.getCityId()) && !TextUtils.isEmpty(saleCityInfo.getProvinceId())) {
            if(TextUtils.isEmpty(saleCityInfo.getCityName()) && TextUtils.isEmpty(saleCityInfo.getProvinceName())) return "在全国";
            if (!TextUtils.isEmpty(saleCityInfo.getProvinceName())) {
                saleAreaText += saleCityInfo.getProvinceName();
                if (saleCityInfo.getCityId().equals(saleCityInfo.getProvinceId())) {//同一个id 即为直辖市
                    return saleAreaText;
                }
            }
            if (!TextUtils.isEmpty(saleCityInfo.getCityName())) {
                saleAreaText += saleCityInfo.getCityName();
            }
            return saleAreaText;
        }
        return saleAreaText + "全国";
    }


    private void openUserProfile(String userId) {
        PageNavigator.openUserCenterPage(activity, userId, "");
    }

    /**
     * Rows with no thread id get no menu. The post's author sees only delete; everyone else sees
     * shield and report instead.
     */
    private void showMoreMenu(View view, ThreadEntity thread) {
        if (null == thread || TextUtils.isEmpty(thread.getTid())) return;
        UserInfoEntity user = thread.getUser();
        boolean isMyPost = null != user && LoginUserDbUtils.getInstance().isCurrentUser(user.getUserId());
        boolean showDelete = isMyPost;
        boolean showShield = !isMyPost;
        boolean showReport = !isMyPost;

        ListOperatePopupWindow popup = new ListOperatePopupWindow(activity, showShield, showDelete, showReport);
        popup.showAtView(view);
        popup.dimBackground();
        popup.setOperateListener(new ListOperatePopupWindow.OperateListener() {
            @Override
            public void onShield() {
                popup.dismiss();
                if (null != callback) {
                    callback.onEdit(thread);
                }
            }

            @Override
            public void onReport() {
                popup.dismiss();
                if (null != callback) {
                    callback.onFavorite(thread);
                }
            }

            @Override
            public void onDelete() {
                popup.dismiss();
                if (null != callback) {
                    callback.onDelete(thread);
                }
            }
        });
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ThreadEntity item) {
        // Rows are recycled, so every view below is set or cleared on each bind; skipping a reset
        // would leave the previous thread's values in place.
        if (null == item) return;
        View layoutWide = helper.getView(R.id.viewLineBBSThreadItemWide);
        View layoutThin = helper.getView(R.id.viewLineBBSThreadItemThin);
        // Any value other than LAYOUT_THIN shows the wide row style.
        if (this.layoutMode == LAYOUT_THIN) {
            layoutWide.setVisibility(View.GONE);
            layoutThin.setVisibility(View.VISIBLE);
        } else {
            layoutWide.setVisibility(View.VISIBLE);
            layoutThin.setVisibility(View.GONE);
        }
        LeaderMarkSupportImageView imvUserFaceIcon = helper.getView(R.id.imvBBSThreadItemUserFaceIcon);
        TextView tvUserName = helper.getView(R.id.tvBBSThreadItemUserName);
        TextView tvDateTime = helper.getView(R.id.tvBBSThreadItemTime);
        TextView tvState = helper.getView(R.id.tvBBSThreadItemState);
        ImageView imvMore = helper.getView(R.id.imvBBSThreadItemMore);
        FixTouchCustomTextView tvContent = helper.getView(R.id.tvBBSThreadItemContent);
        ImageView imvLogo = helper.getView(R.id.imgBBSThreadItemLogo);
        LinearLayout llGroupList = helper.getView(R.id.llBBSThreadItemGroupList);
        LinearLayout llILike = helper.getView(R.id.llBBSThreadItemThreadLike);
        ImageView imvILikeIcon = helper.getView(R.id.imvBBSThreadItemThreadLikeIcon);
        TextView tvILikeTitle = helper.getView(R.id.tvBBSThreadItemThreadLikeCount);
        LinearLayout llCommentCount = helper.getView(R.id.llBBSThreadItemThreadComment);
        ImageView imvCommentCountIcon = helper.getView(R.id.imvBBSThreadItemThreadCommentIcon);
        TextView tvCommentCountTitle = helper.getView(R.id.tvBBSThreadItemThreadCommentCount);

        LinearLayout llGoodsInfo = helper.getView(R.id.llBBSThreadItemSale);
        TextView tvGoodsInfo = helper.getView(R.id.tvBBSThreadItemSaleContent);

        LinearLayout llQuestionInfo = helper.getView(R.id.llBBSThreadItemQuestion);
        TextView tvQuestionTitle = helper.getView(R.id.tvBBSThreadItemQuestionTitle);
        TextView tvQuestionPostCount = helper.getView(R.id.tvBBSThreadItemQuestionPostCount);

        if (null != item.getUser()) {
            UserInfoEntity userInfo = item.getUser();
            ImageLoadUtils.displayRoundImage(imvUserFaceIcon, userInfo.getUserPortrait(), R.mipmap.icon_user_default, R.mipmap.icon_user_default);

            if (userInfo.isLeader()) {
                tvUserName.setTextColor(activity.getResources().getColor(R.color.color_FF8700));
                imvUserFaceIcon.setShowMark(true);
            } else {
                tvUserName.setTextColor(activity.getResources().getColor(R.color.color_333333));
                imvUserFaceIcon.setShowMark(false);
            }

            tvUserName.setText(userInfo.getUserName());
            imvUserFaceIcon.setOnClickListener(v -> openUserProfile(userInfo.getUserId()));
            tvUserName.setOnClickListener(v -> openUserProfile(userInfo.getUserId()));
        } else {
            imvUserFaceIcon.setImageResource(R.mipmap.icon_user_default);
            tvUserName.setText("");
            imvUserFaceIcon.setOnClickListener(null);
            tvUserName.setOnClickListener(null);
        }
        // Hot and sticky threads get no more menu button.
        if (item.isHot() || item.isSticky()) {
            imvMore.setVisibility(View.GONE);
        } else {
            imvMore.setVisibility(View.VISIBLE);
        }
        imvMore.setOnClickListener(v -> showMoreMenu(imvMore, item));

        // Content starts cleared and hidden; it is shown only when there is a topic to prefix or a
        // non-empty body.
        tvContent.setText("");
        tvContent.setVisibility(View.GONE);
        if (item.canDisplayTopicInfo()) {
            tvContent.setVisibility(View.VISIBLE);
            // The topic name is wrapped as "#name#  " and made clickable; the body is appended
            // after the span, so only the prefix reacts to taps.
            SpannableString topicSpanString = new SpannableString("#" + item.getTopic().getName() + "#  ");

            topicSpanString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (topicSource) return;
                    tvContent.setText(topicSpanString);
                    tvContent.append(item.getContent());
                    PageNavigator.openTopicDetailsPage(activity, item.getTopic().getName(), item.getTopic().getId());
                }

                @Override
                public void updateDrawState(@NonNull TextPaint textPaint) {
                    super.updateDrawState(textPaint);
                    textPaint.setColor(Color.parseColor("#5396FF"));
                    textPaint.setUnderlineText(false);
                }
            }, 0, topicSpanString.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            tvContent.setText(topicSpanString);
            // The shared link movement method lets the span receive taps inside the text view.
            tvContent.setMovementMethod(FixTouchCustomTextView.TouchLinkMovement.getSharedInstance());
            tvContent.append(item.getContent());

        } else if (!TextUtils.isEmpty(item.getContent())) {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(item.getContent());
        }

        if (null != item.getImgList() && !item.getImgList().isEmpty()) {
            imvLogo.setVisibility(View.VISIBLE);
            ImageEntity image = item.getImgList().get(0);
            ImageLoadUtils.displayCenterCropCornerImage(imvLogo, image.getImageUrl(), R.mipmap.icon_image_default, R.mipmap.icon_image_default, CommonUtils.dip2px(activity, 3.0F));
        } else {
            imvLogo.setVisibility(View.GONE);
        }

        // The time label and the state badge are set on each bind; sticky takes precedence over
        // hot when both are true.
        tvDateTime.setText(DateUtils.formatRelativeTime(item.getCreatTime()));
        if (item.isSticky() || item.isHot()) {
            tvState.setVisibility(View.VISIBLE);
            if (item.isSticky()) {
                tvState.setText("置顶");
            } else if (item.isHot()) {
                tvState.setText("热评");
            }
        } else {
            tvState.setVisibility(View.GONE);
        }

        List<GroupEntity> groupList = item.getGroupList();
        // Group tags are built in code on each bind, so old tags are removed first to stop them
        // piling up across recycled rows.
        llGroupList.removeAllViews();
        if (null != groupList && groupList.size() > 0) {
            llGroupList.setVisibility(View.VISIBLE);
            for (int i = 0; i < groupList.size(); i++) {
                final GroupEntity group = groupList.get(i);
                TextView groupTextView = new TextView(activity);
                groupTextView.setText(group.getName());
                groupTextView.setSingleLine();
                groupTextView.setTextSize(10);
                groupTextView.setTextColor(Color.parseColor("#5396FF"));
                groupTextView.setBackgroundResource(R.drawable.bg_bbs_thread_list_group_corners_border);
                // setPadding and setMargins take raw pixels here, unlike the corner radius above,
                // which goes through dip2px.
                groupTextView.setPadding(25, 12, 25, 12);

                LinearLayout.LayoutParams lpRight = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lpRight.setMargins(0, 0, 40, 0);
                llGroupList.addView(groupTextView, lpRight);
                groupTextView.setOnClickListener(v -> {
                    // A tap on the group the list already belongs to is ignored; other groups open
                    // their detail page.
                    if (groupSource && !TextUtils.isEmpty(sourceId) && sourceId.equals(group.getGid()))
                        return;
                    PageNavigator.openGroupDetailsPage(activity, group.getName(), group.getGid());
                });
            }
        }

        // A zero or negative count shows the label 评论; positive counts go through
        // formatCountDisplay with 999 as its first argument.
        if (item.getPostCount() <= 0) {
            tvCommentCountTitle.setText("评论");
        } else {
            tvCommentCountTitle.setText(CommonUtils.formatCountDisplay(999, item.getPostCount()));
        }
        llCommentCount.setOnClickListener(v -> {
            PageNavigator.openBBSThreadDetailsPage(activity, item.getTid(), true);
        });
        llILike.setClickable(true);
        llILike.setEnabled(true);

        // Like count uses the same rule, with the label 赞 when there are no likes.
        if (item.getLikeCount() <= 0) {
            tvILikeTitle.setText("赞");
        } else {
            tvILikeTitle.setText(String.valueOf(CommonUtils.formatCountDisplay(999, item.getLikeCount())));
        }
        // Selected state on the icon and count mirrors whether the current user has liked this
        // thread.
        imvILikeIcon.setSelected(item.isLike());
        tvILikeTitle.setSelected(item.isLike());
        llILike.setOnClickListener(v -> {
            if (null != callback) {
                callback.onLike(item);
            }
        });

        // The read flag drives the content's selected state; markRead sets this flag and rebinds
        // the row.
        if (item.isRead()) {
            tvContent.setSelected(true);
        } else {
            tvContent.setSelected(false);
        }

        // 判断贴子类型 1 普通贴子、3 问答类贴子、2 优惠相关贴子
        if (item.getType() == ThreadEntity.TYPE_THREAD) {
            llQuestionInfo.setVisibility(View.GONE);
            llGoodsInfo.setVisibility(View.GONE);
        } else if (item.getType() == ThreadEntity.TYPE_QUESTION) {
            llQuestionInfo.setVisibility(View.VISIBLE);
            llGoodsInfo.setVisibility(View.GONE);
        } else if (item.getType() == ThreadEntity.TYPE_SALE) {
            llQuestionInfo.setVisibility(View.GONE);
            llGoodsInfo.setVisibility(View.VISIBLE);
        }

        // 问答贴子需要的内容
        QuestionEntity questionEntity = item.getQuestion();
        if (null != questionEntity) {
            llQuestionInfo.setVisibility(View.VISIBLE);
            tvQuestionTitle.setText(questionEntity.getTitle());
            tvQuestionPostCount.setText(String.format("已有%d回答>", questionEntity.getThreadCount()));
        } else {
            llQuestionInfo.setVisibility(View.GONE);
        }

        llQuestionInfo.setOnClickListener(v -> {
            PageNavigator.openQuestionDetailsPage(activity, questionEntity.getQid());
        });

        // 捡漏信息
        SaleEntity saleEntity = item.getSale();
        if (null != saleEntity) {
            llGoodsInfo.setVisibility(View.VISIBLE);
            if (saleEntity.getPlatformType() == SaleEntity.SALE_PLATFORM_TYPE_CREDIT) {
                tvGoodsInfo.setText(String.format("%s%s有%s条优惠信息",
                        saleEntity.getPlatformName(),
                        formatSaleArea(saleEntity),
                        saleEntity.getCount() > 0 ? saleEntity.getCount() : "n"));
            } else {
                tvGoodsInfo.setText(String.format("%s有%s条优惠信息",
                        saleEntity.getPlatformName(),
                        saleEntity.getCount() > 0 ? saleEntity.getCount() : "n"));
            }
        } else {
            llGoodsInfo.setVisibility(View.GONE);
        }

        // 捡漏
        llGoodsInfo.setOnClickListener(v -> {
            // Without sale data the tap is ignored; otherwise the home page opens with the sale
            // route and the sale object.
            if (saleEntity == null) return;
            PageNavigator.openHomeTabSelectedPage(activity, 0, "/youguo/common/home?subTab=sale", saleEntity);
        });
    }

    /**
     * Looks the thread up with contains and indexOf, so it matches by equals, and uses that index
     * as the adapter position for notifyItemChanged. A thread not found in the list is ignored.
     */
    public void markRead(ThreadEntity thread) {
        if (null == thread || null == threads) return;
        if (!threads.contains(thread)) return;
        int position = threads.indexOf(thread);
        ThreadEntity localThread = threads.get(position);
        if (null == localThread) return;
        localThread.setRead(true);
        notifyItemChanged(position);
    }
}
