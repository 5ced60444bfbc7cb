package org.sydevel.tests;

/**
 * Lets Surefire (JUnit Vintage) run the JUnit 3 PostcodeTests that sits in src/main/java: that
 * class is package-private, so this public subclass carries its test methods into test-classes.
 */
public class RunPostcodeTests extends PostcodeTests {
}
