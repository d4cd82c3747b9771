package ru.meldator.vipnetcomm.statistic.sending

/**
 * Класс для хранения адреса НВС
 * @param url адрес НВС
 * @param isInVpn признак необходимости отправки через VPN
 */
class NvsUrl(val url: String, val isInVpn: Boolean)
