/*
 * Keeps one JDBC connection for its whole lifetime and turns the result set of each query into
 * rows of column strings, held until the next query.
 */
package tools.IDataSource.IO.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * JDBC connection of the data source tools. connect takes a JDBC URL; without a connect call,
 * query uses the URL, user and password of the system properties dbconnect.url, dbconnect.user
 * and dbconnect.password. Errors are printed; getResults then holds no rows.
 */
public class DBConnect {

	private Connection con;
	private Vector<Vector<String>> results = new Vector<Vector<String>>();

	public void connect(String connection) {
		try {
			con = DriverManager.getConnection(connection, System.getProperty("dbconnect.user"),
					System.getProperty("dbconnect.password"));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void query(String sql) {
		// Each query gets a new vector, so rows of an earlier query never carry over; a vector
		// that getResults returned earlier keeps its old rows.
		results = new Vector<Vector<String>>();
		if (con == null)
			connect(System.getProperty("dbconnect.url", "jdbc:mariadb://localhost/mysql"));
		// Connecting failed and the exception was only printed, so the query is skipped.
		if (con == null)
			return;
		// Try-with-resources closes the statement and the result set, while the connection stays
		// open for later queries.
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Vector<String> row = new Vector<String>();
				// JDBC columns are numbered from 1, and getString gives null for SQL NULL, so a
				// row may hold null entries.
				for (int i = 1; i <= n; i++)
					row.add(rs.getString(i));
				results.add(row);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public Vector<Vector<String>> getResults() {
		return results;
	}
}
