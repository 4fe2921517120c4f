package com.sellarel.jlimomapprototype.adapter;

/**
 * An entry of the main screen's drawer: the id of its action and the text shown for it.
 */
public class MenuOption {
    private final int id;
    private final String title;

    public MenuOption(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return title;
    }
}
