/*
 * Opens reflective access to a field only when normal access could fail: when the field is not
 * public, its declaring class is not public, or the field is final, and it is not already
 * accessible. Loading this class creates one Marker.
 */
package ru.brivarix.ott.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class ReflectUtils
{
  static {
    new Marker();
  }

  public static void makeAccessible(Field field)
  {
    boolean needsAccess =
            ((!Modifier.isPublic(field.getModifiers()))
                    || (!Modifier.isPublic(field.getDeclaringClass().getModifiers()))
                    || (Modifier.isFinal(field.getModifiers()))) && (!field.isAccessible());

    if (needsAccess)
      field.setAccessible(true);
  }

  public static class Marker
  {
    Marker() {}
  }
}
