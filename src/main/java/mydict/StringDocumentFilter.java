/*
 * Passes every insert and replace in a text document through one character check. A character is
 * kept only if it is in validChars (when that is set) and not in invalidChars (when that is set).
 */
package mydict;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

//入力できる文字を制限するフィルタ。validChars にない文字、invalidChars にある文字を捨てる（null なら制限しない）
public class StringDocumentFilter extends DocumentFilter {

	private String validChars;
	private String invalidChars;

	public StringDocumentFilter(String validChars, String invalidChars) {
		this.validChars = validChars;
		this.invalidChars = invalidChars;
	}

	public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
		super.insertString(fb, offset, filter(string), attr);
	}

	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
		super.replace(fb, offset, length, filter(text), attrs);
	}

	//使えない文字を取り除く
	private String filter(String s) {
		// Null text means there is nothing to insert, as in a replace that only removes, so it
		// passes through unchanged.
		if (s == null) return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// For example, with validChars "abc" and invalidChars "b", the text "abcd" becomes
			// "ac".
			if (validChars != null && validChars.indexOf(c) < 0) continue;
			if (invalidChars != null && invalidChars.indexOf(c) >= 0) continue;
			sb.append(c);
		}
		return sb.toString();
	}
}
