package com.quavodor.school.modules.feed.model.data;

import java.io.Serializable;
import java.util.List;

/**
 * One feed card as the server sends it. cardType is set on the device: 0 content card, 8 school
 * post, 1-6 profile (system) cards, 7 friend suggestions, 9 header, 10 empty feed.
 */
public class FeedCardData implements Serializable {

    private int cardType;
    private int oType;
    private int itemId;
    private int activity;
    private int postId;
    private int objectId;
    private int shareCounts;
    private Integer[] userId;
    private String[] mongoId;
    private String cacheName;
    private String actionLine;
    private String timestamp;
    private String jsonstring;
    private CardShareDetails cardShareDetails;
    private List<? extends MessageData> messageDatas;

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public int getoType() {
        return oType;
    }

    public int getItemId() {
        return itemId;
    }

    /** 1 for a plain post; any other value is an activity (share) on it. */
    public int getActivity() {
        return activity;
    }

    public int getPostId() {
        return postId;
    }

    public int getObjectId() {
        return objectId;
    }

    public int getShareCounts() {
        return shareCounts;
    }

    public void setShareCounts(int shareCounts) {
        this.shareCounts = shareCounts;
    }

    public Integer[] getUserId() {
        return userId;
    }

    public String[] getMongoId() {
        return mongoId;
    }

    public String getCacheName() {
        return cacheName;
    }

    public String getActionLine() {
        return actionLine;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /** The card's JSON as received, shared with friends as it is. */
    public String getJsonstring() {
        return jsonstring;
    }

    public void setJsonstring(String jsonstring) {
        this.jsonstring = jsonstring;
    }

    public CardShareDetails getCardShareDetails() {
        return cardShareDetails;
    }

    public List<? extends MessageData> getMessageDatas() {
        return messageDatas;
    }

    public void setMessageDatas(List<? extends MessageData> messageDatas) {
        this.messageDatas = messageDatas;
    }

    /** Who shared the card and how the share reads. */
    public static class CardShareDetails implements Serializable {
        private Integer[] userId;
        private String actionLine;

        public Integer[] getUserId() {
            return userId;
        }

        public String getActionLine() {
            return actionLine;
        }
    }

    /** The object a content card is about; the subtype follows the card's oType group. */
    public static class MessageData implements Serializable {
    }

    public static class NcertData extends MessageData {
        private int questionId;
        private String url;

        public int getQuestionId() {
            return questionId;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class AnaData extends MessageData {
        private int questionId;

        public int getQuestionId() {
            return questionId;
        }
    }

    public static class BadgeData extends MessageData {
        private int userBadgeId;

        public int getUserBadgeId() {
            return userBadgeId;
        }
    }

    public static class VideoData extends MessageData {
        private int videoId;

        public int getVideoId() {
            return videoId;
        }
    }
}
