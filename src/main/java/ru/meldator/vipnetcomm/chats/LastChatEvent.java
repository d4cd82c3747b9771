/*
 * Turns one chat EventInfo into the summary a chat list shows for its latest event: a type, a
 * time, an icon resource id and a display text. All work happens in the constructor. It fetches
 * the detailed message, contact names and own id through the Rx managers with blockingGet, so it
 * blocks the calling thread until those lookups finish. The description and icon helpers absorb
 * lookup failures, falling back to an empty text or a generic icon.
 */
package ru.meldator.vipnetcomm.chats;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import java.util.List;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.MessageListUtilsKt;
import ru.meldator.vipnetcomm.rxwrapper.RxContactManager;
import ru.meldator.vipnetcomm.rxwrapper.RxCore;
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager;
import ru.meldator.vipnetconnectwrapper.callManager.CallEndReason;
import ru.meldator.vipnetconnectwrapper.callManager.CallVideoState;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.GroupParticipantMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.GroupSubjectMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.TextMessageInfo;

public class LastChatEvent {
    /**
     * Either the event's own type or UNDEFINED when isSupported rejects it; the description and
     * icon are still derived from the real type of the event.
     */
    private final EventInfo.EventType type;
    private final long time;
    private final CharSequence description;
    private final int iconResId;
    private RxContactManager rxContactManager;
    private RxEventManager rxEventManager;
    /**
     * Localized fallback name that getContactName returns whenever a contact lookup throws.
     */
    private String unknownContact;

    public LastChatEvent(Context context, EventInfo info) {
        RxCore rxCore = RxCore.getInstance(context);
        rxContactManager = rxCore.getRxContactManager();
        rxEventManager = rxCore.getRxEventManager();
        unknownContact = context.getString(R.string.unknown_contact);
        if (isSupported(info)) {
            type = info.getType();
        } else {
            type = EventInfo.EventType.UNDEFINED;
        }
        this.time = info.getTime();
        // The managers and the fallback name must already be assigned here, because getIconResId
        // and getDescription both read those fields.
        this.iconResId = getIconResId(info);
        this.description = getDescription(context, info);

    }

    public EventInfo.EventType getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public int getIconResId() {
        return iconResId;
    }

    public CharSequence getDescription() {
        return description;
    }

    /**
     * Accepts the eight event types this summary knows how to describe; any other value of the
     * enum is reported as UNDEFINED.
     */
    private boolean isSupported(EventInfo info) {
        EventInfo.EventType type = info.getType();
        switch (type) {
            case FILE_TRANSFER:
            case TEXT_MESSAGE:
            case CHAT_DELETED:
            case CHAT_CREATED:
            case CHAT_PARTICIPANT_ENTERED:
            case CHAT_PARTICIPANT_LEFT:
            case CHAT_SUBJECT_CHANGED:
            case CALL:
                return true;
            default:
                return false;
        }
    }

