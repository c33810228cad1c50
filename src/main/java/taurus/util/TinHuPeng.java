/*
 * Removes two copies of card and asks whether the rest waits.
 */
package taurus.util;

import java.util.List;

/**
 * 碰了之后是否听牌
 */
public class TinHuPeng {

    public boolean canPeng(List<Integer> hand, int card) {
        return TingPaiChecker.isTingWithout(hand, card, 2);
    }
}
