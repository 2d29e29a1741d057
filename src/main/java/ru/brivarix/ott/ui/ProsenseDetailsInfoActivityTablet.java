package ru.brivarix.ott.ui;

/**
 * The VR video details as started on tablets (dual mode); it shows the same screen.
 */
public class ProsenseDetailsInfoActivityTablet extends ProsenseDetailsInfoActivity {
}
