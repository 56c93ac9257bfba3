/*
 * Checks a whole string against one regular expression for http, https, rtmp, ftp or file URLs and
 * logs the outcome.
 */
package com.pi.util2;

import com.pi.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlValidator {

    public UrlValidator() {
        super();
    }

    /**
     * 判断Url是否是正确的
     * @param url	URL地址
     * @return		是否正确
     */
	public boolean isValidUrl(String url) {

		Pattern pattern = Pattern
				.compile("^(https?|rtmp|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");
		Matcher matcher = pattern.matcher(url);
		boolean hasMatch = matcher.matches();
		if (hasMatch == false) {
			Logger.i("PingDomain","您输入的URL地址不正确");
		} else {
			Logger.i("PingDomain","您输入的URL地址正确");
		}
		return hasMatch;
	}
}
