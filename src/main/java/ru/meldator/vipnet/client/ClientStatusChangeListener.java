package ru.meldator.vipnet.client;

/**
 * Интерфейс слушателя изменения статуса
 */
public interface ClientStatusChangeListener
{
    /**
     * Статус VipNet Client изменился.
     */
    void onClientStatusChanged(ClientStatus clientStatus);
}
