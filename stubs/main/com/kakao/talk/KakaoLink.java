// Working replacement for KakaoTalk's share-link helper (com.kakao.talk.KakaoLink), which can't be had
// here; written from App's calls alone.
package com.kakao.talk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** A link that KakaoTalk opens to share a message and a page with a chat. */
public class KakaoLink {
	Context context;
	String link;

	public KakaoLink(Context context, String url, String appId, String appVersion, String message, String encoding) throws UnsupportedEncodingException {
		this.context = context;
		link = "kakaolink://send?msg=" + URLEncoder.encode(message, encoding)
				+ "&url=" + URLEncoder.encode(url, encoding)
				+ "&appid=" + URLEncoder.encode(appId, encoding)
				+ "&appver=" + URLEncoder.encode(appVersion, encoding);
	}

	public Intent getIntent() {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
	}

	/** True when an installed app, KakaoTalk, opens the link. */
	public boolean isAvailable() {
		return !context.getPackageManager().queryIntentActivities(getIntent(), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}
}
