/*
 * Subclasses the Unity player and overrides its protected kill() with an empty body.
 */
package com.pi.pipanosdk;

import android.content.ContextWrapper;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerEx extends UnityPlayer {

	public UnityPlayerEx(ContextWrapper contextWrapper) {
		super(contextWrapper);
	}

	@Override
	protected void kill() {

	}
}
