// EnclosedContent: the app's own base for PDF parts written as a begin keyword, a content and an end
// keyword (Dictionary, Stream). Part of the PDF writer that replaces crl.android.pdfwriter.
package com.belvovik.pdf;

/**
 * Content wrapped between a begin keyword and an end keyword. Each keyword may carry a line break
 * before and after it, as its subclass sets.
 */
public class EnclosedContent extends Base {

	private String mBegin;
	private String mContent;
	private String mEnd;

	public EnclosedContent() {

		// All parts start empty, so an unset keyword adds nothing to toPDFString.
		mBegin = "";
		mContent = "";
		mEnd = "";
	}

	public void setBeginKeyword(String value, boolean newLineBefore, boolean newLineAfter) {

		mBegin = wrap(value, newLineBefore, newLineAfter);
	}

	public void setEndKeyword(String value, boolean newLineBefore, boolean newLineAfter) {

		mEnd = wrap(value, newLineBefore, newLineAfter);
	}

	public void setContent(String value) {

		mContent = value;
	}

	private static String wrap(String value, boolean newLineBefore, boolean newLineAfter) {

		// wrap("<<", false, true) gives "<<\n".
		return (newLineBefore ? "\n" : "") + value + (newLineAfter ? "\n" : "");
	}

	@Override
	public String toPDFString() {

		return mBegin + mContent + mEnd;
	}

	@Override
	public void clear() {

		// Only the content is cleared; the keywords stay, so the part can be filled again with the
		// same wrapping.
		mContent = "";
	}

}
