package db.model;

import db.Database;

import identity.Token;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Level1AccountEntity is a player's level1 account, keyed by the token's account id
 */
public class Level1AccountEntity {

    private final String dnaAccountId;

    /**
     * Private: instances come only from fetchByToken.
     */
    private Level1AccountEntity(String dnaAccountId) {
        this.dnaAccountId = dnaAccountId;
    }

    /**
     * @param token
     * @return the level1 account whose id is the token's account id, or null where there is none
     */
    public static Level1AccountEntity fetchByToken(Token token) throws SQLException {
        // A null account id matches no row, because id = NULL is never true in SQL, so null is
        // returned.
        return Database.fetchOne("SELECT dna_account_id FROM level1_accounts WHERE id = ?", new Database.RowMapper<Level1AccountEntity>() {
            @Override
            public Level1AccountEntity map(ResultSet resultSet) throws SQLException {
                return new Level1AccountEntity(resultSet.getString(1));
            }
        }, token.getAccountId());
    }

    public String getDnaAccountId() {
        return dnaAccountId;
    }
}
