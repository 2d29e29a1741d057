/*
 * Empty module that the component builder creates by default and passes to VideoApiFactory.
 */
package ru.brivarix.ott.di;

public final class ControllerModule {
}
