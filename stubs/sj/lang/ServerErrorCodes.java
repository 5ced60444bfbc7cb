// Stand-in for the error texts of the Secondo Java API (sj.lang), for the codes that the
// stand-in server in SecondoStandInServer returns.
package sj.lang;

public class ServerErrorCodes {
  public static final int OK = 0, CONNECTION = 1, SYNTAX = 2, UNKNOWN_COMMAND = 3, NO_DATABASE = 4,
      UNKNOWN_OBJECT = 5, TYPE = 6, FILE = 7, UNKNOWN_DATABASE = 8;

  public static String getErrorMessageText(int code) {
    switch (code) {
      case OK: return "no error";
      case CONNECTION: return "no connection to the server";
      case SYNTAX: return "syntax error";
      case UNKNOWN_COMMAND: return "command or operator not supported";
      case NO_DATABASE: return "no database open";
      case UNKNOWN_OBJECT: return "unknown object";
      case TYPE: return "type error";
      case FILE: return "file cannot be read";
      case UNKNOWN_DATABASE: return "unknown database";
      default: return "error " + code;
    }
  }
}
