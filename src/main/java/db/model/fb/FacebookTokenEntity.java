package db.model.fb;

import db.model.SocialTokenEntity;

import identity.Token;

import java.sql.SQLException;

import org.joda.time.LocalDateTime;

/**
 * FacebookTokenEntity is a player's Facebook access token
 */
public class FacebookTokenEntity extends SocialTokenEntity {

    /**
     * Spliced into the SQL by SocialTokenEntity, so it must stay a fixed literal.
     */
    private static final String TABLE = "fb_tokens";

    private FacebookTokenEntity(String[] row) {
        super(row);
    }

    /**
     * @return the token entity, or null where there is none
     */
    public static FacebookTokenEntity fetchById(String fbAccountId, Token token) throws SQLException {
        String[] row = fetchRow(TABLE, fbAccountId);
        // A missing row gives null, not an exception.
        return row == null ? null : new FacebookTokenEntity(row);
    }

    /**
     * Stores the access token, the time when it expires and the time when it was refreshed (a null is stored as null)
     */
    public static void updateToken(String fbAccountId, String accessToken, LocalDateTime expires, LocalDateTime refreshed, Token token) throws SQLException {
        // A missing row is not created: nothing is stored and nothing fails.
        updateRow(TABLE, fbAccountId, accessToken, expires, refreshed);
    }
}
