package com.pi.pipanosdk;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Reads the messages that the engine stand-in logged for the scene's "SDKService" object. */
public class EngineMessages {
	/** What the scene received since the last call, as "method(argument)". */
	public static List<String> received() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
			// Other lines under this tag are skipped.
			if (item.msg.startsWith("SDKService.")) {
				messages.add(item.msg.substring("SDKService.".length()));
			}
		}
		// This clears every tag's logs, so each call sees only what was logged since the previous
		// call.
		ShadowLog.clear();
		return messages;
	}
}
