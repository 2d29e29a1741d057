/*
 * Empty module passed to every loader factory; the builder creates one when none is set.
 */
package ru.brivarix.ott.di;

public final class RepositoryModule {
}
