package constants;

/**
 * Locales that texts shown to a player are given in
 */
public enum LocaleCollection {
    /**
     * Any locale other than ru gets the English text when a post is shared.
     */
    en,
    ru
}
