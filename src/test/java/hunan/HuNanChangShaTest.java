/*
 * Drives a HuNanChangSha robot through server-style messages and checks what it sends, its hand
 * and its meld and discard lists. CapturingClient records each send as text, and the helpers build
 * deal, draw, discard and offer params by their keys. Each test starts with a 13-card deal.
 * resetShared clears the static waiting state that ChangShaSuanFaTest keeps between tests and sets
 * the static session and token. The claim test also needs a MariaDB database reachable at db.url.
 */
package hunan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.taurus.core.entity.ITArray;
import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TArray;
import com.taurus.core.entity.TObject;

import taurus.client.Message;
import taurus.client.MessageResponse;
import taurus.client.TaurusClient;
import taurus.util.CardUtil;
import taurus.util.ChangShaSuanFaTest;

class HuNanChangShaTest {

	/** Keeps each command with its params as they were when sent. */
	static class CapturingClient extends TaurusClient {
		final List<String> sent = new ArrayList<>();

		@Override
		public void send(String cmd, ITObject params, Consumer<MessageResponse> callback) {
			// The params become text at send time, so later changes to them cannot alter the
			// record; the callback is ignored.
			sent.add(cmd + " " + params);
		}
	}

	private final CapturingClient client = new CapturingClient();
	private final HuNanChangSha robot = new HuNanChangSha();

	@BeforeEach
	void resetShared() {
		ChangShaSuanFaTest.isTin = false;
		ChangShaSuanFaTest.tinCards.clear();
		HuNanChangSha.session = "session";
		HuNanChangSha.token = "token";
	}

	private void deal(Integer... cards) {
		Message message = new Message();
		message.param = TObject.newInstance();
		message.param.putTArray("card_list", CardUtil.maJiangToTArray(List.of(cards)));
		robot.cardInHead("811", message, client);
	}

	private void draw(int card) {
		Message message = new Message();
		message.param = TObject.newInstance();
		message.param.putInt("player", 1);
		message.param.putInt("card", card);
		// The drawn card joins the hand, as the card_list in dealDrawAndDiscard shows.
		robot.getCard("819", message);
	}

	private void discard() {
		// One opponent discard, 204 under key 2; the other four maps are empty.
		robot.outCard(client, Map.of(2, List.of(204)), Map.of(), Map.of(), Map.of(), Map.of());
	}

	private static ITObject tip(int id, int type, int card, Integer... opcard) {
		ITObject tip = TObject.newInstance();
		tip.putInt("id", id);
		tip.putInt("type", type);
		tip.putInt("card", card);
		// opcard holds the hand cards the action would use.
		tip.putTArray("opcard", CardUtil.maJiangToTArray(List.of(opcard)));
		return tip;
	}

	private String offer(ITObject... tips) {
		ITArray tipList = TArray.newInstance();
		for (ITObject tip : tips) {
			tipList.addTObject(tip);
		}
		ITObject param = TObject.newInstance();
		param.putTArray("tip_list", tipList);
		// The return names the action taken, such as 胡牌, 吃杠 or 自杠 in the tests below.
		return robot.actionCard(param, client);
	}

	@Test
	void dealDrawAndDiscard() {
		// After draw(103) these are the same 14 cards as in AnalysersTest, where ai picks 102 and
		// waits on 101, 104, 107.
		deal(101, 102, 103, 105, 105, 105, 107, 108, 109, 102, 102, 104, 106);
		draw(103);
		discard();
		// card_list still holds 102 and the drawn 103, because the hand is sent before the discard
		// is taken out.
		assertEquals(List.of("611 {card=102, card_list=[101, 102, 103, 105, 105, 105, 107, 108, 109, 102, 102, 104, 106, 103], session=session,token}"), client.sent);
		// Removal by value drops the first 102, at index 1, and the later pair stays.
		assertEquals(List.of(101, 103, 105, 105, 105, 107, 108, 109, 102, 102, 104, 106, 103), robot.getChangShaCardInhand());
		assertEquals(List.of(102), robot.getChuGuoCardInhand());

		draw(101);
		discard();
		// The second 611 carries the first discard in outcard_list.
		assertTrue(client.sent.get(1).contains(", outcard_list=[102], card_list="));
		assertEquals(2, robot.getChuGuoCardInhand().size());
		assertEquals(13, robot.getChangShaCardInhand().size());
	}

	@Test
	void winAnywhereInTheTipsIsTaken() {
		deal(101, 102, 103, 105, 105, 107, 108, 109, 202, 202, 303, 304, 209);
		// The win tip comes second in the list yet beats the pong tip ahead of it.
		assertEquals("胡牌", offer(tip(3, 2, 105, 105), tip(7, 6, 209, 209)));
		// Taking a tip sends qi=0 with the chosen tip's id.
		assertEquals(List.of("612 {session=session,token, qi=0, id=7}"), client.sent);
	}

	@Test
	void pongTakenWhenItLeadsToAWaitAndDeclinedOtherwise() {
		// One suit: only the ting check (canPeng) can take the pong.
		deal(101, 102, 103, 104, 105, 106, 107, 108, 109, 102, 102, 105, 105);
		// Only one 109 is in hand, so this pong is declined, which sends qi=1, id=0.
		offer(tip(4, 2, 109, 109));
		// 105 has three copies; taking this pong sends id=3.
		offer(tip(3, 2, 105, 105));
		assertEquals(List.of("612 {session=session,token, qi=1, id=0}", "612 {session=session,token, qi=0, id=3}"), client.sent);
		assertEquals(List.of(105, 105, 105), robot.getpongGroup());
		// The first two 105s are removed and the third, dealt last, stays at the end.
		assertEquals(List.of(101, 102, 103, 104, 106, 107, 108, 109, 102, 102, 105), robot.getChangShaCardInhand());
	}

