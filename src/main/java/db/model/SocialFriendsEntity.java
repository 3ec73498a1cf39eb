package db.model;

import db.Database;

import identity.Token;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SocialFriendsEntity is a social network friend of a dna profile, keyed by the network's prefixed friend id
 */
public class SocialFriendsEntity {

    private static final Logger logger = LoggerFactory.getLogger(SocialFriendsEntity.class);

    /**
     * @param dnaAccountId id of the dna profile
     * @param friendId friend id with the network's table prefix
     * @param token
     * @return the profile's friend, or null where there is none
     */
    public static SocialFriendsEntity fetchById(String dnaAccountId, String friendId, Token token) throws SQLException {
        // Only existence is checked. No column is read, so the entity carries no data.
        return Database.fetchOne("SELECT 1 FROM social_friends WHERE dna_account_id = ? AND friend_id = ?", new Database.RowMapper<SocialFriendsEntity>() {
            @Override
            public SocialFriendsEntity map(ResultSet resultSet) {
                return new SocialFriendsEntity();
            }
        }, dnaAccountId, friendId);
    }

    /**
     * Marks the profile's friend as invited
     * @param dnaAccountId id of the dna profile
     * @param friendId friend id with the network's table prefix
     * @param token
     */
    public static void inviteFriend(String dnaAccountId, String friendId, Token token) throws SQLException {
        // friendId must already carry the network's prefix, as fb_42. Without it no row matches.
        logger.info("inviteFriend : " + friendId + " of : " + dnaAccountId);
        // A missing friend updates no row and raises nothing, and the count is not returned.
        Database.update("UPDATE social_friends SET invited = TRUE WHERE dna_account_id = ? AND friend_id = ?", dnaAccountId, friendId);
    }
}
