package ru.brivarix.ott.net;

/**
 * Connection kind. None means not connected.
 */
public enum KindOfTV {

    /**
     * Не подключен
     */
    None,
    /**
     * Подключение домашнего ТВ
     */
    HomeTV,
    /**
     * Подключение мобильного ТВ
     */
    MobileTV;

}
