/*
 * Turns a list of FeedCardData into RecyclerView rows. The card type picks the layout in
 * onCreateViewHolder and the bind routine in onBindViewHolder, and each bind reads its details
 * from the FeedData maps by item, question, video or user id. Likes on posts and solutions go
 * through like(), which runs the request and, on success, writes the new state back into
 * PostDetailData or NCERTData through keepLike so later binds show it. Paging is a handshake: the
 * scroll listener sets loading and calls onLoadMore, and the owner must call setLoaded once the
 * page is in. Facebook sharing and the "Show more" of aggregated cards go through the page
 * fragment found by host().
 */
package com.quavodor.school.modules.feed.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.dashboard.feed.FeedShareWithMNFriendsActivity;
import com.quavodor.school.dashboard.feed.LikeParser;
import com.quavodor.school.dashboard.feed.NewUser_FeedDashboard;
import com.quavodor.school.dashboard.feed.model.BaseMessageModel;
import com.quavodor.school.dashboard.feed.model.BaseModel;
import com.quavodor.school.dashboard.feed.model.CustomFeed;
import com.quavodor.school.dashboard.feed.model.LikeManager;
import com.quavodor.school.dashboard.feed.model.LikeModel;
import com.quavodor.school.dashboard.feed.model.NcertDetail;
import com.quavodor.school.dashboard.feed.utils.Constants;
import com.quavodor.school.dashboard.feed.utils.FeedDashBoardUtils;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.dashboard.controller.fragments.FeedPagerFragment;
import com.quavodor.school.modules.feed.model.data.FeedCardData;
import com.quavodor.school.modules.feed.model.data.FeedData;
import com.quavodor.school.modules.feed.model.data.NCERTData;
import com.quavodor.school.modules.feed.model.data.PostDetailData;
import com.quavodor.school.modules.feed.model.data.UserData;
import com.quavodor.school.modules.user.controller.FriendsAdapter;
import com.quavodor.school.modules.user.model.data.QuestionData;
import com.quavodor.school.modules.user.model.data.User;
import com.quavodor.school.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

