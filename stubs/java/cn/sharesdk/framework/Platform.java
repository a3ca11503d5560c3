package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's platform type (cn.sharesdk.framework), a small replacement written for
 * this app: a place to share to, known by name, and the parameters of one share.
 */
public class Platform {

	/** Share types: plain text, or a web page (text with its link). */
	public static final int SHARE_TEXT = 1;
	public static final int SHARE_WEBPAGE = 4;

	private final String name;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** What one share sends; a customize callback may change it before it goes out. */
	public static class ShareParams {

		private final String title;
		private final String text;
		private final String url;
		private int shareType = SHARE_TEXT;

		public ShareParams(String title, String text, String url) {
			this.title = title;
			this.text = text;
			this.url = url;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public int getShareType() {
			return shareType;
		}

		public String getTitle() {
			return title;
		}

		public String getText() {
			return text;
		}

		public String getUrl() {
			return url;
		}
	}
}
