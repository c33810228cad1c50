/*
 * Decision helpers for the robot. outCardSuanFa packs the hand and meld lists into a PlayerState,
 * lets ai.findBestDiscard choose a card, then prunes the waits that ai stored. The other methods
 * test pong and chow chances and count pairs and suits. isTin and tinCards are static, so every
 * instance, TinHuChi.isMoreThanLast and the tests share them, and the tests clear them first.
 */
package taurus.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * 机器人的出牌、碰、吃判断
 */
public class ChangShaSuanFaTest {

    public static boolean isTin = false;
    // 机器人上次打出后听的牌，由 ai.findBestDiscard 写入
    public static List<Integer> tinCards = new ArrayList<>();
    public int drawnCards = 0;

    public void analyzeHand(List<Integer> hand) {
        // A 14-card hand counts as waiting here if any single discard leaves a wait.
        isTin = TingPaiChecker.checkTingPai(hand).isTingPai();
    }

    public boolean shouldPong(int card, List<Integer> hand) {
        // Two copies in hand plus the offered card make the pong.
        return Collections.frequency(hand, card) >= 2;
    }

    public boolean shouldChow(int card, List<Integer> hand) {
        return !TinHuChi.chiPairs(hand, card).isEmpty();
    }

    public int countPairs(List<Integer> hand) {
        int pairs = 0;
        // Each distinct value adds frequency/2: four 101s give 2 pairs, three give 1.
        for (int card : new HashSet<>(hand)) {
            pairs += Collections.frequency(hand, card) / 2;
        }
        return pairs;
    }

    public boolean isAllSameSuit(List<Integer> hand) {
        // card / 100 is the suit digit; an empty hand has zero suits and still counts as one suit.
        return hand.stream().map(card -> card / 100).distinct().count() <= 1;
    }

    /**
     * 选出要打的牌；找不到时返回 ""
     */
    public String outCardSuanFa(List<Integer> hand, List<Integer> pongGroup, List<Integer> chowGroup,
            List<Integer> seenCards) {
        PlayerState state = new PlayerState();
        state.handCards = new ArrayList<>(hand);
        state.pongGroups = groupsOfThree(pongGroup);
        state.chiGroups = groupsOfThree(chowGroup);
        // findBestDiscard rewrites tinCards, so the pruning below must run after it.
        int card = new ai().findBestDiscard(state);
        // 四张都已在手里或桌上的听牌已经听不到了
        tinCards.removeIf(wait -> Collections.frequency(hand, wait) + Collections.frequency(seenCards, wait) >= 4);
        // A result of -1 means no discard was found and becomes the empty string.
        return card == -1 ? "" : String.valueOf(card);
    }

    private List<List<Integer>> groupsOfThree(List<Integer> cards) {
        List<List<Integer>> groups = new ArrayList<>();
        // Cuts consecutive triples in list order and drops a trailing one or two cards; 7 cards
        // give 2 groups.
        for (int i = 0; i + 3 <= cards.size(); i += 3) {
            groups.add(new ArrayList<>(cards.subList(i, i + 3)));
        }
        return groups;
    }
}
