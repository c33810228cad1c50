/*
 * Pins the discard that ai and ChangshaMahjongAI choose on fixed hands, along with the waits ai
 * stores in ChangShaSuanFaTest.tinCards. That list is static, so it is cleared before each ai call
 * whose waits are checked.
 */
package taurus.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AnalysersTest {

    private static PlayerState state(Integer... cards) {
        PlayerState state = new PlayerState();
        // Copied into an ArrayList because List.of is read-only and the analysers receive the list
        // itself.
        state.handCards = new ArrayList<>(List.of(cards));
        return state;
    }

    @Test
    void aiRecommendsTheDiscardWithTheMostWaits() {
        ChangShaSuanFaTest.tinCards.clear();
        int discard = new ai().findBestDiscard(state(101, 102, 103, 105, 105, 105, 107, 108, 109, 102, 102, 104, 106, 103));
        assertEquals(102, discard);
        assertEquals(List.of(101, 104, 107), ChangShaSuanFaTest.tinCards);
    }

    @Test
    void changshaMahjongAIRecommendsTheBestScoredDiscard() {
        int discard = new ChangshaMahjongAI().findBestDiscard(state(101, 102, 103, 104, 105, 106, 107, 108, 109, 102, 102, 105, 106, 109));
        // On this one-suit hand ChangshaMahjongAI gives up a 109.
        assertEquals(109, discard);
    }

    @Test
    void bothAnalysersFindTheWaitsOfAHandWithAKong() {
        PlayerState state = state(101, 102, 103, 206, 206, 206, 302, 304, 305, 308, 308);
        // The kong sits in gangGroups, so only 11 cards are in hand. Dropping 302 leaves 304 305
        // and the 308 pair, which wait on 303 or 306.
        state.gangGroups.add(List.of(109, 109, 109, 109));
        ChangShaSuanFaTest.tinCards.clear();
        assertEquals(302, new ai().findBestDiscard(state));
        assertEquals(List.of(303, 306), ChangShaSuanFaTest.tinCards);
        assertEquals(302, new ChangshaMahjongAI().findBestDiscard(state));
    }

    @Test
    void bothAnalysersGiveTheSameAnswerOnEveryCall() {
        // Three suits give more than 15 candidate winning tiles; each must be tried on every call.
        for (int i = 0; i < 10; i++) {
            ChangShaSuanFaTest.tinCards.clear();
            // The two analysers differ on this hand: ai drops 304 and waits on 304 or 307, while
            // ChangshaMahjongAI drops 102, and the loop checks that both answers hold on every
            // call.
            assertEquals(304, new ai().findBestDiscard(state(101, 102, 102, 103, 103, 104, 107, 108, 109, 202, 202, 304, 305, 306)));
            assertEquals(List.of(304, 307), ChangShaSuanFaTest.tinCards);
            assertEquals(102, new ChangshaMahjongAI().findBestDiscard(state(101, 102, 102, 103, 103, 104, 107, 108, 109, 202, 202, 304, 305, 306)));
        }
    }

    @Test
    void aiKeepsAPairOfTwos() {
        // The hand holds pairs of 102, 104, 105, 106 and 108; ai drops 101 and keeps the 102 pair.
        assertEquals(101, new ai().findBestDiscard(state(101, 102, 102, 103, 104, 104, 105, 105, 106, 106, 107, 108, 108, 109)));
    }
}
