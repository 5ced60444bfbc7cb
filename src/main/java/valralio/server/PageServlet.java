/*
 * Serves three pages chosen by servlet path and writes each as HTML. The applet page takes set and
 * id from request attributes, and the error page takes the errmsg attribute. Any other path runs a
 * DecisionBean over the request and prints its pareto and nearest point lists. The set text, the
 * error message and the bean results pass through escape before they are written.
 */
package valralio.server;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The pages the servlets forward to: show_applet.jsp (the applet with the computed model),
 * data_error.jsp (the message) and decision.jsp (the points found through DecisionBean).
 */
public class PageServlet extends HttpServlet {

  protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    String page = req.getServletPath();
    res.setContentType("text/html");
    PrintWriter out = res.getWriter();
    out.println("<html><head><title>VisiGoal</title></head><body>");
    if (page.equals("/show_applet.jsp")) {
      // String.valueOf turns a missing attribute into the text null rather than failing.
      String set = String.valueOf(req.getAttribute("set"));
      out.println("<applet code=\"valralio.AWTDesignApplet\" codebase=\"" + req.getContextPath() + "/\" width=\"760\" height=\"500\">");
      out.println("<param name=\"set\" value=\"" + escape(set) + "\">");
      out.println("<param name=\"id\" value=\"" + req.getAttribute("id") + "\">");
      out.println("<param name=\"decision\" value=\"decision.jsp\">");
      out.println("</applet>");
      out.println("<pre>" + escape(set) + "</pre>");
    } else if (page.equals("/data_error.jsp")) {
      out.println("<h3>Error</h3><p>" + escape(String.valueOf(req.getAttribute("errmsg"))) + "</p>");
    } else {
      // Reached by every path other than the two named above, not only decision.jsp.
      DecisionBean bean = new DecisionBean();
      bean.processRequest(req, res);
      out.println("<h3>Pareto points</h3><pre>" + escape(String.valueOf(bean.getPareto())) + "</pre>");
      out.println("<h3>Nearest points</h3><pre>" + escape(String.valueOf(bean.getSimple())) + "</pre>");
    }
    out.println("</body></html>");
  }

  static String escape(String s) {
    // The ampersand is replaced first; replacing it later would turn the entities just written
    // into doubly escaped text.
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
