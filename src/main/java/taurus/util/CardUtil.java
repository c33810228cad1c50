/*
 * Copies a list of integer cards into an ITArray with one addInt per card, in list order, for
 * params such as card_list and opcard.
 */
package taurus.util;

import java.util.List;

import com.taurus.core.entity.ITArray;
import com.taurus.core.entity.TArray;

public class CardUtil {

    /**
     * 把牌列表按顺序转成 ITArray
     */
    public static ITArray maJiangToTArray(List<Integer> cards) {
        ITArray array = TArray.newInstance();
        for (int card : cards) {
            array.addInt(card);
        }
        return array;
    }
}
