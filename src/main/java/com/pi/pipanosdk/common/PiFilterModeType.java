/*
 * Defines the string codes for image filter modes and one static list that pairs each code with a
 * Chinese and an English label. The no-filter entry comes first. Callers read the list through the
 * getter.
 */
package com.pi.pipanosdk.common;

import java.util.ArrayList;

public class PiFilterModeType {

    public static final String PIFM_None = "PP_NONE";
    public static final String PIFM_Bleach = "PP_BLEACH";
    public static final String PIFM_Charcoal = "PP_CHARCOAL";
    public static final String PIFM_Contours = "PP_CONTOURS";
    public static final String PIFM_Desaturate = "PP_DESATURATE";
    public static final String PIFM_Emboss = "PP_EMBOSS";
    public static final String PIFM_Pixelated = "PP_PIXELATED";
    public static final String PIFM_Posterize = "PP_POSTERIZE";
    public static final String PIFM_Vintage = "PP_VINTAGE";
    public static final String PIFM_Blueberry = "PP_BLUEBERRY";
    public static final String PIFM_Amethyst = "PP_AMETHYST";

    /**
     * Returns the shared static list itself, not a copy, so any change a caller makes to it is
     * seen by every later caller.
     */
    public static ArrayList<TypeNode> getmAvailableList() {
        return mAvailableList;
    }

    /**
     * The list is filled by the instance initializer of an anonymous ArrayList subclass, which
     * runs once when the class is initialized. Entries keep the order they are added in, so index
     * 0 is always PIFM_None.
     */
    private static ArrayList<TypeNode> mAvailableList = new ArrayList<TypeNode>() {
        {
			add(new TypeNode(PIFM_None, "无", "None"));
            add(new TypeNode(PIFM_Bleach, "锐化", "Bleach"));
            add(new TypeNode(PIFM_Charcoal, "木炭笔", "Charcoal"));
            add(new TypeNode(PIFM_Contours, "轮廓", "Contours"));
            add(new TypeNode(PIFM_Desaturate, "老照片", "Desaturate"));
            add(new TypeNode(PIFM_Emboss, "浮雕", "Emboss"));
            add(new TypeNode(PIFM_Pixelated, "像素化", "Pixelated"));
            add(new TypeNode(PIFM_Posterize, "海报", "Posterize"));
            add(new TypeNode(PIFM_Vintage, "暖色", "Vintage"));
            add(new TypeNode(PIFM_Blueberry, "蓝莓", "Blueberry"));
            add(new TypeNode(PIFM_Amethyst, "紫晶", "Amethyst"));			
        }
    };
}
