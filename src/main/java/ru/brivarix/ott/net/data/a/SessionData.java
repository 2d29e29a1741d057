package ru.brivarix.ott.net.data.a;

/**
 * The USSS/DTM session of this process: login (ctn), session token and the service found for it.
 * UsssManager stores the service's rate in locale and its period in language.
 */
public final class SessionData {

    private static SessionData instance;

    public String userLogin;
    public String sessionToken;
    public String profileId;
    public String locale;
    public String language;
    public boolean trialActive;
    public boolean autoRenew;

    /**
     * Creates the shared instance on first use. Synchronized so that two threads cannot each
     * create their own.
     */
    public static synchronized SessionData getInstance() {
        if (instance == null) {
            instance = new SessionData();
        }
        return instance;
    }

    /**
     * The next getInstance() returns a fresh object with null and false fields. References taken
     * earlier keep the old values.
     */
    public static synchronized void clearInstance() {
        instance = null;
    }
}
