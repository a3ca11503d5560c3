package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare), a small replacement written for
 * this app. There is no ShareSDK here: show() lets the customize callback shape the share for
 * WeChat, then opens Android's own share chooser with the title, the text and, for a web-page
 * share, the link.
 */
public class OnekeyShare {

	private String title;
	private String titleUrl;
	private String text;
	private String url;
	private String imageUrl;
	private String[] imageArray;
	private String comment;
	private String site;
	private String siteUrl;
	private boolean ssoDisabled;
	private ShareContentCustomizeCallback customizeCallback;

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	/** Platforms are not signed in to here (the chooser hands the share to the apps); kept as asked. */
	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** The link of the title; the link shared when no url is set. */
	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** Images are not sent through a text share; kept with the share. */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setImageArray(String[] imageArray) {
		this.imageArray = imageArray;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** Shared as the text when no text is set. */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/** Site name: the chooser's title when no title is set. */
	public void setSite(String site) {
		this.site = site;
	}

	/** Site link: the link shared when neither url nor title url is set. */
	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void show(Context context) {
		String shareTitle = title != null ? title : site;
		String shareText = text != null ? text : (comment != null ? comment : "");
		String link = url != null ? url : (titleUrl != null ? titleUrl : siteUrl);
		Platform.ShareParams params = new Platform.ShareParams(shareTitle, shareText, link);
		if (customizeCallback != null) {
			customizeCallback.onShare(new Wechat(), params);
		}
		String body = params.getText();
		if (params.getShareType() == Platform.SHARE_WEBPAGE && params.getUrl() != null) {
			body = body + "\n" + params.getUrl();
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
		send.putExtra(Intent.EXTRA_TEXT, body);
		Intent chooser = Intent.createChooser(send, params.getTitle());
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
