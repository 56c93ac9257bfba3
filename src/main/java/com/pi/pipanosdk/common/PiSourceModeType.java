/*
 * Names the three input source layouts as string codes and lists them with Chinese and English
 * labels. PiViewModeType compares source codes against these constants to choose view mode lists
 * and variants.
 */
package com.pi.pipanosdk.common;

import java.util.ArrayList;

public class PiSourceModeType {
    public static final String PISM_OneEye = "OneEye";
    public static final String PISM_TwoEye = "TwoEye";
    public static final String PISM_Full21 = "Full21";
    public static ArrayList<TypeNode> getAvailableList() {
        return mAvailableList;
    }
    private static ArrayList<TypeNode> mAvailableList = new ArrayList<TypeNode>() {
        {
            add(new TypeNode(PISM_OneEye, "单鱼眼", "OneEye"));
            add(new TypeNode(PISM_TwoEye, "双鱼眼", "TwoEye"));
            add(new TypeNode(PISM_Full21, "全景2:1", "Full21"));
        }
    };
}
