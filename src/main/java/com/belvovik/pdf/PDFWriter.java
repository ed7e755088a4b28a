// PDFWriter: the app's own small PDF writer, built on the parts in this package. It replaces
// crl.android.pdfwriter.PDFWriter, which no registry serves; only what StoredResults and Utilities use.
package com.belvovik.pdf;

import java.util.ArrayList;

/**
 * Builds a PDF of text lines on pages of one size, in one font. asString() gives the whole file
 * as text with one char per byte: the caller writes it as ISO-8859-1, which the cross-reference
 * offsets rely on.
 *
 * Objects: 1 catalog, 2 page tree, 3 font, then for each page its page object and its content
 * stream (4 and 5 for the first page, 6 and 7 for the second, and so on).
 */
public class PDFWriter {

	/**
	 * Objects 1 to 3 come first, so page i (from 0) is object 4 + 2i and its stream is 5 + 2i.
	 */
	private static final int FIRST_PAGE_OBJECT = 4;

	private int mWidth;
	private int mHeight;
	private String mFontSubtype;
	private String mFontBaseFont;
	private String mFontEncoding;
	private ArrayList<Page> mPages;
	private Page mCurrentPage;

	/**
	 * The page's text drawing operators, kept in the order they were added.
	 */
	private static class Page extends List {

		void addText(int x, int y, int size, String text) {

			// Each text is a complete BT to ET block with its own font size and position.
			mList.add("BT\n/F1 " + size + " Tf\n"
					+ Transformation.DEGREES_0_ROTATION + " " + x + " " + y + " Tm\n"
					+ "(" + escape(text) + ") Tj\nET\n");
		}

		@Override
		public String toPDFString() {

			return renderList();
		}
	}

	/**
	 * Starts with one empty page of the given size in points.
	 */
	public PDFWriter(int width, int height) {

		mWidth = width;
		mHeight = height;
		mPages = new ArrayList<Page>();
		// The document always has at least one page; calling newPage right after construction
		// leaves the first one empty.
		newPage();
	}

	/**
	 * Sets the one font of the document, used by all text on every page.
	 */
	public void setFont(String subtype, String baseFont, String encoding) {

		// Must be set before asString. Each value is written after a slash as a PDF name, so give
		// it without one.
		mFontSubtype = subtype;
		mFontBaseFont = baseFont;
		mFontEncoding = encoding;
	}

	/**
	 * Adds a line of text on the current page; x and y are in points from the bottom-left corner.
	 */
	public void addText(int x, int y, int size, String text) {

		mCurrentPage.addText(x, y, size, text);
	}

	public void newPage() {

		mCurrentPage = new Page();
		mPages.add(mCurrentPage);
	}

	public String asString() {

		StringBuilder sb = new StringBuilder();
		ArrayList<Integer> offsets = new ArrayList<Integer>();

		// The comment of four bytes above 127 marks the file as binary for transfer tools.
		sb.append("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");

		// Order matters: object numbers come from call order, and the catalog, page tree and font
		// are referred to as 1, 2 and 3.
		addObject(sb, offsets, dictionary("/Type /Catalog\n/Pages 2 0 R\n"));

		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < mPages.size(); i++)
			kids.append(FIRST_PAGE_OBJECT + 2 * i).append(" 0 R ");
		addObject(sb, offsets, dictionary("/Type /Pages\n/Kids [ " + kids + "]\n/Count " + mPages.size()
				+ "\n/MediaBox [0 0 " + mWidth + " " + mHeight + "]\n"));

		addObject(sb, offsets, dictionary("/Type /Font\n/Subtype /" + mFontSubtype + "\n/BaseFont /" + mFontBaseFont
				+ "\n/Encoding /" + mFontEncoding + "\n"));

		for (int i = 0; i < mPages.size(); i++) {
			int pageObject = FIRST_PAGE_OBJECT + 2 * i;

			// Every page maps /F1, the name the text blocks select, to font object 3.
			addObject(sb, offsets, dictionary("/Type /Page\n/Parent 2 0 R\n/Resources << /Font << /F1 3 0 R >> >>\n/Contents "
					+ (pageObject + 1) + " 0 R\n"));

			// The line break after the data ends it before endstream and is not counted in Length.
			String data = mPages.get(i).toPDFString();
			Stream stream = new Stream();
			stream.setContent(data + "\n");
			// Length counts chars, which equal bytes only when written as ISO-8859-1.
			addObject(sb, offsets, dictionary("/Length " + data.length() + "\n").toPDFString() + stream.toPDFString());
		}

		// Offsets are char counts, equal to byte positions under ISO-8859-1.
		int xrefOffset = sb.length();
		// Entry 0 is the free head, so one page (objects 1 to 5) gives a count and /Size of 6.
		sb.append("xref\n0 ").append(offsets.size() + 1).append("\n");
		// Each entry is exactly 20 bytes, ending with a space and a line feed.
		sb.append("0000000000 65535 f \n");
		for (int offset : offsets)
			sb.append(String.format("%010d 00000 n \n", offset));

		sb.append("trailer\n");
		sb.append(dictionary("/Size " + (offsets.size() + 1) + "\n/Root 1 0 R\n").toPDFString());
		sb.append("startxref\n").append(xrefOffset).append("\n%%EOF\n");

		return sb.toString();
	}

	private static Dictionary dictionary(String content) {

		Dictionary dictionary = new Dictionary();
		dictionary.setContent(content);
		return dictionary;
	}

	private static void addObject(StringBuilder sb, ArrayList<Integer> offsets, Base object) {

		addObject(sb, offsets, object.toPDFString());
	}

	/**
	 * Appends the next indirect object, numbered after those already added, and notes where it starts.
	 */
	private static void addObject(StringBuilder sb, ArrayList<Integer> offsets, String body) {

		// The offset is taken before the append, and the list size after it is this object's
		// number, so the first object is 1.
		offsets.add(sb.length());
		sb.append(offsets.size()).append(" 0 obj\n").append(body).append("endobj\n");
	}

	/**
	 * Backslash and both parentheses must be escaped inside a PDF literal string.
	 */
	private static String escape(String text) {

		// Backslashes go first, so those added for parentheses are not doubled: a(b becomes a\(b.
		return text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
	}

}
