package spade.lib.util;

/**
* The command that starts the Python interpreter: the system property
* "python" or the environment variable PYTHON, else "python3".
*/
public class WherePython {
  public static String wherePython() {
    String p=System.getProperty("python");
    if (p==null) p=System.getenv("PYTHON");
    return (p==null || p.isEmpty())?"python3":p;
  }
}
