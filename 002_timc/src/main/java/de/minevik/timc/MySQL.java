package de.minevik.timc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The connection, through the server's MySQL driver, to the database (MariaDB here) that holds
 * the table timc_players. Callers connect, run their statements and close again.
 */
public class MySQL {

	private String url;
	private String user;
	private String password;
	private Connection connection;

	public MySQL(String host, int port, String database, String user, String password) {
		this.url = "jdbc:mysql://" + host + ":" + port + "/" + database;
		this.user = user;
		this.password = password;
	}

	public void connect() throws SQLException {
		if (connection == null || connection.isClosed()) {
			connection = DriverManager.getConnection(url, user, password);
		}
	}

	public void close() throws SQLException {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}

	/** A statement of the open connection; without one a SQLException, which callers catch. */
	private Statement statement() throws SQLException {
		if (connection == null) {
			throw new SQLException("Not connected to " + url);
		}
		return connection.createStatement();
	}

	public void doQuery(String sql) throws SQLException {
		try (Statement statement = statement()) {
			statement.execute(sql);
		}
	}

	/**
	 * The column (counted from 1) of the first row, or 0 when no row matches.
	 */
	public int getInt(String sql, int column) throws SQLException {
		try (Statement statement = statement(); ResultSet result = statement.executeQuery(sql)) {
			return result.next() ? result.getInt(column) : 0;
		}
	}

	/**
	 * The column (counted from 1) of the first row, or "" when no row matches.
	 */
	public String getString(String sql, int column) throws SQLException {
		try (Statement statement = statement(); ResultSet result = statement.executeQuery(sql)) {
			return result.next() ? result.getString(column) : "";
		}
	}

}
