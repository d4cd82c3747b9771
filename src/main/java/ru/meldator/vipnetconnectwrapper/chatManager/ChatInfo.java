/*
 * Mutable holder for the state of one chat, filled in through setters. Its two list fields are
 * copied on both set and get, so callers never share the internal lists. equals and hashCode
 * compare a subset of the fields, and toString prints a partly different subset.
 */
package ru.meldator.vipnetconnectwrapper.chatManager;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class ChatInfo {
    /**
     * Grows by one for each ChatFeature constant. With the four constants declared it is 4 + 13065
     * + 8 + 8 = 13085.
     */
    public static final int MAX_SIZE = ChatFeature.values().length + 13065 + 8 + 8;

    /**
     * chatId, lastEventId and unreadEventsCount start at -1, while the other counters and times
     * start at 0.
     */
    private long chatId = -1L;
    private ChatType type = ChatType.P2P;
    /**
     * The strings start as empty, non-null values. The setters accept null, and equals and
     * hashCode handle null for subject and avatarPath.
     */
    private String name = new String();
    private String subject = new String();
    private String avatarPath = new String();
    private long lastEventId = -1L;
    private int unreadEventsCount = -1;
    private int unreadSelfMentionEventsCount;
    private int unreadReplyCount;
    /**
     * equals calls draftMessage.equals with no null check, so this field must stay non-null for
     * equals to work.
     */
    private DraftMessage draftMessage = new DraftMessage();
    private List<Long> contactIds = new ArrayList<>();
    private boolean pinned;
    private long pinnedTime;
    private long draftTime;
    private boolean notificationsEnabled;
    private boolean closed;
    private boolean deleted;


    /**
     * Unlike contactIds, this starts as null until setFeatures is called. getFeatures covers that
     * case by returning an empty list.
     */
    private List<ChatFeature> features;


    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public ChatType getType() {
        return type;
    }

    public void setType(ChatType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public long getLastEventId() {
        return lastEventId;
    }

    public void setLastEventId(long lastEventId) {
        this.lastEventId = lastEventId;
    }

    public int getUnreadEventsCount() {
        return unreadEventsCount;
    }

    public void setUnreadEventsCount(int unreadEventsCount) {
        this.unreadEventsCount = unreadEventsCount;
    }

    public int getUnreadSelfMentionEventsCount() {
        return unreadSelfMentionEventsCount;
    }

    public void setUnreadSelfMentionEventsCount(int unreadSelfMentionEventsCount) {
        this.unreadSelfMentionEventsCount = unreadSelfMentionEventsCount;
    }

    public int getUnreadReplyCount() {
        return unreadReplyCount;
    }

    public void setUnreadReplyCount(int unreadReplyCount) {
        this.unreadReplyCount = unreadReplyCount;
    }

    public DraftMessage getDraftMessage() {
        return draftMessage;
    }


    public void setDraftMessage(DraftMessage draftMessage) {
        this.draftMessage = draftMessage;
    }

    public List<Long> getContactIds() {
        // Returns a fresh copy, so changes to the returned list do not reach this object.
        List<Long> list = new ArrayList<>();
        list.addAll(contactIds);
        return list;
    }

    public void setContactIds(List<Long> contactIds) {
        // Stores a copy of the argument. A null argument makes addAll throw NullPointerException
        // after the field has already been reset to an empty list.
        this.contactIds = new ArrayList<>();
        this.contactIds.addAll(contactIds);
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public long getPinnedTime() {
        return pinnedTime;
    }

    public void setPinnedTime(long pinnedTime) {
        this.pinnedTime = pinnedTime;
    }

    public long getDraftTime() {
        return draftTime;
    }

    public void setDraftTime(long draftTime) {
        this.draftTime = draftTime;
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public List<ChatFeature> getFeatures() {
        List<ChatFeature> list = new ArrayList<>();
        // A null features field, which is the state before any setFeatures call, yields an empty
        // list.
        if (features != null) {
            list.addAll(features);
        }
        return list;
    }

    public void setFeatures(List<ChatFeature> features) {
        // Copies in the same way as setContactIds, including the NullPointerException on a null
        // argument.
        this.features = new ArrayList<>();
        this.features.addAll(features);
    }

    /**
     * Compares ids, unread and mention counts, draft message, flags, type, subject, avatarPath and
     * contactIds. name, unreadReplyCount, pinnedTime, draftTime and features are left out, so two
     * instances that differ only in those are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChatInfo)) return false;

        ChatInfo chatInfo = (ChatInfo) o;

        if (chatId != chatInfo.chatId) return false;
        if (lastEventId != chatInfo.lastEventId) return false;
        if (unreadEventsCount != chatInfo.unreadEventsCount) return false;
        if (unreadSelfMentionEventsCount != chatInfo.unreadSelfMentionEventsCount)
            return false;
        if (!draftMessage.equals(chatInfo.draftMessage)) return false;
        if (pinned != chatInfo.pinned) return false;
        if (notificationsEnabled != chatInfo.notificationsEnabled) return false;
        if (closed != chatInfo.closed) return false;
        if (deleted != chatInfo.deleted) return false;
        if (type != chatInfo.type) return false;
        // Null-aware comparison: two null subjects are equal, and a null subject never equals a
        // non-null one.
        if (subject != null ? !subject.equals(chatInfo.subject) : chatInfo.subject != null)
            return false;
        if (avatarPath != null ? !avatarPath.equals(chatInfo.avatarPath) : chatInfo.avatarPath != null)
            return false;
        return contactIds != null ? contactIds.equals(chatInfo.contactIds) : chatInfo.contactIds == null;
    }

    /**
     * Uses the same fields as equals except draftMessage. Equal objects therefore still hash the
     * same, because every field hashed here is also compared there.
     */
    @Override
    public int hashCode() {
        // Folds the long into an int by XOR-ing its high and low 32-bit halves. For the default
        // chatId of -1, the result is 0xFFFFFFFF00000000, which truncates to 0.
        int result = (int) (chatId ^ (chatId >>> 32));
        result = 31 * result + (int) (lastEventId ^ (lastEventId >>> 32));
        result = 31 * result + unreadEventsCount;
        result = 31 * result + unreadSelfMentionEventsCount;
        result = 31 * result + (pinned ? 1 : 0);
        result = 31 * result + (notificationsEnabled ? 1 : 0);
        result = 31 * result + (closed ? 1 : 0);
        result = 31 * result + (deleted ? 1 : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (subject != null ? subject.hashCode() : 0);
        result = 31 * result + (avatarPath != null ? avatarPath.hashCode() : 0);
        result = 31 * result + (contactIds != null ? contactIds.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Leaves out name, the mention and reply counts, draft data, pinnedTime and features.
        return "ChatInfo{" +
                "chatId=" + chatId +
                ", type=" + type +
                ", subject='" + subject + '\'' +
                ", avatarPath='" + avatarPath + '\'' +
                ", lastEventId=" + lastEventId +
                ", unreadEventsCount=" + unreadEventsCount +
                ", contactIds=" + contactIds +
                ", pinned=" + pinned +
                ", notificationsEnabled=" + notificationsEnabled +
                ", closed=" + closed +
                ", deleted=" + deleted +
                '}';
    }


}
