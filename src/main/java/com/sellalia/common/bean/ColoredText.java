package com.sellalia.common.bean;

/**
 * 带颜色的显示文本: a quote cell's text with its text colour, optional background colour and
 * rise/fall state.
 */
public class ColoredText {

    public String text;

    public int textColor;

    /**
     * -1 means no background colour of its own; the cell's background is cleared
     */
    public int backgroundColor = -1;

    /**
     * 涨跌状态: 0 up, -2 down, -1 flat
     */
    public int state;

    public boolean selected;

    /**
     * 策略选择列表的左右标记状态 (PolicyStateAdapter)
     */
    public int leftState;

    public int rightState;

    public ColoredText() {
    }

    public ColoredText(String text, int textColor) {
        this.text = text;
        this.textColor = textColor;
    }
}
