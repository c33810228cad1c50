/*
 * A plain mutable holder for one player's concealed hand and meld groups, filled by
 * ChangShaSuanFaTest.outCardSuanFa and by the tests, and read by the analysers. Its public lists
 * are used as given, and the count methods only sum group list sizes.
 */
package taurus.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 玩家状态：手牌和碰、杠、吃的牌组
 */
public class PlayerState {
    public List<Integer> handCards = new ArrayList<>();
    public List<List<Integer>> pongGroups = new ArrayList<>();
    public List<List<Integer>> gangGroups = new ArrayList<>();
    public List<List<Integer>> chiGroups = new ArrayList<>();
    public boolean isZhuang;

    public int getPongGroupCount() {
        return pongGroups.size();
    }

    public int getGangGroupCount() {
        return gangGroups.size();
    }

    public int getChiGroupCount() {
        return chiGroups.size();
    }

    /**
     * A kong counts as one group, the same as a three-card pong or chow.
     */
    public int getTotalGroupCount() {
        return getPongGroupCount() + getGangGroupCount() + getChiGroupCount();
    }
}
