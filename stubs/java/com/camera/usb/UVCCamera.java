package com.camera.usb;

/**
 * Stand-in for the USB camera driver's camera class. The app only holds it as a field and never
 * opens a USB camera, so it has no members.
 */
public class UVCCamera {
}
