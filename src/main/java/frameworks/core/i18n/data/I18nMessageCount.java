/*
 * Mutable bean pairing a locale string with the number of messages found for it; both fields start
 * as null.
 */
package frameworks.core.i18n.data;

public class I18nMessageCount {
	/**
	 * locale
	 */
	private String locale;
	/**
	 * count of message for a locale
	 */
	private Long cnt;

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public Long getCnt() {
		return cnt;
	}

	public void setCnt(Long cnt) {
		this.cnt = cnt;
	}

}
