package ru.meldator.vipnetconnectwrapper.settingsManager

import ru.meldator.vipnetconnectwrapper.core.Core

class SettingsManager(private val coreHandle: Long, accessor: Core.Accessor) {

    /**
     * Прерывание загрузки файла во время основного диалога
     * @return признак включения опции
     */
    fun isStopFilesWhileTalking(): Boolean {
        return isStopFilesWhileTalking(coreHandle)
    }

    /**
     * Включает или выключает прерывание загрузки файла во время основного диалога
     * @param enabled новое состояние опции
     */
    fun setStopFilesWhileTalking(enabled: Boolean) {
        setStopFilesWhileTalking(coreHandle, enabled)
    }


    /**
     * Bound through JNI by class and method name, so renaming these or moving the class breaks the
     * native lookup.
     */
    private external fun isStopFilesWhileTalking(coreHandle: Long): Boolean
    private external fun setStopFilesWhileTalking(coreHandle: Long, enabled: Boolean)
}
