package db.model;

import db.Database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.joda.time.LocalDateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SocialTokenEntity is the part that the social networks' token entities share: a row of the network's token table,
 * keyed by the player's account id on that network
 */
public abstract class SocialTokenEntity {

    private static final Logger logger = LoggerFactory.getLogger(SocialTokenEntity.class);

    private final String accountId;
    private final String accessToken;

    /**
     * row holds the account id, then the access token, in the order fetchRow builds it.
     */
    protected SocialTokenEntity(String[] row) {
        this.accountId = row[0];
        this.accessToken = row[1];
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * @return account id and access token of the table's row, or null where there is none
     */
    protected static String[] fetchRow(String table, String accountId) throws SQLException {
        // table goes into the SQL text because JDBC cannot bind table names. Subclasses pass their
        // fixed constant.
        return Database.fetchOne("SELECT account_id, access_token FROM " + table + " WHERE account_id = ?", new Database.RowMapper<String[]>() {
            @Override
            public String[] map(ResultSet resultSet) throws SQLException {
                return new String[] {resultSet.getString(1), resultSet.getString(2)};
            }
        }, accountId);
    }

    /**
     * Stores the access token, its expiry time and its refresh time (a null is stored as null)
     */
    protected static void updateRow(String table, String accountId, String accessToken, LocalDateTime expires, LocalDateTime refreshed) throws SQLException {
        logger.info("updateToken : " + table + " : " + accountId);
        // Only an existing row is changed. A missing account changes nothing and raises nothing.
        Database.update("UPDATE " + table + " SET access_token = ?, expires = ?, refreshed = ? WHERE account_id = ?",
                accessToken, toTimestamp(expires), toTimestamp(refreshed), accountId);
    }

    private static Timestamp toTimestamp(LocalDateTime dateTime) {
        // toDate reads the local time in the JVM's default time zone, so the stored instant
        // depends on that zone.
        return dateTime == null ? null : new Timestamp(dateTime.toDate().getTime());
    }
}
