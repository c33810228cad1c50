/*
 * Picks which card to discard from a Changsha mahjong hand by simulating each distinct discard and
 * scoring what remains. findBestDiscard copies the state through simulateDiscard, then scores it
 * in evaluateDiscardWithState, which adds structure, efficiency, safety and meld-bonus scores and
 * a large bonus when checkTingCardsWithState finds waiting cards. That check builds candidates
 * with getReasonableHuCards and tests each through canHuWithState, canHuWith258 and the recursive
 * canFormMelds. Cards are ints whose hundreds digit is the type (1 to 3 suited, higher types
 * honours) and whose last digit is the value. tingCache memoizes waiting lists by getStateKey and
 * is cleared at the start of every findBestDiscard call.
 */
package taurus.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The simulated discards work on copies made by simulateDiscard, not on the PlayerState the caller
 * passes in.
 */
public class ChangshaMahjongAI {

    // Card values allowed as the pair (2, 5, 8)
    private static final Set<Integer> JIANG_PAIS;
    static {
        // The values are matched against getCardValue, so the same 2/5/8 rule applies to every
        // suit, and the unmodifiable wrapper keeps the shared static set fixed.
        Set<Integer> jiangSet = new HashSet<>();
        jiangSet.add(2);
        jiangSet.add(5);
        jiangSet.add(8);
        JIANG_PAIS = Collections.unmodifiableSet(jiangSet);
    }

    // Caches
    private Map<String, Double> scoreCache;
    /**
     * Maps a getStateKey string to its waiting-card list, and a hit returns that same list
     * instance.
     */
    private Map<String, List<Integer>> tingCache;

    public ChangshaMahjongAI() {
        this.scoreCache = new HashMap<>();
        this.tingCache = new HashMap<>();
    }

    /**
     * Finds the best card to discard and prints a detailed analysis.
     */
    public int findBestDiscard(PlayerState state) {
        System.out.println("\n=== \u957f\u6c99\u9ebb\u5c06AI\u51fa\u724c\u5206\u6790 ===");
        System.out.println("\u624b\u724c(" + state.handCards.size() + "\u5f20): " + formatCards(state.handCards));
        
        // Show the melds already formed
        int pongGroups = state.getPongGroupCount();
        int gangGroups = state.getGangGroupCount();
        int chiGroups = state.getChiGroupCount();
        System.out.println("\u78b0\u724c\u7ec4\u6570: " + pongGroups + "\uff0c\u6760\u724c\u7ec4\u6570: " + gangGroups
                + "\uff0c\u5403\u724c\u7ec4\u6570: " + chiGroups);
        
        // Clearing both caches here keeps each discard decision from reusing entries built for an
        // earlier hand.
        scoreCache.clear();
        tingCache.clear();
        
        long startTime = System.currentTimeMillis();
        
        // Evaluate every discard option
        Map<Integer, DiscardResult> results = new HashMap<>();
        
        // Distinct cards only, to avoid evaluating duplicates
        Set<Integer> uniqueCards = new HashSet<>(state.handCards);
        
        // With a single card left it must be discarded
        if (state.handCards.size() == 1) {
            // A one-card hand has only one option, so the method returns it before any scoring. An
            // empty hand instead falls through with no candidates and ends with -1.
            int onlyCard = state.handCards.get(0);
            System.out.println("\u53ea\u5269\u4e00\u5f20\u724c\uff0c\u5fc5\u987b\u51fa: " + formatCard(onlyCard));
            return onlyCard;
        }
        
        // Each distinct card is evaluated once, because discarding either copy of a duplicate
        // leaves the same hand.
        for (int card : uniqueCards) {
            // State after discarding this card
            PlayerState newState = simulateDiscard(state, card);
            
            DiscardResult result = evaluateDiscardWithState(card, newState);
            results.put(card, result);
            
            System.out.printf("\u6253\u51fa %s: \u8bc4\u5206=%.3f (\u542c\u724c=%d\u5f20)%n", 
                formatCard(card), result.score, result.tingCards.size());
        }
        
        // Pick the highest score
        int bestCard = -1;
        // Starting at negative infinity lets any finite score win, even when every option is
        // negative. Only a strictly greater score replaces the best, so among tied cards the one
        // the HashMap yields first is kept.
        double bestScore = Double.NEGATIVE_INFINITY;
        
        for (Map.Entry<Integer, DiscardResult> entry : results.entrySet()) {
            if (entry.getValue().score > bestScore) {
                bestScore = entry.getValue().score;
                bestCard = entry.getKey();
            }
        }
        
        long endTime = System.currentTimeMillis();
        System.out.printf("\u5206\u6790\u8017\u65f6: %dms%n", endTime - startTime);
        
        // bestCard is still -1 only when results is empty, which happens only for an empty hand.
        if (bestCard != -1) {
            DiscardResult bestResult = results.get(bestCard);
            System.out.println("\n\ud83c\udfaf AI\u63a8\u8350\u51fa\u724c: " + formatCard(bestCard));
            if (!bestResult.tingCards.isEmpty()) {
                System.out.println("\u2705 \u542c\u724c\uff0c\u53ef\u542c " + bestResult.tingCards.size()
                        + " \u5f20\u724c:");
                List<String> tingCardsFormatted = bestResult.tingCards.stream()
                    .map(this::formatCard)
                    .collect(Collectors.toList());
                System.out.println("    " + String.join(" ", tingCardsFormatted));
            }
            System.out.println("\u7efc\u5408\u8bc4\u5206: " + String.format("%.3f", bestResult.score));
        }
        
        return bestCard;
    }
    
