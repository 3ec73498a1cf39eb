package exceptions;

/**
 * Thrown when an object related to an existing entity does not exist
 */
public class RelatedObjectNotExistException extends Exception {

    /**
     * @param message what is missing
     * @param accountId id of the account whose operation failed
     */
    public RelatedObjectNotExistException(String message, String accountId) {
        // Same message form as EntityNotFoundException. A null accountId prints as null.
        super(message + " : accountId : " + accountId);
    }
}
