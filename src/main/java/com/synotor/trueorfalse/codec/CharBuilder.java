/*
 * Builds a string from fixed characters: each append method concatenates one literal onto the
 * private field s and returns the same builder so calls can chain, and toString returns whatever
 * has accumulated. Nothing is ever removed or reset, so the content only grows for the life of the
 * instance. Two methods, appendSpaceDoubled and appendDotDoubled, copy the current content before
 * adding their character, so their effect depends on everything appended earlier and the order of
 * calls matters.
 */
package com.synotor.trueorfalse.codec;

/**
 * This class is used to append exact characters when building strings.
 */
public class CharBuilder {
	/**
	 * Accumulated text; starts empty and each append replaces it with a new, longer String, since
	 * Java strings are immutable.
	 */
	private String s;
	
	/**
	 * Starting from the empty string means toString on a fresh builder returns "" rather than
	 * null, and the first append yields a one-character string.
	 */
	public CharBuilder() {
		this.s = "";
	}
	
	public CharBuilder appendDigit0() {
		s += "0";
		return this;
	}
	
	public CharBuilder appendHash() {
		s += "#";
		return this;
	}
	
	public CharBuilder appendDigit1() {
		s += "1";
		return this;
	}
	
	public CharBuilder appendLowerQ() {
		s += "q";
		return this;
	}
	
	public CharBuilder appendDigit2() {
		s += "2";
		return this;
	}
	
	public CharBuilder appendQuote() {
		// The escaped literal adds a single double-quote character, not a backslash followed by a
		// quote.
		s += "\"";
		return this;
	}
	
	public CharBuilder appendDigit3() {
		s += "3";
		return this;
	}
	
	public CharBuilder appendLowerR() {
		s += "r";
		return this;
	}
	
	public CharBuilder appendDigit4() {
		s += "4";
		return this;
	}
	
	public CharBuilder appendLowerS() {
		s += "s";
		return this;
	}
	
	public CharBuilder appendDigit5() {
		s += "5";
		return this;
	}
	
	public CharBuilder appendSemicolon() {
		s += ";";
		return this;
	}
	
	public CharBuilder appendDigit6() {
		s += "6";
		return this;
	}
	
	public CharBuilder appendSpace() {
		// appendSpaceDoubled calls this to produce its second copy, so the character appended here
		// also decides what that method adds.
		s += " ";
		return this;
	}
	
	public CharBuilder appendDigit7() {
		s += "7";
		return this;
	}
	
	public CharBuilder appendLowerT() {
		s += "t";
		return this;
	}
	
	public CharBuilder appendDigit8() {
		s += "8";
		return this;
	}
	
	public CharBuilder appendLowerU() {
		s += "u";
		return this;
	}
	
	public CharBuilder appendDigit9() {
		s += "9";
		return this;
	}
	
	public CharBuilder appendUnderscore() {
		s += "_";
		return this;
	}
	
	// Result is the previous content followed by the previous content plus a space.
	public CharBuilder appendSpaceDoubled() {
		// Java evaluates the left operand first, so the old s is read before appendSpace changes
		// the field; the right operand is this builder, whose toString gives the updated text.
		// Example: with s = "ab", the left side is "ab", appendSpace makes s "ab ", and the value
		// assigned is "abab ". On an empty builder the result is a single space.
		s = s + appendSpace();
		return this;
	}
	
	public CharBuilder appendLowerV() {
		s += "v";
		return this;
	}
	
	public CharBuilder appendLowerA() {
		s += "a";
		return this;
	}
	
	public CharBuilder appendLowerW() {
		s += "w";
		return this;
	}
	
	public CharBuilder appendAmpersand() {
		s += "&";
		return this;
	}
	
	public CharBuilder appendLowerX() {
		s += "x";
		return this;
	}
	
	public CharBuilder appendAsterisk() {
		s += "*";
		return this;
	}
	
	public CharBuilder appendLowerY() {
		s += "y";
		return this;
	}
	
	public CharBuilder appendAt() {
		s += "@";
		return this;
	}
	
	public CharBuilder appendLowerZ() {
		s += "z";
		return this;
	}
	
	public CharBuilder appendLowerB() {
		s += "b";
		return this;
	}
	
	public CharBuilder appendBackslash() {
		// The doubled backslash in the literal is one escaped character, so exactly one backslash
		// is appended.
		s += "\\";
		return this;
	}
	
	public CharBuilder appendPipe() {
		s += "|";
		return this;
	}
	
	public CharBuilder appendOpenBracket() {
		s += "[";
		return this;
	}
	
	public CharBuilder appendCloseBracket() {
		s += "]";
		return this;
	}
	
	public CharBuilder appendLowerC() {
		s += "c";
		return this;
	}
	
	public CharBuilder appendCaret() {
		s += "^";
		return this;
	}
	
	public CharBuilder appendColon() {
		s += ":";
		return this;
	}
	
	public CharBuilder appendComma() {
		s += ",";
		return this;
	}
	
	public CharBuilder appendOpenBrace() {
		s += "{";
		return this;
	}
	
