/*
 * Picks which card to discard from a Changsha mahjong hand. Each card is an int: the hundreds part
 * is the suit (1 to 3 for suits, higher for honors) and the last digit is the rank.
 * findBestDiscard copies the PlayerState once for each distinct discard and scores the copy with a
 * set of additive heuristics. It also asks checkTingCardsWithState which single drawn card would
 * then complete a win of melds plus a pair of rank 2, 5 or 8. Discards that leave the most waiting
 * cards are preferred first, then the highest score; win checks are memoized in tingCache, which
 * each findBestDiscard call clears first.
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

public class ai {
    /**
     * Ranks allowed for the winning pair and rewarded as waiting cards; filled once in the static
     * block and wrapped unmodifiable so the set cannot change at runtime.
     */
    private static final Set<Integer> JIANG_PAIS;

    // 门子类型常量
    private static final int DOOR_NONE = 0;      // 无门子
    /**
     * Door codes returned by getDoorType and turned into points by evaluateDoorType; the values
     * are only used as switch labels and are never compared by size.
     */
    private static final int DOOR_BIAN = 1;      // 边张
    private static final int DOOR_GE = 2;        // 隔张
    private static final int DOOR_XIANGLIN = 3;  // 相邻
    private static final int DOOR_DUIZI = 4;     // 对子
    /**
     * Both flags are set to true in findBestDiscard when the chosen discard leaves the hand
     * waiting; nothing in this class sets them back to false, so they stay true for later calls on
     * the same object.
     */
    public boolean isTinAi=false;//听牌
    public  boolean isTingpai=false;
    /**
     * Cleared together with tingCache at the start of every findBestDiscard call.
     */
    private Map<String, Double> scoreCache;
    /**
     * Maps the string from getStateKey to the waiting-card list computed for that state, including
     * empty lists for states with the wrong card count; callers receive the stored list object
     * itself.
     */
    private Map<String, List<Integer>> tingCache;

    static {
        Set<Integer> jiangSet = new HashSet<>();
        jiangSet.add(2);
        jiangSet.add(5);
        jiangSet.add(8);
        JIANG_PAIS = Collections.unmodifiableSet(jiangSet);
    }

    /**
     * Each instance keeps its own caches, so separate instances never share results.
     */
    public ai() {
        this.scoreCache = new HashMap<>();
        this.tingCache = new HashMap<>();
    }


    /////////////////////接口方法

    /**
     * 找到最佳出牌
     */
    public int findBestDiscard(PlayerState state) {
        // Prints the hand and meld counts, then simulates every distinct discard; all tracing goes
        // to standard output, so each call prints a full report.
        System.out.println("\n=== 长沙麻将AI出牌分析 ===");
        System.out.println("手牌(" + state.handCards.size() + "张): " + formatCards(state.handCards));

        // 显示明牌信息
        int pongGroups = state.getPongGroupCount();
        int gangGroups = state.getGangGroupCount();
        int chiGroups = state.getChiGroupCount();

        System.out.println("碰牌组数: " + pongGroups + "，杠牌组数: " + gangGroups + "，吃牌组数: " + chiGroups);

        // 清空缓存
        scoreCache.clear();
        // Emptied so that results from an earlier decision are not reused; within this call the
        // cache holds results for the simulated states only.
        tingCache.clear();

        long startTime = System.currentTimeMillis();

        Map<Integer, DiscardResult> results = new HashMap<>();
        // Duplicate cards collapse into one candidate, because discarding either copy of 205
        // leaves the same hand; with 205 three times only one simulation runs.
        Set<Integer> uniqueCards = new HashSet<>(state.handCards);

        // 只剩一张牌，必须打出
        if (state.handCards.size() == 1) {
            // A single remaining card is returned without scoring; an empty hand skips this branch
            // and the loop below, so the method returns -1.
            int onlyCard = state.handCards.get(0);
            System.out.println("只剩一张牌，必须出: " + formatCard(onlyCard));
            return onlyCard;
        }

        // 显示所有打出牌的评分
        for (int card : uniqueCards) {
            // Each candidate gets its own copied state, so the hand passed in is not changed by
            // the simulation.
            PlayerState newState = simulateDiscard(state, card);
            DiscardResult result = evaluateDiscardWithState(card, newState);
            results.put(card, result);
            System.out.printf("打出 %s: 评分=%.3f (听牌=%d张)%n",
                    formatCard(card), result.score, result.tingCards.size());
        }

        // 选择最优牌
        int bestCard = -1;
        // Starting from negative infinity lets the first candidate examined always take the lead,
        // whatever its score.
        double bestScore = Double.NEGATIVE_INFINITY;

        // 优先选择听牌的牌
        int maxTingCount = 0;
        // Waiting breadth outranks score: a discard that leaves three waiting cards beats one that
        // leaves two, even if its score is lower.
        for (DiscardResult result : results.values()) {
            if (result.tingCards.size() > maxTingCount) {
                maxTingCount = result.tingCards.size();
            }
        }

        if (maxTingCount > 0) {
            // 如果有听牌的牌，优先在听牌中选择评分最高的
            for (Map.Entry<Integer, DiscardResult> entry : results.entrySet()) {
                // Among discards tied on waiting count, only a strictly higher score replaces the
                // leader, so equal scores keep whichever entry the HashMap iteration reached
                // first.
                if (entry.getValue().tingCards.size() == maxTingCount) {
                    if (entry.getValue().score > bestScore) {
                        bestScore = entry.getValue().score;
                        bestCard = entry.getKey();
                    }
                }
            }
        } else {
            // 没有听牌，选择综合评分最高的
            for (Map.Entry<Integer, DiscardResult> entry : results.entrySet()) {
                // With no discard leaving the hand waiting, the score alone decides; for example,
                // a discard scoring 68 beats one scoring 45.
                if (entry.getValue().score > bestScore) {
                    bestScore = entry.getValue().score;
                    bestCard = entry.getKey();
                }
            }
        }

        long endTime = System.currentTimeMillis();
        System.out.printf("分析耗时: %dms%n", (endTime - startTime));

        // bestCard stays -1 only when no candidate was scored, which happens for an empty hand.
        if (bestCard != -1) {
            DiscardResult bestResult = results.get(bestCard);
            System.out.println("\n🎯 AI推荐出牌: " + formatCard(bestCard));
            if (!bestResult.tingCards.isEmpty()) {

                isTinAi=true;
                isTingpai=true;
                System.out.println("✅ 听牌，可听 " + bestResult.tingCards.size() + " 张牌:");
                System.out.println("----牌组----"+bestResult.tingCards);
                if(bestResult.tingCards.size()>0){
                    // The static list on ChangShaSuanFaTest is replaced with the chosen discard's
                    // waiting cards, so other code can read them after this call.
                    ChangShaSuanFaTest.tinCards.clear();
                    ChangShaSuanFaTest.tinCards.addAll(bestResult.tingCards);
                }



                List<String> tingCardsFormatted = bestResult.tingCards.stream()
                        .map(this::formatCard)
                        .collect(Collectors.toList());
                System.out.println("    " + String.join(" ", tingCardsFormatted));
            }
            System.out.println("综合评分: " + String.format("%.3f", bestResult.score));

        }

        // Returns the card value itself, not its position in the hand.
        return bestCard;
    }

    /**
     * 模拟打出指定牌后的状态
     */
    private PlayerState simulateDiscard(PlayerState originalState, int discardCard) {
        // Builds an independent copy: the hand and each meld group become new lists, so later
        // edits to the copy leave originalState untouched.
        PlayerState newState = new PlayerState();

        // 复制手牌并移除打出的牌
        newState.handCards = new ArrayList<>(originalState.handCards);
        // Passing an Integer object makes this a remove-by-value call that deletes only the first
        // matching copy; with 205 three times the copy keeps two.
        newState.handCards.remove(Integer.valueOf(discardCard));

        // 复制明牌
        for (List<Integer> group : originalState.pongGroups) {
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


    /////////////////////////////

    /**
     * 评分函数 - 长沙麻将专用
     */
    private DiscardResult evaluateDiscardWithState(int discardedCard, PlayerState state) {
        // hand is the hand after the discard, so every helper below sees the remaining cards
        // rather than the original hand.
        List<Integer> hand = state.handCards;
        // Adds up independent terms. For example, discarding a lone 109 when at most three wan
        // cards remain and nothing waits gives 10 base + 20 suit + 25 no door + 15 lonely - 2
        // terminal = 68.
        double totalScore = 0.0;

        // 基础分：每张牌都有基础价值
        totalScore += 10.0;

        // 1. 花色集中度评分
        double suitConcentrationScore = evaluateSuitConcentration(discardedCard, hand);
        totalScore += suitConcentrationScore;

        // 2. 门子类型评分
        int doorType = getDoorType(discardedCard, hand, state);
        // The door term ranges from +25 for an unconnected terminal down to -80 for a 258 pair, so
        // it often outweighs the other heuristic terms.
        double doorScore = evaluateDoorType(doorType, discardedCard);
        totalScore += doorScore;
        System.out.printf("  [综合] %s: 门子类型=%s, 门子评分=%.1f%n",
                formatCard(discardedCard), getDoorTypeName(doorType), doorScore);

        // 3. 如果是完整顺子中的牌，扣10分
        if (isInCompleteSequence(discardedCard, hand)) {
            // Penalizes throwing a card that would complete a run with two cards still held.
            System.out.println("  [警告] " + formatCard(discardedCard) + " 在完整顺子中，扣10分");
            totalScore -= 10.0;
        }

        // 4. 对子和刻子评分
        double pairScore = evaluatePairsAndPongs(discardedCard, hand);
        totalScore += pairScore;

        // 5. 绝对孤张评分（加分）
        if (isAbsolutelyLonely(discardedCard, hand)) {
            totalScore += 15.0;  // 孤张加分
            System.out.println("  [孤张] " + formatCard(discardedCard) + " 是绝对孤张，加15分");
        }

        // 6. 简化的牌型评分
        double structureScore = evaluateSimpleStructure(discardedCard, hand);
        totalScore += structureScore;

        // 7. 检查是否听牌（增加权重）
        List<Integer> tingCards = checkTingCardsWithState(state);
        // The waiting bonus dwarfs the heuristics: waiting on 102 and 105 adds 100 + 2×50 + 2×20
        // here, plus 50 in the block below, for 290 in total.
        if (!tingCards.isEmpty()) {
            totalScore += 100.0;  // 听牌加分更多
            totalScore += tingCards.size() * 50.0;  // 每张听牌加50分

            // 检查听牌是否有价值（258将）
            for (int tingCard : tingCards) {
                int value = getCardValue(tingCard);
                if (JIANG_PAIS.contains(value)) {
                    totalScore += 20.0;  // 听牌中有将牌价值更高
                }
            }
        }

        // 8. 听牌中有258将，额外加分
        if (!tingCards.isEmpty()) {
            // Adds a flat 50 once when any waiting card has rank 2, 5 or 8, on top of the 20 per
            // such card added above.
            boolean goodTingDirection = false;
            for (Integer tingCard : tingCards) {
                int tingValue = getCardValue(tingCard);
                if (JIANG_PAIS.contains(tingValue)) {
                    goodTingDirection = true;
                    break;
                }
            }

            if (goodTingDirection) {
                totalScore += 50.0;  // 朝向258将的听牌加分
                System.out.println("  [听牌方向] " + formatCard(discardedCard) +
                        " 朝向258将听牌，加50分");
            }
        }

        // The search depth is always passed as 0 by this method.
        return new DiscardResult(totalScore, tingCards, 0);
    }

    /**
     * Counts the remaining cards that share the discard's card/100 group: 3 or fewer adds 20, 8 or
     * more subtracts 15, and 4 to 7 adds nothing.
     */
    private double evaluateSuitConcentration(int card, List<Integer> hand) {
        int type = getCardType(card);

        int suitCount = 0;
        for (int c : hand) {
            if (getCardType(c) == type) {
                suitCount++;
            }
        }

        double score = 0;

        // 同花色剩余越少，打出加分越多；越多则扣分
        if (suitCount <= 3) {
            score += 20.0;
        } else if (suitCount >= 8) {
            score -= 15.0;
        }

        return score;
    }

    /**
     * 获取门子类型 - 对子识别在相邻之前
     */
    private int getDoorType(int card, List<Integer> hand, PlayerState state) {
        // Classifies the discarded card's link to the remaining hand by checking in a fixed order:
        // a kept copy, the middle of a run, edge cases at ranks 1, 2, 8 and 9, a neighbor one rank
        // away, then a gap of two. The first match returns.
        int type = getCardType(card);
        int value = getCardValue(card);

        // Honor cards are classed as having no door before the pair check, so even a paired honor
        // returns DOOR_NONE.
        if (type > 3) return DOOR_NONE;

        // 首先检查对子：手牌中有两张或以上相同的牌
        int originalCount = 1;  // 包含要打出的这张
        // state.handCards is the post-discard hand, so the count starts at 1 for the discarded
        // copy; a plain pair leaves one copy and counts 2.
        for (int c : state.handCards) {
            if (c == card) {
                originalCount++;
            }
        }

        // 原手牌中有两张或以上，就是对子
        if (originalCount >= 2) {
            // Any kept copy counts as a pair here, so a discard from a triple also lands in
            // DOOR_DUIZI and is penalized again by evaluatePairsAndPongs.
            return DOOR_DUIZI;
        }

        // 检查是否在顺子的中间（如456中的5）
        if (isInSequenceMiddle(card, hand)) {
            // Example: discarding 105 with 104 and 106 still held returns DOOR_XIANGLIN before any
            // edge checks run.
            return DOOR_XIANGLIN;
        }

        // 检查边张：12中的1或89中的9
        if (value == 1) {
            // 101 with 102 still held is an edge door.
            if (hand.contains(card + 1)) {
                return DOOR_BIAN;  // 1可以和2组成边张
            }
        } else if (value == 2) {
            // 2可以和1组成边张
            if (hand.contains(card - 1)) {
                return DOOR_BIAN;
            }
            // 2和3相邻
            if (hand.contains(card + 1)) {
                // A rank 2 counts as an edge only together with rank 1; together with rank 3 it
                // counts as adjacent.
                return DOOR_XIANGLIN;
            }
        } else if (value == 8) {
            // 8和7相邻
            if (hand.contains(card - 1)) {
                // Mirrors the rank 2 case: 8 with 7 counts as adjacent, and 8 with 9 counts as an
                // edge.
                return DOOR_XIANGLIN;
            }
            // 8可以和9组成边张
            if (hand.contains(card + 1)) {
                return DOOR_BIAN;
            }
        } else if (value == 9) {
            if (hand.contains(card - 1)) {
                return DOOR_BIAN;  // 9可以和8组成边张
            }
        }

        // 检查相邻：在手牌中找到差1的牌
        for (int other : hand) {
            // Any same-suit card one rank away makes an adjacent door, except the 1-2 and 8-9
            // combinations, which this loop skips.
            if (getCardType(other) == type) {
                int otherValue = getCardValue(other);
                int diff = Math.abs(otherValue - value);

                if (diff == 1) {
                    // 排除边张情况
                    if ((value == 1 && otherValue == 2) ||
                            (value == 2 && otherValue == 1) ||
                            (value == 8 && otherValue == 9) ||
                            (value == 9 && otherValue == 8)) {
                        continue;
                    }
                    return DOOR_XIANGLIN;  // 相邻门子
                }
            }
        }

        // 检查是否有隔张
        boolean hasGoodGeZhang = false;  // 好的隔张
        boolean hasBadGeZhang = false;   // 差的隔张

        for (int other : hand) {
            if (getCardType(other) == type) {
                int otherValue = getCardValue(other);
                int diff = Math.abs(otherValue - value);

                if (diff == 2) {  // 找到差2的牌
                    // Example: discarding 103 while 105 remains gives middle rank 4 and card 104,
                    // rebuilt as suit×100 + rank; if 104 is also held, the card counts as adjacent
                    // instead.
                    int middleValue = Math.min(value, otherValue) + 1;
                    int middleCard = type * 100 + middleValue;

                    // 检查是否已经有中间牌（如果有就变成相邻了）
                    if (hand.contains(middleCard)) {
                        return DOOR_XIANGLIN;
                    }

                    // 中间牌不是1或9为好隔张
                    if (middleValue == 1 || middleValue == 9) {
                        hasBadGeZhang = true;
                    } else {
                        hasGoodGeZhang = true;
                    }
                }
            }
        }

        // 优先返回好的隔张
        if (hasGoodGeZhang) {
            return DOOR_GE;
        }

        // 如果只有差的隔张，也返回隔张类型
        for (int other : hand) {
            if (getCardType(other) == type) {
                int otherValue = getCardValue(other);
                int diff = Math.abs(otherValue - value);

                if (diff == 2) {
                    int middleValue = Math.min(value, otherValue) + 1;
                    if (middleValue == 1 || middleValue == 9) {
                        return DOOR_GE;
                    }
                }
            }
        }

        // For a suit card, this is reached only when no kept copy and no same-suit card within two
        // ranks exist, which is the same condition that isAbsolutelyLonely checks.
        return DOOR_NONE;  // 无门子
    }

    /**
     * 获取门子类型名称（用于调试）
     */
    private String getDoorTypeName(int doorType) {
        // Used only for the printed trace; codes outside the five constants print a fallback
        // label.
        switch (doorType) {
            case DOOR_NONE: return "无门子";
            case DOOR_BIAN: return "边张门子";
            case DOOR_GE: return "隔张门子";
            case DOOR_XIANGLIN: return "相邻门子";
            case DOOR_DUIZI: return "对子";
            default: return "未知";
        }
    }

    private double evaluateDoorType(int doorType, int card) {
        // Positive points favor discarding. An unconnected card earns 20 to 25, an edge 15, and a
        // gap 5 to 10 with middle ranks highest; an adjacent card loses 15 and a pair loses 20 to
        // 80.
        double score = 0;
        int value = getCardValue(card);
        int type = getCardType(card);

        // 门子类型评分
        switch (doorType) {
            case DOOR_NONE:  // 无门子
                if (JIANG_PAIS.contains(value)) {
                    score += 20.0;  // 258将
                } else if (value == 1 || value == 9) {
                    score += 25.0;  // 19边张（大概率是孤张）
                } else {
                    score += 20.0;  // 普通孤张
                }
                break;

            case DOOR_BIAN:  // 边张
                score += 15.0;
                break;

            case DOOR_GE:  // 隔张
                if (value == 2 || value == 8) {
                    score += 5.0;
                } else if (value == 3 || value == 7) {
                    score += 8.0;
                } else {
                    // Gap cards of rank 4, 5 and 6 get 10; the 5 is in JIANG_PAIS, but this branch
                    // does not check that set.
                    score += 10.0;
                }
                break;

            case DOOR_XIANGLIN:  // 相邻
                // 在完整顺子中由其他函数处理
                // 这里就是普通相邻
                score -= 15.0;  // 减15分（不好的牌）
                break;

            case DOOR_DUIZI:  // 对子
                if (JIANG_PAIS.contains(value)) {
                    // Example: discarding one card of a 105 pair scores -80 here, against -20 for
                    // a 104 pair.
                    score -= 80.0;  // 对子将牌（非常好：可以补刻子）
                } else if (value == 9 && type == 1) {
                    // Type 1 is the suit that formatCard labels 万, so this case applies only to
                    // card 109.
                    score -= 30.0;  // 九万
                } else {
                    score -= 20.0;  // 普通对子
                }
                break;
        }

        return score;
    }
    /**
     * 检查是否在完整顺子中
     */
    private boolean isInCompleteSequence(int card, List<Integer> hand) {
        // Reports whether the discard, once gone, would have finished a run from cards still held;
        // for example, 104 qualifies with 102 and 103, with 105 and 106, or with 103 and 105.
        int type = getCardType(card);
        int value = getCardValue(card);

        if (type > 3) return false;

        // 检查手牌中是否有这张牌的顺子
        int cardCount = Collections.frequency(hand, card);

        // 如果手牌中没有这张牌，检查是否能组成顺子
        if (cardCount == 0) {
            // Neighbors are checked only when no copy of the card remains; if a copy is kept, the
            // method returns false.
            if (value == 1) {
                // 如果有23，那么可以和1组成顺子
                int card2 = card + 1;
                int card3 = card + 2;
                return hand.contains(card2) && hand.contains(card3);
            } else if (value == 9) {
                // 如果有78，那么可以和9组成顺子
                int card7 = card - 2;
                int card8 = card - 1;
                return hand.contains(card7) && hand.contains(card8);
            } else if (value >= 2 && value <= 8) {
                // 检查前两张或后两张是否都在手牌中
                int prev1 = card - 1;
                int prev2 = card - 2;
                // The rank guards keep each run inside the suit: for rank 2 the lower run would
                // need rank 0, and for rank 8 the upper run would need rank 10.
                if (value >= 3 && hand.contains(prev1) && hand.contains(prev2)) {
                    return true;
                }
                int next1 = card + 1;
                int next2 = card + 2;
                if (value <= 7 && hand.contains(next1) && hand.contains(next2)) {
                    return true;
                }
                // 检查两边都有牌的情况（如8中，有7和9）
                if (hand.contains(prev1) && hand.contains(next1)) {
                    return true;
                }
            }
        }

        return false;
    }

    private double evaluateSimpleStructure(int card, List<Integer> hand) {
        // Ranks 2, 5 and 8 lose 3 points and terminals 1 and 9 lose 2, so these cards are slightly
        // less likely to be discarded; honors score 0.
        double score = 0;
        int type = getCardType(card);
        int value = getCardValue(card);

        if (type > 3) return 0;

        // 1. 将牌（258）扣分
        if (JIANG_PAIS.contains(value)) {
            score -= 3.0;  // 结构组件（可能成对）
        }

        // 2. 19牌扣分
        if (value == 1 || value == 9) {
            score -= 2.0;
        }

        return score;
    }
    /**
     * 检查是否在顺子中间（如456中的5）
     */
    private boolean isInSequenceMiddle(int card, List<Integer> hand) {
        int type = getCardType(card);

        if (type > 3) return false;

        // 检查前后是否有相邻牌
        int prevCard = card - 1;
        int nextCard = card + 1;

        // Works on raw card numbers, so for 105 it looks for 104 and 106, both in the same suit.
        return hand.contains(prevCard) && hand.contains(nextCard);
    }

    private double evaluatePairsAndPongs(int card, List<Integer> hand) {
        // 打出后手牌中剩余的同牌数量
        int currentCount = Collections.frequency(hand, card);

        // 如果打出这张牌后，手牌中还有两张或以上相同的牌，那就是刻子
        // 也就是说，原始手牌中至少有三张这张牌
        int originalCount = currentCount + 1;  // 包含要打出的这张

        if (originalCount >= 3) {
            // 手牌中有三张或四张，打出一张后还剩两张或三张 → 刻子
            System.out.println("  [刻子] " + formatCard(card) + " 是刻子，扣50分");
            // Example: with 205 three times, discarding one leaves two, originalCount is 3, and
            // the score drops by 50; a plain pair returns 0 here.
            return -50.0;
        }

        return 0.0;
    }

    // 辅助函数
    private boolean isAbsolutelyLonely(int card, List<Integer> hand) {
        int type = getCardType(card);
        int value = getCardValue(card);

        if (type > 3) return false;

        // 检查是否有同花色的牌相隔2以内
        for (int other : hand) {
            if (getCardType(other) == type) {
                int otherValue = getCardValue(other);
                int diff = Math.abs(otherValue - value);
                // A difference of 0 (a kept copy), 1 or 2 disqualifies the card; for 104, any card
                // from 102 to 106 still held breaks it.
                if (diff <= 2) {
                    return false;  // 不是绝对孤张
                }
            }
        }
        return true;  // 绝对孤张
    }

    /**
     * 使用PlayerState检查听牌（考虑明牌）
     */
    public List<Integer> checkTingCardsWithState(PlayerState state) {
        // The key covers the sorted hand and every meld group, so identical states reached by
        // different routes reuse one stored result.
        String stateKey = getStateKey(state);
        if (tingCache.containsKey(stateKey)) {
            return tingCache.get(stateKey);
        }

        List<Integer> tingCards = new ArrayList<>();

        // 首先计算明牌占用的牌数
        int pongGroups = state.getPongGroupCount();
        int gangGroups = state.getGangGroupCount();
        int chiGroups = state.getChiGroupCount();

        // 总共使用的牌数 = 碰牌组数*3 + 杠牌组数*3 + 吃牌组数*3（杠的第四张由补牌补上）
        int usedCardsCount = pongGroups * 3 + gangGroups * 3 + chiGroups * 3;

        // 手牌加明牌应为13张，再摸一张等于14张
        int expectedHandCount = 14 - usedCardsCount - 1;  // 因为已经打出一张

        // With no melds the remaining hand must hold exactly 13 cards, one pong or kong leaves 10;
        // any other count returns an empty list, and that empty result is cached too.
        if (state.handCards.size() != expectedHandCount) {
            tingCache.put(stateKey, tingCards);
            return tingCards;
        }

        // 生成可能的胡牌
        Set<Integer> possibleHuCards = getReasonableHuCards(state.handCards);

        // Each candidate is tried as the fourteenth card; the result follows HashSet iteration
        // order, not sorted order.
        for (int huCard : possibleHuCards) {
            if (canHuWithState(state, huCard)) {
                tingCards.add(huCard);
            }
        }

        tingCache.put(stateKey, tingCards);
        return tingCards;
    }

    /**
     * 使用PlayerState检查胡牌
     */
    private boolean canHuWithState(PlayerState state, int huCard) {
        // 总共应该有14张牌（手牌+明牌+胡牌）
        int totalHandCards = state.handCards.size() + 1;  // 加上胡牌
        int pongCardsCount = state.getPongGroupCount() * 3;
        int gangCardsCount = state.getGangGroupCount() * 3;
        int chiCardsCount = state.getChiGroupCount() * 3;

        // 总牌数应该是14张
        int totalCards = totalHandCards + pongCardsCount + gangCardsCount + chiCardsCount;
        // Hand, winning card and exposed melds must total 14; a kong counts three cards, as its
        // fourth is made up by the replacement draw, so one kong with 10 hand cards gives 10 + 1 + 3 = 14.
        if (totalCards != 14) {
            return false;
        }

        // 创建包含胡牌的新手牌
        List<Integer> remainingHand = new ArrayList<>(state.handCards);
        // The drawn card goes into a copy, so the state's hand stays unchanged for the next
        // candidate.
        remainingHand.add(huCard);
        Collections.sort(remainingHand);

        // 检查是否可以胡（258将 + 面子）
        return canHuWith258(remainingHand);
    }

    /**
     * 检查是否可以胡（258将的简化规则）
     */
    boolean canHuWith258(List<Integer> hand) {
        // 支持的牌数：2, 5, 8, 11, 14
        if (hand.size() != 2 && hand.size() != 5 && hand.size() != 8 &&
                hand.size() != 11 && hand.size() != 14) {
            // Only sizes of the form 3n + 2 (one pair plus n melds) are accepted; 14 fits four
            // melds and a pair.
            return false;
        }

        // 复制并排序
        List<Integer> sortedHand = new ArrayList<>(hand);
        // Sorting places equal cards side by side, so every pair appears as two neighboring
        // elements.
        Collections.sort(sortedHand);

        // 尝试每一对258牌作为将牌
        for (int i = 0; i < sortedHand.size() - 1; i++) {
            // 检查是否有对子
            if (sortedHand.get(i).equals(sortedHand.get(i + 1))) {
                // 检查是否是258将
                int cardValue = getCardValue(sortedHand.get(i));
                // Only a rank 2, 5 or 8 pair may act as the pair, so 101 101 is never tried.
                if (JIANG_PAIS.contains(cardValue)) {
                    // 移除将牌，检查剩余牌是否能组成面子
                    List<Integer> tempHand = new ArrayList<>(sortedHand);
                    // With an int argument this is remove-by-index; after the first removal the
                    // second copy shifts into position i, so the two calls drop both cards of the
                    // pair.
                    tempHand.remove(i);
                    tempHand.remove(i);  // 删除对子

                    if (canFormMelds(tempHand)) {
                        // A pair that leaves unmatched cards does not end the search; the loop
                        // moves on to the next neighboring equal pair.
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 递归检查是否能组成面子
     */
    private boolean canFormMelds(List<Integer> hand) {
        // The recursion ends successfully once every card has been placed in a meld.
        if (hand.isEmpty()) return true;

        // Always places the lowest remaining card, which can only open a triplet or a run starting
        // at itself, so trying those two options with backtracking covers every split. Example:
        // 101 102 103 104 104 104 takes the run 101-103, then the triplet of 104, and returns
        // true.
        List<Integer> sorted = new ArrayList<>(hand);
        Collections.sort(sorted);

        // 尝试刻子
        if (sorted.size() >= 3 && sorted.get(0).equals(sorted.get(1)) &&
                sorted.get(1).equals(sorted.get(2))) {
            List<Integer> newHand = new ArrayList<>(sorted);
            newHand.remove(0);
            newHand.remove(0);
            newHand.remove(0);
            if (canFormMelds(newHand)) return true;
        }

        // 尝试顺子
        if (sorted.size() >= 3) {
            int first = sorted.get(0);
            int type = getCardType(first);

            // Honors never form runs, so they can leave the hand only as triplets.
            if (type <= 3) {  // 只有万筒条可以组成顺子
                int second = first + 1;
                int third = first + 2;

                if (sorted.contains(second) && sorted.contains(third)) {
                    List<Integer> newHand = new ArrayList<>(sorted);
                    // Integer.valueOf makes these remove-by-value calls, each deleting a single
                    // copy even when the hand holds duplicates.
                    newHand.remove(Integer.valueOf(first));
                    newHand.remove(Integer.valueOf(second));
                    newHand.remove(Integer.valueOf(third));

                    if (canFormMelds(newHand)) return true;
                }
            }
        }

        // Returns false when neither option works at the lowest card; for example, 101 101 102 103
        // 104 105 takes run 101-103 and leaves 101 104 105, which cannot open a triplet or a run.
        return false;
    }



    /**
     * 获取合理的胡牌列表
     */
    private Set<Integer> getReasonableHuCards(List<Integer> hand) {
        // Candidates are limited to held cards, their same-suit neighbors within ranks 1 to 9, and
        // every 2, 5 and 8 of the three suits; a hand holding 103 adds 102, 103 and 104.
        Set<Integer> possibleCards = new HashSet<>();

        // 1. 手牌中的牌都有可能成为胡牌
        for (int card : hand) {
            possibleCards.add(card);

            // 2. 这些牌的相邻牌（用于组成顺子）
            int type = getCardType(card);
            if (type <= 3) {
                int value = getCardValue(card);
                // The rank guards keep neighbors inside the suit: 101 adds only 102, and 109 adds
                // only 108.
                if (value > 1) {
                    possibleCards.add(card - 1);
                }
                if (value < 9) {
                    possibleCards.add(card + 1);
                }
            }
        }

        // 3. 258将牌
        for (int type = 1; type <= 3; type++) {
            // Every rank 2, 5 and 8 card of the three suits is added, so the candidate set always
            // holds at least nine cards.
            for (int jiang : JIANG_PAIS) {
                possibleCards.add(type * 100 + jiang);
            }
        }

        return possibleCards;
    }

    /**
     * 获取状态键
     */
    private String getStateKey(PlayerState state) {
        // 排序手牌
        List<Integer> sortedHand = new ArrayList<>(state.handCards);
        // Sorting the hand, each group and then the group strings makes the key independent of
        // insertion order, so hands [105, 104] and [104, 105] map to the same entry.
        Collections.sort(sortedHand);

        // 处理碰牌
        List<String> pongKeys = new ArrayList<>();
        for (List<Integer> group : state.pongGroups) {
            List<Integer> sorted = new ArrayList<>(group);
            Collections.sort(sorted);
            pongKeys.add(sorted.toString());
        }
        Collections.sort(pongKeys);

        // 处理杠牌
        List<String> gangKeys = new ArrayList<>();
        for (List<Integer> group : state.gangGroups) {
            List<Integer> sorted = new ArrayList<>(group);
            Collections.sort(sorted);
            gangKeys.add(sorted.toString());
        }
        Collections.sort(gangKeys);

        // 处理吃牌
        List<String> chiKeys = new ArrayList<>();
        for (List<Integer> group : state.chiGroups) {
            List<Integer> sorted = new ArrayList<>(group);
            Collections.sort(sorted);
            chiKeys.add(sorted.toString());
        }
        Collections.sort(chiKeys);

        // The meld lists stay separated by |, so a pong group and a chi group holding the same
        // cards produce different keys.
        return sortedHand.toString() + "|" + pongKeys.toString() + "|" +
                gangKeys.toString() + "|" + chiKeys.toString();
    }

    /**
     * 获取牌面值（0-9）
     */
    private int getCardValue(int card) {
        // The last decimal digit is the rank; for example, 207 gives 7.
        return card % 10;
    }

    /**
     * 获取牌花色（1-3为万筒条，大于3为字牌）
     */
    private int getCardType(int card) {
        // Integer division by 100 gives the suit; 207 gives 2, and any card below 100 gives 0.
        return card / 100;
    }

    /**
     * 格式化显示牌
     */
    String formatCard(int card) {
        int type = card / 100;
        int value = card % 10;

        // Types 1, 2 and 3 get their suit labels after the rank; every other type, including 0,
        // prints the same honor label without a rank.
        switch (type) {
            case 1: return value + "万";
            case 2: return value + "筒";
            case 3: return value + "条";
            default: return "字牌";
        }
    }

    /**
     * 格式化显示多张牌
     */
    private String formatCards(List<Integer> cards) {
        // Joins the labels with single spaces in list order, keeping duplicates.
        return cards.stream()
                .map(this::formatCard)
                .collect(Collectors.joining(" "));
    }

    /**
     * 评分结果类
     */
    private static class DiscardResult {
        /**
         * Holds one entry per distinct discard: the summed score and the waiting cards from
         * checkTingCardsWithState, which may be the same list object stored in tingCache.
         */
        double score;
        List<Integer> tingCards;
        int searchDepth;

        DiscardResult(double score, List<Integer> tingCards, int searchDepth) {
            this.score = score;
            this.tingCards = tingCards;
            this.searchDepth = searchDepth;
        }
    }
    public static void main(String[] args) {
        System.out.println("=== 长沙麻将测试（含碰杠吃牌） ===");

        ai ai = new ai();

        // 测试1：普通14张牌
        System.out.println("\n=== 测试1：普通14张牌 ===");
        PlayerState state1 = new PlayerState();
        // Arrays.asList gives a fixed-size list; findBestDiscard only reads it, and
        // simulateDiscard copies it into an ArrayList before removing anything.
        state1.handCards = Arrays.asList(207, 206, 205, 205, 205, 109, 108, 107, 107, 106, 104, 103, 102, 101);

        // The hand has 14 cards and no melds, so each simulated discard leaves the 13 cards that
        // checkTingCardsWithState requires.
        int discard1 = ai.findBestDiscard(state1);
        System.out.println("推荐出牌: " + ai.formatCard(discard1));
    }



}
