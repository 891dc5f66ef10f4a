/**
 * Extends HG without adding fields or methods, keeping only its inherited members.
 */
public class GameUtil extends HG {
}
