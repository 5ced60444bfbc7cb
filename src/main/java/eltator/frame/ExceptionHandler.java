/*
 * Contract for passing a caught exception to the code that deals with it.
 */
package eltator.frame;

/**
 * Receives exceptions to be handled.
 */
public interface ExceptionHandler
{
    void handleException(Exception e);
}
