package db.model.vk;

import db.model.SocialTokenEntity;

import identity.Token;

import java.sql.SQLException;

import org.joda.time.LocalDateTime;

/**
 * VkontakteTokenEntity is a player's Vkontakte access token
 */
public class VkontakteTokenEntity extends SocialTokenEntity {

    /**
     * Spliced into the SQL text by SocialTokenEntity, so it must stay a fixed literal.
     */
    private static final String TABLE = "vk_tokens";

    private VkontakteTokenEntity(String[] row) {
        super(row);
    }

    /**
     * @return the token entity, or null where there is none
     */
    public static VkontakteTokenEntity fetchById(String vkAccountId, Token token) throws SQLException {
        String[] row = fetchRow(TABLE, vkAccountId);
        // No row for the VK account gives null, not an exception.
        return row == null ? null : new VkontakteTokenEntity(row);
    }

    /**
     * Stores the access token, the time when it expires and the time when it was refreshed (a null is stored as null)
     */
    public static void updateToken(String vkAccountId, String accessToken, LocalDateTime expires, LocalDateTime refreshed, Token token) throws SQLException {
        // A missing row is not created: nothing is stored and no exception is raised.
        updateRow(TABLE, vkAccountId, accessToken, expires, refreshed);
    }
}
