/*
 * Reads a task id and a point from request parameters, then keeps the Pareto rows and the nearest
 * rows Calculator finds for them, for the getters to return.
 */
package valralio.server;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DecisionBean {
    public DecisionBean() {}
    VMT pareto;
    VMT simple;
    double[] point;
    public VMT getPareto() {
	return pareto;
    }
    public double[] getPoint() {
	return point;
    }
    public VMT getSimple() {
	return simple;
    }
    public void processRequest(HttpServletRequest request,
			       HttpServletResponse response) throws ServletException
    {
	int id = Integer.parseInt(request.getParameter("id"));
	int i;
	// Counts parameters up to the first gap: arg0, arg1 and arg3 give a two-value point.
	for (i = 0; request.getParameter("arg"+i) != null; i++) {}
	point = new double[i];
	for (i = 0; i < point.length; i++) {
	    point[i] = Double.valueOf(request.getParameter("arg"+i)).doubleValue();
	}
	pareto = Calculator.findPareto(id,point);
	simple = Calculator.findSimple(id,point);
    }
}
