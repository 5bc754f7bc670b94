package com.cysatro.speeddial;

/**
 * One row of the number chooser: the number's type label as title and the number as subtitle.
 */
public class Component {

    private final String title;
    private final String subtitle;

    public Component(String title, String subtitle)
    {
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getTitle()
    {
        return title;
    }

    public String getSubtitle()
    {
        return subtitle;
    }
}
