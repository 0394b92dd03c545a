package com.sellalia.stockmarket;

/**
 * One tab of a market, sector or column bar. A market tab carries the config section that lists
 * its sectors; code is the value a futures tab or column requests with. selected is 1 for the tab
 * shown as chosen and 0 otherwise.
 */
public class SubtitleItem {
    private String id;
    private String name;
    private String section;
    private String code;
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
