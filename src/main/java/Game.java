/**
 * Declares an empty subclass of GameCanvas that adds no fields or methods.
 */
public class Game extends GameCanvas {
}
