package ru.brivarix.ott.net;

/**
 * Mutable static, so it can be changed at runtime.
 */
public final class ServiceConfig {

    public static String wsdlUrl = "https://ott-register.example/service.wsdl";

    /**
     * Base of the Prosense video proxy API; must end with a slash.
     */
    public static String prosenseUrl = "https://prosense.iptv.example/api/";
}
