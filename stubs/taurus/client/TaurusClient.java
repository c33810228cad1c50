// Stand-in for the Taurus framework's TaurusClient, the connection to the game server (a game's server
// is not rebuilt here): send prints the command and its params; no server answers, so the callback is
// never called. Tests and the example may override send to capture what the robot sends.
package taurus.client;

import java.util.function.Consumer;

import com.taurus.core.entity.ITObject;

public class TaurusClient {

	public void send(String cmd, ITObject params, Consumer<MessageResponse> callback) {
		System.out.println("send " + cmd + " " + params);
	}
}
