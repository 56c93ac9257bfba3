/*
 * Keeps app-wide state in static fields and turns list positions into the setting names that the
 * panorama SDK screens use. Values are stored through the static setters and read back through the
 * getters, so a value set in one place is seen by every later reader in the same process. The
 * shared PiPanoSDK handle, the input source, show mode, screen orientation and the last picked
 * mode, filter, animation and clicked item are kept this way. getAnimationType and getFilterType
 * map a list position to a transition or filter name, and fall back to a none value.
 * getInputSource maps the current InputSource to its string name.
 */
package com.pi.testing.sdktesting.common;

import com.pi.pipanosdk.PiPanoSDK;

public class GlobalConstants {
    public static final String ECT_NONE = "ECT_NONE";
    public static final String ECT_CROSSZOOM = "ECT_CROSSZOOM";
    public static final String ECT_CUBE = "ECT_CUBE";
    public static final String ECT_DOOM = "ECT_DOOM";
    public static final String ECT_FADETOCOLOR = "ECT_FADETOCOLOR";
    public static final String ECT_FADETOGRAYSCALE = "ECT_FADETOGRAYSCALE";
    public static final String ECT_FLASH = "ECT_FLASH";
    public static final String ECT_FLIP = "ECT_FLIP";
    public static final String ECT_FOLD = "ECT_FOLD";
    public static final String ECT_GATE = "ECT_GATE";
    public static final String ECT_GLITCH = "ECT_GLITCH";
    public static final String ECT_LINEARBLUR = "ECT_LINEARBLUR";
    public static final String ECT_MOSAIC = "ECT_MOSAIC";
    public static final String ECT_PAGECURL = "ECT_PAGECURL";
    public static final String ECT_PAGECURLADVANCED = "ECT_PAGECURLADVANCED";
    public static final String ECT_PIXELATE = "ECT_PIXELATE";
    public static final String ECT_RADIAL = "ECT_RADIAL";
    public static final String ECT_RANDOMGRID = "ECT_RANDOMGRID";
    public static final String ECT_SMOOTHCIRCLE = "ECT_SMOOTHCIRCLE";
    public static final String ECT_SMOOTHLINE = "ECT_SMOOTHLINE";
    public static final String ECT_SWAP = "ECT_SWAP";
    public static final String ECT_VALENTINE = "ECT_VALENTINE";
    public static final String ECT_WARPWAVE = "ECT_WARPWAVE";

    /**
     * The Wi-Fi camera's live stream; the system property "stream.url" points it elsewhere.
     */
    public static final String STREAM_URL = System.getProperty("stream.url", "rtsp://192.168.100.1/stream0");

    /**
     * Screen orientation.
     */
    public static enum  ScreenOrientation {
        LANSCAPE,
        PORTRI, //portrait
        ;
    }

    /**
     * Run mode.
     */
    public enum RunMode_E {
        PREVIEW,
        PLAYVIDEO,
        PHOTO,

    }

    /**
     * InputSource.
     */
    public enum InputSource {
        SingleEye,
        DoubleEyes,
        Full21,
        DeviceLen,
        ;
    }

    /**
     * Null until setmPiPanoSDK is called. PictureMediaFragment copies it in onCreate, so it has to
     * be set before that fragment is created for the fragment to see it.
     */
    private static PiPanoSDK mPiPanoSDK ;
    private static boolean mIsConnect = false ;
    /**
     * Defaults to SingleEye, so getInputSource returns "OneEye" until setInputSource is called.
     */
    private static InputSource mInputSource = InputSource.SingleEye ;
    private static String mCurrentShowMode = "EPM_SPHEREIN";
    private static int mLastModeSelected = 0;
    private static int mLastFilterSelected = 0;
    private static int mLastAnimeSelected = 0;
    /**
     * Has no initializer, so like the other selection indexes it starts at 0.
     */
    private static int mClickIndex;
    private static ScreenOrientation mCurrentOrientation = ScreenOrientation.PORTRI;
    private RunMode_E mRunMode = RunMode_E.PREVIEW;
    private boolean mRecording = false;

    public  static PiPanoSDK getmPiPanoSDK() {
        return mPiPanoSDK;
    }

    public static void setmPiPanoSDK(PiPanoSDK mPiPanoSDK) {
        GlobalConstants.mPiPanoSDK = mPiPanoSDK;
    }

    private double mSeekOffset = 0.0f ;

    /**
     * GlobalConstants constructor.
     */
    private GlobalConstants() {}

