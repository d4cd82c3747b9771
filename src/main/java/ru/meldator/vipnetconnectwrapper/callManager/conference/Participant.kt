package ru.meldator.vipnetconnectwrapper.callManager.conference

/**
 * Класс для описания участника конференции
 *
 * @property id Идентификатор участника
 * @property name Имя участника
 * @property number Номер участника
 * @property state Состояние участника
 * @property isOwnParticipant Является ли участник собственным
 */
class Participant internal constructor(
        val id: Int,
        val name: String,
        val number: String,
        val state: State,
        val isOwnParticipant: Boolean) {

    /**
     * Состояния участника
     */

    enum class State {

        /**
         * Неизвестное состояние
         */
        UNKNOWN,

        /**
         * Аудиопоток выключен
         */
        MUTED,

        /**
         * Аудиопоток включен
         */
        UNMUTED,

        /**
         * Участник говорит
         */
        SPEAKING
    }
}
