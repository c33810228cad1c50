/*
 * Drives one Changsha mahjong bot seat. Instance lists hold the bot's concealed hand, its pong and
 * chow melds and its own discards, and are filled from server commands 811 (dealt cards) and 819
 * (drawn card). actionCard answers a server tip list with message 612. It checks for a win first,
 * then exposed and concealed kongs gated on a ready-hand test, then pong, chow or type 5 from the
 * first tip only, and it removes committed cards from the hand. outCard picks a discard from all
 * visible cards and sends 611. Session, token and the analyser are static, so every instance
 * shares them.
 */
package hunan;

import com.game.Util;
import com.taurus.core.entity.ITArray;
import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TObject;
import com.taurus.core.plugin.database.DataBase;
import com.taurus.core.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import taurus.client.Message;
import taurus.client.MessageResponse;
import taurus.client.TaurusClient;
import taurus.util.CardUtil;
import taurus.util.ChangShaSuanFaTest;
import taurus.util.TinHuChi;
import taurus.util.TinHuGang;
import taurus.util.TinHuPeng;
import taurus.util.TingPaiChecker;

public class HuNanChangSha {

	/**
	 * Last card from a command 812 message; being static, any instance overwrites it.
	 */
	public static int changShaCard = 0;
	/**
	 * When true, blocks the fallback chow path in actionCard.
	 */
	public static boolean isTinChi=false;
	public static boolean isTinPeng=false;



	/**
	 * Concealed hand as card codes; claimed, melded and discarded cards are removed from it by
	 * value.
	 */
	private List<Integer> changShaCardInhand = new ArrayList<Integer>();
	private List<Integer> changShaCardInhandgang = new ArrayList<Integer>();
	/**
	 * This bot's discards in play order; outCard sends it before appending the new discard.
	 */
	private List<Integer> changShachuguopai = new ArrayList<Integer>();
	private List<Integer> gangdepai= new ArrayList<Integer>();
	/**
	 * One entry per card, so each pong adds three equal values.
	 */
	private List<Integer> pongGroup = new ArrayList<Integer>();
	/**
	 * Each chow adds the claimed card followed by the two cards taken from the hand.
	 */
	private List<Integer> chowGroup = new ArrayList<Integer>();
	public static int seat = 0;
	public static int playerId = 0;
	public static int cardToOut1 = 0;
	/**
	 * Joined with the token as "session,token" into the session field of every outgoing message.
	 */
	public static String session = "";
	public static String token = "";
	/**
	 * Shared by all instances: getCard sets its drawnCards and re-analyses the hand, and the pong,
	 * chow, pair, suit and discard decisions read it.
	 */
	private static ChangShaSuanFaTest changShaSuanFaTest = new ChangShaSuanFaTest();
	
	
	
	
	
	
	
	/**
	 * Returns the live list, so a caller's edits change this bot's state.
	 */
	public  List<Integer> getChangShaCardInhand() {
		return changShaCardInhand;
	}
	
	
	public  List<Integer> getgangdepai() {
		return gangdepai;
	}
	
	public  List<Integer> getchangShaCardInhandgang() {
		return changShaCardInhandgang;
	}

	public  List<Integer> getpongGroup() {
		return pongGroup;
	}
	public  List<Integer> getchowGroup() {
		return chowGroup;
	}
	
	public  List<Integer> getChuGuoCardInhand() {
		return changShachuguopai;
	}
	/**
	 * Handles command 812 only, storing its card in the static changShaCard; a missing param or
	 * other command leaves it unchanged.
	 */
	public static String drawCard(String command, Message message) {
		if (command.equalsIgnoreCase("812")) {
			ITObject param = message.param;
			if (param == null) {
				return null;
			}
			changShaCard = param.getInt("card");
		}
		return null;
	}

	/**
	 * For command 819, the card is taken as this bot's draw only when the message has a player
	 * key. The card is added to the hand and the whole hand is re-analysed.
	 */
	public String getCard(String command, Message message) {
		if (command.equalsIgnoreCase("819")) {
			ITObject param = message.param;
			if (param == null) {
				return null;
			}
			if(param.getInt("player") != null) {
				int drawnCard  = param.getInt("card"); // 摸到的kapai
				changShaSuanFaTest.drawnCards = drawnCard;
				changShaCardInhand.add(drawnCard);
				changShaSuanFaTest.analyzeHand(changShaCardInhand);
				
			}
		}
		return null;
	}
	
// 判断当前机器人是否适合碰
	public boolean shouldPong( int proposedCard) {
		return changShaSuanFaTest.shouldPong(proposedCard,changShaCardInhand );
	}
	/**
	 * Delegates to the shared analyser with the current concealed hand, as shouldPong does.
	 */
	public boolean shouldChow( int proposedCard) {
		return changShaSuanFaTest.shouldChow(proposedCard,changShaCardInhand );
	}
	
