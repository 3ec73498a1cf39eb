package db.model;

import db.Database;

import identity.Token;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DnaUserProfileEntity is a player's dna profile: its scores and the accounts of the social networks linked to it
 */
public class DnaUserProfileEntity {

    private final String accountId;
    private final String fbAccountId;
    private final String vkAccountId;
    private final Double scores;

    /**
     * Private: instances come only from a fetched row.
     */
    private DnaUserProfileEntity(String accountId, String fbAccountId, String vkAccountId, Double scores) {
        this.accountId = accountId;
        this.fbAccountId = fbAccountId;
        this.vkAccountId = vkAccountId;
        this.scores = scores;
    }

    /**
     * @param dnaAccountId id of the profile
     * @param token
     * @return the profile, or null where there is none
     */
    public static DnaUserProfileEntity fetchById(String dnaAccountId, Token token) throws SQLException {
        // Looked up by the profile's own id. A missing profile gives null rather than an
        // exception.
        return Database.fetchOne("SELECT account_id, fb_account_id, vk_account_id, scores FROM dna_user_profiles WHERE account_id = ?", new Database.RowMapper<DnaUserProfileEntity>() {
            @Override
            public DnaUserProfileEntity map(ResultSet resultSet) throws SQLException {
                // getDouble gives 0.0 for a NULL scores column, so scores is never null here
                // despite its Double type.
                return new DnaUserProfileEntity(resultSet.getString(1), resultSet.getString(2), resultSet.getString(3), resultSet.getDouble(4));
            }
        }, dnaAccountId);
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * @return Facebook account id, or null where Facebook is not linked
     */
    public String getFbAccountId() {
        return fbAccountId;
    }

    /**
     * @return VKontakte account id, or null where VKontakte is not linked
     */
    public String getVkAccountId() {
        return vkAccountId;
    }

    public Double getScores() {
        return scores;
    }
}
