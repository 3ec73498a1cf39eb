package db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Database runs the entities' SQL through plain JDBC. The system property db.url gives the JDBC URL; its default is an
 * embedded H2 in-memory database whose schema is made from schema.sql
 */
public class Database {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive when a connection closes. Without it,
     * each call here would see a fresh database, because each call opens its own connection. INIT
     * runs on every connect, so schema.sql has to tolerate running again.
     */
    private static final String DEFAULT_URL = "jdbc:h2:mem:game;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'";

    /**
     * Maps the current row of a result set to an object
     */
    public interface RowMapper<T> {
        T map(ResultSet resultSet) throws SQLException;
    }

    /**
     * @param sql query with ? for each parameter
     * @param mapper maps the first row
     * @param parameters values of the query's parameters
     * @return the first row mapped by mapper, or null when the query gives no row
     */
    public static <T> T fetchOne(String sql, RowMapper<T> mapper, Object... parameters) throws SQLException {
        // One connection per call, so two calls never share a transaction. With JDBC's default
        // autocommit, each statement commits by itself.
        try (Connection connection = connect(); PreparedStatement statement = prepare(connection, sql, parameters);
             ResultSet resultSet = statement.executeQuery()) {
            // Rows after the first are ignored.
            return resultSet.next() ? mapper.map(resultSet) : null;
        }
    }

    /**
     * @param sql statement with ? for each parameter
     * @param parameters values of the statement's parameters
     * @return count of the rows that the statement changed
     */
    public static int update(String sql, Object... parameters) throws SQLException {
        try (Connection connection = connect(); PreparedStatement statement = prepare(connection, sql, parameters)) {
            return statement.executeUpdate();
        }
    }

    private static Connection connect() throws SQLException {
        // Read on each connect, so setting db.url later still takes effect.
        return DriverManager.getConnection(System.getProperty("db.url", DEFAULT_URL));
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object... parameters) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < parameters.length; i++) {
            // JDBC parameter indexes start at 1.
            statement.setObject(i + 1, parameters[i]);
        }
        return statement;
    }
}