/**
 * The rows of one feed page, by card type: content cards (0), profile cards (1-6), friend
 * suggestions (7), school posts (8), the write-a-post header (9), the empty-feed card (10) and,
 * for a null entry, the loading row at the end. Scrolling near the end asks for the next page.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Like endpoints for user posts; the NCERT one below is for solution cards. like() receives
     * one of them along with the matching task id.
     */
    static final String POST_LIKE_URL = "https://www.school-app.example/userapi/posts/like";
    static final String NCERT_LIKE_URL = "https://www.school-app.example/userapi/ncert/like";
    /**
     * View type for a null entry in cards, which is how the loading row at the end of the list is
     * represented.
     */
    private static final int TYPE_LOADER = -1;
    /**
     * Number of rows before the end at which the next page is requested.
     */
    private static final int VISIBLE_THRESHOLD = 2;

    private final Context context;
    private final RecyclerView recyclerView;
    /**
     * Lookup maps for posts, users, NCERT data, questions and videos, keyed by the ids the cards
     * carry.
     */
    private FeedData feedData;
    /**
     * The caller's list, used as is. Null entries are loader rows.
     */
    private List<FeedCardData> cards;
    private List<User> mFrndSuggested = new ArrayList<User>();
    private OnLoadMoreListener onLoadMoreListener;
    private OnCloseCardListener onCloseCardListener;
    /**
     * Set by the scroll listener when a page is requested and cleared only by setLoaded, so at
     * most one onLoadMore call is outstanding.
     */
    private boolean loading;

    /**
     * The scroll listener is registered on the given RecyclerView for the adapter's lifetime. The
     * same view is also the starting point of host().
     */
    public FeedAdapter(Context context, FeedData feedData, List<FeedCardData> cards, RecyclerView recyclerView, int tab) {
        this.context = context;
        this.feedData = feedData;
        this.cards = cards;
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // The cast requires the list to use a LinearLayoutManager (or a subclass).
                LinearLayoutManager manager = (LinearLayoutManager) rv.getLayoutManager();
                // Only downward scrolls count. With 20 rows and the last visible index at 18, 18 +
                // 2 >= 20 triggers a load; at index 17, 19 < 20 does not.
                if (dy > 0 && !loading && onLoadMoreListener != null
                        && manager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= getItemCount()) {
                    loading = true;
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    /**
     * Same as the first constructor, plus the friend suggestions shown by type-7 cards.
     */
    public FeedAdapter(Context context, List<User> frndSuggested, FeedData feedData, List<FeedCardData> cards,
                       RecyclerView recyclerView, int tab) {
        this(context, feedData, cards, recyclerView, tab);
        setmFrndSuggested(frndSuggested);
    }

    public FeedData getFeedData() {
        return feedData;
    }

    /**
     * Neither this setter nor setCards notifies the adapter. Callers must call a notify method
     * after replacing data.
     */
    public void setFeedData(FeedData feedData) {
        this.feedData = feedData;
    }

    public List<FeedCardData> getCards() {
        return cards;
    }

    public void setCards(List<FeedCardData> cards) {
        this.cards = cards;
    }

    /** Also shared with FriendsManager, which drops a user from it once a request is sent. */
    public void setmFrndSuggested(List<User> frndSuggested) {
        this.mFrndSuggested = frndSuggested;
        FeedDashBoardUtils.mFrndSuggested = frndSuggested;
    }

    /**
     * Must be called after each requested page has been added, or no further onLoadMore will fire.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setOnCloseCardListener(OnCloseCardListener onCloseCardListener) {
        this.onCloseCardListener = onCloseCardListener;
    }

    /** The page fragment showing this list: it tags its container view with itself. */
    private FeedPagerFragment host() {
        // Walks up the parents of the list until it finds a view whose tag is the fragment. The
        // walk stops at the first parent that is not a View, so a detached list yields null.
        for (View v = recyclerView; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getTag() instanceof FeedPagerFragment) {
                return (FeedPagerFragment) v.getTag();
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing.
        return cards == null ? 0 : cards.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null card maps to the loader type; any other card's own type number is returned as the
        // view type.
        FeedCardData card = cards.get(position);
        return card == null ? TYPE_LOADER : card.getCardType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Only post cards get a typed holder, because bindPost reads its fields. Every other type
        // uses a plain holder and looks views up by id on each bind.
        if (viewType == 8) {
            return new PostCardRowViewholder(inflater.inflate(R.layout.feed_post_card, parent, false));
        }
        int layout;
        switch (viewType) {
            case TYPE_LOADER: layout = R.layout.feed_loader_item; break;
            case 1: layout = R.layout.profile_page_add_school_card_view; break;
            case 2: layout = R.layout.profile_page_verify_mobile_number_card_view; break;
            case 3: layout = R.layout.profile_page_parent_detail_card_view; break;
            case 4: layout = R.layout.profile_page_add_address_card_view; break;
            case 5: layout = R.layout.profile_page_find_friends_card_view; break;
            case 6: layout = R.layout.profile_page_verify_email_id_card_view; break;
            case 7: layout = R.layout.feed_suggestion_card; break;
            case 9: layout = R.layout.feed_header_card; break;
            case 10: layout = R.layout.feed_empty_card; break;
            // Type 0, and any type not listed above, uses the content layout; onBindViewHolder
            // likewise sends unknown types to bindContent.
            default: layout = R.layout.feed_content_card;
        }
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FeedCardData card = cards.get(position);
        View v = holder.itemView;
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        // The loader and profile cards 1, 3, 4 and 5 have fixed layouts with nothing to fill.
        switch (getItemViewType(position)) {
            case TYPE_LOADER:
            case 1:
            case 3:
            case 4:
            case 5:
                break;
            // The mobile and email cards are prefilled from the logged-in profile. When no profile
            // is loaded they get an empty string.
            case 2:
                ((EditText) v.findViewById(R.id.etSystemCardMobile)).setText(profile == null ? "" : profile.getMobileNumber());
                break;
            case 6:
                ((EditText) v.findViewById(R.id.etSystemCardEmail)).setText(profile == null ? "" : profile.getEmail());
                break;
            case 7:
                bindSuggestions((LinearLayout) v.findViewById(R.id.llSuggestions));
                break;
            case 8:
                bindPost((PostCardRowViewholder) holder, card, position);
                break;
            case 9:
                bindHeader(v, profile);
                break;
            case 10:
                v.findViewById(R.id.btnFeedHowItWorks).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.startActivity(new Intent(context, NewUser_FeedDashboard.class));
                    }
                });
                break;
            default:
                bindContent(v, card, position);
        }
    }

    private void bindHeader(View v, NewProfileData profile) {
        if (profile != null && profile.getUserImageUrlOriginal() != null) {
            ((NetworkImageView) v.findViewById(R.id.ivHeaderUserPic)).setImageUrl(profile.getUserImageUrlOriginal(),
                    QuavodorApplication.getInstance().getImageLoader());
        }
        // Each entry point opens the same composer. The camera and gallery icons add a boolean
        // extra naming the source.
        v.findViewById(R.id.tvWritePost).setOnClickListener(openPostToSchool(null));
        v.findViewById(R.id.ivHeaderCamera).setOnClickListener(openPostToSchool("FromCustomCamera"));
        v.findViewById(R.id.ivHeaderGallery).setOnClickListener(openPostToSchool("FromGalleryClickedOnDashboard"));
    }

    /**
     * With a null flag, the composer is started with no extra.
     */
    private View.OnClickListener openPostToSchool(final String flag) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PostToSchool.class);
                if (flag != null) {
                    intent.putExtra(flag, true);
                }
                context.startActivity(intent);
            }
        };
    }

    private void bindSuggestions(LinearLayout container) {
        // Rows are recycled, so views from an earlier bind are cleared before the suggestions are
        // added again.
        container.removeAllViews();
        FriendsAdapter adapter = new FriendsAdapter(context, mFrndSuggested, "add_frnd");
        // At most five suggestions are shown. Each is built by FriendsAdapter with no view to
        // reuse.
        for (int i = 0; i < Math.min(5, mFrndSuggested.size()); i++) {
            container.addView(adapter.getView(i, null, container));
        }
    }

    private void bindPost(final PostCardRowViewholder holder, final FeedCardData card, final int position) {
        // A recycled row may come from a story-link post (its text opens the old link) or from a
        // user without a school (its school lines hidden).
        holder.content.setOnClickListener(null);
        holder.content.setClickable(false);
        holder.tvPostedQuesUserschoolname.setVisibility(View.VISIBLE);
        holder.schoolname.setVisibility(View.VISIBLE);
        // Runs after the listener and visibility resets above, so anything showHideViews changes
        // for this card is not undone.
        new PostCardUtils(holder, feedData, context, position).showHideViews(card);
        // Missing post details still leave close, share and open wired. Only the like icon is
        // disabled, and openCard does nothing.
        final PostDetailData detail = feedData.getPostDetailData().get(card.getItemId());
        holder.ivPostedclose.setOnClickListener(closeListener(card));
        holder.ivShare.setOnClickListener(shareListener(card, position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCard(card, position);
            }
        });
        if (detail == null) {
            holder.ivLike.setOnClickListener(null);
            return;
        }
        // Tag convention shared with keepLike: 0 means already liked (the next tap unlikes), 1
        // means not liked.
        holder.like_count.setTag(detail.isLiked() ? 0 : 1);
        holder.ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Task id 0 marks a post like; solution likes pass 1 with the NCERT URL.
                like(holder.ivLike, holder.like_count, holder.likeProgress, messageModel(card.getPostId()), POST_LIKE_URL, 0, detail);
            }
        });
    }

    private BaseModel messageModel(int id) {
        // The like request needs only the id, carried as a string.
        BaseModel model = new BaseMessageModel();
        model.setId(String.valueOf(id));
        return model;
    }

    /**
     * Likes (tag 1) or unlikes (tag 0) through LikeManager; LikeParser turns the icon and count,
     * and the post or solution keeps the new state for the next bind.
     */
    private void like(ImageView icon, final TextView count, final View progress, BaseModel model, String url, int taskId,
                      final Object detail) {
        // The spinner shows and the count is disabled while the request runs. The error callbacks
        // undo both.
        progress.setVisibility(View.VISIBLE);
        count.setEnabled(false);
        new LikeManager(new LikeParser(context, icon, count, progress, model, null), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String tag) {
                // State is written back only on a succeeded response. A null or failed AppData
                // leaves the post or solution unchanged.
                if (appData != null && appData.isSucceeded()) {
                    keepLike(detail, count);
                }
            }

            @Override
            public void onInternalServerError(String message, String tag) {
                progress.setVisibility(View.INVISIBLE);
                count.setEnabled(true);
                CommonUtils.showToast(context, "Sorry can not perform the action");
            }

            @Override
            public void onAPIParsingException(JSONException e, String tag) {
                // Parsing errors get the same reset and toast as server errors.
                onInternalServerError(e.getMessage(), tag);
            }
        }).likeCard(url, "0", icon, count, model, 0, progress, null, taskId, null);
    }

    /** The count view now shows the new count and, as its tag, the next rating (0 once liked). */
    private void keepLike(Object detail, TextView count) {
        // The count text must be a plain integer, or parseInt throws NumberFormatException.
        int likes = Integer.parseInt(count.getText().toString());
        // A tag of 0 after the response means the item is now liked. For example, a tap on an
        // unliked post with 4 likes leaves text "5" and tag 0, stored as count 5 and liked.
        boolean liked = Integer.valueOf(0).equals(count.getTag());
        if (detail instanceof PostDetailData) {
            ((PostDetailData) detail).setLikeCount(likes);
            ((PostDetailData) detail).setLiked(liked);
        } else if (detail instanceof NCERTData) {
            ((NCERTData) detail).setNoOfLikes(likes);
            ((NCERTData) detail).setLike(liked ? 1 : 0);
        }
    }

    private View.OnClickListener closeListener(final FeedCardData card) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, tapping close does nothing; removing the card is left to
                // the listener.
                if (onCloseCardListener != null) {
                    onCloseCardListener.onCloseCard(card);
                }
            }
        };
    }

    /** Share with app friends, or on Facebook through the page fragment. */
    private View.OnClickListener shareListener(final FeedCardData card, final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(context).setTitle(R.string.feed_share_title)
                        .setItems(R.array.feed_share_options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The first dialog option shares with app friends. The other
                                // option goes to Facebook only when a page fragment is found, and
                                // otherwise does nothing.
                                if (which == 0) {
                                    Intent intent = new Intent(context, FeedShareWithMNFriendsActivity.class);
                                    intent.putExtra("jsonString", card.getJsonstring());
                                    intent.putExtra("myactivity", true);
                                    intent.putExtra("itemId", card.getItemId());
                                    context.startActivity(intent);
                                } else if (host() != null) {
                                    QuavodorApplication app = QuavodorApplication.getInstance();
                                    app.setSharedCardData(card);
                                    app.setFeedData(feedData);
                                    // The card, feed data and position 0 are set on the
                                    // application object before shareWithFb is called.
                                    app.setAggregatedCardPosition(0);
                                    host().shareWithFb(position);
                                }
                            }
                        }).show();
            }
        };
    }

    /** A post opened in full: whole story, link, images one under another, like and share. */
    private void openCard(final FeedCardData card, int position) {
        // Without post details no dialog is built, so the tap is ignored.
        final PostDetailData detail = feedData.getPostDetailData().get(card.getItemId());
        if (detail == null) {
            return;
        }
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar);
        View view = LayoutInflater.from(context).inflate(R.layout.feed_open_card, null);
        dialog.setContentView(view);
        final ViewHolderForFeedOpenCard h = new ViewHolderForFeedOpenCard(view);
        // The first of the card's user ids is shown as the author. A null or empty array leaves
        // name and picture unset.
        UserData user = card.getUserId() == null || card.getUserId().length == 0 ? null
                : feedData.getUserData().get(card.getUserId()[0]);
        if (user != null) {
            h.name.setText(user.getFullName());
            h.profilePic.setImageUrl(user.getProfileImageLink(), QuavodorApplication.getInstance().getImageLoader());
        }
        h.timestamp.setText(CommonUtils.getActionAge(String.valueOf(card.getTimestamp())));
        h.statusMsg.setText(detail.getStoryText() == null ? "" : Html.fromHtml(detail.getStoryText()));
        // The link row is hidden when the link is null or empty.
        h.url.setVisibility(TextUtils.isEmpty(detail.getStoryLink()) ? View.GONE : View.VISIBLE);
        h.url.setText(detail.getStoryLink());
        if (detail.getPostUserObjectResourceArrayList() != null) {
            new PostCardUtils(context, h, feedData).showFeedImagesInSingleColumn(card);
        }
        h.commentFeed.setText(String.valueOf(detail.getCommentsCount()));
        h.shareFeed.setText(String.valueOf(card.getShareCounts()));
        h.likeFeed.setText(String.valueOf(detail.getLikeCount()));
        // Same tag convention as the list card, so keepLike works on this count view too.
        h.likeFeed.setTag(detail.isLiked() ? 0 : 1);
        final ImageView likeIcon = (ImageView) h.layLike.findViewById(R.id.ivOpenCardLike);
        likeIcon.setImageResource(detail.isLiked() ? R.drawable.like_blue : R.drawable.like);
        h.layLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View progress = h.layLike.findViewById(R.id.openCardLikeProgress);
                progress.setVisibility(View.VISIBLE);
                h.likeFeed.setEnabled(false);
                new LikeModel(context, "0", new LikeModel.LikedCallBackHandler() {
                    @Override
                    public void likedResponse(String response) {
                        // Any response text containing "success" counts as success. The list is
                        // then rebound so the card under the dialog picks up the stored like
                        // state.
                        if (response.contains("success")) {
                            keepLike(detail, h.likeFeed);
                            notifyDataSetChanged();
                        }
                    }
                }, likeIcon, h.likeFeed, messageModel(card.getPostId()), 0, progress, null, 0, null).like(POST_LIKE_URL);
            }
        });
        h.layShare.setOnClickListener(shareListener(card, position));
        h.closeStory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A content card: who did what, then what it is about (a solution, a question, a badge or a
     * video). An aggregated card shows one item more per "Show more" tap.
     */
    private void bindContent(View v, final FeedCardData card, final int position) {
        // May be null when the list is not inside a tagged fragment view; "Show more" is hidden in
        // that case.
        final FeedPagerFragment host = host();
        // Only badge items set a card click, so a recycled row's old listener is cleared first.
        v.setOnClickListener(null);
        UserData user = card.getUserId() == null || card.getUserId().length == 0 ? null
                : feedData.getUserData().get(card.getUserId()[0]);
        ((TextView) v.findViewById(R.id.tvContentHeader)).setText(Html.fromHtml(
                (user == null ? "" : "<b>" + user.getFullName() + "</b> ") + (card.getActionLine() == null ? "" : card.getActionLine())));
        NetworkImageView pic = (NetworkImageView) v.findViewById(R.id.ivContentUserPic);
        pic.setImageUrl(user == null ? null : user.getProfileImageLink(), QuavodorApplication.getInstance().getImageLoader());
        ((TextView) v.findViewById(R.id.tvContentDate)).setText(CommonUtils.getActionAge(String.valueOf(card.getTimestamp())));
        v.findViewById(R.id.ivContentClose).setOnClickListener(closeListener(card));
        v.findViewById(R.id.ivContentShare).setOnClickListener(shareListener(card, position));

        List<? extends FeedCardData.MessageData> messages = card.getMessageDatas();
        int total = messages == null ? 0 : messages.size();
        // Only the card at the fragment's remembered position shows extra items. With
        // load_more_count 2 at this position and 5 messages, min(5, 1 + 2) shows 3; every other
        // card shows 1.
        int shown = Math.min(total, 1 + (host != null && host.loadMore_count_position == position ? host.load_more_count : 0));
        StringBuilder body = new StringBuilder();
        // Each branch overwrites the title, so the last shown item decides it.
        String title = "";
        for (int i = 0; i < shown; i++) {
            FeedCardData.MessageData message = messages.get(i);
            String text = null;
            if (message instanceof FeedCardData.NcertData) {
                FeedCardData.NcertData ncert = (FeedCardData.NcertData) message;
                NCERTData data = feedData.getNcertData().get(ncert.getQuestionId());
                // Element 1 is the kind ("NCERT Solution" or "Textbook Solution"), used as the
                // title. Element 0, the book title, starts the text, followed by the question text
                // when present.
                title = new FeedUtils().getNcertTextBookText(ncert.getUrl(), card.getoType())[1];
                text = new FeedUtils().getNcertTextBookText(ncert.getUrl(), card.getoType())[0]
                        + (data != null && data.getText() != null ? "\n" + data.getText() : "");
            } else if (message instanceof FeedCardData.AnaData) {
                QuestionData question = feedData.getAnaData().getQuestions().get(((FeedCardData.AnaData) message).getQuestionId());
                title = context.getString(R.string.feed_question_title);
                text = question == null ? null : question.getTextTruncated();
            } else if (message instanceof FeedCardData.BadgeData) {
                final int badgeId = ((FeedCardData.BadgeData) message).getUserBadgeId();
                title = context.getString(R.string.feed_badge_title);
                text = context.getString(R.string.feed_badge_tap);
                // The hosting context must implement CustomFeed.BadgesCallBacks, or the cast
                // throws ClassCastException on tap.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((CustomFeed.BadgesCallBacks) context).openBadgeDetail(badgeId);
                    }
                });
            } else if (message instanceof FeedCardData.VideoData) {
                title = context.getString(R.string.feed_video_title);
                text = feedData.getVideoDetailData().get(((FeedCardData.VideoData) message).getVideoId());
            }
            if (text != null) {
                // Items are separated by a blank line, and items without text are skipped. Texts
                // "A", null, "B" give "A\n\nB".
                body.append(body.length() > 0 ? "\n\n" : "").append(text);
            }
        }
        ((TextView) v.findViewById(R.id.tvContentTitle)).setText(title);
        ((TextView) v.findViewById(R.id.tvContentBody)).setText(body.toString());
        TextView more = (TextView) v.findViewById(R.id.tvContentMore);
        // Shown only while items are hidden and a fragment exists, which also keeps the listener
        // below from running with a null host.
        more.setVisibility(shown < total && host != null ? View.VISIBLE : View.GONE);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.onLoadMorepages(position);
            }
        });
        bindContentLike(v, card);
    }

    /** Solutions can be liked; other content cards hide the like row. */
    private void bindContentLike(View v, FeedCardData card) {
        final ImageView icon = (ImageView) v.findViewById(R.id.ivContentLike);
        final TextView count = (TextView) v.findViewById(R.id.tvContentLikeCount);
        final View progress = v.findViewById(R.id.contentLikeProgress);
        // The like row appears only for oTypes in the NCERT group whose first item is found in the
        // NCERT map. For those types the first item must be an NcertData, or the cast throws.
        final NCERTData data = Arrays.asList(Constants.OTYPE_GROUP_NCERT).contains(card.getoType())
                && card.getMessageDatas() != null && !card.getMessageDatas().isEmpty()
                ? feedData.getNcertData().get(((FeedCardData.NcertData) card.getMessageDatas().get(0)).getQuestionId()) : null;
        icon.setVisibility(data == null ? View.GONE : View.VISIBLE);
        count.setVisibility(data == null ? View.GONE : View.VISIBLE);
        if (data == null) {
            return;
        }
        final int itemId = ((FeedCardData.NcertData) card.getMessageDatas().get(0)).getQuestionId();
        icon.setImageResource(data.getLike() == 1 ? R.drawable.like_blue : R.drawable.like);
        count.setText(String.valueOf(data.getNoOfLikes()));
        // Same tag convention as post likes, read back by keepLike.
        count.setTag(data.getLike() == 1 ? 0 : 1);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NcertDetail model = new NcertDetail();
                model.setId(String.valueOf(itemId));
                like(icon, count, progress, model, NCERT_LIKE_URL, 1, data);
            }
        });
    }
}
