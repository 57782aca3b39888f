/**
 * The table each guarded method compares its own key with: BattleUi's guardKey0..7 are 0..7,
 * GameCanvas's guardKey8..13 are 8..13, EnemyUnit's checksumA..D are 14..17 and Fighter's
 * guardSeedA/guardSeedB are 18/19.
 */
public final class Guard {
    /**
     * The position of each value is its key as the class comment lists it, so entries must not be
     * moved or reordered.
     */
    static public final int[] values = {
            11318, 43833, 15583, 11318, 52198, 14086, 2218, 20083,
            47931, 1970, 37799, 30138, 64121, 48983,
            13048, 40182, 51261, 17138,
            0xB3C7, 0x2C36 };
}
