/*
 * Defines the string codes for transition effects and one static list that pairs each code with a
 * Chinese and an English label. The no-effect entry comes first.
 */
package com.pi.pipanosdk.common;

import java.util.ArrayList;

public class PiTransitionEffectType {

    public static final String PITE_None = "ECT_NONE";
    public static final String PITE_Cube = "ECT_CUBE";
    /**
     * Some constant names are shorter than their codes: PITE_Fade holds "ECT_FADETOGRAYSCALE" and
     * PITE_Page holds "ECT_PAGECURLADVANCED". Compare against the code value, not the constant
     * name.
     */
    public static final String PITE_Fade = "ECT_FADETOGRAYSCALE";
    public static final String PITE_Flip = "ECT_FLIP";
    public static final String PITE_Fold = "ECT_FOLD";
    public static final String PITE_Gate = "ECT_GATE";
    public static final String PITE_Page = "ECT_PAGECURLADVANCED";
    public static final String PITE_Radial = "ECT_RADIAL";
    public static final String PITE_Circle = "ECT_SMOOTHCIRCLE";
    public static final String PITE_Line = "ECT_SMOOTHLINE";
    public static final String PITE_Swap = "ECT_SWAP";
    public static final String PITE_Wave = "ECT_WARPWAVE";

    /**
     * Returns the shared static list itself, so any edit made through it changes what every later
     * caller gets.
     */
    public static ArrayList<TypeNode> getmAvailableList() {
        return mAvailableList;
    }

    /**
     * Each node's name field holds the code constant, so finding an entry by code means comparing
     * against node.name.
     */
    private static ArrayList<TypeNode> mAvailableList = new ArrayList<TypeNode>() {
        {
			add(new TypeNode(PITE_None, "无", "None"));
            add(new TypeNode(PITE_Cube, "立体翻转", "Cube"));
            add(new TypeNode(PITE_Fade, "渐变", "Fade"));
            add(new TypeNode(PITE_Flip, "翻转", "Flip"));
            add(new TypeNode(PITE_Fold, "折叠", "Fold"));
            add(new TypeNode(PITE_Gate, "开门", "Gate"));
            add(new TypeNode(PITE_Page, "翻页", "Page"));
            add(new TypeNode(PITE_Radial, "雷达", "Radial"));
            add(new TypeNode(PITE_Circle, "光圈", "Circle"));
            add(new TypeNode(PITE_Line, "划变", "Line"));
            add(new TypeNode(PITE_Swap, "交换", "Swap"));
            add(new TypeNode(PITE_Wave, "波浪", "Wave"));
        }
    };
}
