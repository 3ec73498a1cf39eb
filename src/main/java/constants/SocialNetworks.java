package constants;

/**
 * Social networks that a player's account can be linked to
 */
public enum SocialNetworks {
    /**
     * The prefix plus the network's own id forms friend_id, as fb_42 for Facebook friend 42.
     */
    Facebook("fb_"),
    Vkontakte("vk_");

    private final String tableIdPrefix;

    SocialNetworks(String tableIdPrefix) {
        this.tableIdPrefix = tableIdPrefix;
    }

    /**
     * @return prefix of a friend id of this network as stored in the social friends table
     */
    public String getTableIdPrefix() {
        return tableIdPrefix;
    }
}
