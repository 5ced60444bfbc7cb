package org.sydevel.tests;

/**
 * Lets Surefire (JUnit Vintage) run the JUnit 3 PostcodeTests that sits in src/main/java: Surefire
 * scans only test-classes, so this public subclass carries its test methods there.
 */
public class RunPostcodeTests extends PostcodeTests {
}
