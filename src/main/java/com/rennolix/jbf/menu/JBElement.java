package com.rennolix.jbf.menu;

import java.util.Vector;

/**
 * One menu entry. An entry with an action sends it when fired; an entry without one is a setting
 * whose options are stepped through and stored under its key.
 */
public class JBElement {

    private String title;
    private String action;
    private String condition;
    private String key;
    private Vector options = new Vector();
    /**
     * An index into options. It stays 0 while the list is empty.
     */
    private int selectedOption = 0;

    public JBElement(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * The gameSettings key that must hold a value for the element to be shown.
     */
    public String getConditon() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void addOption(String option) {
        options.addElement(option);
    }

    /**
     * An option that is not in the list leaves the selection as it is.
     */
    public void selectOption(String option) {
        // Compared with equals. With duplicate options, the first match is selected.
        if (options.indexOf(option) != -1) {
            selectedOption = options.indexOf(option);
        }
    }

    /**
     * Steps to the next option, wrapping to the first, and returns it.
     */
    public String selectNextOption() {
        // Needs at least one option, since a remainder by zero throws. With 3 options, index 2
        // steps to 0. JBMainMenuCanvas calls it only when getSelectedOption is not null.
        selectedOption = (selectedOption + 1) % options.size();
        return getSelectedOption();
    }

    /**
     * Null when the element has no options.
     */
    public String getSelectedOption() {
        if (options.size() == 0) {
            return null;
        }
        return (String) options.elementAt(selectedOption);
    }
}
