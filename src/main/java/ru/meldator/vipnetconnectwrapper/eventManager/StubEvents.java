/*
 * Builds placeholder event objects of each concrete subtype from a generic EventInfo. Every
 * factory method creates the subtype, copies the seven common fields through copyEventInfoData,
 * and then fills the subtype's own fields with empty strings, zero numbers, an empty list or
 * default states.
 */
package ru.meldator.vipnetconnectwrapper.eventManager;

import java.util.ArrayList;

import ru.meldator.vipnetconnectwrapper.callManager.CallState;
import ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.GroupParticipantMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.GroupSubjectMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.TextMessageInfo;

class StubEvents {

    /** Создаёт объект нужного подтипа EventInfo, копирует в него общие данные события
     * и заполняет остальные поля пустыми значениями */
    static TextMessageInfo textMessageInfo(EventInfo eventInfo) {
        TextMessageInfo result = new TextMessageInfo();
        copyEventInfoData(eventInfo, result);
        result.setText("");
        return result;
    }

    /** @see #textMessageInfo(EventInfo) */
    static FileMessageInfo fileMessageInfo(EventInfo eventInfo) {
        FileMessageInfo result = new FileMessageInfo();
        copyEventInfoData(eventInfo, result);
        result.setFilePath("");
        result.setPreviewPath("");
        result.setMimeType("");
        result.setName("");
        result.setSize(0L);
        result.setProgress(0L);
        // Unlike the other fields, the file state is not left neutral: the stub is marked
        // FAILED_UNEXPECTED, so it reads as a failed transfer rather than one in progress.
        result.setFileState(FileMessageInfo.FileState.FAILED_UNEXPECTED);
        result.setText("");
        return result;
    }

    /** @see #textMessageInfo(EventInfo) */
    static GroupSubjectMessageInfo groupSubjectMessageInfo(EventInfo eventInfo) {
        GroupSubjectMessageInfo result = new GroupSubjectMessageInfo();
        copyEventInfoData(eventInfo, result);
        result.setSubject("");
        return result;
    }

    /** @see #textMessageInfo(EventInfo) */
    static GroupParticipantMessageInfo groupParticipantMessageInfo(EventInfo eventInfo) {
        GroupParticipantMessageInfo result = new GroupParticipantMessageInfo();
        copyEventInfoData(eventInfo, result);
        // A fresh empty ArrayList rather than null, so callers can iterate or add to it without a
        // null check.
        result.setContactIds(new ArrayList<>());
        return result;
    }

    /** @see #textMessageInfo(EventInfo) */
    static CallMessageInfo callMessageInfo(EventInfo eventInfo) {
        CallMessageInfo result = new CallMessageInfo();
        copyEventInfoData(eventInfo, result);
        result.setDuration(0L);
        // Both the call state and the call result are UNKNOWN, and the zero duration means no call
        // length is reported.
        result.setCurrentState(CallState.UNKNOWN);
        result.setCallResult(CallMessageInfo.CallResult.UNKNOWN);
        return result;
    }

    /**
     * Copies id, time, type, fromContact, direction and both the in and out states by plain setter
     * calls; from must not be null, or the first getter throws NullPointerException. Any other
     * field of the target keeps whatever its constructor set.
     */
    private static void copyEventInfoData(EventInfo from, EventInfo to) {
        to.setId(from.getId());
        to.setTime(from.getTime());
        to.setType(from.getType());
        to.setFromContact(from.getFromContact());
        to.setDirection(from.getDirection());
        to.setInState(from.getInState());
        to.setOutState(from.getOutState());
    }

}