    /**
     * Returns a copy of the state with one instance of the given card removed from the hand.
     */
    private PlayerState simulateDiscard(PlayerState originalState, int discardCard) {
        // Deep copy
        PlayerState newState = new PlayerState();
        // The hand is copied into a new ArrayList so that removal works even on a fixed-size list,
        // such as the Arrays.asList hand built in main.
        newState.handCards = new ArrayList<>(originalState.handCards);
        // The Integer cast selects remove(Object), which deletes the first matching card. Without
        // it the int overload would treat the card as an index.
        newState.handCards.remove((Integer)discardCard);
        
        // Copy all melds
        for (List<Integer> group : originalState.pongGroups) {
            // Each group is copied into its own list, so a change to the copy's melds cannot reach
            // the caller's lists.
            newState.pongGroups.add(new ArrayList<>(group));
        }
        for (List<Integer> group : originalState.gangGroups) {
            newState.gangGroups.add(new ArrayList<>(group));
        }
        for (List<Integer> group : originalState.chiGroups) {
            newState.chiGroups.add(new ArrayList<>(group));
        }
        
        newState.isZhuang = originalState.isZhuang;
        
        return newState;
    }
    
    /**
     * Scores the hand state left after discarding a card.
     */
    private DiscardResult evaluateDiscardWithState(int discardedCard, PlayerState state) {
        // Base score
        double baseScore = evaluateHandStructure(state);
        
        // 1. Waiting cards
        List<Integer> tingCards = checkTingCardsWithState(state);
        
        // 2. Hand efficiency
        double efficiencyScore = evaluateEfficiency(state.handCards);
        
        // 3. Discard safety
        double safetyScore = evaluateSafety(discardedCard);
        
        // 4. Value of formed melds
        double groupBonus = evaluateGroupBonus(state);
        
        double totalScore = baseScore + efficiencyScore + safetyScore + groupBonus;
        
        // Large bonus for a waiting hand
        if (!tingCards.isEmpty()) {
            // Example: a hand waiting on 103 and 105 gains 20 + 2 × 2.5 = 25, plus 5 because 105
            // has value 5, for 30 in all.
            totalScore += 20.0 + tingCards.size() * 2.5;
            
            // Extra bonus for 2/5/8 waiting cards
            for (int tingCard : tingCards) {
                if (JIANG_PAIS.contains(getCardValue(tingCard))) {
                    totalScore += 5.0;
                }
            }
        }
        
        return new DiscardResult(totalScore, tingCards, 0);
    }
    
