/*
 * Checks the ting checks on fixed hands: the waits of 13- and 14-card hands, the copy counts that
 * pong and kong require, and the shared count left behind by canChi.
 */
package taurus.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TingChecksTest {

    private static List<Integer> hand(Integer... cards) {
        return new ArrayList<>(List.of(cards));
    }

    @Test
    void checkTingPaiFindsTheWaits() {
        List<Integer> thirteen = hand(101, 102, 103, 104, 105, 106, 107, 108, 109, 202, 202, 303, 304);
        // 101–109 form three runs and 202 is the pair, so 303 304 need 302 or 305.
        assertEquals(List.of(302, 305), TingPaiChecker.checkTingPai(thirteen).getTingCards());

        // 209 makes 14 cards, so every discard is tried; dropping 209 brings back the 13-card
        // waits.
        thirteen.add(209);
        TingPaiChecker.TingResult afterDiscard = TingPaiChecker.checkTingPai(thirteen);
        assertTrue(afterDiscard.isTingPai());
        assertEquals(List.of(302, 305), afterDiscard.getTingCards());

        assertFalse(TingPaiChecker.checkTingPai(hand(101, 104, 107, 201, 204, 207, 301, 304, 307, 109, 209, 309, 105)).isTingPai());
    }

    @Test
    void canGangNeedsTheCopiesAndAWaitAfterwards() {
        List<Integer> cards = hand(106, 106, 106, 101, 102, 103, 107, 108, 109, 202, 202, 303, 304);
        assertTrue(TinHuGang.canGang(cards, 106, true));
        // A self kong removes four copies, but only three are held before the add below.
        assertFalse(TinHuGang.canGang(cards, 106, false));
        cards.add(106);
        assertTrue(TinHuGang.canGang(cards, 106, false));

        List<Integer> kongBreaksTheWait = hand(102, 103, 103, 104, 104, 104, 105, 105, 106, 202, 202, 307, 308);
        assertTrue(TingPaiChecker.checkTingPai(kongBreaksTheWait).isTingPai());
        // Without the three 104s, the remaining 102 103 103 105 105 106 202 202 307 308 wait on
        // nothing.
        assertFalse(TinHuGang.canGang(kongBreaksTheWait, 104, true));
    }

    @Test
    void canPengNeedsAPairAndAWaitAfterwards() {
        List<Integer> cards = hand(106, 106, 101, 102, 103, 107, 108, 109, 202, 202, 303, 304, 209);
        assertTrue(new TinHuPeng().canPeng(cards, 106));
        // Only one 209 is held, below the two a pong removes.
        assertFalse(new TinHuPeng().canPeng(cards, 209));
    }

    @Test
    void canChiAndIsMoreThanLast() {
        List<Integer> cards = hand(101, 102, 103, 104, 105, 106, 108, 109, 102, 102, 105, 105, 107);
        ChangShaSuanFaTest.tinCards.clear();
        // 103 pairs with 101 102, with 102 104 and with 104 105, all of which are in hand.
        assertTrue(TinHuChi.canChi(cards, 103));
        // The best canChi count exceeds tinCards' size of 0, but it does not exceed 6 after the
        // additions below.
        assertTrue(TinHuChi.isMoreThanLast());
        ChangShaSuanFaTest.tinCards.addAll(List.of(101, 104, 107, 102, 105, 108));
        assertFalse(TinHuChi.isMoreThanLast());

        // There are no 3xx cards, so no pair exists and the count resets to 0; since 0 > 0 is
        // false, the result below is false even with tinCards empty.
        assertFalse(TinHuChi.canChi(cards, 301));
        ChangShaSuanFaTest.tinCards.clear();
        assertFalse(TinHuChi.isMoreThanLast());
    }
}
