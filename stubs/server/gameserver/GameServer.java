// Stand-in for the game's server (not rebuilt): filled in by the accounts issue.
package gameserver;

public class GameServer {
}
