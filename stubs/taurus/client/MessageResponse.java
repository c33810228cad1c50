// Stand-in for the Taurus framework's MessageResponse (no registry serves the framework): the game
// server's answer to a sent command. No server answers here, so it carries nothing.
package taurus.client;

public class MessageResponse {
}
