package ru.brivarix.ott.presenter.megogo;

/**
 * Common base for the Megogo API clients.
 */
public class ApiBase {
}
