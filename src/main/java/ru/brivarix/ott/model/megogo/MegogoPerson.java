/*
 * Holds a person entry with a name and a role type; the two constants are the type values that
 * MegogoVideoInfo filters on.
 */
package ru.brivarix.ott.model.megogo;

public class MegogoPerson {
    public static final String DIRECTOR_TYPE = "DIRECTOR";
    public static final String ACTOR_TYPE = "ROLE";

    public String name;
    public String type;
}
