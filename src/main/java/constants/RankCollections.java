package constants;

/**
 * Ranks of a player, each held from its minimum scores up to the next rank's minimum
 */
public enum RankCollections {
    /**
     * Order matters: getRankByScore keeps the last rank whose minimum is reached, so constants
     * must rise by minScores.
     */
    NOVICE(0, "Novice", "Новичок"),
    FIGHTER(100, "Fighter", "Боец"),
    VETERAN(1000, "Veteran", "Ветеран"),
    HERO(10000, "Hero", "Герой"),
    LEGEND(100000, "Legend", "Легенда");

    private final double minScores;
    private final String rank_en;
    private final String rank_ru;

    RankCollections(double minScores, String rank_en, String rank_ru) {
        this.minScores = minScores;
        this.rank_en = rank_en;
        this.rank_ru = rank_ru;
    }

    /**
     * @param scores player's scores
     * @return the rank whose score range holds the scores; scores below zero get the lowest rank
     */
    public static RankCollections getRankByScore(double scores) {
        // Covers scores below 0, and NaN too, since NaN fails every comparison.
        RankCollections result = NOVICE;
        for (RankCollections rank : values()) {
            // Inclusive: 100 gives FIGHTER, 99.9 stays NOVICE.
            if (scores >= rank.minScores) {
                result = rank;
            }
        }
        return result;
    }

    public String getRank_en() {
        return rank_en;
    }

    public String getRank_ru() {
        return rank_ru;
    }
}
