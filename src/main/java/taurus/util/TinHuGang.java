/*
 * Exposed kong removes three copies and self kong four, then asks whether the rest still waits.
 */
package taurus.util;

import java.util.List;

/**
 * 杠了之后是否听牌：明杠(exposed)拿出三张，自杠拿出四张
 */
public class TinHuGang {

    public static boolean canGang(List<Integer> cards, int card, boolean exposed) {
        return TingPaiChecker.isTingWithout(cards, card, exposed ? 3 : 4);
    }
}