    /**
     * Returns the cards the given state is waiting on.
     */
    private List<Integer> checkTingCardsWithState(PlayerState state) {
        // The key is built from the sorted hand and the sorted melds, so states that differ only
        // in card order share one entry.
        String stateKey = getStateKey(state);
        if (tingCache.containsKey(stateKey)) {
            return tingCache.get(stateKey);
        }
        
        List<Integer> tingCards = new ArrayList<>();
        
        int pongGroups = state.getPongGroupCount();
        int gangGroups = state.getGangGroupCount();
        int chiGroups = state.getChiGroupCount();
        int usedCardsCount = pongGroups * 3 + gangGroups * 3 + chiGroups * 3;
        // Counts a kong as three cards, as its fourth is made up by the replacement draw. For
        // example, one pong and one kong give 14-3-3-1 = 7 cards.
        int expectedHandCount = 14 - usedCardsCount - 1; // one card short of a complete hand
        
        // With no melds the hand must hold exactly 13 cards, and any other size is cached as an
        // empty result without trying a card. In main, the 12-card hand leaves 11 after each
        // discard, so every option there reports no waiting cards.
        if (state.handCards.size() != expectedHandCount) {
            tingCache.put(stateKey, tingCards);
            return tingCards;
        }
        
        // Candidate winning cards
        Set<Integer> possibleHuCards = getReasonableHuCards(state.handCards);
        
        // Each candidate is tested on its own by adding it to the hand, and the list follows the
        // set's iteration order.
        for (int huCard : possibleHuCards) {
            if (canHuWithState(state, huCard)) {
                tingCards.add(huCard);
            }
        }
        
        tingCache.put(stateKey, tingCards);
        return tingCards;
    }
    
    /**
     * Checks whether the state wins with the given extra card.
     */
    private boolean canHuWithState(PlayerState state, int huCard) {
        // Total card count check
        int totalHandCards = state.handCards.size() + 1; // including the winning card
        // Counts kong cards as 3, matching the count in checkTingCardsWithState. The hand plus the
        // winning card plus all meld cards must total exactly 14.
        int pongCardsCount = state.getPongGroupCount() * 3;
        int gangCardsCount = state.getGangGroupCount() * 3;
        int chiCardsCount = state.getChiGroupCount() * 3;
        int totalCards = totalHandCards + pongCardsCount + gangCardsCount + chiCardsCount;
        
        // Rejects the candidate when the hand and meld counts do not add up to 14, so canHuWith258
        // only sees hands of a complete size.
        if (totalCards != 14) {
            return false;
        }
        
        List<Integer> remainingHand = new ArrayList<>(state.handCards);
        remainingHand.add(huCard);
        Collections.sort(remainingHand);
        
        return canHuWith258(remainingHand);
    }
    
