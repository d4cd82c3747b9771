package ru.meldator.vipnetconnectwrapper.videoManager;

public enum VideoSource
{
    /**
     * неинициализированное значение
     */
    UNKNOWN,
    
    /**
     * камера
     */
    VIDEO_DEVICE,
    
    /**
     * трансляция экрана
     */
    SCREEN
}