	public CharBuilder appendCloseBrace() {
		s += "}";
		return this;
	}
	
	public CharBuilder appendUpperA() {
		s += "A";
		return this;
	}
	
	public CharBuilder appendLowerD() {
		s += "d";
		return this;
	}
	
	public CharBuilder appendUpperB() {
		s += "B";
		return this;
	}
	
	public CharBuilder appendDash() {
		s += "-";
		return this;
	}
	
	public CharBuilder appendUpperC() {
		s += "C";
		return this;
	}
	
	public CharBuilder appendDollar() {
		s += "$";
		return this;
	}
	
	public CharBuilder appendUpperD() {
		s += "D";
		return this;
	}
	
	// Result is the previous content followed by the previous content plus a dot.
	public CharBuilder appendDotDoubled() {
		// Same evaluation order as appendSpaceDoubled but through appendDot: with s = "xy" the
		// left side reads "xy", appendDot turns s into "xy.", and s ends as "xyxy.". A length n
		// becomes 2n + 1.
		s = s + appendDot();
		return this;
	}
	
	public CharBuilder appendUpperE() {
		s += "E";
		return this;
	}
	
	public CharBuilder appendLowerE() {
		s += "e";
		return this;
	}
	
	public CharBuilder appendUpperF() {
		s += "F";
		return this;
	}
	
	public CharBuilder appendEquals() {
		s += "=";
		return this;
	}
	
	public CharBuilder appendUpperG() {
		s += "G";
		return this;
	}
	
	public CharBuilder appendBang() {
		s += "!";
		return this;
	}
	
	public CharBuilder appendUpperH() {
		s += "H";
		return this;
	}
	
	public CharBuilder appendLowerF() {
		s += "f";
		return this;
	}
	
	public CharBuilder appendUpperI() {
		s += "I";
		return this;
	}
	
	public CharBuilder appendSlash() {
		s += "/";
		return this;
	}
	
	public CharBuilder appendUpperJ() {
		s += "J";
		return this;
	}
	
	public CharBuilder appendLowerG() {
		s += "g";
		return this;
	}
	
	public CharBuilder appendUpperK() {
		s += "K";
		return this;
	}
	
	public CharBuilder appendGreaterThan() {
		s += ">";
		return this;
	}
	
	public CharBuilder appendUpperL() {
		s += "L";
		return this;
	}
	
	public CharBuilder appendLowerH() {
		s += "h";
		return this;
	}
	
	public CharBuilder appendUpperM() {
		s += "M";
		return this;
	}
	
	public CharBuilder appendLowerI() {
		s += "i";
		return this;
	}
	
	public CharBuilder appendUpperN() {
		s += "N";
		return this;
	}
	
	public CharBuilder appendLowerJ() {
		s += "j";
		return this;
	}
	
	public CharBuilder appendUpperO() {
		s += "O";
		return this;
	}
	
	public CharBuilder appendLowerK() {
		s += "k";
		return this;
	}
	
	public CharBuilder appendUpperP() {
		s += "P";
		return this;
	}
	
	public CharBuilder appendLowerL() {
		s += "l";
		return this;
	}
	
	public CharBuilder appendUpperQ() {
		s += "Q";
		return this;
	}
	
	public CharBuilder appendLessThan() {
		s += "<";
		return this;
	}
	
	public CharBuilder appendUpperR() {
		s += "R";
		return this;
	}
	
	public CharBuilder appendLowerM() {
		s += "m";
		return this;
	}
	
	public CharBuilder appendUpperS() {
		s += "S";
		return this;
	}
	
	public CharBuilder appendLowerN() {
		s += "n";
		return this;
	}
	
	public CharBuilder appendUpperT() {
		s += "T";
		return this;
	}
	
	public CharBuilder appendLowerO() {
		s += "o";
		return this;
	}
	
	@Override
	public String toString() {
		// Returns the current content directly; string concatenation also calls this when a
		// builder is an operand, which the doubling methods rely on.
		return s;
	}
	
	public CharBuilder appendUpperU() {
		s += "U";
		return this;
	}
	
	public CharBuilder appendLowerP() {
		s += "p";
		return this;
	}
	
	public CharBuilder appendUpperV() {
		s += "V";
		return this;
	}
	
	public CharBuilder appendOpenParen() {
		s += "(";
		return this;
	}
	
	public CharBuilder appendUpperW() {
		s += "W";
		return this;
	}
	
	public CharBuilder appendCloseParen() {
		s += ")";
		return this;
	}
	
	public CharBuilder appendUpperX() {
		s += "X";
		return this;
	}
	
	public CharBuilder appendPercent() {
		s += "%";
		return this;
	}
	
	public CharBuilder appendUpperY() {
		s += "Y";
		return this;
	}
	
	public CharBuilder appendPlus() {
		s += "+";
		return this;
	}
	
	public CharBuilder appendUpperZ() {
		s += "Z";
		return this;
	}
	
	/**
	 * Besides direct callers, appendDotDoubled invokes this to produce its second copy, so
	 * changing the character here changes that method's output too.
	 */
	public CharBuilder appendDot() {
		s += ".";
		return this;
	}
}
