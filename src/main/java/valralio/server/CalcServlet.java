/*
 * Accepts a table posted as the textdata parameter, checks it against column and row limits, and
 * runs the external calculation on it. init must run first, because it sets MAX_ROWS, the
 * application title, Calculator's base directory and the log that doPost writes to. Each request
 * gets a fresh task id, which names the calculation's files and is passed with the result to
 * show_applet.jsp. Rejected input goes to data_error.jsp with errmsg set.
 */
package valralio.server;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CalcServlet extends HttpServlet {

	String title;
	static int MAX_ROWS=50;
	static final int MAX_CRITERIA = 5;
	static int id;
	ErrorLog log;
/**
 * Handle the HTTP <code>POST</code> method.
 *
 * @param request servlet request
 * @param response servlet response
 */
public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		int cur_id;
		// id is static and shared by every request, so the increment is locked to give concurrent
		// requests distinct ids.
		synchronized (CalcServlet.class) { cur_id = ++id; }
		log.println("Accessed from: "+request.getRemoteAddr()+"/"+request.getRemoteHost()+", task_id = "+cur_id);
		response.setContentType("text/html");
		VMT data_m = new VMT();
		try {
		  data_m.parse(request.getParameter("textdata"));
		  data_m.setFiltered(true);
		  // Five columns pass; six or more are rejected.
		  if (data_m.getNCols() > MAX_CRITERIA) {
			request.setAttribute("errmsg","Too many criteria for optimization! This version allows to deal with "+MAX_CRITERIA+" criteria");
			  getServletContext().getRequestDispatcher("/data_error.jsp").
			  		forward(request,response);
			  return;
		  }
		} catch (Exception e) {
			request.setAttribute("errmsg","Invalid data!");
			getServletContext().getRequestDispatcher("/data_error.jsp").
					  forward(request,response);
			return;
		}
		log.println("Number of rows: "+data_m.getNRows());
		if (data_m.getNRows() > MAX_ROWS) {
		  request.setAttribute("errmsg","Number of rows in this version is restricted by "+MAX_ROWS);
		  getServletContext().getRequestDispatcher("/data_error.jsp").
		  		forward(request,response);
          return;
		}
		String data = data_m.toString();
		// The result is null when no base directory is set, or an exception message if the run
		// failed; either is forwarded as set.
		String vx = Calculator.calculate(data,cur_id);
	  log.println("Calculated");
	  request.setAttribute("set",vx);
	  request.setAttribute("id",new Integer(cur_id));
	  getServletContext().getRequestDispatcher("/show_applet.jsp").
				forward(request,response);
}
  public static String getPath() {
    return "valralio.server.CalcServlet";
  }
  public String getServletInfo() {
    return "valralio.server.CalcServlet Information";
  }

  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    try {
      // parseInt also throws on a missing parameter, so an absent or non-numeric value keeps the
      // current MAX_ROWS, which is 50 unless already changed.
      MAX_ROWS = Integer.parseInt(config.getInitParameter("MAX_ROWS"));
    } catch (Exception ee) {
      System.err.println(getPath()+": using default MAX_ROWS value");
    }
    System.err.println(getPath()+": using "+MAX_ROWS+" MAX_ROWS");
    title = config.getInitParameter("AppName");
    if (title == null) title = "VisiGoal";
    System.err.println(getPath()+": AppName = "+title);
    String BaseDir = config.getInitParameter("CalcBaseDir");
    if (BaseDir == null) throw new ServletException(getPath()+": CalcBaseDir is not set. Can't continue.");
    Calculator.setCalcBaseDir(BaseDir);
    System.err.println(getPath()+": CalcBaseDir = "+BaseDir);
    try {
      log = ErrorLog.createFileLog(title);
    } catch (Exception e) {
      System.err.println(e.getMessage());
      System.err.println("Error creating error log. Logging to stderr");
      try {
        // If even the stderr log cannot be created, log stays null.
        log = new ErrorLog(System.err);
      } catch (Exception fatal) {}
    }
    // Resetting the static counter makes ids restart at 1 for the next request.
    id = 0;
  }
}
