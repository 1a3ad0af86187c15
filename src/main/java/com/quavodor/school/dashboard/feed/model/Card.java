/*
 * Serializable feed card holding identifiers, action and aggregation data, a list of Message
 * items, display strings, sharing details, layout hints and a map for unmapped properties.
 * Highlight and ShareDetails are inner, non-static classes, so each instance needs an enclosing
 * Card. CardClickManager reads the object type, the first id in the mongo id list, the timestamp,
 * feature id, affinity, action and card type to build tracking payloads. For a non-system card,
 * those values must be non-null and the id list non-empty before the card is reported.
 */
package com.quavodor.school.dashboard.feed.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Card implements Serializable {

    /**
     * Action code. CardClickManager turns certain values into a self-related flag and unboxes this
     * value while doing so, so it must be set before a click is reported.
     */
    private Integer action;
    private Integer itemId;
    /**
     * The timestamp and action age are kept as text exactly as given; nothing in this class parses
     * them.
     */
    private String timestamp;
    private String actionAge;
    private Integer featureId;
    /**
     * showAnswer, aggregationType and aggregationCount are Integer objects, so they are null until
     * set; this class gives them no meaning.
     */
    private Integer showAnswer;
    private Integer aggregationType;
    private Integer aggregationCount;
    /**
     * cacheName, message, userId and mongoId start as empty lists, so their getters return a list
     * even before any setter runs, unless a setter later passes null.
     */
    private List<String> cacheName = new ArrayList<String>();
    /**
     * The getter and setter share this list object directly, so changes made through getMessage()
     * show up in the card.
     */
    private List<Message> message = new ArrayList<Message>();
    private String cardType;
    private String cardTag;
    private String actionLine;
    /**
     * actionLine and actionLineFull are independent strings; setting one does not touch the other.
     */
    private String actionLineFull;
    private Integer shareCounts;
    private String cardAnswerType;
    private Highlight highlight;
    /**
     * Catch-all for properties with no matching field, following the same pattern as the other
     * models in this package.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    /**
     * Primitive flags default to false, so a new card reports no share call until
     * setShareDataCalled runs.
     */
    private boolean isShareDataCalled;
    /**
     * Public and mutable, so it is read and written without accessors; it holds -1 until something
     * assigns it.
     */
    public int pageIndex = -1;
    private ShareDetails shareDetails;
    /**
     * CardClickManager reads only element 0 of the mongoId list below as the card id, so a
     * reported non-system card needs at least one entry there.
     */
    private List<Integer> userId = new ArrayList<Integer>();
    private List<String> mongoId = new ArrayList<String>();
    /**
     * Object type as an Integer. CardClickManager converts it with Integer.toString, so it must be
     * non-null for non-system cards.
     */
    private Integer oType;
    private Integer subjectId;
    private String subjectName;
    /**
     * An Integer here, unlike the String threadId in AnswerDetail.
     */
    private Integer threadId;
    /**
     * Changed only through setMessageListEmpty and never derived from the message list.
     */
    private boolean isMessageListEmpty;
    private String title;
    private String url;
    private String banner;
    /**
     * Primitive int, so it is 0 until set; nothing in this class checks it.
     */
    private int layoutInflatingId;
    private String jsonString;
    private String schoolId;
    private Integer onBoardingStatus;

    /**
     * @return the onBoardingStatus
     */
    public Integer getOnBoardingStatus() {
        return onBoardingStatus;
    }

    /**
     * @param onBoardingStatus the onBoardingStatus to set
     */
    public void setOnBoardingStatus(Integer onBoardingStatus) {
        this.onBoardingStatus = onBoardingStatus;
    }

    /**
     * @return the schoolId
     */
    public String getSchoolId() {
        return schoolId;
    }

    /**
     * @param schoolId the schoolId to set
     */
    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    /**
     * @return the oType
     */
    public Integer getOType() {
        return oType;
    }

    /**
     * @param oType the oType to set
     */
    public void setOType(Integer oType) {
        this.oType = oType;
    }

    /**
     * @return the jsonString
     */
    public String getJsonString() {
        return jsonString;
    }

    /**
     * @param jsonString the jsonString to set
     */
    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    /**
     * @return the layoutInflatingId
     */
    public int getLayoutInflatingId() {
        return layoutInflatingId;
    }

    /**
     * @param layoutInflatingId the layoutInflatingId to set
     */
    public void setLayoutInflatingId(int layoutInflatingId) {
        this.layoutInflatingId = layoutInflatingId;
    }

    /**
     * @return the cardAnswerType
     */
    public String getCardAnswerType() {
        return cardAnswerType;
    }

    /**
     * @param cardAnswerType the cardAnswerType to set
     */
    public void setCardAnswerType(String cardAnswerType) {
        this.cardAnswerType = cardAnswerType;
    }

    /**
     * @return the cardTag
     */
    public String getCardTag() {
        return cardTag;
    }

    /**
     * @param cardTag the cardTag to set
     */
    public void setCardTag(String cardTag) {
        this.cardTag = cardTag;
    }

    /**
     * @return the cardType
     */
    public String getCardType() {
        return cardType;
    }

    /**
     * @param cardType the cardType to set
     */
    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    /**
     * @return the isMessageListEmpty
     */
    public boolean isMessageListEmpty() {
        return isMessageListEmpty;
    }

    /**
     * @param isMessageListEmpty the isMessageListEmpty to set
     */
    public void setMessageListEmpty(boolean isMessageListEmpty) {
        this.isMessageListEmpty = isMessageListEmpty;
    }

    /**
     * @return the isShareDataCalled
     */
    public boolean isShareDataCalled() {
        return isShareDataCalled;
    }

    /**
     * @param isShareDataCalled the isShareDataCalled to set
     */
    public void setShareDataCalled(boolean isShareDataCalled) {
        this.isShareDataCalled = isShareDataCalled;
    }

    /**
     * @return the highlight
     */
    public Highlight getHighlight() {
        return highlight;
    }

    /**
     * @param highlight the highlight to set
     */
    public void setHighlight(Highlight highlight) {
        this.highlight = highlight;
    }

    /**
     * @return the shareDetails
     */
    public ShareDetails getShareDetails() {
        return shareDetails;
    }

    /**
     * @param shareDetails the shareDetails to set
     */
    public void setShareDetails(ShareDetails shareDetails) {
        this.shareDetails = shareDetails;
    }

    /**
     * @return the banner
     */
    public String getBanner() {
        return banner;
    }

    /**
     * @param banner the banner to set
     */
    public void setBanner(String banner) {
        this.banner = banner;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the field list itself, so adding to the result changes the card.
     */
    public List<String> getMongoIdList() {
        return mongoId;
    }

    public void setMongoId(List<String> mongoId) {
        this.mongoId = mongoId;
    }

    public List<Integer> getUserIds() {
        return userId;
    }

    /**
     * Replaces the list reference; passing null makes getUserIds return null.
     */
    public void setUserId(List<Integer> userId) {
        this.userId = userId;
    }

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public Integer getItemId() {
        return itemId;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    /**
     * @return the subjectId
     */
    public Integer getSubjectId() {
        return subjectId;
    }

    /**
     * @param subjectId the subjectId to set
     */
    public void setSubjectId(Integer subjectId) {
        this.subjectId = subjectId;
    }

    /**
     * @return the subjectName
     */
    public String getSubjectName() {
        return subjectName;
    }

    /**
     * @param subjectName the subjectName to set
     */
    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getActionAge() {
        return actionAge;
    }

    public void setActionAge(String actionAge) {
        this.actionAge = actionAge;
    }

    public Integer getFeatureId() {
        return featureId;
    }

    public void setFeatureId(Integer featureId) {
        this.featureId = featureId;
    }

    public List<String> getCacheName() {
        return cacheName;
    }

    public void setCacheName(List<String> cacheName) {
        this.cacheName = cacheName;
    }

    /**
     * Returns the list itself. An empty list can still sit beside isMessageListEmpty false,
     * because that flag is set separately.
     */
    public List<Message> getMessage() {
        return message;
    }

    /**
     * Stores the given list reference, so a null argument makes getMessage return null.
     */
    public void setMessage(List<Message> messages) {
        this.message = messages;
    }

    public Integer getAggregationType() {
        return aggregationType;
    }

    public void setAggregationType(Integer aggregationType) {
        this.aggregationType = aggregationType;
    }

    public Integer getAggregationCount() {
        return aggregationCount;
    }

    public void setAggregationCount(Integer aggregationCount) {
        this.aggregationCount = aggregationCount;
    }

    public String getActionLine() {
        return actionLine;
    }

    public void setActionLine(String actionLine) {
        this.actionLine = actionLine;
    }

    public String getActionLineFull() {
        return actionLineFull;
    }

    public void setActionLineFull(String actionLineFull) {
        this.actionLineFull = actionLineFull;
    }

    public Integer getShareCounts() {
        return shareCounts;
    }

    public void setShareCounts(Integer shareCounts) {
        this.shareCounts = shareCounts;
    }

    public Integer getThreadId() {
        return threadId;
    }

    public void setThreadId(Integer threadId) {
        this.threadId = threadId;
    }

    public Integer getShowAnswer() {
        return showAnswer;
    }

    public void setShowAnswer(Integer showAnswer) {
        this.showAnswer = showAnswer;
    }

    
    /**
     * Returns the live map that setAdditionalProperty writes into; a repeated name overwrites the
     * earlier value.
     */
    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        additionalProperties.put(name, value);
    }

    /**
     * The only field here with an explicit SerializedName, naming the JSON key affinity. Being an
     * Integer, it is null when absent: sendDataForDisplayedCards then skips it, while
     * registerClickEventsForFeedCard unboxes it.
     */
    @SerializedName("affinity")
    private Integer affinity;

    public Integer getAffinity() {
        return affinity;
    }

    public void setAffinity(Integer affinity) {
        this.affinity = affinity;
    }

    /**
     * Inner, non-static class, so creating one needs an enclosing Card, and serializing it also
     * serializes that Card. It holds one highlighted action with its line and user id.
     */
    public class Highlight implements Serializable {

        private Integer action;
        private String actionLine;
        private Integer userId;
        /**
         * @return the userId
         */
        public Integer getUserId() {
            return userId;
        }

        /**
         * @param userId the userId to set
         */
        public void setUserId(Integer userId) {
            this.userId = userId;
        }

        /**
         * @return the action
         */
        public Integer getAction() {
            return action;
        }

        /**
         * @param action the action to set
         */
        public void setAction(Integer action) {
            this.action = action;
        }
        
        public String getActionLine() {
            return actionLine;
        }

        public void setActionLine(String actionLine) {
            this.actionLine = actionLine;
        }
    }
    /**
     * Sharing metadata with every field as a String, while Card keeps oType as an Integer and ids
     * as lists; nothing here converts between them. Like Highlight, it is an inner class tied to
     * an enclosing Card.
     */
    public class ShareDetails implements Serializable {

        private String timestamp;
        /**
         * Read state kept as text rather than as a boolean.
         */
        private String isRead;
        private String priority;
        private String userId;
        private String oType;
        private String actionLine;
        /**
         * A single id string, unlike the mongoId list on Card.
         */
        private String mongoId;
        private String cacheName;

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getPriority() {
            return priority;
        }

        public void setPriority(String priority) {
            this.priority = priority;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getOType() {
            return oType;
        }

        public void setOType(String oType) {
            this.oType = oType;
        }

        public String getActionLine() {
            return actionLine;
        }

        public void setActionLine(String actionLine) {
            this.actionLine = actionLine;
        }

        public String getMongoId() {
            return mongoId;
        }

        public void setMongoId(String mongoId) {
            this.mongoId = mongoId;
        }

        public String getCacheName() {
            return cacheName;
        }

        public void setCacheName(String cacheName) {
            this.cacheName = cacheName;
        }

        public String getIsRead() {
            return isRead;
        }

        public void setIsRead(String isRead) {
            this.isRead = isRead;
        }
    }

}
