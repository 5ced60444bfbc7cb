/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package alroRen.control;

public class Config {
}