    /**
     * Checks whether the hand is complete with a 2/5/8 pair.
     */
    private boolean canHuWith258(List<Integer> hand) {
        // The allowed sizes are 3k + 2, one pair plus k melds for k from 0 to 4.
        if (hand.size() != 2 && hand.size() != 5 && hand.size() != 8 && hand.size() != 11 && hand.size() != 14) {
            return false;
        }
        
        List<Integer> sortedHand = new ArrayList<>(hand);
        Collections.sort(sortedHand);
        
        // Try each pair whose value is 2, 5 or 8
        for (int i = 0; i < sortedHand.size() - 1; i++) {
            if (sortedHand.get(i).equals(sortedHand.get(i + 1))) {
                int cardValue = getCardValue(sortedHand.get(i));
                if (JIANG_PAIS.contains(cardValue)) {
                    List<Integer> tempHand = new ArrayList<>(sortedHand);
                    // Removing index i twice drops both cards of the pair, because the list shifts
                    // left after the first removal.
                    tempHand.remove(i);
                    tempHand.remove(i);
                    
                    // Example: [102,102,103,104,105] drops the 102 pair, and 103,104,105 forms a
                    // sequence, so the hand wins.
                    if (canFormMelds(tempHand)) {
                        return true;
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * Checks whether the hand splits entirely into triplets and sequences.
     */
    private boolean canFormMelds(List<Integer> hand) {
        // This is the base case: every card has been placed in a meld.
        if (hand.isEmpty()) {
            return true;
        }
        
        List<Integer> sorted = new ArrayList<>(hand);
        Collections.sort(sorted);
        
        // Try a triplet
        if (sorted.size() >= 3 && sorted.get(0).equals(sorted.get(1)) && sorted.get(1).equals(sorted.get(2))) {
            List<Integer> newHand = new ArrayList<>(sorted);
            newHand.remove(0);
            newHand.remove(0);
            newHand.remove(0);
            if (canFormMelds(newHand)) {
                return true;
            }
        }
        
        // Try a sequence
        if (sorted.size() >= 3) {
            int first = sorted.get(0);
            int type = getCardType(first);
            // Only suited types 1 to 3 may form sequences, so an honour can only be used in a
            // triplet.
            if (type <= 3) {
                int second = first + 1;
                int third = first + 2;
                if (sorted.contains(second) && sorted.contains(third)) {
                    List<Integer> newHand = new ArrayList<>(sorted);
                    // Removing by Integer object drops one copy of each card, and any remaining
                    // duplicates stay for later melds.
                    newHand.remove((Integer)first);
                    newHand.remove((Integer)second);
                    newHand.remove((Integer)third);
                    if (canFormMelds(newHand)) {
                        return true;
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * Scores the melds already formed.
     */
    private double evaluateGroupBonus(PlayerState state) {
        double bonus = 0.0;
        
        // Pong melds
        for (List<Integer> pongGroup : state.pongGroups) {
            // An empty group is skipped so that get(0) is never called on it. Example: a pong of
            // 5s plus a chi of 3-4-5 gives 3 + 2 + 1.5 + 0.5 = 7.
            if (!pongGroup.isEmpty()) {
                int card = pongGroup.get(0);
                int value = getCardValue(card);
                bonus += 3.0;
                if (JIANG_PAIS.contains(value)) {
                    bonus += 2.0;
                }
            }
        }
        
        // Gang melds
        for (List<Integer> gangGroup : state.gangGroups) {
            if (!gangGroup.isEmpty()) {
                int card = gangGroup.get(0);
                int value = getCardValue(card);
                bonus += 8.0;
                if (JIANG_PAIS.contains(value)) {
                    bonus += 2.0;
                }
            }
        }
        
        // Chi melds
        for (List<Integer> chiGroup : state.chiGroups) {
            if (!chiGroup.isEmpty()) {
                bonus += 1.5;
                // Small bonus if the sequence contains a 2/5/8
                for (int card : chiGroup) {
                    if (JIANG_PAIS.contains(getCardValue(card))) {
                        bonus += 0.5;
                        // The break caps the chi bonus at 0.5, however many 2/5/8 cards the
                        // sequence holds.
                        break;
                    }
                }
            }
        }
        
        // Bonus for three or more melds
        int totalGroups = state.getTotalGroupCount();
        // This +10 is added once, whether the player has three melds or more.
        if (totalGroups >= 3) {
            bonus += 10.0;
        }
        
        return bonus;
    }
    
    private double evaluateHandStructure(PlayerState state) {
        // Returning 0 early skips the small-hand bonus below, which would otherwise give an empty
        // hand 15.
        if (state.handCards.isEmpty()) {
            return 0;
        }
        
        double score = 0;
        
        Map<Integer, Integer> countMap = new HashMap<>();
        for (int card : state.handCards) {
            countMap.put(card, countMap.getOrDefault(card, 0) + 1);
        }
        
        // Triplets and pairs
        for (Map.Entry<Integer, Integer> entry : countMap.entrySet()) {
            int count = entry.getValue();
            int cardValue = getCardValue(entry.getKey());
            if (count >= 3) {
                score += 5.0;
                if (JIANG_PAIS.contains(cardValue)) {
                    score += 3.0;
                }
            } else if (count == 2) {
                score += 2.0;
                if (JIANG_PAIS.contains(cardValue)) {
                    score += 2.0;
                }
            }
        }
        
        // Sequences and partial sets
        score += findSequences(state.handCards) * 4.0;
        score += countDazi(state.handCards) * 2.0;
        
        // Fewer cards in hand scores higher
        if (state.handCards.size() <= 4) {
            // Example: a 2-card hand gains (5 − 2) × 3 = 9, and a 4-card hand gains 3.
            score += (5 - state.handCards.size()) * 3.0;
        }
        
        return score;
    }
    
    private double evaluateEfficiency(List<Integer> hand) {
        if (hand.isEmpty()) {
            return 0;
        }
        
        double score = 0;
        Map<Integer, Integer> countMap = new HashMap<>();
        for (int card : hand) {
            countMap.put(card, countMap.getOrDefault(card, 0) + 1);
        }
        
        // Scores single cards by value and nearby cards of the same suit
        for (int card : hand) {
            int count = countMap.get(card);
            int type = getCardType(card);
            int value = getCardValue(card);
            
            if (count == 1) {
                // The value comes from card % 10 for honours too. An honour whose last digit is 2
                // to 8 therefore scores like a suited middle card, but it never gets the neighbour
                // bonus.
                if (value >= 2 && value <= 8) {
                    score += 0.8;
                    if (JIANG_PAIS.contains(value)) {
                        score += 1.2;
                    }
                } else {
                    score += 0.3;
                }
                
                if (type <= 3) {
                    boolean hasNeighbor = false;
                    for (int other : hand) {
                        // Cards within two values in the same suit count as neighbours. The other
                        // != card test compares values, which is enough because the card is held
                        // only once.
                        if (other != card && getCardType(other) == type && 
                            Math.abs(getCardValue(other) - value) <= 2) {
                            hasNeighbor = true;
                            break;
                        }
                    }
                    if (hasNeighbor) {
                        score += 0.5;
                    }
                }
            }
        }
        
        return score;
    }
    
    private double evaluateSafety(int discardedCard) {
        int value = getCardValue(discardedCard);
        int type = getCardType(discardedCard);
        
        // The result is added to the option's score, so discarding a 2/5/8 costs the most (−2),
        // then an honour (−1) and a 1 or 9 (−0.5). Other suited cards cost nothing.
        if (type > 3) {
            return -1.0;
        }
        
        if (value == 1 || value == 9) {
            return -0.5;
        }
        
        if (JIANG_PAIS.contains(value)) {
            return -2.0;
        }
        
        return 0.0;
    }
    
    /**
     * Returns the candidate winning cards to test.
     */
    private Set<Integer> getReasonableHuCards(List<Integer> hand) {
        Set<Integer> possibleCards = new HashSet<>();
        
        // Hand cards and their direct neighbours
        for (int card : hand) {
            possibleCards.add(card);
            
            int type = getCardType(card);
            if (type <= 3) {
                int value = getCardValue(card);
                if (value > 1) possibleCards.add(card - 1);
                if (value < 9) possibleCards.add(card + 1);
            }
        }
        
        // All 2/5/8 cards
        for (int type = 1; type <= 3; type++) {
            for (int jiang : JIANG_PAIS) {
                // Adds the nine 2/5/8 cards, from 102 up to 308, so a hand waiting only on a pair
                // is still tested.
                possibleCards.add(type * 100 + jiang);
            }
        }
        
        return possibleCards;
    }
    
    /**
     * Example key: "[102, 103]|[]|[]|[]". Sorting inside each group and then sorting the group
     * strings makes the key independent of order.
     */
    private String getStateKey(PlayerState state) {
        List<Integer> sortedHand = new ArrayList<>(state.handCards);
        Collections.sort(sortedHand);
        
        // Include the melds in the key
        List<String> pongKeys = new ArrayList<>();
        for (List<Integer> group : state.pongGroups) {
            List<Integer> sorted = new ArrayList<>(group);
            Collections.sort(sorted);
            pongKeys.add(sorted.toString());
        }
        Collections.sort(pongKeys);
        
        List<String> gangKeys = new ArrayList<>();
        for (List<Integer> group : state.gangGroups) {
            List<Integer> sorted = new ArrayList<>(group);
            Collections.sort(sorted);
            gangKeys.add(sorted.toString());
        }
        Collections.sort(gangKeys);
        
        List<String> chiKeys = new ArrayList<>();
        for (List<Integer> group : state.chiGroups) {
            List<Integer> sorted = new ArrayList<>(group);
            Collections.sort(sorted);
            chiKeys.add(sorted.toString());
        }
        Collections.sort(chiKeys);
        
        return sortedHand.toString() + "|" + pongKeys.toString() + "|" + 
               gangKeys.toString() + "|" + chiKeys.toString();
    }
    
    private int findSequences(List<Integer> hand) {
        int count = 0;
        List<Integer> temp = new ArrayList<>(hand);
        // Greedily counts disjoint runs x, x+1, x+2 among suited cards, taking from the lowest
        // card upwards.
        temp.removeIf(c -> getCardType(c) > 3); // suited cards only
        
        Collections.sort(temp);
        
        boolean[] used = new boolean[temp.size()];
        
        // When fewer than three suited cards remain, size − 3 is negative and the loop does not
        // run.
        for (int i = 0; i <= temp.size() - 3; i++) {
            if (!used[i]) {
                int card1 = temp.get(i);
                int card2 = card1 + 1;
                int card3 = card1 + 2;
                
                int idx2 = -1, idx3 = -1;
                for (int j = i + 1; j < temp.size(); j++) {
                    if (!used[j]) {
                        // With duplicates, a later unused match overwrites the index, so the last
                        // copy is taken. Example: [101,102,102,103,103] uses indices 0, 2 and 4
                        // and returns 1.
                        if (temp.get(j) == card2) idx2 = j;
                        if (temp.get(j) == card3) idx3 = j;
                    }
                }
                
                if (idx2 != -1 && idx3 != -1) {
                    count++;
                    used[i] = true;
                    used[idx2] = true;
                    used[idx3] = true;
                }
            }
        }
        
        return count;
    }
    
    private int countDazi(List<Integer> hand) {
        int count = 0;
        Set<Integer> unique = new HashSet<>(hand);
        
        for (int card : unique) {
            if (getCardType(card) > 3) continue;
            
            // Each distinct suited card adds one for a pair and one if the next value is held.
            // Example: [203,203,204] gives 2 for 203 and 0 for 204, so 2.
            if (Collections.frequency(hand, card) >= 2) count++;
            if (unique.contains(card + 1)) count++;
        }
        
        return count;
    }
    
    private int getCardValue(int card) {
        // Example: 208 has value 8 and type 2.
        return card % 10;
    }
    
    private int getCardType(int card) {
        return card / 100;
    }
    
    String formatCard(int card) {
        int type = card / 100;
        int value = card % 10;
        // Types 1 to 3 get the value plus a suit label, while any other type gets one fixed label
        // with no value.
        switch (type) {
            case 1: return value + "\u4e07";
            case 2: return value + "\u7b52";
            case 3: return value + "\u6761";
            default: return "\u5b57\u724c";
        }
    }
    
    private String formatCards(List<Integer> cards) {
        return cards.stream()
            .map(this::formatCard)
            .collect(Collectors.joining(" "));
    }
    
    /**
     * evaluateDiscardWithState sets searchDepth to 0, and tingCards may be the same list instance
     * held in tingCache.
     */
    private static class DiscardResult {
        double score;
        List<Integer> tingCards;
        int searchDepth;
        
        DiscardResult(double score, List<Integer> tingCards, int searchDepth) {
            this.score = score;
            this.tingCards = tingCards;
            this.searchDepth = searchDepth;
        }
    }
    
    /**
     * Runs one sample: a 12-card hand with no melds, given to findBestDiscard, which prints its
     * analysis and the recommended card.
     */
    public static void main(String[] args) {
        System.out.println("=== \u957f\u6c99\u9ebb\u5c06AI\u6d4b\u8bd5\uff08\u542b\u78b0\u6760\u5403\u724c\uff09 ===");
        
        ChangshaMahjongAI ai = new ChangshaMahjongAI();
        
        System.out.println("\n=== \u6d4b\u8bd51\uff1a\u666e\u901a14\u5f20\u724c ===");
        PlayerState state1 = new PlayerState();
        state1.handCards = Arrays.asList(
            208,208,208,
            207,205,205,
            203,203,
            102,102,102
        );
        System.out.println("\u6700\u7ec8\u624b\u724c---" + state1.handCards);
        int discard1 = ai.findBestDiscard(state1);
        System.out.println("\u63a8\u8350\u51fa\u724c: " + ai.formatCard(discard1));
    }
}