	/**
	 * For command 811, appends every card_list entry to whatever the hand already holds; the
	 * client argument is not used.
	 */
	public String cardInHead(String command, Message message, TaurusClient client) {
		if (command.equalsIgnoreCase("811")) {
			ITObject param = message.param;
			if (param == null) {
				return null;
			}
			
			ITArray cardList = param.getTArray("card_list");
			for (int i = 0; i < cardList.size(); i++) {
				changShaCardInhand.add(cardList.getInt(i));
			}
			
		}
		return null;
	}
	
	

	/**
	 * Sends at most one 612 reply per call. The returned string names a win or kong, otherwise
	 * null. Order matters because each stage returns as soon as it acts, so later stages only see
	 * tip lists without those types.
	 */
	public String actionCard( ITObject param,TaurusClient client) {
		ITObject params;
		int opcard = 0;
		int opcard1 = 0;
		int gangCard = 0;
		int card = 0;
		TinHuPeng tinHuPeng = new TinHuPeng();
		ITArray tipList = param.getTArray("tip_list");
		//id为0时表示不胡
		int id = 0;
		boolean canPeng = false;
		boolean canChi = false;
		boolean canGang = false;
		int type = 0;
		
		params = TObject.newInstance();
		// Any type 6 tip wins at once, whatever its position in the list.
		for (int i = 0; i < tipList.size(); i++) {
			TObject tip  = (TObject) tipList.get(i).getObject();  
			id = tip.getInt("id");
			type  = tip.getInt("type");
			tip.getTArray("opcard");
			// 优先判断胡
			if (type == 6) {
				params.putString("session", session + "," + token);
				params.putInt("qi", 0);
				params.putInt("id",id);
				client.send("612", params, response -> {
				});
				return "胡牌";
			} 
		}
		
		 canGang =false;
		 id =0;
		 type =0;
		 gangCard =0;
		
		// 获取听牌状态
		
		List<Integer> gangCardInhand = new ArrayList<Integer>();
		// Kong and ready-hand checks count melded cards as well as the concealed hand.
		gangCardInhand.addAll(changShaCardInhand);
		gangCardInhand.addAll(chowGroup);
		gangCardInhand.addAll(pongGroup);
		
		TingPaiChecker.TingResult tingResult = TingPaiChecker.checkTingPai(gangCardInhand);
		if (tingResult.isTingPai()) {
			// The first type 3 tip decides and returns. canGang is evaluated for every tip before
			// that, with true here and false in the concealed-kong loop.
			for (int i = 0; i < tipList.size(); i++) {
				TObject tip  = (TObject) tipList.get(i).getObject();
				type  = tip.getInt("type");
				gangCard  = tip.getTArray("opcard").getInt(0);
				id  = tip.getInt("id");
			
				// 杠
				 canGang = TinHuGang.canGang(gangCardInhand, gangCard,true);
					if(type == 3) {
					
						if(canGang) {
						//如果能胡直接杠
						System.out.println("听牌 +++进入吃杠===============================------------------------------------------------");
						params.putString("session", session + "," + token);
						params.putInt("qi", 0);
						params.putInt("id",id);
						// Takes three copies out of the hand, against four for the concealed kong
						// below.
						Util.removeCard(changShaCardInhand,gangCard, 3);
						client.send("612", params, response -> {
						});
						
						return "吃杠";
					}else {
						//如果没东西直接pass
						params.putString("session", session + "," + token);
						params.putInt("qi", 0);
						params.putInt("id",0);
						client.send("612", params, response -> {
						});
						return null;
					}
				
				}
			}
			
			
		} else {
			 // Without a ready hand, any exposed-kong offer is declined with id 0.
			 for (int i = 0; i < tipList.size(); i++) {
				TObject tip  = (TObject) tipList.get(i).getObject();  
				type  = tip.getInt("type");
				gangCard  = tip.getTArray("opcard").getInt(0);
				id  = tip.getInt("id");
				if(type == 3) {
					//如果没东西直接pass
					params.putString("session", session + "," + token);
					params.putInt("qi", 0);
					params.putInt("id",0);
					client.send("612", params, response -> {
					});
					return null;
				}
			}
		}
		
		
		
		id =0;
		type =0;
		gangCard =0;
		canGang = false;
		
		
		
		// 获取听牌状态
		if (tingResult.isTingPai()) {
			
			
			// Same pattern for type 4: the first such tip kongs if canGang allows, otherwise
			// passes.
			for (int i = 0; i < tipList.size(); i++) {
				TObject tip  = (TObject) tipList.get(i).getObject();
				type  = tip.getInt("type");
				gangCard  = tip.getTArray("opcard").getInt(0);
				id  = tip.getInt("id");
				 
				
				 
				// 判断是否开杠
				 canGang = TinHuGang.canGang(gangCardInhand, gangCard,false);
				
				if(type == 4) {
					System.out.println("最新自杠 还没进入下面，但是类型为4自杠了===========================");
					if(canGang) {
						System.out.println("听牌 +++进入自杠===============================------------------------------------------------");
						System.out.println("opcard3 ++++++++++++++++++ ++++++++++888    " + gangCard);
						System.out.println("id3 ++++++++++++++++++ ++++++++++7777    " + id);
						params.putString("session", session + "," + token);
						params.putInt("qi", 0);
						params.putInt("id",id);
						// All four copies are removed, since every copy of a concealed kong comes
						// from the hand.
						Util.removeCard(changShaCardInhand,gangCard, 4);
						client.send("612", params, response -> {
						});
						return "自杠";
					}else {
						// 过
						params.putString("session", session + "," + token);
						params.putInt("qi", 0);
						params.putInt("id",0);
						client.send("612", params, response -> {
						});
						return null;
					}
					
				}
			} 
		} else {
			// Without a ready hand, any concealed-kong offer is declined.
			for (int i = 0; i < tipList.size(); i++) {
				TObject tip  = (TObject) tipList.get(i).getObject();
				type  = tip.getInt("type");
				if(type == 4) {
					System.out.println("放弃自杠111=======================================");
					// 过
					params.putString("session", session + "," + token);
					params.putInt("qi", 0);
					params.putInt("id",0);
					client.send("612", params, response -> {
					});
					return null;
				}
			}
		}
		
		// 其他人出牌
		//对手 碰杠胡 后面的
		 canPeng =false;
		id =0;
		type =0;
		opcard =0;
		// From here only the first tip is read. card is the offered card, and the opcard entries
		// are values later removed from the hand; a second entry is read only for type 1.
		if(tipList.size() > 0 ) {
			TObject firstTip  = (TObject) tipList.get(0).getObject();  
			id  = firstTip.getInt("id");
			type  = firstTip.getInt("type");
			firstTip.getTArray("opcard");
			 card  = firstTip.getInt("card");
			 
			 // Computed for every tip type but consulted only in the chow branch.
			 canChi = TinHuChi.canChi(changShaCardInhand, card);

			opcard  = firstTip.getTArray("opcard").getInt(0);
			if(type == 1) {
				opcard1 = firstTip.getTArray("opcard").getInt(1);
			}
		}
		
		// Example: a pong of 105 adds 105 three times to pongGroup and takes two 105s from the
		// hand.
		if(type == 2) {
			// 碰
			 canPeng = tinHuPeng.canPeng(changShaCardInhand, opcard);
			 
			 
			 int pairCount = changShaSuanFaTest.countPairs(changShaCardInhand);
			 boolean allSameSuit = changShaSuanFaTest.isAllSameSuit(changShaCardInhand);
			
			// When canPeng holds and isTin is not set, the bot pongs at once. Otherwise it falls
			// back to shouldPong, which also needs fewer than 5 pairs, no suit check from
			// isAllSameSuit, and isTinPeng unset.
			if (canPeng && !ChangShaSuanFaTest.isTin) {
				System.out.println("===============进入听胡碰牌===============================");
				params.putString("session", session + "," + token);
				params.putInt("qi", 0);
				params.putInt("id", id);
				pongGroup.add(opcard);
				pongGroup.add(opcard);
				pongGroup.add(opcard);
				Util.removeCard(changShaCardInhand,opcard, 2);
			} else if (shouldPong(opcard) && pairCount<5 && !allSameSuit&&!isTinPeng) {
				params.putString("session", session + "," + token);
				params.putInt("qi", 0);
				params.putInt("id", id);
				pongGroup.add(opcard);
				pongGroup.add(opcard);
				pongGroup.add(opcard);
				Util.removeCard(changShaCardInhand,opcard, 2);
			}else {
				// 过
				params.putString("session", session + "," + token);
				// Pong and chow passes send qi 1 with id 0, while the kong passes above send qi 0.
				params.putInt("qi", 1);
				params.putInt("id", 0);
			}
		} else if (type == 3) {
			// 杠
			 int pairCount = changShaSuanFaTest.countPairs(changShaCardInhand);
			 boolean allSameSuit = changShaSuanFaTest.isAllSameSuit(changShaCardInhand);
			
			 if(pairCount<5&&!allSameSuit) {
					params.putString("session", session + "," + token);
					params.putInt("qi", 0);
					params.putInt("id", id);
					Util.removeCard(changShaCardInhand,opcard, 3);
				} else {
					params.putString("session", session + "," + token);
					params.putInt("qi", 0);
					params.putInt("id", 0);

				} 
			

		} else if (type == 1){//吃
			
	
			 int pairCount = changShaSuanFaTest.countPairs(changShaCardInhand);
			 boolean allSameSuit = changShaSuanFaTest.isAllSameSuit(changShaCardInhand);
			
			// Chows at once when TinHuChi allows it, isMoreThanLast holds and isTin is unset.
			// Otherwise it uses the shouldChow fallback under the same pair, suit and isTinChi
			// limits as pong. Both paths send id 1 rather than the tip's id.
			if (canChi && TinHuChi.isMoreThanLast() && !ChangShaSuanFaTest.isTin) {
				System.out.println("===============进入听胡吃牌==================");
				params.putString("session", session + "," + token);
				params.putInt("qi", 0);
				params.putInt("id", 1);	
				// Example: card 105 with opcard 104 and 106 appends 105, 104, 106 and removes one
				// 104 and one 106 from the hand.
				chowGroup.add(card);
				chowGroup.add(opcard);
				chowGroup.add(opcard1);
				Util.removeCard(changShaCardInhand,opcard, 1);
				Util.removeCard(changShaCardInhand,opcard1, 1);
			} else {
				System.out.println("isTin ++++++++++++++++++++++++++++++++++++" +isTinChi);
				if (shouldChow(card) && pairCount<5 && !allSameSuit&&!isTinChi) {
					params.putString("session", session + "," + token);
					params.putInt("qi", 0);
					params.putInt("id", 1);
					chowGroup.add(card);
					chowGroup.add(opcard);
					chowGroup.add(opcard1);
					Util.removeCard(changShaCardInhand,opcard, 1);
					Util.removeCard(changShaCardInhand,opcard1, 1);
				}else {
					// 过
					params.putString("session", session + "," + token);
					params.putInt("qi", 1);
					params.putInt("id", 0);
				}
			}

		}else if(type == 5) {
				params.putString("session", session + "," + token);
				params.putInt("qi", 0);
				params.putInt("id", 1);

				Util.removeCard(changShaCardInhand,opcard, 1);
		}
		// An empty tip list or unmatched type still reaches here, sending params with no fields
		// set.
		client.send("612", params, response -> {
		});
		return null;
	}
	
