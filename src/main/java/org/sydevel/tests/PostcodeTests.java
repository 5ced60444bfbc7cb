package org.sydevel.tests;

import junit.framework.TestCase;

import org.sydevel.spatial.Postcode;

/**
* Tests on the Postcode class.
*
* @see org.sydevel.spatial.Postcode
* @see junit.framework.TestCase
*/
@SuppressWarnings("all")
public class PostcodeTests extends TestCase {

	/**
	 * Creates the test case.
	 */
	public PostcodeTests() {
		super();
	}

	/** 
	 * Sets up the test fixture. 
	 * 
	 * Called before every test case method.
	 */
	@Override
	protected void setUp() {
		// Not used yet
	}

	/** 
	 * Tears down the test fixture. 
	 * 
	 * Called after every test case method.
	 */
	@Override
	protected void tearDown() {
		// Not used yet
	}

	/**
	 * Check for white space handling.
	 */
	public void testWhiteSpace() {
		// Check for good handling of leading, trailing and embedded white space.
		assertEquals("EC1V 0HB",getPostcode("ec1v0hb"));
		assertEquals("EC1V 0HB",getPostcode("ec1v 0hb"));
		assertEquals("EC1V 0HB",getPostcode(" ec1v0hb "));
		assertEquals("EC1V 0HB",getPostcode("e c1v0hb"));
		assertEquals("EC1V 0HB",getPostcode("ec1v0h b"));
		assertEquals("EC1V 0HB",getPostcode("ec1 v0hb"));
		// For a full postcode any spacing is ignored, and the single space in the output is
		// inserted by the formatter.
		assertEquals("EC1V 0HB",getPostcode(" e  c  1   v  0  h  b  "));

		assertEquals("N1 0AA",getPostcode("n10aa"));
		assertEquals("N1 0AA",getPostcode("n10 aa"));
		// Tabs count as white space as well as spaces.
		assertEquals("N1 0AA",getPostcode("n10a\ta"));

		assertEquals("N10 1AA",getPostcode("n101aa"));
		// The inward part is the final digit and two letters, so a misplaced space never shifts
		// the split.
		assertEquals("N10 1AA",getPostcode("n1 01aa"));
	}

	/** Check to see if non alpha-numeric characters are rejected */
	public void testNonAlphaNum() {
		// Any character that is not a letter, digit or white space makes the postcode invalid.
		assertFalse(isValid("ec1v_0hb"));
		assertFalse(isValid("ec1v 0hb    +"));
		assertTrue(isValid("ec1v 0hb"));
	}

	/** Ensure that each postcode entity is in rightful place in the hierarchy. */
	public void testAlphaNumPosition() {
		// Sector can't have letters. 
		assertFalse(isValid("ec1v ohb"));
	}

	/**	Check that parsing of the area part of the postcode works. */
	public void testAreas() {
		// Partial postcodes are accepted; an area alone comes back as its letters only.
		assertEquals("S",getPostcode("s"));
		assertEquals("SW",getPostcode("sw"));
		assertEquals("SW",getPostcode("s w"));
		// A digit after the area is kept as a district, not dropped.
		assertFalse(getPostcode("sw 1").equals("SW"));
	}

	/**	Check that parsing of the district part of the postcode works. */
	public void testDistricts() {
		assertEquals("S1",getPostcode("s1"));
		assertEquals("S1",getPostcode("s 1"));
		assertEquals("S10",getPostcode("s10"));
		assertEquals("S10",getPostcode("s 10"));
		// In partial input a space matters: a lone digit after it is a sector, while "s10" stays
		// district 10.
		assertEquals("S1 0",getPostcode("s1 0"));
		assertEquals("S10",getPostcode("s\n" + "10"));


		assertEquals("SW1",getPostcode("sw1"));
		assertEquals("SW1",getPostcode("sw 1"));
		assertEquals("SW10",getPostcode("sw10"));
		assertEquals("SW10",getPostcode("s w10"));
		assertEquals("SW1 0",getPostcode("sw1 0"));
		// With three digits the last one becomes the sector, whatever the spacing.
		assertEquals("SW10 0",getPostcode("sw1 0 0"));
		assertEquals("SW10",getPostcode("sw\n" + "10"));

		assertEquals("S10",getPostcode("s10"));
		assertEquals("S10",getPostcode("s 10"));

		// This one has too many places
		assertFalse(getPostcode("sw100 ").equals("SW1 00"));

		// Can't have letters in district 
		assertFalse(isValid("sw a "));
	}

	/** Check that parsing of the sector section works. */
	public void testSectors() {

		assertEquals("S10 0",getPostcode("s100"));
		assertEquals("S1 0",getPostcode("s 1 0"));
		assertEquals("S10 3",getPostcode("s 1 0 3"));

		assertEquals("SW10 0",getPostcode("sw100"));
		assertEquals("SW1 0",getPostcode("s w 1 0"));
		assertEquals("SW10 3",getPostcode("s w 1 0 3"));


		// The unit needs exactly two letters; a single letter makes the whole postcode invalid.
		assertFalse(isValid("s w 1 0 3 a ")); // Too many letters in unit
		assertFalse(isValid("sw10 3a")); // Too many letters in unit
		assertFalse(isValid("sw103a")); // Too many letters in unit
		assertFalse(isValid("sw1 03a")); // Too many letters in unit
	}

	/**
	 * Return a normalised postcode string given a raw postcode.
	 * @param postcode raw postcode text to parse.
	 * @return normalised postcode string.
	 */
	private String getPostcode(String postcode) {
		// A fresh Postcode is built on every call, so no assertion can affect another.
		Postcode pc = new Postcode(postcode);
		return(pc.toString());
	}

	/** Ask the Postcode whether its string is valid or not. */
	private boolean isValid(String postcode) {
		Postcode pc = new Postcode(postcode);
		return(pc.isValid());
	}
}
