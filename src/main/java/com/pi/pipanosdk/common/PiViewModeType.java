/*
 * Defines the string codes for view modes and chooses which of them apply to a given input source.
 * getAvailableList returns one of three static lists, keyed by a PiSourceModeType code. The
 * mapping methods turn a generic mode or camera direction into the concrete variant code for that
 * case. Several of those variants are private constants that appear in no list.
 */
package com.pi.pipanosdk.common;

import java.util.ArrayList;

public class PiViewModeType {

    public static final String PIVM_None = "EPM_NONE";
    public static final String PIVM_Immerse = "EPM_SPHEREIN";
    public static final String PIVM_FishEye = "EPM_SPHEREOUT";
    public static final String PIVM_Asteroid = "EPM_SPHEREASTEROID";
    public static final String PIVM_VR = "EPM_VR";
    public static final String PIVM_TwoScroll = "EPM_SCROLLPLANE";

    public static final String PIVM_FourSplit = "EPM_FOUR";
    public static final String PIVM_Raw = "EPM_RAW";
    public static final String PIVM_Plane = "EPM_RAWPLANE";
    public static final String PIVM_Cylinder = "EPM_CYLINDER";
    public static final String PIVM_Nav = "EPM_NAV";
    public static final String PIVM_Mix = "EPM_NAVMIX";
    public static final String PIVM_WideAngle = "EPM_WIDEANGLE";
    public static final String PIVM_CylinderPlane = "EPM_CYLINDERPLANE";
    public static final String PIVM_FallIn = "EPM_FULL";

    /**
     * These private codes are reachable only as return values of the mapping methods below, never
     * through the available lists.
     */
    private static final String PIVM_PolarPlane = "EPM_RAWPOLARPLANE";
    private static final String PIVM_PolarCylinder = "EPM_CYLINDERPOLAR";

    private static final String PIVM_ScrollPlaneDouble = "EPM_SCROLLPLANEDOUBLE";

    private static final String EPM_HALFSPHEREUP = "EPM_HALFSPHEREUP";
    private static final String EPM_HALFSPHEREDOWN = "EPM_HALFSPHEREDOWN";
    private static final String EPM_HALFSPHEREUPVR = "EPM_HALFSPHEREUPVR";


    /**
     * The one-eye list offers 15 modes. FourSplit, Nav, Mix, FallIn, WideAngle and CylinderPlane
     * appear only here. The order also differs from the other lists: VR is fifth here but sixth in
     * the two-eye and 2:1 lists.
     */
    private static ArrayList<TypeNode> mAvailableListOneEye = new ArrayList<TypeNode>() {
        {
            add(new TypeNode(PIVM_None, "黑屏", "None"));
            add(new TypeNode(PIVM_Immerse, "沉浸", "Immerse"));
            add(new TypeNode(PIVM_FishEye, "鱼眼", "FishEye"));
            add(new TypeNode(PIVM_Asteroid, "小行星", "Asteroid"));
            add(new TypeNode(PIVM_VR, "VR", "VR"));
            add(new TypeNode(PIVM_TwoScroll, "双画卷", "TwoScroll"));
            add(new TypeNode(PIVM_FourSplit, "四分屏", "FourSplit"));
            add(new TypeNode(PIVM_Raw, "原始", "Raw"));
            add(new TypeNode(PIVM_Plane, "平铺", "Plane"));
            add(new TypeNode(PIVM_Cylinder, "圆柱", "Cylinder"));
            add(new TypeNode(PIVM_Nav, "导航", "Nav"));
            add(new TypeNode(PIVM_Mix, "综合", "Mix"));
            add(new TypeNode(PIVM_FallIn, "坠入", "FallIn"));
            add(new TypeNode(PIVM_WideAngle, "广角", "WideAngle"));
            add(new TypeNode(PIVM_CylinderPlane, "圆柱平铺", "CylinderPlane"));
        }
    };
    private static ArrayList<TypeNode> mAvailableListTwoEye = new ArrayList<TypeNode>() {
        {
            add(new TypeNode(PIVM_None, "黑屏", "None"));
            add(new TypeNode(PIVM_Immerse, "沉浸", "Immerse"));
            add(new TypeNode(PIVM_FishEye, "鱼眼", "FishEye"));
            add(new TypeNode(PIVM_Asteroid, "小行星", "Asteroid"));
            add(new TypeNode(PIVM_Cylinder, "圆柱", "Cylinder"));
            add(new TypeNode(PIVM_VR, "VR", "VR"));
            add(new TypeNode(PIVM_Plane, "平铺", "Plane"));
            add(new TypeNode(PIVM_TwoScroll, "双画卷", "TwoScroll"));
            add(new TypeNode(PIVM_Raw, "原始", "Raw"));
        }
    };
    /**
     * Holds the same nine entries in the same order as the two-eye list, but as a separate
     * ArrayList, so editing one leaves the other unchanged.
     */
    private static ArrayList<TypeNode> mAvailableListFull21 = new ArrayList<TypeNode>() {
        {
            add(new TypeNode(PIVM_None, "黑屏", "None"));
            add(new TypeNode(PIVM_Immerse, "沉浸", "Immerse"));
            add(new TypeNode(PIVM_FishEye, "鱼眼", "FishEye"));
            add(new TypeNode(PIVM_Asteroid, "小行星", "Asteroid"));
            add(new TypeNode(PIVM_Cylinder, "圆柱", "Cylinder"));
            add(new TypeNode(PIVM_VR, "VR", "VR"));
            add(new TypeNode(PIVM_Plane, "平铺", "Plane"));
            add(new TypeNode(PIVM_TwoScroll, "双画卷", "TwoScroll"));
            add(new TypeNode(PIVM_Raw, "原始", "Raw"));
        }
    };

