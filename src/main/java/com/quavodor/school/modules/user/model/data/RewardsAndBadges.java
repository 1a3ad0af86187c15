/*
 * Read-only bean for the user's points, rank and badges. The badge details sit in a nested object
 * that holds per-level totals and the list of badges. Each badge carries an id, a name, a
 * description and a level.
 */
package com.quavodor.school.modules.user.model.data;

import java.io.Serializable;
import java.util.List;

/** The user's points, rank and badges. */
public class RewardsAndBadges implements Serializable {
    private int points;
    private int rank;
    /**
     * Starts as an empty object, so getDetailedBadges is not null unless it is overwritten.
     */
    private DetailedBadges detailedBadges = new DetailedBadges();

    public int getPoints() {
        return points;
    }

    public int getRank() {
        return rank;
    }

    public DetailedBadges getDetailedBadges() {
        return detailedBadges;
    }

    public static class DetailedBadges implements Serializable {
        /**
         * Stored counts, not computed from the badges list.
         */
        private int totalGold, totalSilver, totalBronze;
        /**
         * May be null; ProfileUserBadgesAdapter treats null as an empty list.
         */
        private List<Badge> badges;

        public int getTotalGold() {
            return totalGold;
        }

        public int getTotalSilver() {
            return totalSilver;
        }

        public int getTotalBronze() {
            return totalBronze;
        }

        public List<Badge> getBadges() {
            return badges;
        }
    }

    /** level: "gold", "silver" or "bronze". */
    public static class Badge implements Serializable {
        private int id;
        private String name, description, level;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getLevel() {
            return level;
        }
    }
}
