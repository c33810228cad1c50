package taurus.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

// Hands of one suit keep the candidate winning tiles at 15 or fewer, so no random cut changes the answer.
class AnalysersTest {

    private static PlayerState state(Integer... cards) {
        PlayerState state = new PlayerState();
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
        assertEquals(109, discard);
    }
}
