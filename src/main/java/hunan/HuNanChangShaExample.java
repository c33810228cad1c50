/*
 * Plays one short scripted round against a HuNanChangSha robot with no game server behind it. It
 * sets the shared session and token, then feeds in the deal, a draw, a discard turn, a pong offer
 * and a claim on the robot's own discard. After each step it prints the hand, the pong group and
 * the discards. Each later step depends on the state the earlier ones left in the robot.
 */
package hunan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.taurus.core.entity.ITArray;
import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TArray;
import com.taurus.core.entity.TObject;

import taurus.client.Message;
import taurus.client.TaurusClient;
import taurus.util.CardUtil;

/**
 * 示例：代替游戏服务器的机器人运行时，依次调用 HuNanChangSha 的处理方法
 */
public class HuNanChangShaExample {

	public static void main(String[] args) {
		// session and token are static, so they are set once for every robot, before any handler
		// builds a reply.
		HuNanChangSha.session = "session";
		HuNanChangSha.token = "token";
		TaurusClient client = new TaurusClient();
		HuNanChangSha robot = new HuNanChangSha();

		// 发牌 811
		Message deal = message();
		// Thirteen cards coded as suit times 100 plus rank 1 to 9; 105 appears twice, so the later
		// pong offer on 105 has a pair to use.
		deal.param.putTArray("card_list", CardUtil.maJiangToTArray(List.of(101, 102, 103, 105, 105, 107, 108, 109, 202, 202, 303, 304, 209)));
		robot.cardInHead("811", deal, client);
		print("811", robot);

		// 摸牌通知 812，摸牌 819
		Message notice = message();
		notice.param.putInt("card", 306);
		// drawCard is static and gets no robot; the robot's hand takes 306 through getCard below.
		HuNanChangSha.drawCard("812", notice);
		Message draw = message();
		draw.param.putInt("player", 1);
		draw.param.putInt("card", 306);
		robot.getCard("819", draw);
		print("819", robot);

		// 出牌 611，桌上有对手打出的牌
		Map<Integer, List<Integer>> outcards = new HashMap<>();
		outcards.put(2, List.of(204, 301));
		Map<Integer, List<Integer>> none = new HashMap<>();
		// Only the first map holds cards (key 2 with 204 and 301); the other four parameters all
		// receive the same empty map.
		robot.outCard(client, outcards, none, none, none, none);
		print("611", robot);

		// 对手打出 105，提示可以碰 612
		ITObject tip = TObject.newInstance();
		tip.putInt("id", 1);
		// The tests use type 2 for a pong offer; opcard lists the hand card it would use.
		tip.putInt("type", 2);
		tip.putInt("card", 105);
		tip.putTArray("opcard", CardUtil.maJiangToTArray(List.of(105)));
		ITArray tipList = TArray.newInstance();
		tipList.addTObject(tip);
		ITObject offer = TObject.newInstance();
		offer.putTArray("tip_list", tipList);
		robot.actionCard(offer, client);
		print("612", robot);

		// 别人碰了机器人打出的牌
		ITObject claim = TObject.newInstance();
		// Claims the first card the robot discarded; get(0) throws if the outCard step above
		// recorded none.
		claim.putInt("card", robot.getChuGuoCardInhand().get(0));
		claim.putInt("type", 2);
		claim.putInt("playerid", 1);
		robot.shanchuchuguopai(claim);
		print("claim", robot);
	}

	/**
	 * Handlers read their fields from param, so each message starts with its own empty TObject.
	 */
	private static Message message() {
		Message message = new Message();
		message.param = TObject.newInstance();
		return message;
	}

	private static void print(String step, HuNanChangSha robot) {
		System.out.println(step + " 手牌: " + robot.getChangShaCardInhand() + " 碰: " + robot.getpongGroup()
				+ " 出过的牌: " + robot.getChuGuoCardInhand());
	}
}
