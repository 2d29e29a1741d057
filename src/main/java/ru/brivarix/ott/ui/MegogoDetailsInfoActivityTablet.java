package ru.brivarix.ott.ui;

/**
 * The details screen as started on tablets (dual mode); it shows the same screen.
 */
public class MegogoDetailsInfoActivityTablet extends MegogoDetailsInfoActivity {
}
