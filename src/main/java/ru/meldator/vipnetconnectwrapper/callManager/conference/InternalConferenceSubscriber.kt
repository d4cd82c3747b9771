package ru.meldator.vipnetconnectwrapper.callManager.conference

import java.nio.ByteBuffer
import ru.meldator.vipnetconnectwrapper.helpers.BufferReader

/**
 * Класс-обертка для слушателей событий конференции
 *
 *
 */

class InternalConferenceSubscriber {

    /**
     * Количество слушателей событий конференции
     *
     * @return Количество слушателей событий конференции
     */

    val size: Int get() = subscribers.size

    /**
     * Subscribers are notified in the order they were added; a subscriber added twice is notified
     * twice per event.
     */
    private val subscribers = ArrayList<ConferenceSubscriber>()

    /**
     * Добавление слушателя событий конференции
     *
     * @param subscriber Слушатель событий конференции
     */

    fun addSubscriber(subscriber: ConferenceSubscriber) {
        subscribers.add(subscriber)
    }

    /**
     * Удаление слушателя событий конференции
     *
     * @param subscriber Слушатель событий конференции
     */

    fun removeSubscriber(subscriber: ConferenceSubscriber) {
        // Only the first matching entry is removed, so a subscriber added twice stays registered
        // once.
        subscribers.remove(subscriber)
    }

    // region native callbacks
    /**
     * Слушатель добавления участника
     *
     * @param conferenceHandle Идентификатор конференции
     * @param participant Участник конференции
     */

    private fun participantAdded(conferenceHandle: Long, participant: ByteBuffer) {
        // The buffer is decoded once and the same Participant is passed to every subscriber; use
        // closes the reader even if a subscriber throws.
        BufferReader(participant).use { reader ->
            val conferenceParticipant = reader.readConferenceParticipant()
            // A subscriber that adds or removes subscribers from inside its callback can make this
            // loop throw ConcurrentModificationException.
            for (subscriber in subscribers) {
                subscriber.onParticipantAdded(conferenceHandle, conferenceParticipant)
            }
        }
    }

    /**
     * Слушатель удаления участника
     *
     * @param conferenceHandle Идентификатор конференции
     * @param participant Участник конференции
     */

    private fun participantRemoved(conferenceHandle: Long, participant: ByteBuffer) {
        BufferReader(participant).use { reader ->
            val conferenceParticipant = reader.readConferenceParticipant()
            for (subscriber in subscribers) {
                subscriber.onParticipantRemoved(conferenceHandle, conferenceParticipant)
            }
        }
    }

    /**
     * Слушатель изменения количества участников
     *
     * @param conferenceHandle Идентификатор конференции
     * @param participantCount Кол-во участников
     */

    private fun participantCountChanged(conferenceHandle: Long, participantCount: Int) {
        for (subscriber in subscribers) {
            subscriber.onParticipantCountChanged(conferenceHandle, participantCount)
        }
    }

    /**
     * Слушатель изменения состояния участника
     *
     * @param conferenceHandle Идентификатор конференции
     * @param participant Участник конференции
     */

    private fun participantStateChanged(conferenceHandle: Long, participant: ByteBuffer) {
        BufferReader(participant).use { reader ->
            val conferenceParticipant = reader.readConferenceParticipant()
            for (subscriber in subscribers) {
                subscriber.onParticipantStateChanged(conferenceHandle, conferenceParticipant)
            }
        }
    }

    /**
     * Слушатель изменения состояния потока видеоданных
     *
     * @param conferenceHandle Идентификатор конференции
     * @param outgoing Входящий/исходящий поток
     * @param on Включен/выключен поток
     */

    private fun videoStreamStateChanged(conferenceHandle: Long, outgoing: Boolean, on: Boolean) {
        // Each event goes to either the outgoing or the incoming callback of a subscriber, never
        // both.
        for (subscriber in subscribers) {
            if (outgoing) {
                subscriber.onOutgoingVideoStreamStateChanged(conferenceHandle, on)
            } else {
                subscriber.onIncomingVideoStreamStateChanged(conferenceHandle, on)
            }
        }
    }

    /**
     * Слушатель изменения статуса конференции
     *
     * @param conferenceHandle Идентификатор конференции
     * @param conferenceState Состояние конференции
     */

    private fun conferenceStatusChanged(conferenceHandle: Long, conferenceState: Int) {
        // Only codes 1 and 2 are mapped; any other value, including 0 or negative, becomes UNKNOWN
        // instead of failing.
        val status: ConferenceInfo.Status = when (conferenceState) {
            1 -> ConferenceInfo.Status.AUTHORIZATION
            2 -> ConferenceInfo.Status.ACTIVE
            else -> ConferenceInfo.Status.UNKNOWN
        }

        for (subscriber in subscribers) {
            subscriber.onConferenceStatusChanged(conferenceHandle, status)
        }
    }
    // endregion
}