	/**
	 * 检查杠牌花色是否与手牌中数量达到9张的花色一致
	 * 
	 * @param handCards    手牌
	 * @param gangCard 要杠的牌
	 * @return 找到的第一个数量不少于9张的花色与杠牌花色相同，或没有这样的花色时返回 true；否则返回 false。
	 */

	public static boolean isAllSameSuitgang(List<Integer> handCards, int gangCard) {
		// 创建一个映射，记录每种花色的牌数量
		Map<Integer, Integer> suitCountMap = new HashMap<>();

		// Suit is the hundreds digit. Example: nine cards 101 to 109 give suit 1 a count of 9, so
		// gangCard 105 returns true and 203 returns false. With no suit at 9 or more, the result
		// is true.
		for (Integer card : handCards) {
			// 提取牌的花色（百位数）
			int suit = card / 100;
			// 更新该花色的牌数量
			suitCountMap.put(suit, suitCountMap.getOrDefault(suit, 0) + 1);
		}
		
		// 遍历映射，查找是否有花色的牌数量满足条件
		for (Map.Entry<Integer, Integer> entry : suitCountMap.entrySet()) {
			int suit = entry.getKey();
			int count = entry.getValue();
			// Returns on the first qualifying suit, so HashMap iteration order decides if two
			// suits both reach 9.
			if (count >= 9) {
				// 如果找到了满足条件的花色，检查杠牌的花色是否与该花色相同
				int gangSuit = gangCard / 100;
				if (suit == gangSuit) {
					return true;
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Only checks for command 820 and a param; it changes no state and always returns null.
	 */
	public static String changePlayer(String command, Message message) {
		if (command.equalsIgnoreCase("820")) {
			ITObject param = message.param;
			if (param == null) {
				return null;
			}
			
			
		}
		return null;
	}
	
	
	
	/**
	 * Gathers every card seen on the table, whether discarded, chowed, ponged or konged by any
	 * player, so the analyser can weigh what is still live. It then sends the choice as 611 and
	 * moves the card from hand to discards.
	 */
	public String outCard(TaurusClient client,Map<Integer,List<Integer>> playerOutcardsMap,Map<Integer,List<Integer>> playerchisMap,Map<Integer,List<Integer>> playerpengsMap,Map<Integer,List<Integer>> playermingsMap,Map<Integer,List<Integer>> playerzisMap) {
		ITObject params;
		int cardToOut = 0;
		List<Integer> resultList = new ArrayList<>();
		 for (List<Integer> cards : playerOutcardsMap.values()) {
			 resultList.addAll(cards); 
			} 
		 for (List<Integer> chis : playerchisMap.values()) {
			 resultList.addAll(chis); 
			} 
		 
		 for (List<Integer> pengs : playerpengsMap.values()) {
			 resultList.addAll(pengs); 
			} 
		 
		 for (List<Integer> minggangs : playermingsMap.values()) {
			 resultList.addAll(minggangs); 
			} 
		 
		 for (List<Integer> zigang : playerzisMap.values()) {
			 resultList.addAll(zigang); 
			} 
		
		// A null or empty suggestion falls back to the first card in the hand, which then must not
		// be empty.
		String changShaOutCard = changShaSuanFaTest.outCardSuanFa(changShaCardInhand,pongGroup,chowGroup,resultList);
		params = TObject.newInstance();
		if(StringUtil.isNotEmpty(changShaOutCard)) {
			 cardToOut = Integer.parseInt(changShaOutCard);
		}else {
			 cardToOut = changShaCardInhand.get(0);
		}
		
		params.putInt("card", cardToOut);
		// outcard_list carries only earlier discards and is omitted when there are none.
		int size = changShachuguopai.size();
		if (size >= 1) {
			params.putTArray("outcard_list", CardUtil.maJiangToTArray(changShachuguopai));}
	
		// card_list still includes cardToOut, because the removal happens afterwards.
		params.putTArray("card_list", CardUtil.maJiangToTArray(changShaCardInhand));
		
		
		changShachuguopai.add(cardToOut);
		// 把手里打出的牌从列表中删掉
		changShaCardInhand.remove( (Integer) cardToOut);
		params.putString("session", session + "," + token);
		client.send("611", params, response -> {
		});
		return null;
	}
	
	/**
	 * When a discard is claimed by a player whose id is outside the queried account list, with
	 * type 1, 2, 3 or 5, one matching card is dropped from this bot's discard list.
	 */
	public String shanchuchuguopai(ITObject param) {
		if(param == null) {
			return null;
		}
		Integer card = param.getInt("card");
		Integer type  = param.getInt("type");
		param.getInt("from_seat");
		Integer playerid = param.getInt("playerid");
		 // Runs this query on every call.
		 String sql = String.format("SELECT id FROM `account` WHERE jiqiren=9998");
		 try {
			ITArray robotIds = DataBase.use().executeQueryByTArray(sql);
			 List<Integer> robotIdsList = new ArrayList<>();
	            for (int j = 0; j < robotIds.size(); j++) {
	                ITObject robotObject = robotIds.getTObject(j);
	                robotIdsList.add(robotObject.getInt("id"));
	            }
	            if(!robotIdsList.contains(playerid)) {
	            	if(type == 2 ||  type == 3 || type == 5 || type == 1) {
	        			// card is an Integer, so this removes the first equal value rather than an
	        			// index.
	        			getChuGuoCardInhand().remove(card);
	        		}
	            }
	           
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		
		
		 return null;
	}
	
	
	
}
