package identity;

/**
 * Identity of the caller: the level1 account it acts for
 */
public class Token {

    /**
     * Not checked: a null id makes level1 lookups find no account.
     */
    private final String accountId;

    public Token(String accountId) {
        this.accountId = accountId;
    }

    /**
     * @return id of the caller's level1 account
     */
    public String getAccountId() {
        return accountId;
    }
}
