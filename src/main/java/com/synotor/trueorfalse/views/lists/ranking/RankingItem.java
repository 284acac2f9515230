/*
 * Common contract for ranking list entries: a list position, a section and an ItemType whose code
 * the adapter uses as the view type.
 */
package com.synotor.trueorfalse.views.lists.ranking;

public interface RankingItem {
    int getListPosition();

    int getSection();
    /**
     * Type of this ranking item.
     */
    public static enum ItemType {
        SECTION(0), EXPAND(1), FACEBOOK(2), LOAD(3), USER(4);
        private int code;

        private ItemType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static int count() {
            // This count is fixed at the number of constants and must grow if a type is added.
            return 5;
        }
    }

    ItemType getType();
}
