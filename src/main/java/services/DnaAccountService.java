package services;

import constants.SocialNetworks;

import db.Database;
import db.model.DnaUserProfileEntity;

import exceptions.EntityNotFoundException;

import identity.Token;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DnaAccountService is Service layer of dna account operations
 */
public class DnaAccountService {

    private static final Logger logger = LoggerFactory.getLogger(DnaAccountService.class);

    /**
     * Unlinks the social network from the dna profile: the profile's account id of that network becomes null
     * @param dnaAccountId id of the dna profile
     * @param network social network to disable
     * @param token
     * @return the profile as it now stands
     * @throws EntityNotFoundException where there is no such profile
     */
    public static DnaUserProfileEntity disableNetwork(String dnaAccountId, SocialNetworks network, Token token) throws EntityNotFoundException, SQLException {
        logger.info("disableNetwork : " + dnaAccountId + " social network : " + network.name());
        // Any network other than Facebook clears the VK column.
        String column = network == SocialNetworks.Facebook ? "fb_account_id" : "vk_account_id";
        // The update count doubles as the existence check: zero rows means there is no such
        // profile and nothing changed.
        if(Database.update("UPDATE dna_user_profiles SET " + column + " = NULL WHERE account_id = ?", dnaAccountId) == 0) {
            // The message carries the caller's level1 id, not dnaAccountId.
            throw new EntityNotFoundException("DnaUserProfileEntity does not exist", token.getAccountId());
        }
        // Read back on a second connection after the commit, so the cleared column comes back
        // null.
        return DnaUserProfileEntity.fetchById(dnaAccountId, token);
    }
}
