package com.pi.encode;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Checks the record-audio permission that the AudioThread needs before recording starts.
 */
public class AudioPermissionHelper {
	/**
	 * Returned when the permission is not granted yet.
	 */
	private static final int ERROR_NO_PERMISSION = -1;
	private static final int REQUEST_CODE = 1;

	private final Activity mActivity;

	public AudioPermissionHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Returns 0 when RECORD_AUDIO is granted; otherwise asks the user for it and returns
	 * ERROR_NO_PERMISSION, so the caller can start again once it is granted.
	 */
	public int requestRecordPermissionByVendor() {
		if (mActivity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
				== PackageManager.PERMISSION_GRANTED) {
			return 0;
		}
		// The request does not wait for the user. The answer goes to the activity's
		// onRequestPermissionsResult with request code 1, not back to this call.
		mActivity.requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, REQUEST_CODE);
		return ERROR_NO_PERMISSION;
	}
}
