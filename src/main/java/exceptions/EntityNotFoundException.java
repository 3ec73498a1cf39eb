package exceptions;

/**
 * Thrown when an entity that an operation needs does not exist
 */
public class EntityNotFoundException extends Exception {

    /**
     * @param message what is missing
     * @param accountId id of the account whose operation failed
     */
    public EntityNotFoundException(String message, String accountId) {
        // Gives, for example, "DnaUserProfileEntity does not exist : accountId : player".
        super(message + " : accountId : " + accountId);
    }
}