	@Test
	void chowTakenAsDiscardThenHandTiles() {
		deal(101, 104, 107, 201, 204, 207, 301, 304, 307, 109, 209, 309, 105);
		// A taken chow sends id=1, not the tip's id 9, in both chow tests.
		offer(tip(9, 1, 103, 104, 105));
		assertEquals(List.of("612 {session=session,token, qi=0, id=1}"), client.sent);
		// The group is the offered card, then opcard in the order given.
		assertEquals(List.of(103, 104, 105), robot.getchowGroup());
		assertEquals(List.of(101, 107, 201, 204, 207, 301, 304, 307, 109, 209, 309), robot.getChangShaCardInhand());
	}

	@Test
	void chowThatMakesTheHandWaitIsTaken() {
		// One suit: only the ting check (canChi) can take the chow.
		deal(101, 102, 103, 104, 105, 106, 108, 109, 102, 102, 105, 105, 107);
		// opcard 101, 102 follow 103 unsorted.
		offer(tip(9, 1, 103, 101, 102));
		assertEquals(List.of("612 {session=session,token, qi=0, id=1}"), client.sent);
		assertEquals(List.of(103, 101, 102), robot.getchowGroup());
	}

	@Test
	void exposedKongTakenWhileWaiting() {
		deal(106, 106, 106, 101, 102, 103, 107, 108, 109, 202, 202, 303, 304);
		// Three 106s leave the hand, leaving 10 cards; TingChecksTest shows those 10 still wait.
		assertEquals("吃杠", offer(tip(5, 3, 106, 106)));
		assertEquals(List.of("612 {session=session,token, qi=0, id=5}"), client.sent);
		assertEquals(List.of(101, 102, 103, 107, 108, 109, 202, 202, 303, 304), robot.getChangShaCardInhand());
	}

	@Test
	void selfKongTakenAfterADrawWhileWaiting() {
		deal(106, 106, 106, 101, 102, 103, 107, 108, 109, 202, 202, 303, 304);
		// The fourth 106 arrives by draw and supplies the four copies a self kong removes.
		draw(106);
		assertEquals("自杠", offer(tip(6, 4, 106, 106)));
		assertEquals(List.of("612 {session=session,token, qi=0, id=6}"), client.sent);
		assertEquals(List.of(101, 102, 103, 107, 108, 109, 202, 202, 303, 304), robot.getChangShaCardInhand());
	}

	@Test
	void exposedKongDeclinedWhenNotWaitingIsTheOnlyAnswer() {
		// The 10 cards left after a kong would be scattered singles, so the kong is declined with
		// id=0 and the hand keeps 13 cards.
		deal(106, 106, 106, 101, 104, 107, 201, 204, 207, 301, 304, 307, 309);
		offer(tip(5, 3, 106, 106));
		assertEquals(List.of("612 {session=session,token, qi=0, id=0}"), client.sent);
		assertEquals(13, robot.getChangShaCardInhand().size());
	}

	@Test
	void selfKongDeclinedWhileWaitingIsTheOnlyAnswer() {
		deal(106, 106, 106, 101, 102, 103, 107, 108, 109, 202, 202, 303, 304);
		// Only three 106s are held, fewer than the four a self kong removes, so it is declined.
		offer(tip(6, 4, 106, 106));
		assertEquals(List.of("612 {session=session,token, qi=0, id=0}"), client.sent);
	}

	@Test
	void claimRemovesTheDiscardOnlyForAHumanPlayer() throws Exception {
		// Needs a running database; schema.sql must create the account table used below.
		String url = System.getProperty("db.url", "jdbc:mariadb://localhost:3306/test?user=root");
		try (Connection connection = DriverManager.getConnection(url)) {
			connection.createStatement().execute(Files.readString(Path.of("src/main/resources/schema.sql")));
			// Delete first so both ids can be inserted again on every run.
			try (PreparedStatement delete = connection.prepareStatement("DELETE FROM account WHERE id IN (?, ?)");
					PreparedStatement insert = connection.prepareStatement("INSERT INTO account (id, jiqiren) VALUES (?, ?)")) {
				delete.setInt(1, 91001);
				delete.setInt(2, 91002);
				delete.executeUpdate();
				insert.setInt(1, 91001);
				// 91001 gets jiqiren 9998 and 91002 gets 0; the test name treats 91002 as the
				// human player.
				insert.setInt(2, 9998);
				insert.executeUpdate();
				insert.setInt(1, 91002);
				insert.setInt(2, 0);
				insert.executeUpdate();
			}
		}
		robot.getChuGuoCardInhand().addAll(List.of(105, 204));
		// A type 2 claim from 91001 and a type 4 claim from 91002 both leave the list as it was.
		robot.shanchuchuguopai(claim(105, 2, 91001));
		robot.shanchuchuguopai(claim(105, 4, 91002));
		assertEquals(List.of(105, 204), robot.getChuGuoCardInhand());
		// A type 1 claim from 91002 removes 105 and keeps 204.
		robot.shanchuchuguopai(claim(105, 1, 91002));
		assertEquals(List.of(204), robot.getChuGuoCardInhand());
	}

	private static ITObject claim(int card, int type, int playerid) {
		ITObject param = TObject.newInstance();
		param.putInt("card", card);
		param.putInt("type", type);
		param.putInt("playerid", playerid);
		return param;
	}
}