    /**
     * getAnimationType.
     * @param type
     */
    public static  String getAnimationType(int type) {
         // Positions 0 to 22 map in order to the ECT_ constants declared above. Any other value,
         // negative or too large, keeps the ECT_NONE start value. Example: 13 gives ECT_PAGECURL,
         // and 23 gives ECT_NONE.
         String temp = ECT_NONE;
         switch(type) {
            case 0:
                temp = ECT_NONE;
                break;
            case 1:
                temp = ECT_CROSSZOOM;
                break;
            case 2:
                temp = ECT_CUBE;
                break;
            case 3:
                temp = ECT_DOOM;
                break;
            case 4:
                temp = ECT_FADETOCOLOR;
                break;
            case 5:
                temp = ECT_FADETOGRAYSCALE;
                break;
            case 6:
                temp = ECT_FLASH;
                break;
            case 7:
                temp = ECT_FLIP;
                break;
            case 8:
                temp = ECT_FOLD;
                break;
            case 9:
                temp = ECT_GATE;
                break;
            case 10:
                temp = ECT_GLITCH;
                break;
            case 11:
                temp = ECT_LINEARBLUR;
                break;
            case 12:
                temp = ECT_MOSAIC;
                break;
            case 13:
                temp = ECT_PAGECURL;
                break;
            case 14 :
                temp = ECT_PAGECURLADVANCED;
                break;
            case 15:
                temp = ECT_PIXELATE;
                break;
            case 16:
                temp = ECT_RADIAL;
                break;
            case 17:
                temp = ECT_RANDOMGRID;
                break;
            case 18:
                temp = ECT_SMOOTHCIRCLE;
                break;
            case 19:
                temp = ECT_SMOOTHLINE;
                break;
            case 20:
                temp = ECT_SWAP;
                break;
            case 21:
                temp = ECT_VALENTINE;
                break;
            case 22:
                temp = ECT_WARPWAVE;
                break;
            default:
                break;

         }
         return temp ;
    }

    /**
     * getFilterType.
     * @param type
     */
    public static  String getFilterType(int type) {

        // Unlike getAnimationType, filter positions start at 1. Both 1 and any unlisted value,
        // including 0, return "PP_NONE". Example: 2 gives "PP_AMETHYST" and 12 gives
        // "PP_POSTERIZE".
        String temp = "PP_NONE";
        switch(type){
            case 1:
                temp = "PP_NONE";
                break;
            case 2:
                temp = "PP_AMETHYST";
                break;
            case 3:
                temp = "PP_VINTAGE";
                break;
            case 4:
                temp = "PP_BLUEBERRY";
                break;
            case 5:
                temp = "PP_BLEACH";
                break;
            case 6:
                temp = "PP_CHARCOAL";
                break;
            case 7:
                temp = "PP_CONTOURS";
                break;
            case 8:
                temp = "PP_DESATURATE";
                break;
            case 9:
                temp = "PP_EMBOSS";
                break;
            case 10:
                temp = "";
                break;
            case 11:
                temp = "PP_PIXELATED";
                break;
            case 12:
                temp = "PP_POSTERIZE";
                break;
            default:
                break;
        }
        return temp ;
    }

    /**
     * getInputSource.
     */
    public static String getInputSource() {
        String source = "DeviceLen";
        // The first two names differ from their enum constants: SingleEye gives "OneEye" and
        // DoubleEyes gives "TwoEye". Full21 and DeviceLen pass through unchanged. If mInputSource
        // has been set to null, the switch throws NullPointerException before any case is reached.
        switch (mInputSource) {
            case SingleEye:
                source = "OneEye";
                break;
            case DoubleEyes:
                source = "TwoEye";
                break;
            case Full21:
                source = "Full21";
                break;
            case DeviceLen:
                source = "DeviceLen";
                break;
            default:
                source = "DeviceLen";
                break;
        }

        return source;
    }

    /**
     * setInputSource.
     * @param inputSource
     */
    public static void setInputSource(InputSource inputSource) {
        // Stores the value with no check. It only affects later calls to getInputSource and passes
        // nothing to the SDK.
        mInputSource = inputSource;
    }

    /**
     *
     * @param position Click item position
     */
    public static void setClickIndex(int position) {
        // One slot serves every list, so each call replaces whatever index was stored before.
        mClickIndex = position;
    }

    /**
     * Get last item which was clicked, both in play mode or in Animation mode
     */
    public static int getClickIndex() {
        return mClickIndex;
    }

    /**
     *
     * @return last Mode position
     */
    public static int getmLastModeSelected() {
        return mLastModeSelected;
    }

    /**
     *
     * @return last Filter position
     */
    public static int getmLastFilterSelected() {
        return mLastFilterSelected;
    }

    /**
     *
     * @return last Animation position
     */
    public static int getmLastAnimeSelected() {
        return mLastAnimeSelected;
    }

    /**
     * Stores the position as given with no range check, so the matching getter returns exactly
     * what was passed in.
     */
    public static void setmLastModeSelected(int mLastModeSelected) {
        GlobalConstants.mLastModeSelected = mLastModeSelected;
    }

    public static void setmLastFilterSelected(int mLastFilterSelected) {
        GlobalConstants.mLastFilterSelected = mLastFilterSelected;
    }

    public static void setmLastAnimeSelected(int mLastAnimeSelected) {
        GlobalConstants.mLastAnimeSelected = mLastAnimeSelected;
    }

    /**
     * setScreenOrientation.
     */
    public static void setScreenOrientation(ScreenOrientation orien) {
        // Starts as PORTRI. The value is only stored and returned; nothing here rotates the
        // screen.
        mCurrentOrientation = orien ;
    }

    /**
     * getScreenOrientation.
     */
    public static ScreenOrientation getScreenOrientation() {
        return mCurrentOrientation ;
    }

    /**
     * @ get mCurrentShowMode
     *
     */
    public static String getCurrentShowMode(){
        // Starts as "EPM_SPHEREIN" until setCurrentShowMode replaces it. The setter stores any
        // string as given without checking it against a list of modes.
        return mCurrentShowMode;
    }

    /**
     * @ set mCurrentShowMode
     *
     */
    public static void setCurrentShowMode(String mode){
        mCurrentShowMode=mode;
    }
}
