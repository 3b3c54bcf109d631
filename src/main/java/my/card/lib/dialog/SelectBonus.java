package my.card.lib.dialog;

/**
 * The bonus-choice dialog of a finished game level. Game_Play_Base only keeps a field of this
 * type; no member of it is used yet.
 */
public class SelectBonus {
}
