package ru.meldator.vipnetconnectwrapper.callManager.conference

/**
 * Класс-обертка для слушателей событий конференции
 *
 *
 * Данный класс не имеет специфического функционала, его основная задача - избавить разработчика
 * от необходимость описания всех методов интерфейса [ConferenceSubscriber]<br></br>
 * При помощи [ConferenceSubscriberAdapter] можно создать слушатель
 * со специфическими входными данными
 *
 * @sample
 * object : ConferenceSubscriberAdapter() {
 * override fun onOutgoingVideoStreamStateChanged(conferenceHandle: Long, on: Boolean) {
 * // Слушаем событие включения/выключения потока видеоданных
 * }
 * }
 *
 */

abstract class ConferenceSubscriberAdapter : ConferenceSubscriber {

    /**
     * Every callback is an empty no-op, so a subclass overrides only the events it needs and any
     * other event is silently ignored.
     */
    override fun onParticipantAdded(conferenceHandle: Long, participant: Participant) {}

    override fun onParticipantRemoved(conferenceHandle: Long, participant: Participant) {}

    override fun onParticipantCountChanged(conferenceHandle: Long, participantCount: Int) {}

    override fun onParticipantStateChanged(conferenceHandle: Long, participant: Participant) {}

    override fun onIncomingVideoStreamStateChanged(conferenceHandle: Long, on: Boolean) {}

    override fun onOutgoingVideoStreamStateChanged(conferenceHandle: Long, on: Boolean) {}

    override fun onConferenceStatusChanged(conferenceHandle: Long, conferenceStatus: ConferenceInfo.Status) {}
}
