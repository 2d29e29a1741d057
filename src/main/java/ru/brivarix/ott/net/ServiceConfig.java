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

    public static String manifestUrl = "https://interface.iptv.example/PHP/manifest15.php?json";
    public static String pingManifestUrl = "https://interface.iptv.example/PHP/manifest14.php?ping";
    /** Host of the device check/update, statistics and packets API; no trailing slash. */
    public static String authHost = "https://auth.iptv.example";
    /** Base of the Megogo proxy API; must end with a slash. */
    public static String megogoUrl = "https://auth.iptv.example/mgg-api/v1/";
    /** Auth with a Google Play purchase. */
    public static String purchaseAuthUrl = "https://auth.tv-service.example/api/android-auth";
    /** Port of the set-top box's companion service. */
    public static int pultPort = 53208;

    /** Points every base above at one server (base ends with a slash); the manifest it serves names the rest. */
    public static void useServer(String base) {
        manifestUrl = base + "PHP/manifest15.php?json";
        pingManifestUrl = base + "PHP/manifest14.php?ping";
        authHost = base.substring(0, base.length() - 1);
        megogoUrl = base + "mgg-api/v1/";
        purchaseAuthUrl = base + "api/android-auth";
        prosenseUrl = base + "prosense/";
        wsdlUrl = base + "service.wsdl";
    }
}