    /**
     * Compares inputSrcType with equals against the three source codes. Any other code returns
     * null, and a null argument throws NullPointerException. The list returned is the shared
     * static instance.
     */
    public static ArrayList<TypeNode> getAvailableList(String inputSrcType) {
        ArrayList<TypeNode> availableList = null;
        if (inputSrcType.equals(PiSourceModeType.PISM_OneEye)) {
            availableList = mAvailableListOneEye;
        } else if (inputSrcType.equals(PiSourceModeType.PISM_TwoEye)) {
            availableList = mAvailableListTwoEye;
        }else if(inputSrcType.equals(PiSourceModeType.PISM_Full21)){
            availableList = mAvailableListFull21;
        }
        return availableList;
    }

    // type: 0 = half sphere up, 1 = half sphere down, 2 = full sphere
    public static String getImmerseByCameraDirectionType(int type){
        // Starts from the full-sphere code, so any type outside 0 to 2, for example 5, returns
        // PIVM_Immerse just as 2 does.
        String value = PIVM_Immerse;
        switch (type){
            case 0: value = EPM_HALFSPHEREUP;break;
            case 1: value = EPM_HALFSPHEREDOWN;break;
            case 2: value = PIVM_Immerse;break;
        }
        return value;
    }

    /**
     * A one-eye source gets the polar cylinder code. TwoEye, Full21 and any unrecognised code keep
     * "EPM_CYLINDER". A null type throws NullPointerException.
     */
    public static String getCylinderBySourceType(String type){
        String value = PIVM_Cylinder;
        if(type.equals(PiSourceModeType.PISM_OneEye)){
            value = PiViewModeType.PIVM_PolarCylinder;
        }
        return value;
    }

    /**
     * Same pattern as the cylinder mapping: OneEye gives "EPM_RAWPOLARPLANE", and every other code
     * gives "EPM_RAWPLANE".
     */
    public static String getPlaneBySourceType(String type){
        String value = PIVM_Plane;
        if(type.equals(PiSourceModeType.PISM_OneEye)){
            value = PIVM_PolarPlane;
        }
        return value;
    }

    /**
     * The test here is inverted compared with the other mappings. Only OneEye keeps the single
     * scroll code; TwoEye, Full21 and any unknown code get "EPM_SCROLLPLANEDOUBLE".
     */
    public static String getTwoScrollBySourceType(String type){
        String value = PIVM_TwoScroll;
        if(!type.equals(PiSourceModeType.PISM_OneEye)){
            value = PiViewModeType.PIVM_ScrollPlaneDouble;
        }
        return value;
    }

    /**
     * A one-eye source maps to the upper half-sphere VR code. All other codes keep "EPM_VR".
     */
    public static String getVRBySourceType(String type){
        String value = PIVM_VR;
        if(type.equals(PiSourceModeType.PISM_OneEye)){
            value = PiViewModeType.EPM_HALFSPHEREUPVR;
        }
        return value;
    }
}
