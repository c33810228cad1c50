/*
 * Checks the small ChangShaSuanFaTest rules and the wait pruning in outCardSuanFa on fixed hands.
 */
package taurus.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ChangShaSuanFaRulesTest {

    private final ChangShaSuanFaTest rules = new ChangShaSuanFaTest();

    @Test
    void countPairsAndSuits() {
        // Four 101s give 2 pairs, two 102s give 1 and the single 103 gives 0, for 3.
        assertEquals(3, rules.countPairs(List.of(101, 101, 101, 101, 102, 102, 103)));
        assertTrue(rules.isAllSameSuit(List.of(201, 205, 209)));
        assertFalse(rules.isAllSameSuit(List.of(201, 205, 309)));
    }

    @Test
    void shouldChowAtTheSuitsEdges() {
        // 101 can only sit at the bottom of a run and 109 only at the top; 102 with 104 leaves a
        // gap.
        assertTrue(rules.shouldChow(101, List.of(102, 103)));
        assertTrue(rules.shouldChow(109, List.of(107, 108)));
        assertFalse(rules.shouldChow(101, List.of(102, 104)));
    }

    @Test
    void outCardSuanFaDropsADeadWait() {
        ChangShaSuanFaTest.tinCards.clear();
        List<Integer> hand = List.of(101, 102, 103, 105, 105, 105, 107, 108, 109, 102, 102, 104, 106, 103);
        // Three 101s in seenCards plus one in hand make four, so 101 leaves ai's waits 101, 104,
        // 107.
        assertEquals("102", rules.outCardSuanFa(hand, List.of(), List.of(), List.of(101, 101, 101, 204)));
        assertEquals(List.of(104, 107), ChangShaSuanFaTest.tinCards);
    }
}
