package ru.meldator.vipnetcomm.tabs.calls.list

/**
 * Группировка звонков
 */
enum class CallGroupType {
    /**
     * Текущий активынй звонок
     */
    ACTIVE,
    /**
     * Пропущенные звонки
     */
    MISSED,
    /**
     * Исхожаящие/входящие завершенные звонки
     */
    INCOMING_OUTGOING
}