    /**
     * Picks the text by event type, loading the type-specific message by event id where needed.
     * Any exception from a lookup or from formatting is caught, and the method then returns an
     * empty string, as it also does for unsupported types.
     */
    private CharSequence getDescription(Context context, EventInfo info) {
        EventInfo.EventType type = info.getType();
        try {
            switch (type) {
                case TEXT_MESSAGE:
                    TextMessageInfo textMessageInfo = rxEventManager.textMessage(info.getId()).blockingGet();
                    String message = textMessageInfo.getText();
                    // Null or empty message text becomes an empty string, so this case yields no
                    // null.
                    return TextUtils.isEmpty(message) ? "" : message;
                case FILE_TRANSFER:
                    FileMessageInfo fileMessageInfo = rxEventManager.fileMessage(info.getId()).blockingGet();
                    String text = fileMessageInfo.getText();
                    // A caption wins. Without one, a voice message shows the audio title and any
                    // other file shows its file name, with an empty string if the name is empty
                    // too.
                    if (TextUtils.isEmpty(text)) {
                        if (MessageListUtilsKt.isVoiceMessage(fileMessageInfo)) {
                            text = context.getString(R.string.audio_message_title);
                        } else {
                            text = fileMessageInfo.getName();
                        }
                    }
                    return TextUtils.isEmpty(text) ? "" : text;
                case CALL:
                    CallMessageInfo callMessageInfo = rxEventManager.callMessage(info.getId()).blockingGet();
                    return getCallDescription(context, callMessageInfo);
                case CHAT_CREATED: {
                    // Events sent by the current user, as decided by isMyEvent, use a
                    // second-person string; other events are prefixed with the creator's display
                    // name.
                    return isMyEvent(info)
                            ? context.getString(R.string.you_chat_created)
                            : getContactName(info.getFromContact()) + " " + context.getString(R.string.chat_created);
                }
                case CHAT_SUBJECT_CHANGED: {
                    GroupSubjectMessageInfo event = rxEventManager.groupSubjectMessage(info.getId()).blockingGet();
                    // Builds a plain prefix and then appends the new subject as a bold span, for
                    // example "<name> <subject_changed> " followed by the subject in bold.
                    SpannableStringBuilder description = new SpannableStringBuilder();
                    description.append(isMyEvent(info)
                            ? context.getString(R.string.you_subject_changed) + " "
                            : getContactName(info.getFromContact())
                            + " "
                            + context.getString(R.string.subject_changed)
                            + " "
                    );
                    SpannableString boldChatName = new SpannableString(event.getSubject());
                    boldChatName.setSpan(
                            new StyleSpan(Typeface.BOLD), 0, boldChatName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    );
                    description.append(boldChatName);
                    return description;
                }
                case CHAT_PARTICIPANT_ENTERED: {
                    GroupParticipantMessageInfo event = rxEventManager.groupParticipantMessage(info.getId()).blockingGet();
                    List<Long> contactIds = event.getContactIds();
                    // A single target that is -1 or the own id means the current user was the one
                    // added, so the adder's name is shown with the added-you string instead of a
                    // name list.
                    if (contactIds.size() == 1 && (contactIds.get(0) == -1L || contactIds.get(0).equals(rxContactManager.ownId().blockingGet()))) {
                        return getContactName(info.getFromContact()) + " " + context.getString(R.string.add_you_to_chat);
                    }
                    // Otherwise the added contacts are joined by getContactNameList; when someone
                    // else did the adding, that person's name is included as well.
                    if (isMyEvent(info)) {
                        return context.getString(R.string.self_add_to_chat, getContactNameList(contactIds));
                    }
                    return context.getString(R.string.add_to_chat, getContactName(info.getFromContact()), getContactNameList(contactIds));
                }
                case CHAT_PARTICIPANT_LEFT:
                    return isMyEvent(info)
                            ? context.getString(R.string.you_left_chat)
                            : getContactName(info.getFromContact())
                            + " "
                            + context.getString(R.string.leaved_chat);
                case CHAT_DELETED:
                    return context.getString(R.string.chat_deleted);
                default:
                    break;
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * A call with a positive duration shows only its length. Without one, the text depends on
     * result and direction: an outgoing REJECTED call ending with BUSY reads as failed, any other
     * outgoing rejection reads as canceled, and an incoming rejection reads as missed.
     */
    private static CharSequence getCallDescription(Context context, CallMessageInfo callMessageInfo) {
        long duration = callMessageInfo.getDuration();
        ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo.CallResult callResult = callMessageInfo.getCallResult();
        EventInfo.Direction direction = callMessageInfo.getDirection();

        if (duration > 0) {
            // The duration is divided by 1000 and truncated before formatting as seconds, for
            // example 65400 becomes 65 and renders as "1:05".
            return formatEventDurationShort((int) (duration / 1000));
        }

        switch (callResult) {
            case REJECTED:
                if (direction == EventInfo.Direction.OUTGOING) {
                    CallEndReason endReason = callMessageInfo.getCallEndReason();
                    if (endReason == CallEndReason.BUSY) {
                        return context.getString(R.string.call_outgoing_failed);
                    } else {
                        return context.getString(R.string.call_outgoing_canceled);
                    }
                }
                return context.getString(R.string.call_incoming_missed);
            // An UNKNOWN result with no duration is still worded as an accepted call, chosen by
            // direction.
            case UNKNOWN:
                return (direction == EventInfo.Direction.OUTGOING)
                        ? context.getString(R.string.call_outgoing_accepted)
                        : context.getString(R.string.call_incoming_accepted);
            // Any other result: outgoing calls read as failed. Incoming calls read as missed, and
            // switch to the missed-video-call string only when the video state is neither UNKNOWN
            // nor NO_VIDEO.
            default: {
                int notResponseStringId = R.string.call_incoming_missed;
                if (callMessageInfo.getVideoState() == CallVideoState.UNKNOWN) {
                } else if (callMessageInfo.getVideoState() == CallVideoState.NO_VIDEO) {
                } else {
                    notResponseStringId = R.string.videocall_incoming_missed;
                }
                return (direction == EventInfo.Direction.OUTGOING)
                        ? context.getString(R.string.call_outgoing_failed)
                        : context.getString(notResponseStringId);
            }
        }
    }

    /**
     * Splits whole seconds into hours, minutes and seconds; minutes are zero-padded only when
     * hours are shown. For example, 3725 gives s=5, m=62%60=2 and h=(3725-5-120)/3600=1, so
     * "1:02:05", while 65 gives "1:05".
     */
    private static String formatEventDurationShort(int duration) {
        // формат mm:ss или h:mm:ss если часы не 0
        StringBuilder str = new StringBuilder();
        int s = duration % 60;
        int m = ((duration - s) / 60) % 60;
        int h = ((duration - s - m * 60) / 3600);
        if (h > 0) {
            str.append(h);
            str.append(":");
        }
        if (h > 0 && m < 10) {
            str.append("0");
        }
        str.append(m);
        str.append(":");
        if (s < 10) {
            str.append("0");
        }
        str.append(s);
        return str.toString();
    }

    /**
     * File transfers get the file icon and deleted chats get 0, meaning no icon. Calls get an icon
     * chosen from the loaded call message by direction and result. Every other type, and a call
     * whose lookup throws, gets ic_message_off.
     */
    private int getIconResId(EventInfo info) {
        switch (info.getType()) {
            case FILE_TRANSFER:
                return R.drawable.ic_file;
            case CHAT_DELETED:
                return 0;
            case CALL:
                try {
                    return getCallIconResId(rxEventManager.callMessage(info.getId()).blockingGet());
                } catch (Throwable ignored) {
                    return R.drawable.ic_message_off;
                }
            default:
                return R.drawable.ic_message_off;
        }
    }

    /**
     * Only ACCEPTED and UNKNOWN count as successful. Any other result picks the missed icon for
     * incoming calls and the unsuccessful icon for every other direction.
     */
    private static int getCallIconResId(CallMessageInfo callMessageInfo) {
        ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo.CallResult callResult = callMessageInfo.getCallResult();
        boolean isUnsucceed = (callResult != ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo.CallResult.ACCEPTED
                && callResult != ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo.CallResult.UNKNOWN);
        if (callMessageInfo.getDirection() == EventInfo.Direction.INCOMING) {
            return isUnsucceed ? R.drawable.ic_call_miss : R.drawable.ic_call_in;
        } else {
            return isUnsucceed ? R.drawable.ic_call_unsuccessed : R.drawable.ic_call_out;
        }
    }

    /**
     * A sender id of -1 stands for the current user here, as does the id returned by ownId, which
     * is fetched with a blocking call each time.
     */
    private boolean isMyEvent(EventInfo info) {
        return info.getFromContact() == -1 || (info.getFromContact() == rxContactManager.ownId().blockingGet());
    }

    /**
     * Maps -1 to the own id before looking the contact up, and returns the localized
     * unknown-contact name if either lookup throws.
     */
    private String getContactName(long contactId) {
        try {
            Long id = contactId;
            if (id == -1) {
                id = rxContactManager.ownId().blockingGet();
            }
            ContactInfo contactInfo = rxContactManager.contactWithExternal(id).blockingGet();
            return contactInfo.getDisplayName();
        } catch (Exception e) {
            return unknownContact;
        }
    }

    /**
     * Joins display names with ", " and no trailing separator, for example ids 5 and 7 give "<name
     * of 5>, <name of 7>". An empty list gives an empty string, and ids that fail to resolve show
     * the fallback name.
     */
    private String getContactNameList(List<Long> contactIds) {
        StringBuilder contactNameList = new StringBuilder();
        int count = contactIds.size();
        for (int i = 0; i < count; i++) {
            contactNameList.append(getContactName(contactIds.get(i)));
            if (i != count - 1) {
                contactNameList.append(", ");
            }
        }
        return contactNameList.toString();
    }
}
