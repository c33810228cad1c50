/*
 * Finds the cards that would complete a hand by brute force. waits appends each of the 27 cards
 * 101–109, 201–209 and 301–309 to a copy of the hand and asks ai.canHuWith258. checkTingPai builds
 * on waits, and isTingWithout is the common base that TinHuPeng and TinHuGang call; TinHuChi also
 * comes through checkTingPai.
 */
package taurus.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import com.game.Util;

/**
 * 听牌检查：3n+1 张时试每一张牌，3n+2 张时先试每一种打法
 */
public class TingPaiChecker {

    public static class TingResult {
        private final List<Integer> tingCards;

        TingResult(List<Integer> tingCards) {
            // The list is kept as given, not copied, and getTingCards returns that same list.
            this.tingCards = tingCards;
        }

        public boolean isTingPai() {
            return !tingCards.isEmpty();
        }

        public List<Integer> getTingCards() {
            return tingCards;
        }
    }

    public static TingResult checkTingPai(List<Integer> cards) {
        // Sizes such as 13 or 11, or any size that is not 3n+2, go straight to waits.
        if (cards.size() % 3 != 2) {
            return new TingResult(waits(cards));
        }
        // 刚摸牌：取打出后听牌最多的那张
        List<Integer> best = new ArrayList<>();
        // Each distinct card is removed once; on equal counts the earlier candidate in HashSet
        // order stays. Example: a 13-card wait on 302 and 305 plus 209 gives 302, 305 after 209 is
        // dropped.
        for (int discard : new HashSet<>(cards)) {
            List<Integer> rest = new ArrayList<>(cards);
            rest.remove((Integer) discard);
            List<Integer> waits = waits(rest);
            if (waits.size() > best.size()) {
                best = waits;
            }
        }
        // The result does not say which discard produced the waits.
        return new TingResult(best);
    }

    /**
     * 去掉 count 张 card 后是否听牌
     */
    static boolean isTingWithout(List<Integer> cards, int card, int count) {
        // Too few copies means no pong or kong at all, for example a single 209 when two are asked
        // for.
        if (Collections.frequency(cards, card) < count) {
            return false;
        }
        // Works on a copy, so the caller's hand is unchanged.
        List<Integer> rest = new ArrayList<>(cards);
        Util.removeCard(rest, card, count);
        return checkTingPai(rest).isTingPai();
    }

    private static List<Integer> waits(List<Integer> cards) {
        ai checker = new ai();
        List<Integer> waits = new ArrayList<>();
        for (int type = 1; type <= 3; type++) {
            for (int value = 1; value <= 9; value++) {
                List<Integer> hand = new ArrayList<>(cards);
                // type*100+value builds each candidate in the same coding as the hand.
                hand.add(type * 100 + value);
                if (checker.canHuWith258(hand)) {
                    waits.add(type * 100 + value);
                }
            }
        }
        return waits;
    }
}
