/*
 * Ranking list entry placed between the top users and the remaining users. It holds a section, a
 * list position and a public expanded flag, and getType returns EXPAND.
 */
package com.synotor.trueorfalse.views.lists.ranking;

/**
 * Separator item for the list
 */
public class ExpandItem implements RankingItem {
    int section = 0;
    public boolean expanded = false;
    int listPosition = 0;
    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }

    public void setSection(int section) {
        this.section = section;
    }

    @Override
    public int getListPosition() {
        return listPosition;
    }

    @Override
    public int getSection() {
        return section;
    }
    @Override
    public ItemType getType() {
        return ItemType.EXPAND;
    }


}
