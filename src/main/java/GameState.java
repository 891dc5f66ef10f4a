/**
 * Subclasses GameCanvas without members of its own, so it adds no behavior.
 */
public class GameState extends GameCanvas {
}
