package ru.meldator.vipnetconnectwrapper.callManager.conference

/**
 * Описание метода реализации слушателя событий конференции
 */

interface ConferenceSubscriber {

    /**
     * Слушатель для добавления участника
     *
     * @param conferenceHandle идентификатор конференции
     * @param participant Модель участника
     */
    fun onParticipantAdded(conferenceHandle: Long, participant: Participant)

    /**
     * Слушатель для удаления участника
     *
     * @param conferenceHandle идентификатор конференции
     * @param participant Модель участника
     */
    fun onParticipantRemoved(conferenceHandle: Long, participant: Participant)

    /**
     * Слушатель изменения количества участников
     *
     * @param conferenceHandle идентификатор конференции
     * @param participantCount Количество участников конференции
     */
    fun onParticipantCountChanged(conferenceHandle: Long, participantCount: Int)

    /**
     * Слушатель изменения состояния участника
     *
     * @param conferenceHandle идентификатор конференции
     * @param participant Модель участника
     */
    fun onParticipantStateChanged(conferenceHandle: Long, participant: Participant)

    /**
     * Слушатель изменения состояния видеоданных во входящем потоке
     *
     * @param conferenceHandle идентификатор конференции
     * @param on включил ли поток видеоданных
     */
    fun onIncomingVideoStreamStateChanged(conferenceHandle: Long, on: Boolean)

    /**
     * Слушатель изменения состояния видеоданных в исходящем потоке
     *
     * @param conferenceHandle идентификатор конференции
     * @param on включил ли поток видеоданных
     */
    fun onOutgoingVideoStreamStateChanged(conferenceHandle: Long, on: Boolean)

    /**
     * Слушатель смены статуса конференции
     *
     * @param conferenceHandle идентификатор конференции
     * @param conferenceStatus Статус конференции
     */
    fun onConferenceStatusChanged(conferenceHandle: Long, conferenceStatus: ConferenceInfo.Status)
}
