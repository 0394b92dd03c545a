package com.sellalia.stockmarket;

/**
 * One tab of the market or sector bar. A market tab carries the config section that lists its
 * sectors; a sector tab's id is the value its request is built from. selected is 1 for the tab
 * shown as chosen and 0 otherwise.
 */
public class SubtitleItem {
    private String id;
    private String name;
    private String section;
    public int selected = 0;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    /**
     * The state the adapter draws: 1 selected, 0 not.
     */
    public int getState() {
        return selected;
    }
}
