/*
 * Base for MIME content bodies; the constructor splits the given type once into media type and
 * subtype, which the getters return, and rejects a null type.
 */
package unnamed;

import com.alibaba.mobileim.channel.http.mime.content.ContentBody;

public abstract class AbstractMimeBody implements ContentBody {
	private final String mimeType;
	private final String mediaType;
	private final String subType;

	public AbstractMimeBody(final String mimeType) {
		super();
		if (null == mimeType) {
			throw new IllegalArgumentException("MIME type may not be null");
		}
		this.mimeType = mimeType;
		// Splits at the first slash only: "text/plain" gives "text" and "plain", while "text"
		// alone keeps the whole string as media type and a null subtype.
		final int i = mimeType.indexOf('/');
		if (i != -1) {
			this.mediaType = mimeType.substring(0, i);
			this.subType = mimeType.substring(i + 1);
		} else {
			this.mediaType = mimeType;
			this.subType = null;
		}
	}

	@Override
	public String getMimeType() {
		return mimeType;
	}

	@Override
	public String getMediaType() {
		return mediaType;
	}

	@Override
	public String getSubType() {
		return subType;
	}
}
