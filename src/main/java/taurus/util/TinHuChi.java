/*
 * Judges a chow by what it leaves behind. canChi tries every pair from chiPairs, removes that pair
 * from a copy of the hand and counts the waits. It keeps the largest count in a static field,
 * which isMoreThanLast then compares with the size of ChangShaSuanFaTest.tinCards. isMoreThanLast
 * therefore speaks only for the most recent canChi call made anywhere.
 */
package taurus.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 吃了之后是否听牌
 */
public class TinHuChi {

    // 上一次 canChi 中最多的听牌张数
    private static int lastTingCount = 0;

    public static boolean canChi(List<Integer> hand, int card) {
        // Reset first, so a card with no chow pair leaves 0 rather than the previous call's count.
        lastTingCount = 0;
        for (int[] pair : chiPairs(hand, card)) {
            List<Integer> rest = new ArrayList<>(hand);
            // The offered card is never added, so a 13-card hand becomes 11 and checkTingPai
            // treats it as needing a discard.
            rest.remove((Integer) pair[0]);
            rest.remove((Integer) pair[1]);
            lastTingCount = Math.max(lastTingCount, TingPaiChecker.checkTingPai(rest).getTingCards().size());
        }
        return lastTingCount > 0;
    }

    public static boolean isMoreThanLast() {
        return lastTingCount > ChangShaSuanFaTest.tinCards.size();
    }

    /**
     * 手牌中能和 card 组成同花色顺子的两张牌
     */
    static List<int[]> chiPairs(List<Integer> hand, int card) {
        List<int[]> pairs = new ArrayList<>();
        // The rank is the last digit; the check below keeps both partners within ranks 1 to 9 of
        // the same suit.
        int value = card % 10;
        // These offsets place card at the top, middle or bottom of the run. For 101 only {1, 2}
        // passes, needing 102 and 103; for 109 only {-2, -1} passes.
        int[][] offsets = {{-2, -1}, {-1, 1}, {1, 2}};
        for (int[] offset : offsets) {
            if (value + offset[0] >= 1 && value + offset[1] <= 9
                    && hand.contains(card + offset[0]) && hand.contains(card + offset[1])) {
                pairs.add(new int[] {card + offset[0], card + offset[1]});
            }
        }
        return pairs;
    }
}
