/*
 * Runs the calculation on a fixed table instead of posted data. init reads the file name from
 * TestFileName and fails without it. doPost loads that file, passes it to Calculator under id -1
 * and forwards the result to show_applet.jsp, or goes to data_error.jsp if loading fails.
 */
package valralio.server;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TestServlet extends HttpServlet {
	String testFileName;
	/**
	 * Calculator names its files from the id, so every test request reuses fg-1.in and fg-1.out.
	 */
	static final int test_id = -1;
/**
 * Handle the HTTP <code>POST</code> method.
 *
 * @param request servlet request
 * @param response servlet response
 */
public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
	  response.setContentType("text/html");
	  VMT data_m = new VMT();
	  try {
		data_m.load(testFileName);
	  } catch (Exception e) {
		request.setAttribute("errmsg","Invalid data!");
		getServletContext().getRequestDispatcher("/data_error.jsp").
			  forward(request,response);
		return;
	  }
	  // No column or row limits are checked here.
	  String vx = Calculator.calculate(data_m.toString(),test_id);
	  request.setAttribute("set",vx);
	  request.setAttribute("id",new Integer(test_id));
	  getServletContext().getRequestDispatcher("/show_applet.jsp").
				forward(request,response);
}
  public String getServletInfo() {
    return "valralio.server.TestServlet Information";
  }

  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    testFileName = config.getInitParameter("TestFileName");
    if (testFileName == null) throw new ServletException(
    "valralio.server.TestServlet: TestFileName is not set. Can't continue.");
    System.err.println("valralio.server.TestServlet: TestFileName = "+testFileName);
  }
}
