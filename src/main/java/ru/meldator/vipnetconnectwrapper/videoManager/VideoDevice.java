package ru.meldator.vipnetconnectwrapper.videoManager;

/**
 * Native code takes and returns these as ordinals, so the constant order must not change.
 */
public enum VideoDevice
{
    /**
     * неинициализированное значение
     */
    UNKNOWN,
            
    /**
     * фронтальная камера
     */
    FRONT_FACING,
    
    /**
     * основная камера
     */
    BACK_FACING
}
