/**
 * Runs the actor side of the game on the static arrays in GameState, with no instance state. Its
 * jobs are copying and persisting save slots, launching and moving projectiles, ticking area
 * pickups and markers, applying damage and status effects, and driving each monster's targeting,
 * attacks and movement. Every method reads and writes GameState rows whose columns have fixed
 * meanings, such as actors[i][13] for an actor's life state and beamObjects[j][12] for a
 * projectile's remaining hits. Attacks start in activateWeapon or updatePlayerActions and go
 * through spawnProjectile or spawnPickup; the per-frame updaters then call shootAtTargets to hit
 * monsters and markers, or hitTargetsInRadius to hit the player and tracked entities, and both end
 * in damageEntity or a direct health change. Sorted-list ids are offset by kind: an actor uses its
 * row, an entity its row + 100, a projectile its row + 400 and a marker its row + 500, while 600
 * is moved whenever the player's y changes.
 */
public final class Actor {

    /**
     * With scaleMultiplier this forms the 3/2 factor applied to every radius, distance and speed
     * in this class. Each use multiplies before it divides, so 12 * 3 / 2 gives 18 and a squared
     * threshold of 324. Changing either value rescales all hit areas and all movement at once.
     */
    private static short scaleDivisor = 2;

    /**
     * Numerator of the 3/2 scale. Note that 3 * 3 / 2 truncates to 4, which is why getBaseOffsetY
     * and the marker aim points sit four units above a sprite's bottom.
     */
    private static short scaleMultiplier = 3;

    /**
     * Copies save slot number slot into the live player fields and is the exact inverse of
     * storeSlot. saveToStream and loadFromStream persist slots 0 to 2. Values are copied element
     * by element into the existing live arrays, so a later edit to the live state does not touch
     * the slot until storeSlot runs.
     */
    public static void loadSlot(int slot) {
        GameState.playerClass = GameState.slotClasses[slot];
        GameState.playerLevel = GameState.slotLevels[slot];
        GameState.score = GameState.slotScores[slot];
        GameState.bonusPoints = GameState.slotBonusPoints[slot];

        // The counts are twenty equipment entries, two rows of five stat bonuses, four drop flags,
        // and seven unlock and done entries. They must match storeSlot and the loops in
        // saveToStream and loadFromStream, or slots will read and write past each other.
        for (int k = 0; k < 20; k++)
            GameState.equipped[k] = GameState.slotEquipped[slot][k];

        for (int k = 0; k < 5; k++) {
            GameState.statBonus[0][k] = GameState.slotStatBonus[slot][0][k];
            GameState.statBonus[1][k] = GameState.slotStatBonus[slot][1][k];
        }

        GameState.weaponLevel = GameState.slotWeaponLevels[slot];
        GameState.spellLevel = GameState.slotSpellLevels[slot];
        GameState.rightItemLevel = GameState.slotRightItemLevels[slot];
        GameState.leftItemLevel = GameState.slotLeftItemLevels[slot];

        // A stored drop flag is a number, and any nonzero value loads as taken, not only 1.
        for (int k = 0; k < 4; k++) {
            if (GameState.slotDropsTaken[slot][k] == 0)
                GameState.slotTaken[k] = false;
            else
                GameState.slotTaken[k] = true;
        }

        GameState.baseHp = GameState.slotBaseHp[slot];
        GameState.baseMp = GameState.slotBaseMp[slot];
        GameState.experience = GameState.slotExperience[slot];

        GameState.chapter = GameState.slotChapters[slot];
        for (int k = 0; k < 7; k++)
            GameState.unlockMask[k] = GameState.slotUnlockMasks[slot][k];

        for (int k = 0; k < 7; k++)
            GameState.flagsDone[k] = GameState.slotFlagsDone[slot][k];

        // runLevel is derived from the freshly loaded chapter, so chapter must be copied first.
        // storeSlot never writes runLevel back; it exists only in the live state.
        GameState.runLevel = (short) GameState.chapter;
    }

    /**
     * Writes the live player fields into save slot number slot, mirroring loadSlot field for
     * field. Only the in-memory slot arrays change; nothing reaches storage until saveToStream
     * runs.
     */
    public static void storeSlot(int slot) {
        GameState.slotClasses[slot] = GameState.playerClass;
        GameState.slotLevels[slot] = GameState.playerLevel;
        GameState.slotScores[slot] = GameState.score;
        GameState.slotBonusPoints[slot] = GameState.bonusPoints;

        for (int k = 0; k < 20; k++)
            GameState.slotEquipped[slot][k] = GameState.equipped[k];

        for (int k = 0; k < 5; k++) {
            GameState.slotStatBonus[slot][0][k] = GameState.statBonus[0][k];
            GameState.slotStatBonus[slot][1][k] = GameState.statBonus[1][k];
        }

        GameState.slotWeaponLevels[slot] = GameState.weaponLevel;
        GameState.slotSpellLevels[slot] = GameState.spellLevel;
        GameState.slotRightItemLevels[slot] = GameState.rightItemLevel;
        GameState.slotLeftItemLevels[slot] = GameState.leftItemLevel;

        // Booleans are stored as 1 or 0 so that each one fits the single byte saveToStream writes
        // for it.
        for (int k = 0; k < 4; k++) {
            if (GameState.slotTaken[k])
                GameState.slotDropsTaken[slot][k] = 1;
            else
                GameState.slotDropsTaken[slot][k] = 0;
        }

        GameState.slotBaseHp[slot] = GameState.baseHp;
        GameState.slotBaseMp[slot] = GameState.baseMp;
        GameState.slotExperience[slot] = GameState.experience;
        GameState.slotChapters[slot] = GameState.chapter;
        for (int k = 0; k < 7; k++)
            GameState.slotUnlockMasks[slot][k] = GameState.unlockMask[k];

        for (int k = 0; k < 7; k++)
            GameState.slotFlagsDone[slot][k] = GameState.flagsDone[k];
    }

    /**
     * Writes all three slots, then ten per-chapter records, into save record 3, between
     * HG.beginSave and HG.flushSave(3). The write order and each field's width together define the
     * format that loadFromStream reads back field by field. Any field that is added, removed or
     * reordered must change in both methods together. Any exception is swallowed, so the caller
     * never learns that a save failed, and the four HG buffer fields keep their values because the
     * lines that clear them are skipped.
     */
    public static void saveToStream() {
        try {
            HG.beginSave();
            for (short s = 0; s < 3; s = (short) (s + 1)) {
                HG.saveWriter.writeShort(GameState.slotClasses[s]);
                // Level, score and bonus points go out as single bytes. The cast keeps only the
                // low eight bits, so a value of 300 is written as 44.
                HG.saveWriter.writeByte((byte) GameState.slotLevels[s]);
                HG.saveWriter.writeByte((byte) GameState.slotScores[s]);
                HG.saveWriter.writeByte((byte) GameState.slotBonusPoints[s]);
                short k;
                for (k = 0; k < 20; k = (short) (k + 1))
                    HG.saveWriter.writeShort(GameState.slotEquipped[s][k]);

                for (k = 0; k < 5; k = (short) (k + 1)) {
                    HG.saveWriter.writeShort(GameState.slotStatBonus[s][0][k]);
                    HG.saveWriter.writeShort(GameState.slotStatBonus[s][1][k]);
                }

                HG.saveWriter.writeShort(GameState.slotWeaponLevels[s]);
                HG.saveWriter.writeShort(GameState.slotSpellLevels[s]);
                HG.saveWriter.writeShort(GameState.slotRightItemLevels[s]);
                HG.saveWriter.writeShort(GameState.slotLeftItemLevels[s]);
                // Drop flags are written as one byte each, which fits the 0 and 1 values storeSlot
                // puts there.
                for (k = 0; k < 4; k = (short) (k + 1))
                    HG.saveWriter.writeByte(GameState.slotDropsTaken[s][k]);

                HG.saveWriter.writeShort(GameState.slotBaseHp[s]);
                HG.saveWriter.writeShort(GameState.slotBaseMp[s]);
                HG.saveWriter.writeInt(GameState.slotExperience[s]);
                HG.saveWriter.writeInt(GameState.slotChapters[s]);
                for (k = 0; k < 7; k = (short) (k + 1))
                    HG.saveWriter.writeInt(GameState.slotUnlockMasks[s][k]);

                for (k = 0; k < 7; k = (short) (k + 1))
                    HG.saveWriter.writeByte(GameState.slotFlagsDone[s][k]);
            }

            // Ten chapter records follow the three slots. Each is one byte followed by three ints,
            // and loadFromStream reads them with the same widths.
            for (short s = 0; s < 10; s = (short) (s + 1)) {
                HG.saveWriter.writeByte(GameState.chapterCleared[s]);
                HG.saveWriter.writeInt(GameState.bestLevelScore[s]);
                HG.saveWriter.writeInt(GameState.bestLevelRound[s]);
                HG.saveWriter.writeInt(GameState.bestLevelStat[s]);
            }

            // Record 3 is the number loadFromStream checks with HG.recordExists and reads with
            // HG.loadSave.
            HG.flushSave(3);
            // The buffer fields are cleared only after a successful flush. An exception jumps
            // straight to the empty catch and skips these four lines.
            HG.saveBuffer = null;
            HG.saveWriter = null;
            HG.loadBuffer = null;
            HG.loadReader = null;
        } catch (Exception exception) {}
    }

    /**
     * Restores the three save slots and the ten chapter records from save record 3, reading fields
     * in exactly the order and widths saveToStream wrote them. When the record is absent it fills
     * every slot with starting values instead. An exception part way through is swallowed: fields
     * read before the failure hold stored values and the rest keep what they held before. Only the
     * slot arrays are filled; loadSlot must run afterwards to make one slot live.
     */
    public static void loadFromStream() {
        try {
            if (HG.recordExists(3)) {
                HG.loadSave(3);
                for (short s = 0; s < 3; s = (short) (s + 1)) {
                    GameState.slotClasses[s] = HG.loadReader.readShort();
                    // Level, score and bonus points come back from single bytes, matching the
                    // writeByte calls in saveToStream.
                    GameState.slotLevels[s] = HG.loadReader.readByte();
                    GameState.slotScores[s] = HG.loadReader.readByte();
                    GameState.slotBonusPoints[s] = HG.loadReader.readByte();
                    short k;
                    for (k = 0; k < 20; k = (short) (k + 1))
                        GameState.slotEquipped[s][k] = HG.loadReader.readShort();

                    for (k = 0; k < 5; k = (short) (k + 1)) {
                        GameState.slotStatBonus[s][0][k] = HG.loadReader.readShort();
                        GameState.slotStatBonus[s][1][k] = HG.loadReader.readShort();
                    }

                    GameState.slotWeaponLevels[s] = HG.loadReader.readShort();
                    GameState.slotSpellLevels[s] = HG.loadReader.readShort();
                    GameState.slotRightItemLevels[s] = HG.loadReader.readShort();
                    GameState.slotLeftItemLevels[s] = HG.loadReader.readShort();
                    for (k = 0; k < 4; k = (short) (k + 1))
                        GameState.slotDropsTaken[s][k] = HG.loadReader.readByte();

                    GameState.slotBaseHp[s] = HG.loadReader.readShort();
                    GameState.slotBaseMp[s] = HG.loadReader.readShort();
                    GameState.slotExperience[s] = HG.loadReader.readInt();
                    GameState.slotChapters[s] = HG.loadReader.readInt();
                    for (k = 0; k < 7; k = (short) (k + 1))
                        GameState.slotUnlockMasks[s][k] = HG.loadReader.readInt();

                    for (k = 0; k < 7; k = (short) (k + 1))
                        GameState.slotFlagsDone[s][k] = HG.loadReader.readByte();
                }

                // Each chapter record is read as the cleared flag, then the best score, round and
                // stat, in the same layout saveToStream writes.
                for (short s = 0; s < 10; s = (short) (s + 1)) {
                    GameState.chapterCleared[s] = HG.loadReader.readByte();
                    GameState.bestLevelScore[s] = HG.loadReader.readInt();
                    GameState.bestLevelRound[s] = HG.loadReader.readInt();
                    GameState.bestLevelStat[s] = HG.loadReader.readInt();
                }

                // The buffer fields are cleared only after a complete read; the new-game branch
                // below never touches them.
                HG.saveBuffer = null;
                HG.saveWriter = null;
                HG.loadBuffer = null;
                HG.loadReader = null;
            } else {
                // A fresh slot starts with class, level, score, equipment, stat bonuses, drops,
                // unlocks and flags at 0. Weapon, spell and both item levels, base HP and MP, and
                // the chapter start at 1.
                for (short s = 0; s < 3; s = (short) (s + 1)) {
                    GameState.slotClasses[s] = 0;
                    GameState.slotLevels[s] = 0;
                    GameState.slotScores[s] = 0;
                    GameState.slotBonusPoints[s] = 0;
                    short k;
                    for (k = 0; k < 20; k = (short) (k + 1))
                        GameState.slotEquipped[s][k] = 0;

                    for (k = 0; k < 5; k = (short) (k + 1)) {
                        GameState.slotStatBonus[s][0][k] = 0;
                        GameState.slotStatBonus[s][1][k] = 0;
                    }

                    GameState.slotWeaponLevels[s] = 1;
                    GameState.slotSpellLevels[s] = 1;
                    GameState.slotRightItemLevels[s] = 1;
                    GameState.slotLeftItemLevels[s] = 1;
                    for (k = 0; k < 4; k = (short) (k + 1))
                        GameState.slotDropsTaken[s][k] = 0;

                    GameState.slotBaseHp[s] = 1;
                    GameState.slotBaseMp[s] = 1;
                    GameState.slotExperience[s] = 0;
                    GameState.slotChapters[s] = 1;
                    for (k = 0; k < 7; k = (short) (k + 1))
                        GameState.slotUnlockMasks[s][k] = 0;

                    for (k = 0; k < 7; k = (short) (k + 1))
                        GameState.slotFlagsDone[s][k] = 0;
                }

                for (short s = 0; s < 10; s = (short) (s + 1)) {
                    GameState.chapterCleared[s] = 0;
                    // A new game seeds each chapter's best score from defaultItemIds rather than
                    // 0, so defaultItemIds needs at least ten entries. Otherwise the index throws
                    // and the empty catch leaves the remaining records unset.
                    GameState.bestLevelScore[s] = GameState.defaultItemIds[s];
                    GameState.bestLevelRound[s] = 0;
                    GameState.bestLevelStat[s] = 0;
                }
            }
        } catch (Exception exception) {}
    }

    /**
     * Sums a per-kind value over the live actors near (x, y) and scales the total by the level
     * average. An actor counts when its state is 1 to 15 and its centre, its position plus its
     * kind's offsets, lies within 18 units; actors whose behaviour group actors[e][20] / 16 is 4
     * are skipped. Each counted actor adds column level + 9 of its kind's dialogTexts row. Two
     * such actors worth 6 and 4 give 10, which then goes through scaleByLevel and is truncated to
     * a short.
     */
    public static int countNearbyDamage(int x, int y, int extra, int level) {
        int total = 0;
        // 12 * 3 / 2 is 18 units. Squaring it to 324 lets the check compare squared distances
        // without taking a square root.
        int threshold = 12 * scaleMultiplier / scaleDivisor;
        threshold *= threshold;
        // The scan covers actorCount + 10 rows because spawnEntity can place summoned and
        // bolt-spawned actors in the ten rows past actorCount.
        for (int e = 0; e < GameState.actorCount + 10; e++) {
            short kind = GameState.actors[e][2];
            // State 0 is a free row, and states 16 and up are dying, reusable, spawning or
            // despawning rows, so only states 1 to 15 count as live.
            if (GameState.actors[e][13] != 0 && GameState.actors[e][13] < 16) {
                int distSq = (x - (GameState.actors[e][0] + getHorizontalOffsetOf(kind))) * (x - (GameState.actors[e][0] + getHorizontalOffsetOf(kind))) + (y - (GameState.actors[e][1] + getVerticalOffsetOf(kind))) * (y - (GameState.actors[e][1] + getVerticalOffsetOf(kind)));
                // The kind maps through helpTexts[kind - 1][0] - 1 to its dialogTexts row, and
                // level + 9 picks the column, so level 1 reads column 10.
                if (distSq < threshold && GameState.actors[e][20] / 16 != 4)
                    total += GameState.dialogTexts[GameState.helpTexts[kind - 1][0] - 1][level + 9];
            }
        }
        return (short)scaleByLevel(total, GameState.levelAverage);
    }

    /**
     * Applies a hit centred at (posX, posY) to the player and to every tracked entity in
     * spawnEntries; monster-side projectiles and the player-damaging pickups call it. The radius
     * is scaled by 3/2 and squared. The player takes a roll from minDamage upward, scaled by level
     * and reduced by totalCost down to a percentage floor. Tracked entities take distance-banded
     * damage through damageEntity. Returns true when anything was hit. Nothing happens while
     * hasSaveA is set.
     */
    private static boolean hitTargetsInRadius(int radius, short posX, short posY, short minDamage, short maxDamage, short effect) {
        boolean hit = false;
        if (!GameState.hasSaveA) {
            // For example, radius 20 becomes 30, so the squared threshold is 900.
            int threshold = radius * scaleMultiplier / scaleDivisor;
            threshold *= threshold;
            // The player's hit point is the horizontal middle of the hero sprite, four units above
            // its bottom. Aiming and projectile launches use the same point.
            int x = GameState.playerX + getHalfWidth();
            int y = GameState.playerY + getBaseOffsetY();
            int distSq;
            if ((distSq = (posX - x) * (posX - x) + (posY - y) * (posY - y)) < threshold) {
                // The roll starts at minDamage. Pickups 120 and 121 pass a centre value minus and
                // plus 1, so their spread is two.
                int damageToDo = HG.randomInt(maxDamage - minDamage) + minDamage;
                // On squared distances, threshold / 4 means within half the radius. Inside it the
                // damage is raised by 10 percent, so 40 becomes 44.
                if (distSq < threshold / 4)
                    damageToDo = damageToDo * 110 / 100;
                int finalDamage;
                // finalDamage is the level-scaled damage minus totalCost, but it never drops below
                // spriteIndices[127] percent of the scaled damage, and it is at least 1 whenever
                // that floor is used. For example, scaled damage 40, totalCost 38 and a 10 percent
                // floor give 2 * 100 = 200, which is below 400, so the floor of 4 applies.
                if ((finalDamage = scaleByLevel(damageToDo, GameState.levelAverage) - GameState.totalCost) * 100 < scaleByLevel(damageToDo, GameState.levelAverage) * GameState.spriteIndices[127])
                    if ((finalDamage = scaleByLevel(damageToDo, GameState.levelAverage) * GameState.spriteIndices[127] / 100) < 1)
                        finalDamage = 1;
                if (finalDamage > 0) {
                    // A class 3 player with equipped[2] and at least one summoned actor passes
                    // part of the damage to those summons through distributeDamage and takes only
                    // the rest.
                    if (GameState.playerClass == 3 && GameState.equipped[2] > 0 && GameState.tierOneCount > 0)
                        finalDamage = distributeDamage(finalDamage);
                    // While freezeTimer runs the player loses no health, but the hit still counts
                    // and the bonusCount drain below still applies.
                    if (GameState.freezeTimer == 0) {
                        // A class 2 player with leftItemLevel 14 cancels the damage when
                        // HG.randomInt(100) comes out below 3.
                        if (GameState.playerClass == 2 && GameState.leftItemLevel == 14 && HG.randomInt(100) < 3)
                            finalDamage = 0;
                        GameState.health -= finalDamage;
                    }
                    hit = true;
                    // Effect 21, used by the lingering areas in updatePickup, drains bonusCount by
                    // spriteIndices[128] percent of the damage. Effect 22 drains ten times
                    // spriteIndices[129] percent.
                    if (effect == 21)
                        GameState.bonusCount -= finalDamage * GameState.spriteIndices[128] / 100;
                    if (effect == 22)
                        GameState.bonusCount -= finalDamage * GameState.spriteIndices[129] * 10 / 100;
                }
            }
            // Tracked entities take banded damage: inside a third of the squared threshold it is
            // multiplied by 1.5, inside half by 1.0, and otherwise by 0.5, done as times 15, 10 or
            // 5 followed by a division by 10. A roll of 8 close in gives 8 * 15 / 10 = 12.
            for (int k = 0; k < GameState.spawnEntryCount; k++) {
                x = GameState.actors[GameState.spawnEntries[k][0]][0] + getHorizontalOffsetOf(GameState.actors[GameState.spawnEntries[k][0]][2]);
                y = GameState.actors[GameState.spawnEntries[k][0]][1] + getVerticalOffsetOf(GameState.actors[GameState.spawnEntries[k][0]][2]);
                if ((distSq = (posX - x) * (posX - x) + (posY - y) * (posY - y)) < threshold) {
                    int damageToDo = HG.randomInt(maxDamage - minDamage) + minDamage;
                    int finalDamage;
                    if (distSq < threshold / 3) {
                        damageToDo *= 15;
                    } else if (distSq < threshold / 2) {
                        damageToDo *= 10;
                    } else if (distSq < threshold) {
                        damageToDo *= 5;
                    }
                    finalDamage = damageToDo / 10;
                    damageEntity(1, GameState.spawnEntries[k][0], finalDamage, effect, 0);
                    hit = true;
                }
            }
        }
        return hit;
    }

    /**
     * Deals a player-side area hit at (posX, posY) to live monsters and then to the destructible
     * markers, stops once bolts targets have been hit, and returns the number hit so that callers
     * can spend a projectile's remaining hits. Damage falls off with distance. Each monster's
     * resistance column resistIndex + 13 lowers its damage by that percent before damageEntity
     * applies it with statusEffect and attackId. The markers it recognises take half damage and
     * are destroyed when their health falls below zero.
     */
    public static int shootAtTargets(int radius, short posX, short posY, short minDamage, short maxDamage, short areaMode, short statusEffect, int bolts, short resistIndex, short attackId) {
        int finalDamage = 0;
        int x = 0;
        int y = 0;
        int resistPercent = 0;
        // The radius is first scaled by 4/3 and then by 3/2, which doubles it overall: 15 becomes
        // 20 and then 30, so the squared threshold is 900.
        radius = (short) ((radius << 2) / 3);
        int threshold = radius * scaleMultiplier / scaleDivisor;
        threshold *= threshold;
        int boltsFired = 0;
        for (int e = 0; e < GameState.actorCount + 10; e++) {
            // A monster qualifies only with a kind, a live state from 1 to 15, and a behaviour
            // group other than 4; player attacks leave group 4 actors alone.
            if (GameState.actors[e][2] != 0 && GameState.actors[e][13] != 0 && GameState.actors[e][13] < 16) {
                if ((GameState.actors[e][20] / 16 & 0xf) != 4) {
                    short posXv = GameState.actors[e][0];
                    short posYv = GameState.actors[e][1];
                    x = posXv + getHorizontalOffsetOf(GameState.actors[e][2]);
                    y = posYv + getVerticalOffsetOf(GameState.actors[e][2]);
                    int distSq;
                    // For areaMode 2 or 4 the squared distance must also exceed half the
                    // threshold, beyond about 0.71 of the radius, which gives a ring. areaMode 5
                    // hits only the side the player faces: facing 0 needs the target at or below
                    // posY, 1 above it, 2 to its left and 3 to its right. Targets stop counting
                    // once boltsFired reaches bolts.
                    if ((distSq = (posX - x) * (posX - x) + (posY - y) * (posY - y)) < threshold && ((areaMode != 2 && areaMode != 4) || distSq > threshold / 2))
                        if (areaMode != 5 || (GameState.facing == 0 && posY <= y) || (GameState.facing == 1 && posY >= y) || (GameState.facing == 2 && posX >= x) || (GameState.facing == 3 && posX <= x))
                            if (GameState.actors[e][2] > 0 && boltsFired < bolts) {
                                // Non-directional modes use a gentle falloff of 1.1, 1.0 and 0.9
                                // over the three bands, while areaMode 5 uses a steeper 1.5, 1.0
                                // and 0.5. Each band also sets the hit timer actors[e][14] to 12,
                                // 10 or 8 frames per speedDivisor.
                                int damageToDo = HG.randomInt(maxDamage - minDamage) + minDamage;
                                if (areaMode != 5) {
                                    if (distSq < threshold / 3) {
                                        damageToDo *= 11;
                                        GameState.actors[e][14] = (short)(12 * GameState.speedDivisor);
                                    } else if (distSq < threshold / 2) {
                                        damageToDo *= 10;
                                        GameState.actors[e][14] = (short)(10 * GameState.speedDivisor);
                                    } else if (distSq < threshold) {
                                        damageToDo *= 9;
                                        GameState.actors[e][14] = (short)(8 * GameState.speedDivisor);
                                    }
                                } else if (distSq < threshold / 3) {
                                    damageToDo *= 15;
                                    GameState.actors[e][14] = (short)(12 * GameState.speedDivisor);
                                } else if (distSq < threshold / 2) {
                                    damageToDo *= 10;
                                    GameState.actors[e][14] = (short)(10 * GameState.speedDivisor);
                                } else if (distSq < threshold) {
                                    damageToDo *= 5;
                                    GameState.actors[e][14] = (short)(8 * GameState.speedDivisor);
                                }
                                // 256 * speedDivisor is added on top of the band value, so at
                                // speedDivisor 1 a close hit leaves 268. updateEntityAi counts
                                // this down and halves roaming velocity while it is above zero.
                                GameState.actors[e][14] = (short)(GameState.actors[e][14] + 256 * GameState.speedDivisor);
                                finalDamage = damageToDo / 10;
                                boltsFired++;
                                // Resistance is a percent taken from the monster's dialogTexts row
                                // at column resistIndex + 13. Damage 20 against resistance 25
                                // becomes 20 * 75 / 100 = 15.
                                finalDamage = finalDamage * (100 - GameState.dialogTexts[GameState.helpTexts[GameState.actors[e][2] - 1][0] - 1][resistIndex + 13]) / 100;
                                // damageEntity uses attackId to choose which boost and proc rules
                                // apply.
                                damageEntity(0, e, finalDamage, statusEffect, attackId);
                            }
                }
            }
        }
        // The bolts budget is shared with the monster loop, so every monster hit leaves fewer for
        // markers. A marker qualifies in state 1 or 2 with a nonzero type; state 3 means it is
        // already destroyed.
        for (int e = 0; e < 100; e++) {
            if (GameState.markers[e][0] != 0 && GameState.markers[e][7] != 0 && GameState.markers[e][7] < 3) {
                short posXv = GameState.markers[e][1];
                short posYv = GameState.markers[e][2];
                // spriteData[736] and [737] are the width and height fields of sprite record 61
                // (61 * 12 + 4 and + 5), and 796 and 797 are those of record 66. The aim point is
                // the sprite's horizontal middle, four units above its bottom.
                if (GameState.markers[e][0] == 1) {
                    x = posXv + HG.spriteData[736] / 2;
                    y = posYv + HG.spriteData[737] - 3 * scaleMultiplier / scaleDivisor;
                    resistPercent = 50;
                }
                if ((GameState.markers[e][0] >= 10 && GameState.markers[e][0] < 17) || GameState.markers[e][0] == 30) {
                    x = posXv + HG.spriteData[796] / 2;
                    y = posYv + HG.spriteData[797] - 3 * scaleMultiplier / scaleDivisor;
                    resistPercent = 50;
                }
                int distSq = (posX - x) * (posX - x) + (posY - y) * (posY - y);
                // Markers use twice the scaled radius: radius 20 after the 4/3 step gives 20 * 2 *
                // 3 / 2 = 60, so the squared threshold is 3600.
                int outerThreshold = radius * 2 * scaleMultiplier / scaleDivisor * (radius * 2 * scaleMultiplier / scaleDivisor);
                // The same ring, facing and bolts rules as for monsters apply here, measured
                // against the larger marker threshold.
                if (distSq < outerThreshold && ((areaMode != 2 && areaMode != 4) || distSq > outerThreshold / 2))
                    if (areaMode != 5 || (GameState.facing == 0 && posY <= y) || (GameState.facing == 1 && posY >= y) || (GameState.facing == 2 && posX >= x) || (GameState.facing == 3 && posX <= x))
                        if (GameState.markers[e][0] > 0 && boltsFired < bolts && GameState.markers[e][7] != 3) {
                            int damageToDo = HG.randomInt(maxDamage - minDamage) + minDamage;

                            if (distSq < outerThreshold / 3) {
                                damageToDo *= 15;
                            } else if (distSq < outerThreshold / 2) {
                                damageToDo *= 10;
                            } else if (distSq < outerThreshold) {
                                damageToDo *= 5;
                            }

                            // Markers always use the steep 1.5, 1.0 and 0.5 falloff. A roll of 10
                            // at middle distance gives 10, then 5 after the 50 percent resistance.
                            finalDamage = damageToDo / 10;
                            boltsFired++;
                            finalDamage = finalDamage * (100 - resistPercent) / 100;
                            // markers[e][9] accumulates recent damage, and updateTimedObjects
                            // halves it on every tick.
                            GameState.markers[e][5] -= finalDamage;
                            GameState.markers[e][9] += finalDamage;
                            // Only health below zero destroys a marker, so a hit that lands
                            // exactly on 0 leaves it standing. Destruction sets state 3 with a
                            // ten-tick timer. updateTimedObjects then grants the bonus for types
                            // 10 to 16 and removes the marker when the timer runs out.
                            if (GameState.markers[e][5] < 0) {
                                GameState.markers[e][7] = 3;
                                GameState.markers[e][5] = 0;
                                GameState.markers[e][8] = 10;

                                // Type 1 gets a 30000-tick timer instead and counts toward
                                // questObjects when questType is 15. Every other marker type plays
                                // track 25.
                                if (GameState.markers[e][0] == 1) {
                                    GameState.markers[e][8] = 30000;
                                    if (GameState.questType == 15)
                                        GameState.questObjects++;
                                } else
                                    HG.startTrack(25);
                            }
                        }
            }
        }
        return boltsFired;
    }

    /**
     * Fires the player's aimed weapon toward the anchor point. It needs bonusCount of at least
     * manaCost, or a nonzero bossMode, plus a zero cooldown in the current action slot. It
     * launches the projectile from the player's hit point, restarts the slot cooldown, charges
     * manaCost outside boss mode and healthCost, and then sets actionState, the timers and the
     * sound by projectile type. updatePlayerActions calls it once the aim countdown passes -20.
     */
    public static void activateWeapon() {
        // Aiming ends even when the shot cannot fire, so the next attack starts a fresh aim.
        GameState.aimActive = false;
        if ((GameState.bonusCount >= GameState.manaCost || GameState.bossMode != 0) && GameState.slotActions[GameState.encounterIndex][GameState.slotCursor[GameState.encounterIndex]][5] == 0) {
            GameState.dashCooldown = (short)(GameState.attackDuration * GameState.speedDivisor);
            int projectile;
            // The ninth argument is the hero's vertical gap between its hit point and its middle,
            // which spawnProjectile stores in beam column 18. Projectile rows enter the sorted
            // list as row + 400.
            if ((projectile = spawnProjectile(GameState.playerX + getHalfWidth(), GameState.playerY + getBaseOffsetY(), GameState.anchorX, GameState.anchorY, GameState.playerAttacks[GameState.projType][1], GameState.attackRange, GameState.projType, GameState.playerAttacks[GameState.projType][6], getBaseOffsetY() - getHalfHeight(), true, true)) >= 0)
                MapGenerator.insertSortedItem((short)(projectile + 400));
            // Restart the slot cooldown from its column 6. tickCooldowns counts column 5 down once
            // every speedDivisor frames.
            GameState.slotActions[GameState.encounterIndex][GameState.slotCursor[GameState.encounterIndex]][5] = GameState.slotActions[GameState.encounterIndex][GameState.slotCursor[GameState.encounterIndex]][6];
            if (GameState.bossMode == 0)
                GameState.bonusCount -= GameState.manaCost;
            // The health cost never kills: a player at 5 paying 8 is left at 1, and a player
            // already at 0 or below pays nothing.
            if (GameState.health > 0) {
                GameState.health -= GameState.healthCost;
                if (GameState.health < 1)
                    GameState.health = 1;
            }
            // Types 0 to 2 set action state 4, and types 3 to 5 set state 1 with attackTimer 99.
            // updateProjectile ends both states when the player-carrying projectile finishes.
            if (GameState.projType == 0 || GameState.projType == 1 || GameState.projType == 2)
                GameState.actionState = 4;
            if (GameState.projType == 3 || GameState.projType == 4 || GameState.projType == 5) {
                GameState.attackTimer = 99;
                GameState.actionState = 1;
            }
            // Types 6 to 8, 12 to 29 and 100 to 113 use state 5, and types 72 to 85 use state 6.
            // Both lock dashCooldown and attackTimer for attackDuration frames per speedDivisor.
            if ((GameState.projType >= 6 && GameState.projType <= 8) || (GameState.projType >= 12 && GameState.projType <= 29) || (GameState.projType >= 100 && GameState.projType <= 113)) {
                GameState.actionState = 5;
                GameState.dashCooldown = (short)(GameState.attackDuration * GameState.speedDivisor);
                GameState.attackTimer = (short)(GameState.attackDuration * GameState.speedDivisor);
            }

            if (GameState.projType >= 72 && GameState.projType <= 85) {
                GameState.actionState = 6;
                GameState.dashCooldown = (short)(GameState.attackDuration * GameState.speedDivisor);
                GameState.attackTimer = (short)(GameState.attackDuration * GameState.speedDivisor);
                HG.startTrack(20);
            } else {
                HG.startTrack(18);
            }
        }
    }

    /**
     * Maps a weapon type to the behaviour code stored in beamObjects column 0; any type not listed
     * gives -1. The low seven bits choose the flight and hit rules in updateProjectile: codes 1 to
     * 4 hit monsters and 64 to 67 hit the player and tracked entities. A player's code and a
     * monster's code differ by 63, so type 74 becomes 4 for the player and 67 for a monster. Types
     * 71 and 72 give 132 and 129, which are 4 and 1 with the 0x80 carry bit, and 79 gives 3 for
     * both sides.
     */
    private static int projectileTypeFor(int projType, boolean isPlayer) {
        int type = -1;

        if (projType == 80 || projType == 81 || projType == 82 || projType == 83 || projType == 85 || projType == 86 || projType == 84 || projType == 87)
            type = isPlayer ? 1 : 64;

        if (projType == 73 || projType == 77)
            type = isPlayer ? 1 : 64;

        if (projType == 76)
            type = isPlayer ? 1 : 64;

        if (projType == 74)
            type = isPlayer ? 4 : 67;

        if (projType == 75 || projType == 88 || projType == 89)
            type = isPlayer ? 3 : 66;

        if (projType == 78 || projType == 90 || projType == 91)
            type = isPlayer ? 3 : 66;

        if (projType == 79)
            type = 3;

        if (projType == 71)
            type = 132;

        if (projType == 72)
            type = 129;

        return type;
    }

    /**
     * Checks that nothing blocks the line from monster e to the player for its current ranged
     * attack. Only attacks whose monster projectile code is 64 or 65 are checked; every other type
     * returns true at once. The line is divided into as many steps as the attack's range, column
     * 2, and every third point is tested for cell flag 1. Range 30 tests points 0, 3 and so on up
     * to 27, ten in all. The end point is always the player, even while the monster targets
     * another actor.
     */
    private static boolean hasClearPath(int e) {
        boolean clear = true;
        int projType;
        if ((projType = projectileTypeFor(GameState.monsterTypes[GameState.actors[e][18] / 256][1], false)) == 64 || projType == 65) {
            short posX = GameState.actors[e][0];
            short posY = GameState.actors[e][1];
            int startx = posX + getHorizontalOffsetOf(GameState.actors[e][2]);
            int starty = posY + getVerticalOffsetOf(GameState.actors[e][2]);
            int endx = GameState.playerX + getHalfWidth();
            int endy = GameState.playerY + getBaseOffsetY();
            int dx = endx - startx;
            int dy = endy - starty;
            // sample every third step along the line towards the player
            for (int k = 0; k < GameState.monsterTypes[GameState.actors[e][18] / 256][2]; k++) {
                if (k % 3 == 0)
                    if (MapGenerator.testCellFlags((short)(startx + dx * k / GameState.monsterTypes[GameState.actors[e][18] / 256][2]), (short)(starty + dy * k / GameState.monsterTypes[GameState.actors[e][18] / 256][2]), 1)) {
                        // Setting k to the step count ends the loop at the first blocked sample.
                        k = GameState.monsterTypes[GameState.actors[e][18] / 256][2];
                        clear = false;
                    }
            }
        }
        return clear;
    }

    /**
     * Advances projectile row i by its per-tick step count and resolves hits, walls and player
     * carrying. A row whose remaining-hit count has reached zero is finished first: its end
     * effects spawn pickups and entities, any player action it carried is ended, and the row is
     * freed. Otherwise each step moves the projectile linearly from start toward destination,
     * lifts arc types on a parabola, tests hits on every third step, and ends the flight at a
     * wall, when its hits run out, or at the end of its range.
     */
    public static void updateProjectile(int i) {
        int arcHeight = 0;
        int toSkip = 0;
        int carriesPlayer = 0;
        // Column 0 holds the behaviour code: its low seven bits are the flight type and 0x80 marks
        // a projectile that carries the player. The other columns are 1 to 3 for current x, y and
        // height, 4 to 6 for their previous values, 7 for steps per tick, 8 to 11 for start and
        // destination, 12 for hits left, 13 for steps taken, 14 for total steps, 15 for the weapon
        // type, 16 for the hit radius, and 17 for the attack index with 0x80 for monster attacks.
        int eType = GameState.beamObjects[i][0] & 127;
        // The flight loop below only sets column 12 to zero; the cleanup happens here at the start
        // of the next call, so end effects fire one call after impact.
        if (GameState.beamObjects[i][12] <= 0 && eType != 0) {
            // A carrying projectile that ends during action state 1 or 4 returns control to the
            // player. State 1 only clears the timers; state 4 also sets the vibrate timer to 3 *
            // speedDivisor - 1 with length 300 and leaves a type 100 pickup at the player.
            if (GameState.actionState == 1 && (GameState.beamObjects[i][0] & 128) == 128) {
                GameState.attackTimer = 0;
                GameState.dashCooldown = 0;
                GameState.actionState = 0;
            }
            if (GameState.actionState == 4 && (GameState.beamObjects[i][0] & 128) == 128) {
                GameState.vibrateTimer = (GameState.vibrateStart = 3 * GameState.speedDivisor) - 1;
                GameState.vibrateLength = 300;
                spawnPickup(GameState.playerX + getHalfWidth(), GameState.playerY + getBaseOffsetY(), 100, 0);
                GameState.attackTimer = 0;
                GameState.actionState = 0;
            }
            // End effects depend on attack index + 1. Values 25 to 27 leave pickups 16 to 18 and
            // spawn entity 31, and attack index 24 gives 16 + 24 - 25 + 1 = 16. Values 154 and 155
            // leave pickups 121 and 120 with entities 33 and 32, 28 to 30 leave pickup 102, 13 to
            // 15 plus 148 and 150 to 152 vibrate and leave pickup 101, and 16 to 18 leave pickup
            // 104. Values from 129 up belong to monster attacks, whose index carries the 0x80 bit.
            if (GameState.beamObjects[i][17] + 1 >= 25 && GameState.beamObjects[i][17] + 1 < 28) {
                spawnPickup(GameState.beamObjects[i][1], GameState.beamObjects[i][2], 16 + GameState.beamObjects[i][17] - 25 + 1, 0);
                int monster0;
                // Entities created by MapGenerator.spawnEntity join the sorted list as index +
                // 100, the same offset fireQueuedBolts later removes.
                if ((monster0 = MapGenerator.spawnEntity(31, GameState.beamObjects[i][1], GameState.beamObjects[i][2], true)) >= 0)
                    MapGenerator.insertSortedItem((short)(monster0 + 100));
                GameState.attackTimer = 0;
            }
            if (GameState.beamObjects[i][17] + 1 == 154) {
                spawnPickup(GameState.beamObjects[i][1], GameState.beamObjects[i][2], 121, 0);
                int monster0;
                if ((monster0 = MapGenerator.spawnEntity(33, GameState.beamObjects[i][1], GameState.beamObjects[i][2], true)) >= 0)
                    MapGenerator.insertSortedItem((short)(monster0 + 100));
            }
            if (GameState.beamObjects[i][17] + 1 == 155) {
                spawnPickup(GameState.beamObjects[i][1], GameState.beamObjects[i][2], 120, 0);
                int monster0;
                if ((monster0 = MapGenerator.spawnEntity(32, GameState.beamObjects[i][1], GameState.beamObjects[i][2], true)) >= 0)
                    MapGenerator.insertSortedItem((short)(monster0 + 100));
            }
            if (GameState.beamObjects[i][17] + 1 >= 28 && GameState.beamObjects[i][17] + 1 < 31) {
                spawnPickup(GameState.beamObjects[i][1], GameState.beamObjects[i][2], 102, 0);
                GameState.attackTimer = 0;
            }
            if ((GameState.beamObjects[i][17] + 1 >= 13 && GameState.beamObjects[i][17] + 1 < 16) || GameState.beamObjects[i][17] + 1 == 148 || GameState.beamObjects[i][17] + 1 == 150 || GameState.beamObjects[i][17] + 1 == 151 || GameState.beamObjects[i][17] + 1 == 152) {
                GameState.vibrateTimer = (GameState.vibrateStart = 3 * GameState.speedDivisor) - 1;
                GameState.vibrateLength = 300;
                spawnPickup(GameState.beamObjects[i][1], GameState.beamObjects[i][2], 101, 0);
                GameState.attackTimer = 0;
            }
            if (GameState.beamObjects[i][17] + 1 >= 16 && GameState.beamObjects[i][17] + 1 < 19) {
                spawnPickup(GameState.beamObjects[i][1], GameState.beamObjects[i][2], 104, 0);
                GameState.attackTimer = 0;
            }
            int mxa;
            // Weapon types 88 and 89 leave a lingering area at the launch point in columns 8 and
            // 9. Its type is 1000 plus the average of the monster attack's damage range, so a
            // range of 10 to 14 gives 1012. Column 4 holds the flight range plus a 1024 or 2048
            // tag, and column 3 a lifetime of range * speedDivisor / 5, which is 6 for range 30 at
            // speedDivisor 1.
            if (GameState.beamObjects[i][15] == 88 && (mxa = spawnPickup(GameState.beamObjects[i][8], GameState.beamObjects[i][9], 110, 5)) >= 0) {
                GameState.unitList[mxa][0] = (short)(1000 + (GameState.monsterTypes[GameState.beamObjects[i][17] & 127][3] + GameState.monsterTypes[GameState.beamObjects[i][17] & 127][4]) / 2);
                GameState.unitList[mxa][4] = (short)(GameState.beamObjects[i][14] + 1024);
                GameState.unitList[mxa][3] = (short)(GameState.beamObjects[i][14] * GameState.speedDivisor / 5);
                HG.startTrack(22);
            }
            if (GameState.beamObjects[i][15] == 89 && (mxa = spawnPickup(GameState.beamObjects[i][8], GameState.beamObjects[i][9], 111, 5)) >= 0) {
                GameState.unitList[mxa][0] = (short)(1000 + (GameState.monsterTypes[GameState.beamObjects[i][17] & 127][3] + GameState.monsterTypes[GameState.beamObjects[i][17] & 127][4]) / 2);
                GameState.unitList[mxa][4] = (short)(GameState.beamObjects[i][14] + 2048);
                GameState.unitList[mxa][3] = (short)(GameState.beamObjects[i][14] * GameState.speedDivisor / 5);
            }

            // Free the row and its sorted-list entry. With column 0 now 0, the movement block
            // below is skipped too.
            GameState.beamObjects[i][0] = 0;
            MapGenerator.removeSortedItem((short)(i + 400));
        }
        // bit 0x80 of the type marks a beam that carries the player along
        if ((GameState.beamObjects[i][0] & 128) == 128)
            carriesPlayer = 1;
        // Previous position and height are saved so that the sorted-list checks at the end of each
        // step can compare y against where the call started.
        if (GameState.beamObjects[i][0] != 0) {
            GameState.beamObjects[i][4] = GameState.beamObjects[i][1];
            GameState.beamObjects[i][5] = GameState.beamObjects[i][2];
            GameState.beamObjects[i][6] = GameState.beamObjects[i][3];
            // len and hitDistance are the full x and y spans. Each step places the projectile at
            // start + span * step / total, so start 100, span 60 and total 30 put step 15 at 130.
            // Steps past the total carry the point beyond the destination.
            int len = GameState.beamObjects[i][10] - GameState.beamObjects[i][8];
            int hitDistance = GameState.beamObjects[i][11] - GameState.beamObjects[i][9];

            // Attack indexes 21 to 23 start a short vibration when they move, provided
            // vibrateStart is 0.
            if (GameState.beamObjects[i][17] + 1 >= 22 && GameState.beamObjects[i][17] + 1 < 25 && GameState.vibrateStart == 0) {
                GameState.vibrateTimer = (GameState.vibrateStart = 2 * GameState.speedDivisor) - 1;
                GameState.vibrateLength = 200;
            }
            // Column 7 is the number of steps per tick, already divided by speedDivisor in
            // spawnProjectile. Setting k to column 7 breaks out of this loop.
            for (int k = 0; k < GameState.beamObjects[i][7]; k++) {
                GameState.beamObjects[i][13]++;
                int posLimit = GameState.beamObjects[i][8] + len * GameState.beamObjects[i][13] / GameState.beamObjects[i][14];
                int posLimit2 = GameState.beamObjects[i][9] + hitDistance * GameState.beamObjects[i][13] / GameState.beamObjects[i][14];
                // Arc types 4 and 67 rise on a parabola that peaks at the total step count in
                // midflight. With total 20 the height is 20 - 20 * (10 - 5)^2 / 100 = 15 at step
                // 5, 20 at step 10 and 0 at step 20. Every other type keeps height 0.
                if (eType == 4 || eType == 67) {
                    short topFuel = GameState.beamObjects[i][14];
                    if (GameState.beamObjects[i][13] <= GameState.beamObjects[i][14] / 2) {
                        arcHeight = topFuel - topFuel * ((GameState.beamObjects[i][14] / 2 - GameState.beamObjects[i][13]) * (GameState.beamObjects[i][14] / 2 - GameState.beamObjects[i][13])) / (GameState.beamObjects[i][14] / 2 * (GameState.beamObjects[i][14] / 2));
                    } else {
                        arcHeight = topFuel - topFuel * ((GameState.beamObjects[i][13] - GameState.beamObjects[i][14] / 2) * (GameState.beamObjects[i][13] - GameState.beamObjects[i][14] / 2)) / (GameState.beamObjects[i][14] / 2 * (GameState.beamObjects[i][14] / 2));
                    }
                }
                GameState.beamObjects[i][1] = (short)posLimit;
                GameState.beamObjects[i][2] = (short)posLimit2;
                GameState.beamObjects[i][3] = (short)arcHeight;
                // A carrying arc moves the player along while the new point has no flag-1 cell and
                // the player stays inside the board; the lift is half the arc height. Any failed
                // check stops the flight and zeroes the hit count, so the next call ends the
                // projectile.
                if (eType == 4 && carriesPlayer == 1)
                    if (!MapGenerator.testCellFlags((short)posLimit, (short)posLimit2, 1) && posLimit >= 0 && posLimit2 >= -HG.spriteData[GameState.heroIndex * 12 + 5] + 12 * scaleMultiplier / scaleDivisor && GameState.playerX <= GameState.boardCols * GameState.scaleX - HG.spriteData[GameState.heroIndex * 12 + 4] && GameState.playerY <= GameState.boardRows * GameState.scaleY - HG.spriteData[GameState.heroIndex * 12 + 5] - 2 * scaleMultiplier / scaleDivisor) {
                        GameState.prevX = GameState.playerX;
                        GameState.prevY = GameState.playerY;
                        GameState.playerX = (short)(posLimit - getHalfWidth());
                        GameState.playerY = (short)(posLimit2 - getBaseOffsetY());
                        GameState.playerLift = (short)(arcHeight / 2);
                        // Entry 600 moves with true when the player's y decreases and with false
                        // when it increases, the same rule used for projectiles and actors.
                        if (GameState.prevY > GameState.playerY)
                            MapGenerator.moveSortedItem((short)600, true);
                        if (GameState.prevY < GameState.playerY)
                            MapGenerator.moveSortedItem((short)600, false);
                    } else {
                        k = GameState.beamObjects[i][7];
                        GameState.beamObjects[i][12] = 0;
                    }
                // Hits and walls are tested only on every third step, so a fast projectile can
                // cover two steps between checks.
                if (GameState.beamObjects[i][13] % 3 == 0) {
                    // After a hit, toSkip makes the next sampled step skip its hit test, so a
                    // piercing projectile misses one sample after each hit.
                    if (toSkip == 0) {
                        // Types 1 and 2 hit monsters. Bit 0x80 of the attack index selects
                        // monsterTypes, for a shot from a group 4 actor, or playerAttacks for the
                        // damage range, status effect and resistance column. Column 12 caps how
                        // many targets one sample may hit.
                        if (eType < 3) {
                            int hit;
                            if ((GameState.beamObjects[i][17] & 128) == 128) {
                                hit = shootAtTargets(GameState.beamObjects[i][16], (short)posLimit, (short)posLimit2, (short)(GameState.monsterTypes[GameState.beamObjects[i][17] & 127][3]), (short)(GameState.monsterTypes[GameState.beamObjects[i][17] & 127][4]), (short)1, (short)(GameState.monsterTypes[GameState.beamObjects[i][17] & 127][7]), GameState.beamObjects[i][12], GameState.monsterTypes[GameState.beamObjects[i][17] & 127][8], (short)GameState.beamObjects[i][17]);
                            } else {
                                hit = shootAtTargets(GameState.beamObjects[i][16], (short)posLimit, (short)posLimit2, (short)(GameState.playerAttacks[GameState.beamObjects[i][17]][3]), (short)(GameState.playerAttacks[GameState.beamObjects[i][17]][4]), (short)1, (short)(GameState.playerAttacks[GameState.beamObjects[i][17]][7]), GameState.beamObjects[i][12], (short)(GameState.playerAttacks[GameState.beamObjects[i][17]][8]), (short)GameState.beamObjects[i][17]);
                            }
                            // Each target hit spends one remaining hit. At zero the loop ends and
                            // the next call finishes the projectile.
                            if (hit > 0) {
                                GameState.beamObjects[i][12] -= hit;
                                toSkip = 1;
                                if (GameState.beamObjects[i][12] <= 0)
                                    k = GameState.beamObjects[i][7];
                            }
                        }
                    } else {
                        toSkip--;
                    }
                    // Player-side projectiles stop at cells with flag 1.
                    if (eType < 3) {
                        if (MapGenerator.testCellFlags((short)posLimit, (short)posLimit2, 1)) {
                            k = GameState.beamObjects[i][7];
                            GameState.beamObjects[i][12] = 0;
                        }
                        // A carried player follows the projectile into cells free of flag 3. When
                        // blocked, the player returns to the last good position and the projectile
                        // ends; the sorted-list moves in that branch run in the opposite direction
                        // because they undo the move being reverted.
                        if (carriesPlayer == 1)
                            if (!MapGenerator.testCellFlags((short)posLimit, (short)posLimit2, 3) && posLimit >= 0 && posLimit2 >= -HG.spriteData[GameState.heroIndex * 12 + 5] + 12 * scaleMultiplier / scaleDivisor && GameState.playerX <= GameState.boardCols * GameState.scaleX - HG.spriteData[GameState.heroIndex * 12 + 4] && GameState.playerY <= GameState.boardRows * GameState.scaleY - HG.spriteData[GameState.heroIndex * 12 + 5] - 2 * scaleMultiplier / scaleDivisor) {
                                GameState.prevX = GameState.playerX;
                                GameState.prevY = GameState.playerY;
                                GameState.playerX = (short)(posLimit - getHalfWidth());
                                GameState.playerY = (short)(posLimit2 - getBaseOffsetY());
                                GameState.playerLift = (short)arcHeight;
                                if (GameState.prevY > GameState.playerY)
                                    MapGenerator.moveSortedItem((short)600, true);
                                if (GameState.prevY < GameState.playerY)
                                    MapGenerator.moveSortedItem((short)600, false);
                            } else {
                                k = GameState.beamObjects[i][7];
                                GameState.beamObjects[i][12] = 0;
                                if (GameState.prevY < GameState.playerY)
                                    MapGenerator.moveSortedItem((short)600, true);
                                if (GameState.prevY > GameState.playerY)
                                    MapGenerator.moveSortedItem((short)600, false);
                                GameState.playerX = GameState.prevX;
                                GameState.playerY = GameState.prevY;
                                GameState.playerLift = 0;
                                GameState.prevX = GameState.playerX;
                                GameState.prevY = GameState.playerY;
                            }
                    }

                    boolean hit = false;
                    // Types 64 and 65 hit the player and the tracked entities. One sample that
                    // hits anything costs a single remaining hit, however many targets it struck.
                    if (eType == 64 || eType == 65) {
                        if ((GameState.beamObjects[i][17] & 128) == 128) {
                            hit = hitTargetsInRadius(GameState.beamObjects[i][16], (short)posLimit, (short)posLimit2, (short)(GameState.monsterTypes[GameState.beamObjects[i][17] & 127][3]), (short)(GameState.monsterTypes[GameState.beamObjects[i][17] & 127][4]), (short)(GameState.monsterTypes[GameState.beamObjects[i][17] & 127][7]));
                        } else {
                            hit = hitTargetsInRadius(GameState.beamObjects[i][16], (short)posLimit, (short)posLimit2, (short)GameState.playerAttacks[GameState.beamObjects[i][17]][3], (short)GameState.playerAttacks[GameState.beamObjects[i][17]][4], (short)GameState.playerAttacks[GameState.beamObjects[i][17]][7]);
                        }
                        if (hit) {
                            GameState.beamObjects[i][12]--;
                            if (GameState.beamObjects[i][12] <= 0)
                                k = GameState.beamObjects[i][7];
                        }
                    }
                    // Monster-side shots also stop at cells with flag 1.
                    if (eType == 64 || eType == 65)
                        if (MapGenerator.testCellFlags((short)posLimit, (short)posLimit2, 1)) {
                            k = GameState.beamObjects[i][7];
                            GameState.beamObjects[i][12] = 0;
                        }
                }
                // End of range. Types 2 to 4 explode here, and type 1 flies on until 1.5 times its
                // range (step * 2 >= total * 3, so total 20 ends at step 30). The explosion uses
                // the same damage lookup as the sampled hits, with all remaining hits as the cap.
                if (GameState.beamObjects[i][13] >= GameState.beamObjects[i][14]) {
                    if (eType == 2 || eType == 3 || eType == 4 || (eType == 1 && GameState.beamObjects[i][13] << 1 >= GameState.beamObjects[i][14] * 3)) {
                        if ((GameState.beamObjects[i][17] & 128) == 128) {
                            shootAtTargets(GameState.beamObjects[i][16], (short)posLimit, (short)posLimit2, (short)(GameState.monsterTypes[GameState.beamObjects[i][17] & 127][3]), (short)(GameState.monsterTypes[GameState.beamObjects[i][17] & 127][4]), (short)1, (short)(GameState.monsterTypes[GameState.beamObjects[i][17] & 127][7]), GameState.beamObjects[i][12], GameState.monsterTypes[GameState.beamObjects[i][17] & 127][8], (short)GameState.beamObjects[i][17]);
                        } else {
                            shootAtTargets(GameState.beamObjects[i][16], (short)posLimit, (short)posLimit2, (short)(GameState.playerAttacks[GameState.beamObjects[i][17]][3]), (short)(GameState.playerAttacks[GameState.beamObjects[i][17]][4]), (short)1, (short)(GameState.playerAttacks[GameState.beamObjects[i][17]][7]), GameState.beamObjects[i][12], (short)(GameState.playerAttacks[GameState.beamObjects[i][17]][8]), (short)GameState.beamObjects[i][17]);
                        }

                        k = GameState.beamObjects[i][7];
                        GameState.beamObjects[i][12] = 0;
                    }
                    // The monster-side counterpart: types 65 to 67 burst at the end of range and
                    // type 64 flies on to 1.5 times it, each calling hitTargetsInRadius once
                    // before ending.
                    if (eType == 65 || eType == 66 || eType == 67 || (eType == 64 && GameState.beamObjects[i][13] << 1 >= GameState.beamObjects[i][14] * 3)) {
                        if  ((GameState.beamObjects[i][17] & 128) == 128) {
                            hitTargetsInRadius(GameState.beamObjects[i][16], (short)posLimit, (short)posLimit2, (short)(GameState.monsterTypes[GameState.beamObjects[i][17] & 127][3]), (short)(GameState.monsterTypes[GameState.beamObjects[i][17] & 127][4]), (short)(GameState.monsterTypes[GameState.beamObjects[i][17] & 127][7]));
                        } else {
                            hitTargetsInRadius(GameState.beamObjects[i][16], (short)posLimit, (short)posLimit2, (short)GameState.playerAttacks[GameState.beamObjects[i][17]][3], (short)GameState.playerAttacks[GameState.beamObjects[i][17]][4], (short)GameState.playerAttacks[GameState.beamObjects[i][17]][7]);
                        }

                        k = GameState.beamObjects[i][7];
                        GameState.beamObjects[i][12] = 0;
                    }
                }
                // This compares against the y saved at the start of the call and runs once per
                // step.
                if (GameState.beamObjects[i][2] > GameState.beamObjects[i][5]) {
                    MapGenerator.moveSortedItem((short)(i + 400), false);
                }
                if (GameState.beamObjects[i][2] < GameState.beamObjects[i][5]) {
                    MapGenerator.moveSortedItem((short)(i + 400), true);
                }
            }
        }
    }

    /**
     * Places a timed effect of the given type at (x, y) in the ten-row unitList and returns its
     * row, or -1 when every row is in use. The scan keeps the last free row, so with rows 2 and 7
     * free, row 7 is used. Column 3 takes the lifetime from a table chosen by type and is scaled
     * by speedDivisor at the end, and some types also deal an immediate burst through
     * shootAtTargets. Columns 0 to 4 are type, x, y, lifetime and the time argument.
     */
    public static int spawnPickup(int x, int y, int type, int time) {
        int j = -1;
        for (int k = 0; k < 10; k++) {
            if (GameState.unitList[k][0] == 0)
                j = k;
        }
        if (j >= 0) {
            GameState.unitList[j][0] = (short) type;
            GameState.unitList[j][4] = (short) time;
            GameState.unitList[j][1] = (short)x;
            GameState.unitList[j][2] = (short)y;
            // Types 1 to 3 read cutsceneFrames rows 0 to 2, 4 to 6 rows 6 to 8, 7 to 9 rows 9 to
            // 11, 10 to 12 rows 12 to 14, and 19 to 21 rows 21 to 23. Each is the row of the
            // selectedAction that creates it in updatePlayerActions, and column 2 is that action's
            // duration.
            if (type >= 10 && type <= 12) {
                GameState.unitList[j][3] = GameState.cutsceneFrames[type + 12 - 10][2];
            }

            if (type >= 1 && type <= 3) {
                GameState.unitList[j][3] = GameState.cutsceneFrames[type + 0 - 1][2];
            }

            if (type >= 4 && type <= 6) {
                GameState.unitList[j][3] = GameState.cutsceneFrames[type + 6 - 4][2];
                // Types 4 to 6 fire a burst at once, taking radius and bolt count from
                // spriteIndices 17 to 19 and 14 to 16, with damage 0 to 1. Status effect 10 makes
                // damageEntity apply mode 1 for spriteIndices[37] frames.
                shootAtTargets(GameState.spriteIndices[17 + GameState.unitList[j][0] - 4], GameState.unitList[j][1], GameState.unitList[j][2], (short)0, (short)1, (short)1, (short)10, GameState.spriteIndices[14 + GameState.unitList[j][0] - 4], (short)1, (short)0);
            }
            if (type >= 7 && type <= 9) {
                GameState.unitList[j][3] = GameState.cutsceneFrames[type + 9 - 7][2];
                // Types 7 to 9 deal a fixed spriteIndices[39] with effect 20, types 13 to 15 hit
                // up to 99 targets with effects 4 to 6, and types 19 to 21 use effects 15 to 17.
                // Every burst passes resistIndex 1 and attackId 0.
                shootAtTargets(GameState.spriteIndices[23 + GameState.unitList[j][0] - 7], GameState.unitList[j][1], GameState.unitList[j][2], GameState.spriteIndices[39], (short)(GameState.spriteIndices[39] + 1), (short)1, (short)20, GameState.spriteIndices[20 + GameState.unitList[j][0] - 7], (short)1, (short)0);
            }
            if (type >= 13 && type <= 15) {
                GameState.unitList[j][3] = 5;
                shootAtTargets(GameState.spriteIndices[100], GameState.unitList[j][1], GameState.unitList[j][2], (short)0, (short)1, (short)1, (short)(4 + GameState.unitList[j][0] - 13), 99, (short)1, (short)0);
            }
            if (type >= 16 && type <= 18) {
                GameState.unitList[j][3] = GameState.spriteIndices[102 + type - 16];
            }

            if (type == 120) {
                GameState.unitList[j][3] = GameState.spriteIndices[130];
            }

            if (type == 121) {
                GameState.unitList[j][3] = GameState.spriteIndices[133];
            }

            if (type >= 19 && type <= 21) {
                GameState.unitList[j][3] = GameState.cutsceneFrames[type + 21 - 19][2];
                shootAtTargets(GameState.spriteIndices[69 + GameState.unitList[j][0] - 19], GameState.unitList[j][1], GameState.unitList[j][2], (short)0, (short)1, (short)1, (short)(15 + GameState.unitList[j][0] - 19), GameState.spriteIndices[72 + GameState.unitList[j][0] - 19], (short)1, (short)0);
            }
            // Types 100, 101, 102, 104, 105 and 106 last 5 ticks before the speedDivisor scaling.
            if (type == 100)
                GameState.unitList[j][3] = 5;
            if (type == 102)
                GameState.unitList[j][3] = 5;
            if (type == 105)
                GameState.unitList[j][3] = 5;
            if (type == 106)
                GameState.unitList[j][3] = 5;
            if (type == 101)
                GameState.unitList[j][3] = 5;
            if (type == 104)
                GameState.unitList[j][3] = 5;
            // Lifetimes are counted in frames, so doubling speedDivisor doubles them: 5 becomes
            // 10.
            GameState.unitList[j][3] = (short)(GameState.unitList[j][3] * GameState.speedDivisor);
        }
        return j;
    }

    /**
     * Runs one tick of unitList row i. While the lifetime is positive, every speedDivisor-th frame
     * applies the type's repeating effect and the lifetime drops by one each call. Once it reaches
     * 0 the row is freed on the following call. Types 1 to 3 and 16 to 18 damage monsters, 10 to
     * 12 heal the player, and 120, 121 and 1000 to 1127 damage the player and the tracked
     * entities.
     */
    public static void updatePickup(int i) {
        if (GameState.unitList[i][0] != 0) {
            if (GameState.unitList[i][3] > 0) {
                if (GameState.frameCount % GameState.speedDivisor == 0) {
                    // For types 1 to 3 the damage runs from actionWidth to actionHeight, each
                    // scaled by the type's spriteIndices 8 to 10 percent, and attackId is the
                    // current projType.
                    if (GameState.unitList[i][0] >= 1 && GameState.unitList[i][0] <= 3)
                        shootAtTargets(GameState.spriteIndices[5 + GameState.unitList[i][0] - 1], GameState.unitList[i][1], GameState.unitList[i][2], (short)(GameState.actionWidth * GameState.spriteIndices[8 + GameState.unitList[i][0] - 1] / 100), (short)(GameState.actionHeight * GameState.spriteIndices[8 + GameState.unitList[i][0] - 1] / 100), (short)1, (short)0, 99, (short)1, GameState.projType);
                    // Healing is per mille of maxHp on each pulse: maxHp 400 with
                    // spriteIndices[40] of 25 heals 10.
                    if (GameState.unitList[i][0] >= 10 && GameState.unitList[i][0] <= 12)
                        GameState.health += GameState.maxHp * GameState.spriteIndices[40 + GameState.unitList[i][0] - 10] / 1000;
                    if (GameState.unitList[i][0] >= 16 && GameState.unitList[i][0] <= 18)
                        shootAtTargets(GameState.spriteIndices[105 + GameState.unitList[i][0] - 16], GameState.unitList[i][1], GameState.unitList[i][2], (short)(GameState.spriteIndices[108 + GameState.unitList[i][0] - 16] - 1), (short)(GameState.spriteIndices[108 + GameState.unitList[i][0] - 16] + 1), (short)1, (short)0, 99, (short)1, (short)0);
                    if (GameState.unitList[i][0] == 120)
                        hitTargetsInRadius(GameState.spriteIndices[131], GameState.unitList[i][1], GameState.unitList[i][2], (short)(GameState.spriteIndices[132] - 1), (short)(GameState.spriteIndices[132] + 1), (short)0);
                    if (GameState.unitList[i][0] == 121)
                        hitTargetsInRadius(GameState.spriteIndices[134], GameState.unitList[i][1], GameState.unitList[i][2], (short)(GameState.spriteIndices[135] - 1), (short)(GameState.spriteIndices[135] + 1), (short)0);
                    // Lingering areas left by updateProjectile grow as their lifetime drains. With
                    // range 30 in the low ten bits of column 4 and a lifetime of 6 at speedDivisor
                    // 1, the radius is 30 - 6 * 5 = 0 at first and 30 at the end. Damage is the
                    // stored average plus or minus 1, and effect 21 drains bonusCount.
                    if (GameState.unitList[i][0] >= 1000 && GameState.unitList[i][0] <= 127 + 1000) {
                        int radius = (GameState.unitList[i][4] & 1023) - GameState.unitList[i][3] / GameState.speedDivisor * 5;
                        int e = GameState.unitList[i][0] - 1000;
                        hitTargetsInRadius(radius, GameState.unitList[i][1], GameState.unitList[i][2], (short)(e - 1), (short)(e + 1), (short)21);
                    }
                }
                GameState.unitList[i][3]--;
            } else {
                GameState.unitList[i][0] = 0;
            }
        }
    }

    /**
     * Counts down the lifetime of the visual types 100 and 102 to 106 and frees the row once it
     * has run out; every other type is left to updatePickup.
     */
    public static void updateTimedEffect(int i) {
        if (GameState.unitList[i][0] != 0 && (GameState.unitList[i][0] == 100 || GameState.unitList[i][0] == 102 || GameState.unitList[i][0] == 103 || GameState.unitList[i][0] == 104 || GameState.unitList[i][0] == 105 || GameState.unitList[i][0] == 106)) {
            if (GameState.unitList[i][3] > 0) {
                GameState.unitList[i][3]--;
            } else {
                GameState.unitList[i][0] = 0;
            }
        }
    }

    /**
     * Claims a free beamObjects row for a flight from (x, y) to (destx, desty) over fuel steps and
     * returns the row, or -1. The type sets the behaviour code through projectileTypeFor, plus the
     * steps per tick, remaining hits, radius and column 18 value. project is the attack index, and
     * playerOwned false sets its 0x80 bit so updateProjectile reads monsterTypes. isPlayer picks
     * player-side or monster-side behaviour separately, so group 4 actors fire player-side shots
     * that carry the monster bit. Callers in this class pass a vertical sprite offset as damage.
     */
    public static int spawnProjectile(int x, int y, int destx, int desty, int type, int fuel, int project, int id, int damage, boolean isPlayer, boolean playerOwned) {
        int j = -1;
        int reservedSlots = 0;

        if (!isPlayer)
            reservedSlots = 6;
        // With isPlayer false the loop stops at 44, keeping rows 44 to 49 for the player.
        for (int k = 0; k < 50 - reservedSlots; k++) {
            if (GameState.beamObjects[k][0] == 0)
                j = k;
        }
        if (j >= 0) {
            GameState.beamObjects[j][1] = (short)x;
            GameState.beamObjects[j][2] = (short)y;
            GameState.beamObjects[j][3] = 0;
            GameState.beamObjects[j][4] = (short)x;
            GameState.beamObjects[j][5] = (short)y;
            GameState.beamObjects[j][6] = 0;
            GameState.beamObjects[j][8] = (short)x;
            GameState.beamObjects[j][9] = (short)y;
            GameState.beamObjects[j][10] = (short)destx;
            GameState.beamObjects[j][11] = (short)desty;
            GameState.beamObjects[j][14] = (short)fuel;
            GameState.beamObjects[j][13] = 0;
            GameState.beamObjects[j][17] = (short)project;
            // bit 0x80 selects the monster attack table instead of the player one
            if (!playerOwned) {
                GameState.beamObjects[j][17] |= 128;
            }
            GameState.beamObjects[j][18] = (short)damage;
            // Types 83, 84 and 86 fall back to 82 or 85 when their sprite image is not loaded, and
            // the fallback type then drives every setting below.
            if (type == 83)
                if (HG.spriteImages[127] == null)
                    type = 82;

            if (type == 84)
                if (HG.spriteImages[147] == null)
                    type = 85;

            if (type == 86)
                if (HG.spriteImages[148] == null)
                    type = 85;

            GameState.beamObjects[j][15] = (short)type;
            GameState.beamObjects[j][0] = (short)projectileTypeFor(type, isPlayer);

            // Per-type settings: column 7 is steps per tick, either a share of fuel or a fixed 4,
            // 6 or 8; column 12 is how many hits the shot can land before ending, which is 1, 20,
            // 50 or 100; and column 16 is the hit radius, taken from id.
            if (type == 80) {
                GameState.beamObjects[j][7] = (short)fuel;
                GameState.beamObjects[j][12] = 1;
                GameState.beamObjects[j][16] = (short)id;
            }

            if (type == 81) {
                GameState.beamObjects[j][7] = (short)fuel;
                GameState.beamObjects[j][12] = 1;
                GameState.beamObjects[j][16] = (short)id;
            }

            if (type == 82) {
                GameState.beamObjects[j][7] = 6;
                GameState.beamObjects[j][12] = 1;
                GameState.beamObjects[j][16] = (short)id;
                GameState.beamObjects[j][18] = (short)(damage << 1);
            }

            if (type == 83) {
                GameState.beamObjects[j][7] = 6;
                GameState.beamObjects[j][12] = 1;
                GameState.beamObjects[j][16] = (short)id;
                GameState.beamObjects[j][18] = (short)(damage * 3 / 2);
            }

            if (type == 85 || type == 84 || type == 86) {
                GameState.beamObjects[j][7] = 6;
                GameState.beamObjects[j][12] = 1;
                GameState.beamObjects[j][16] = (short)id;
                GameState.beamObjects[j][18] = (short)damage;
            }

            if (type == 87) {
                GameState.beamObjects[j][7] = (short)fuel;
                GameState.beamObjects[j][12] = 1;
                GameState.beamObjects[j][16] = (short)id;
                GameState.beamObjects[j][18] = (short)damage;
            }

            // Types 88 and 89 start with no hits left, so the next updateProjectile call ends them
            // at once and leaves their lingering area at the launch point.
            if (type == 88 || type == 89) {
                GameState.beamObjects[j][7] = (short)fuel;
                GameState.beamObjects[j][12] = 0;
            }

            if (type == 73) {
                GameState.beamObjects[j][7] = (short)(fuel / 2);
                GameState.beamObjects[j][12] = 50;
                GameState.beamObjects[j][16] = (short)id;
                GameState.beamObjects[j][18] = (short)(damage << 1);
            }

            if (type == 74) {
                GameState.beamObjects[j][7] = 4;
                GameState.beamObjects[j][12] = 100;
                GameState.beamObjects[j][16] = (short)id;
                GameState.beamObjects[j][3] = 0;
                GameState.beamObjects[j][6] = 0;
                GameState.beamObjects[j][18] = (short)(damage << 1);
            }

            if (type == 75) {
                GameState.beamObjects[j][7] = (short)fuel;
                GameState.beamObjects[j][12] = 100;
                GameState.beamObjects[j][16] = (short)id;
            }

            if (type == 76) {
                GameState.beamObjects[j][7] = (short)(fuel / 4);
                GameState.beamObjects[j][12] = 100;
                GameState.beamObjects[j][16] = (short)id;
            }

            if (type == 71) {
                GameState.beamObjects[j][7] = 8;
                GameState.beamObjects[j][12] = 100;
                GameState.beamObjects[j][16] = (short)id;
            }

            if (type == 72) {
                GameState.beamObjects[j][7] = (short)(fuel / 3);
                GameState.beamObjects[j][12] = 20;
                GameState.beamObjects[j][16] = (short)id;
            }

            if (type == 77) {
                GameState.beamObjects[j][7] = (short)(fuel / 3);
                GameState.beamObjects[j][12] = 100;
                GameState.beamObjects[j][16] = (short)id;
            }

            if (type == 78 || type == 90 || type == 91) {
                GameState.beamObjects[j][7] = (short)fuel;
                GameState.beamObjects[j][12] = 1;
                GameState.beamObjects[j][16] = (short)id;
            }

            if (type == 79) {
                GameState.beamObjects[j][7] = (short)fuel;
                GameState.beamObjects[j][12] = 1;
                GameState.beamObjects[j][16] = (short)id;
            }

            // A class 2 player with equipped[5] who fires type 73 or 74 at full bonusCount marks
            // the shot as critical. damageEntity uses up didCrit on attack ids 6 to 11.
            if ((type == 74 || type == 73) && GameState.bonusCount == GameState.maxMp && GameState.equipped[5] > 0 && GameState.playerClass == 2) {
                GameState.didCrit = true;
            }

            // Steps per tick are divided by speedDivisor: type 72 with fuel 30 gets 10 steps, or 5
            // at speedDivisor 2. A result of 0 leaves the projectile standing still.
            GameState.beamObjects[j][7] = (short)(GameState.beamObjects[j][7] / GameState.speedDivisor);
        }
        return j;
    }

    /**
     * Hero sprite data uses 12 entries per record, with field 5 the height and field 4 the width;
     * this returns half the height.
     */
    public static int getHalfHeight() {
        return HG.spriteData[GameState.heroIndex * 12 + 5] / 2;
    }

    /**
     * The hit point sits four units above the sprite bottom, since 3 * 3 / 2 truncates to 4, so a
     * height of 32 gives 28. It serves as the player's hit point and launch point throughout.
     */
    public static int getBaseOffsetY() {
        return HG.spriteData[GameState.heroIndex * 12 + 5] - 3 * scaleMultiplier / scaleDivisor;
    }

    /**
     * Returns the same value as getHalfWidth.
     */
    public static int getHalfSpriteWidth() {
        return HG.spriteData[GameState.heroIndex * 12 + 4] / 2;
    }

    /**
     * Half the hero's width, which is the x offset of the player's hit point.
     */
    public static int getHalfWidth() {
        return HG.spriteData[GameState.heroIndex * 12 + 4] / 2;
    }

    /**
     * Handles the player's attack input each frame. With actionType 1 and attackKind below 64 it
     * starts a timed direct attack. With attackKind 64 or above it runs an aim phase that pushes
     * an aim point ahead of the player, locks briefly onto a monster it passes, and fires through
     * activateWeapon when the countdown passes -20. With actionType 200 it performs special action
     * selectedAction, handled in groups of three, paying bonusCount, health and cooldown from that
     * action's cutsceneFrames row.
     */
    public static void updatePlayerActions() {
        if (GameState.actionType == 1) {
            // Direct attacks need bonusCount of at least manaCost, or bossMode, plus a zero slot
            // cooldown. They set attackReady, lock both timers for attackDuration frames per
            // speedDivisor, and charge the same costs as activateWeapon.
            if (GameState.attackKind < 64) {
                if ((GameState.bonusCount >= GameState.manaCost || GameState.bossMode != 0) && GameState.slotActions[GameState.encounterIndex][GameState.slotCursor[GameState.encounterIndex]][5] == 0) {
                    GameState.dashCooldown = (short)(GameState.attackDuration * GameState.speedDivisor);
                    GameState.attackTimer = (short)(GameState.attackDuration * GameState.speedDivisor);
                    GameState.attackReady = true;
                    GameState.slotActions[GameState.encounterIndex][GameState.slotCursor[GameState.encounterIndex]][5] = GameState.slotActions[GameState.encounterIndex][GameState.slotCursor[GameState.encounterIndex]][6];
                    if (GameState.bossMode == 0)
                        GameState.bonusCount -= GameState.manaCost;

                    if (GameState.health > 0) {
                        GameState.health -= GameState.healthCost;
                        if (GameState.health < 1)
                            GameState.health = 1;
                    }

                    // In slot cursor 1, projectile types 9 to 11 (projType + 1 from 10 to 12)
                    // advance action slot 0 once fired and set slotAdvanced.
                    if (GameState.slotCursor[0] == 1 && GameState.projType + 1 >= 10 && GameState.projType + 1 < 13) {
                        MapGenerator.advanceSlot(0);
                        GameState.slotAdvanced = true;
                    }
                }
            }
            if (GameState.attackKind >= 64) {
                // An aim phase is already running; the first call takes the else branch below to
                // set it up.
                if (GameState.aimActive) {
                    // The aim point drifts 6 units a tick at speedDivisor 1 (4 * 3 / 2), or 3 at
                    // speedDivisor 2, in aimDirection, which is facing + 1: 1 down, 2 up, 3 left
                    // and 4 right. It drifts only while aimRange is positive and the aim is either
                    // locked or the lock timer has run out.
                    if (GameState.aimRange > 0)
                        if (GameState.targetIndex != -1 || GameState.targetTimer == 0) {
                            if (GameState.aimDirection == 3)
                                GameState.aimX -= 4 * scaleMultiplier / (scaleDivisor * GameState.speedDivisor);
                            if (GameState.aimDirection == 4)
                                GameState.aimX += 4 * scaleMultiplier / (scaleDivisor * GameState.speedDivisor);
                            if (GameState.aimDirection == 2)
                                GameState.aimY -= 4 * scaleMultiplier / (scaleDivisor * GameState.speedDivisor);
                            if (GameState.aimDirection == 1)
                                GameState.aimY += 4 * scaleMultiplier / (scaleDivisor * GameState.speedDivisor);
                        }
                    // 2 / speedDivisor is integer division, giving 2 at speedDivisor 1 and 1 at 2.
                    // aimStep grows by the same amount, which widens the capture band over time.
                    GameState.aimRange -= 2 / GameState.speedDivisor;
                    GameState.aimStep += 2 / GameState.speedDivisor;
                    GameState.anchorX = GameState.aimX;
                    GameState.anchorY = GameState.aimY;
                    GameState.targetOffset = GameState.aimSpan;
                    // Target search and lock run until aimRange passes -20. Starting at
                    // attackRange / 4 = 10 and falling 2 a tick, that takes 16 ticks.
                    if (GameState.aimRange > -20) {
                        // With no lock running, scan the live actors outside group 4 for one whose
                        // centre lies just ahead of the aim point: within 24 units along the aim
                        // direction (16 * 3 / 2) and within aimStep * 3 / 2 across it. A match
                        // starts an 8-frame lock per speedDivisor and records the target's
                        // vertical offset in pendingOffset.
                        if (GameState.targetTimer <= 0) {
                            for (int k = 0; k < GameState.actorCount + 10; k++)
                                if (GameState.actors[k][13] != 0 && GameState.actors[k][13] < 16) {
                                    if (GameState.actors[k][20] / 16 != 4) {
                                        short posX = GameState.actors[k][0];
                                        short posY = GameState.actors[k][1];
                                        int posXT = posX + getHorizontalOffsetOf(GameState.actors[k][2]);
                                        int posYT = posY + getVerticalOffsetOf(GameState.actors[k][2]);
                                        int posYT2 = posY + getHalfHeightOf(GameState.actors[k][2]);
                                        if (GameState.aimDirection == 3 && GameState.aimX > posXT && GameState.aimX < posXT + 16 * scaleMultiplier / scaleDivisor && GameState.aimY > posYT - GameState.aimStep * scaleMultiplier / scaleDivisor && GameState.aimY < posYT + GameState.aimStep * scaleMultiplier / scaleDivisor) {
                                            GameState.targetTimer = 8 * GameState.speedDivisor;
                                            GameState.targetIndex = k;
                                            GameState.pendingOffset = posYT - posYT2;
                                        }
                                        if (GameState.aimDirection == 4 && GameState.aimX < posXT && GameState.aimX > posXT - 16 * scaleMultiplier / scaleDivisor && GameState.aimY > posYT - GameState.aimStep * scaleMultiplier / scaleDivisor && GameState.aimY < posYT + GameState.aimStep * scaleMultiplier / scaleDivisor) {
                                            GameState.targetTimer = 8 * GameState.speedDivisor;
                                            GameState.targetIndex = k;
                                            GameState.pendingOffset = posYT - posYT2;
                                        }
                                        if (GameState.aimDirection == 2 && GameState.aimY > posYT && GameState.aimY < posYT + 16 * scaleMultiplier / scaleDivisor && GameState.aimX > posXT - GameState.aimStep * scaleMultiplier / scaleDivisor && GameState.aimX < posXT + GameState.aimStep * scaleMultiplier / scaleDivisor) {
                                            GameState.targetTimer = 8 * GameState.speedDivisor;
                                            GameState.targetIndex = k;
                                            GameState.pendingOffset = posYT - posYT2;
                                        }
                                        if (GameState.aimDirection == 1 && GameState.aimY < posYT && GameState.aimY > posYT - 16 * scaleMultiplier / scaleDivisor && GameState.aimX > posXT - GameState.aimStep * scaleMultiplier / scaleDivisor && GameState.aimX < posXT + GameState.aimStep * scaleMultiplier / scaleDivisor) {
                                            GameState.targetTimer = 8 * GameState.speedDivisor;
                                            GameState.targetIndex = k;
                                            GameState.pendingOffset = posYT - posYT2;
                                        }
                                    }
                                }
                        } else {
                            // While locked, the anchor glides from the aim point to the target
                            // over the first 3 frames per speedDivisor, holds on the target and
                            // its offset while the timer runs from 5 down to 2, and then glides
                            // back. At speedDivisor 1 with timer 7 the anchor is (2 * aimX +
                            // target) / 3.
                            GameState.targetTimer--;
                            if (GameState.targetIndex != -1) {
                                short posX = GameState.actors[GameState.targetIndex][0];
                                short posY = GameState.actors[GameState.targetIndex][1];
                                int posXT = posX + getHorizontalOffsetOf(GameState.actors[GameState.targetIndex][2]);
                                int posYT = posY + getVerticalOffsetOf(GameState.actors[GameState.targetIndex][2]);
                                if (GameState.targetTimer > 5 * GameState.speedDivisor) {
                                    GameState.anchorX = ((GameState.targetTimer - 5 * GameState.speedDivisor) * GameState.aimX + posXT * (8 * GameState.speedDivisor - GameState.targetTimer)) / (3 * GameState.speedDivisor);
                                    GameState.anchorY = ((GameState.targetTimer - 5 * GameState.speedDivisor) * GameState.aimY + posYT * (8 * GameState.speedDivisor - GameState.targetTimer)) / (3 * GameState.speedDivisor);
                                }
                                if (GameState.targetTimer >= 2 * GameState.speedDivisor && GameState.targetTimer <= 5 * GameState.speedDivisor) {
                                    GameState.anchorX = posXT;
                                    GameState.anchorY = posYT;
                                    GameState.targetOffset = GameState.pendingOffset;
                                }
                                if (GameState.targetTimer < 2 * GameState.speedDivisor) {
                                    GameState.anchorX = ((2 * GameState.speedDivisor - GameState.targetTimer) * GameState.aimX + posXT * GameState.targetTimer) / (2 * GameState.speedDivisor);
                                    GameState.anchorY = ((2 * GameState.speedDivisor - GameState.targetTimer) * GameState.aimY + posYT * GameState.targetTimer) / (2 * GameState.speedDivisor);
                                }
                            }
                        }
                    }
                    // The shot flies to the current anchor, which can be on the target, part way
                    // to it, or at the aim point, depending on where the lock timer stands.
                    if (GameState.aimRange < -20)
                        activateWeapon();
                } else {
                    // Setup on the first frame: the aim point starts at the hero's middle and is
                    // pushed attackRange * 3 / 4 in the facing direction, so attackRange 40 puts
                    // it 30 units out. It is then lowered by aimSpan, the gap from the middle to
                    // the hit point. aimRange starts at attackRange / 4, and targetTimer 2 holds
                    // the aim still for two frames before the first search.
                    GameState.aimStep = GameState.attackRange / 4;
                    GameState.aimActive = true;
                    GameState.aimDirection = GameState.facing + 1;
                    GameState.aimX = GameState.playerX + HG.spriteData[GameState.heroIndex * 12 + 4] / 2;
                    GameState.aimY = GameState.playerY + getHalfHeight();
                    GameState.aimSpan = getBaseOffsetY() - getHalfHeight();
                    if (GameState.aimDirection == 3)
                        GameState.aimX -= GameState.attackRange * scaleMultiplier / (scaleDivisor << 1);
                    if (GameState.aimDirection == 4)
                        GameState.aimX += GameState.attackRange * scaleMultiplier / (scaleDivisor << 1);
                    if (GameState.aimDirection == 2)
                        GameState.aimY -= GameState.attackRange * scaleMultiplier / (scaleDivisor << 1);
                    if (GameState.aimDirection == 1)
                        GameState.aimY += GameState.attackRange * scaleMultiplier / (scaleDivisor << 1);
                    GameState.aimY = GameState.aimY + GameState.aimSpan;
                    GameState.anchorX = GameState.aimX;
                    GameState.anchorY = GameState.aimY;
                    GameState.aimRange = GameState.attackRange / 4;
                    GameState.targetIndex = -1;
                    GameState.targetTimer = 2;
                }
            }
        }

        // A special action needs column 1 of its cutsceneFrames row in bonusCount, or bossMode,
        // plus a zero slot cooldown. Column 2 sets both timers, and column 0 is the health cost
        // charged at the end.
        if (GameState.actionType == 200 && (GameState.bonusCount >= GameState.cutsceneFrames[GameState.selectedAction][1] || GameState.bossMode != 0) && GameState.slotActions[GameState.encounterIndex][GameState.slotCursor[GameState.encounterIndex]][5] == 0) {
            GameState.dashCooldown = (short)(GameState.cutsceneFrames[GameState.selectedAction][2] * GameState.speedDivisor);
            GameState.attackTimer = (short)(GameState.cutsceneFrames[GameState.selectedAction][2] * GameState.speedDivisor);

            // Each group of three maps selectedAction to a pickup type by offset: actions 0 to 2
            // give pickups 1 to 3, and action 7 gives 4 + 7 - 6 = 5.
            if (GameState.selectedAction >= 0 && GameState.selectedAction < 3) {
                spawnPickup(GameState.playerX + getHalfWidth(), GameState.playerY + getBaseOffsetY(), 1 + GameState.selectedAction, 0);
                GameState.actionState = 2;
            }

            // Actions 3 to 5 set strengthBuff from spriteIndices 11 to 13 and strengthValue to
            // spriteIndices[99] * 10, then recompute stats at once.
            if (GameState.selectedAction >= 3 && GameState.selectedAction < 6) {
                GameState.strengthBuff = GameState.spriteIndices[GameState.selectedAction - 3 + 11];
                GameState.strengthValue = (short)(GameState.spriteIndices[99] * 10);
                MapGenerator.recalculateStats();
                GameState.actionState = 3;
            }
            if (GameState.selectedAction >= 6 && GameState.selectedAction < 9) {
                spawnPickup(GameState.playerX + getHalfWidth(), GameState.playerY + getBaseOffsetY(), 4 + GameState.selectedAction - 6, 0);
                GameState.actionState = 3;
            }
            if (GameState.selectedAction >= 9 && GameState.selectedAction < 12) {
                spawnPickup(GameState.playerX + getHalfWidth(), GameState.playerY + getBaseOffsetY(), 7 + GameState.selectedAction - 9, 0);
                GameState.actionState = 3;
            }
            if (GameState.selectedAction >= 12 && GameState.selectedAction < 15) {
                spawnPickup(GameState.playerX + getHalfWidth(), GameState.playerY + getBaseOffsetY(), 10 + GameState.selectedAction - 12, 0);
                GameState.actionState = 5;
            }
            if (GameState.selectedAction >= 15 && GameState.selectedAction < 18) {
                spawnPickup(GameState.playerX + getHalfWidth(), GameState.playerY + getBaseOffsetY(), 13 + GameState.selectedAction - 15, 0);
                GameState.actionState = 5;
            }
            // Actions 18 to 20 summon the actor kind in spriteIndices 60 to 62 one cell in front
            // of the player (facing 0 below, 1 above, 2 left, 3 right) and track it with flag 0.
            // Going over the limit in spriteIndices 63 to 65, which is one higher for a class 3
            // player with leftItemLevel 14, gives 1000 damage to the first flag-0 entry in the
            // tracked list, which is the oldest.
            if (GameState.selectedAction >= 18 && GameState.selectedAction < 21) {
                int playerX = GameState.playerX + getHalfWidth();
                int playerY = GameState.playerY + getBaseOffsetY();
                int posX = playerX - getHorizontalOffsetOf(GameState.spriteIndices[60 + GameState.selectedAction - 18]);
                int posY = playerY - getVerticalOffsetOf(GameState.spriteIndices[60 + GameState.selectedAction - 18]);
                if (GameState.facing == 0)
                    posY += GameState.scaleY;
                if (GameState.facing == 1)
                    posY -= GameState.scaleY;
                if (GameState.facing == 3)
                    posX += GameState.scaleX;
                if (GameState.facing == 2)
                    posX -= GameState.scaleX;
                int projectile;
                // With skip true, spawnEntity may use the ten spare rows past actorCount. The
                // actor row is its own sorted-list id.
                if ((projectile = spawnEntity(posX, posY, GameState.spriteIndices[60 + GameState.selectedAction - 18], true)) >= 0) {
                    MapGenerator.insertSortedItem((short)projectile);
                    assignRoamBehavior(projectile);
                    GameState.liveCount++;
                    addTrackedEntity(projectile, 0);
                    GameState.tierOneCount++;
                    int nextDroneLimit = GameState.spriteIndices[63 + GameState.selectedAction - 18];
                    if (GameState.playerClass == 3 && GameState.leftItemLevel == 14)
                        nextDroneLimit++;
                    if (GameState.tierOneCount > nextDroneLimit) {
                        short firstOneDrone = -1;
                        for (int k = 0; k < GameState.spawnEntryCount; k++) {
                            if (GameState.spawnEntries[k][1] == 0) {
                                firstOneDrone = GameState.spawnEntries[k][0];
                                k = GameState.spawnEntryCount;
                            }
                        }
                        damageEntity(0, firstOneDrone, 1000, 0, 31);
                    }
                }
                GameState.actionState = 5;
            }

            // Actions 21 to 23 drop pickups 19 to 21 together with a visual type 102.
            if (GameState.selectedAction >= 21 && GameState.selectedAction < 24) {
                spawnPickup(GameState.playerX + getHalfWidth(), GameState.playerY + getBaseOffsetY(), 19 + GameState.selectedAction - 21, 0);
                spawnPickup(GameState.playerX + getHalfWidth(), GameState.playerY + getBaseOffsetY(), 102, 0);
                GameState.actionState = 5;
            }

            // Costs are charged after the effect: the cooldown from column 6, bonusCount unless
            // bossMode is set, and health, which never drops below 1.
            GameState.slotActions[GameState.encounterIndex][GameState.slotCursor[GameState.encounterIndex]][5] = GameState.slotActions[GameState.encounterIndex][GameState.slotCursor[GameState.encounterIndex]][6];
            if (GameState.bossMode == 0)
                GameState.bonusCount -= GameState.cutsceneFrames[GameState.selectedAction][1];
            if (GameState.health > 0) {
                GameState.health -= GameState.cutsceneFrames[GameState.selectedAction][0];
                if (GameState.health < 1)
                    GameState.health = 1;
            }
            HG.startTrack(17);
        }
    }

    /**
     * Counts down the cooldown column 5 of every action in the three slot rows, by one every
     * speedDivisor frames, and stops at 0. slotLengths gives how many actions each row holds.
     */
    public static void tickCooldowns() {
        for (int i = 0; i < 3; i++) {
            for (int k = 0; k < GameState.slotLengths[i]; k++) {
                if (GameState.slotActions[i][k][5] > 0 && GameState.frameCount % GameState.speedDivisor == 0)
                    GameState.slotActions[i][k][5]--;
            }
        }
    }

    /**
     * Subtracts damage from actor i after boosts and procs, handles death with experience and
     * quest counts, and then applies the hit's status effect. type is tested only for 999, which
     * status ticks use and which leaves the hit timer alone. effectApply is the attack id: ids 6
     * to 11 can carry a pending critical, and ids 30 to 199 take the player-attack path with level
     * scaling from spriteIndices[0] and proc rolls. Every other id scales by spriteIndices[117].
     */
    public static void damageEntity(int type, int i, int amount, int effect, int effectApply) {
        int scaledAmount = 0;
        // While goldTotal is positive, which a destroyed bonus marker can set, all damage is
        // doubled.
        if (GameState.goldTotal > 0)
            amount <<= 1;
        // A pending critical from spawnProjectile adds the spriteIndices percent at 49 onward for
        // equipped[5], and the first qualifying hit uses it up.
        if (effectApply >= 6 && effectApply < 12) {
            if (GameState.didCrit) {
                amount = amount * (100 + GameState.spriteIndices[49 + GameState.equipped[5] - 1]) / 100;
                GameState.didCrit = false;
            }
        }
        if (effectApply >= 30 && effectApply < 200) {
            scaledAmount = amount;
            // Class 1 with equipped[5] adds a percent bonus from spriteIndices 29 onward; with
            // boostCharge it then adds a further share from spriteIndices 35 onward.
            if (GameState.playerClass == 1 && GameState.equipped[5] > 0)
                scaledAmount = scaledAmount * (100 + GameState.spriteIndices[29 + GameState.equipped[5] - 1]) / 100;
            if (GameState.playerClass == 1 && GameState.equipped[5] > 0 && GameState.boostCharge > 0)
                scaledAmount += scaledAmount * (100 + GameState.spriteIndices[35 + GameState.equipped[8] - 1]) / 100;
            amount = scaledAmount;
            // Player level scales the damage linearly: level 3 with spriteIndices[0] of 10
            // multiplies it by 120 / 100.
            amount = amount * ((GameState.playerLevel - 1) * GameState.spriteIndices[0] + 100) / 100;
            short magicType = -1;
            int k = 0;
            // magicType becomes 0 or 1 when effectApply equals slotActions[0][0][0] - 2 or
            // slotActions[0][1][0] - 2. Only then do the class procs and the stat bonus roll
            // apply.
            if (effectApply + 1 == GameState.slotActions[0][0][0] - 1)
                magicType = 0;
            if (effectApply + 1 == GameState.slotActions[0][1][0] - 1)
                magicType = 1;
            // Each class proc needs weapon or spell level 14 and HG.randomInt(100) below 3, and
            // each one sets alertLevel and an alertCount of 5.
            if (GameState.playerClass == 2 && magicType == 0 && GameState.weaponLevel == 14 && HG.randomInt(100) < 3) {
                amount = amount * 125 / 100;
                GameState.alertLevel = 4 * GameState.speedDivisor;
                GameState.alertCount = 5;
            }
            if (GameState.playerClass == 2 && magicType == 1 && GameState.spellLevel == 14 && HG.randomInt(100) < 3) {
                GameState.vibrateTimer = (GameState.vibrateStart = 3 * GameState.speedDivisor) - 1;
                GameState.vibrateLength = 300;
                spawnPickup(GameState.actors[i][0] + getHalfWidthOf(GameState.actors[i][2]), GameState.actors[i][1] + getHalfHeightOf(GameState.actors[i][2]), 101, 0);
                GameState.alertLevel = 4 * GameState.speedDivisor;
                GameState.alertCount = 5;
            }
            if (GameState.playerClass == 3 && magicType == 1 && GameState.spellLevel == 14 && HG.randomInt(100) < 3) {
                applyStatusEffect(i, 1, 1, 30);
                GameState.alertLevel = 4 * GameState.speedDivisor;
                GameState.alertCount = 5;
            }
            // The stat bonus row for magicType splits the roll into five bands: with bonuses 10,
            // 20, 0, 5 and 0, a roll of 25 falls in [10, 30) and picks outcome 1. Outcome 0
            // applies status 128, 1 applies status 8, 2 adds damage, 3 heals the player and 4
            // restores bonusCount, both per mille of the maximum. A roll past every band picks
            // nothing.
            if (magicType >= 0) {
                int rand = HG.randomInt(100);
                int values = 0;
                short action = -1;
                for (k = 0; k < 5; k++) {
                    if (rand >= values && rand < values + GameState.statBonus[magicType][k]) {
                        action = (short)k;
                        k = 5;
                    } else {
                        values += GameState.statBonus[magicType][k];
                    }
                }
                if (action == 1)
                    applyStatusEffect(i, 8, 1, GameState.spriteIndices[118] * 10);
                if (action == 0)
                    applyStatusEffect(i, 128, 1, GameState.spriteIndices[120] * 10);
                if (action == 3)
                    GameState.health += GameState.maxHp * GameState.spriteIndices[123] / 1000;
                if (action == 4)
                    GameState.bonusCount += GameState.maxMp * GameState.spriteIndices[124] / 1000;
                if (action == 2)
                    amount = amount * (100 + GameState.spriteIndices[122]) / 100;
                // alertCount records which outcome fired.
                if (action >= 0) {
                    GameState.alertLevel = 4 * GameState.speedDivisor;
                    GameState.alertCount = action;
                }
            }
            // Player hits set the target's hit timer to 10 frames per speedDivisor plus 256 per
            // speedDivisor; status ticks (type 999) do not.
            if (type != 999) {
                GameState.actors[i][14] = (short)(10 * GameState.speedDivisor);
                GameState.actors[i][14] = (short)(GameState.actors[i][14] + 256 * GameState.speedDivisor);
            }
        } else {
            // The other path uses the same class 1 bonuses, scales by level with
            // spriteIndices[117], and sets a shorter 5-frame hit timer.
            scaledAmount = amount;
            if (GameState.playerClass == 1 && GameState.equipped[5] > 0)
                scaledAmount = scaledAmount * (100 + GameState.spriteIndices[29 + GameState.equipped[5] - 1]) / 100;
            if (GameState.playerClass == 1 && GameState.equipped[5] > 0 && GameState.boostCharge > 0)
                scaledAmount += scaledAmount * (100 + GameState.spriteIndices[35 + GameState.equipped[8] - 1]) / 100;
            amount = scaledAmount;
            amount = amount * ((GameState.playerLevel - 1) * GameState.spriteIndices[117] + 100) / 100;
            if (type != 999) {
                GameState.actors[i][14] = (short)(5 * GameState.speedDivisor);
                GameState.actors[i][14] = (short)(GameState.actors[i][14] + 256 * GameState.speedDivisor);
            }
        }
        // Any damage sets column 22 to 12000. updateEntityAi only adds to that column while it is
        // below 12000, and values above 10000 turn wandering groups toward their target.
        GameState.actors[i][7] -= amount;
        GameState.actors[i][22] = 12000;
        // Only health below zero kills, so a hit that lands exactly on 0 leaves the actor alive.
        // Death drops loot, enters state 16 for 20 frames per speedDivisor with all status
        // cleared, and updateEntityAi frees the row when that timer ends.
        if (GameState.actors[i][7] < 0) {
            MapGenerator.dropLoot(i);
            GameState.actors[i][13] = 16;
            GameState.actors[i][7] = 0;
            GameState.actors[i][23] = 0;
            GameState.actors[i][24] = 0;
            GameState.actors[i][11] = (short)(20 * GameState.speedDivisor);
            short level = GameState.levelAverage;
            short killLevel = GameState.playerLevel;

            int exp = 0;
            // Experience is column 18 of the kind's row, scaled by spriteIndices[4] for each level
            // of levelAverage above 1, then multiplied by 5 for tier 1 and by 10 for tier 2. Base
            // 10 at level 3 with spriteIndices[4] of 10 gives 12, or 60 for tier 1.
            exp = (GameState.dialogTexts[GameState.helpTexts[GameState.actors[i][2] - 1][0] - 1][18] * (100 + (level - 1) * GameState.spriteIndices[4]) / 100);
            if (GameState.dialogTexts[GameState.helpTexts[GameState.actors[i][2] - 1][0] - 1][1] == 1)
                exp *= 5;
            if (GameState.dialogTexts[GameState.helpTexts[GameState.actors[i][2] - 1][0] - 1][1] == 2)
                exp *= 10;
            // experience shrinks the further the party level is above the monster level
            if (!GameState.compactLayout) {
                if (killLevel == level + 1)
                    exp = exp * (100 - GameState.spriteIndices[94]) / 100;
                if (killLevel == level + 2)
                    exp = exp * (100 - GameState.spriteIndices[95]) / 100;
                if (killLevel == level + 3)
                    exp = exp * (100 - GameState.spriteIndices[96]) / 100;
                if (killLevel == level + 4)
                    exp = exp * (100 - GameState.spriteIndices[97]) / 100;
                if (killLevel >= level + 5)
                    exp = exp * (100 - GameState.spriteIndices[98]) / 100;
                // Outside compact layout the result is also halved after the level-gap cut, so 60
                // with a 20 percent cut at a one-level gap ends at 60 * 80 / 100 / 2 = 24.
                exp /= 2;
            }

            // While flashTimer, which a bonus marker sets, is positive, experience is doubled.
            if (GameState.flashTimer > 0)
                exp <<= 1;
            // From here column 22 holds the experience awarded instead of the alert value.
            GameState.actors[i][22] = (short)exp;
            GameState.expGained += exp;
            HG.startTrack(21);
            // A group 4 actor leaves the tracked list on death, which updates that list's
            // counters.
            if (GameState.actors[i][20] / 16 == 4)
                removeTrackedEntity(i);
            byte enemyType = GameState.dialogTexts[GameState.helpTexts[GameState.actors[i][2] - 1][0] - 1][0];
            // questType 1 counts kills of five consecutive enemy types starting at questParam -
            // 64, or any kill when questParam is 127, so questParam 70 accepts types 6 to 10.
            // questType 2 needs an exact type match.
            if (GameState.questType == 1 && ((enemyType >= GameState.questParam - 64 && enemyType < GameState.questParam - 64 + 5) || GameState.questParam == 127))
                GameState.questKills++;
            if (GameState.questType == 2 && enemyType == GameState.questParam)
                GameState.questKills++;
            // Tier 1 and tier 2 kills also advance stepCounter.
            if (GameState.dialogTexts[GameState.helpTexts[GameState.actors[i][2] - 1][0] - 1][1] == 1 || GameState.dialogTexts[GameState.helpTexts[GameState.actors[i][2] - 1][0] - 1][1] == 2)
                GameState.stepCounter++;
        }

        // Status from a hit applies only to actors in state 2, 7, 8 or 9, so an actor killed by
        // this hit (now state 16) gets none. Effects 1, 10, 11 and 23 map to mode 1; 2, 3 and 20
        // map to mode 256 with strength spriteIndices[126]; 4 to 6 to mode 2; 7 to 9 to mode 32;
        // 12 to 14 to mode 64; and 15 to 17 to mode 512.
        if (effect == 1 && (GameState.actors[i][13] == 2 || GameState.actors[i][13] == 7 || GameState.actors[i][13] == 8 || GameState.actors[i][13] == 9)) {
            int poisonRoll = HG.randomInt(100);
            if (poisonRoll < 100)
                applyStatusEffect(i, 1, 10, 5);
        }
        if (effect == 2 && (GameState.actors[i][13] == 2 || GameState.actors[i][13] == 7 || GameState.actors[i][13] == 8 || GameState.actors[i][13] == 9))
            applyStatusEffect(i, 256, GameState.spriteIndices[126], 1);
        if (effect == 3 && (GameState.actors[i][13] == 2 || GameState.actors[i][13] == 7 || GameState.actors[i][13] == 8 || GameState.actors[i][13] == 9))
            applyStatusEffect(i, 256, GameState.spriteIndices[126], 2);
        if (effect >= 4 && effect <= 6 && (GameState.actors[i][13] == 2 || GameState.actors[i][13] == 7 || GameState.actors[i][13] == 8 || GameState.actors[i][13] == 9))
            applyStatusEffect(i, 2, 1, GameState.spriteIndices[effect + 43 - 4] * 10);
        if (effect >= 15 && effect <= 17 && (GameState.actors[i][13] == 2 || GameState.actors[i][13] == 7 || GameState.actors[i][13] == 8 || GameState.actors[i][13] == 9))
            applyStatusEffect(i, 512, 1, GameState.spriteIndices[effect + 75 - 15] * 10);
        if (effect >= 7 && effect <= 9 && (GameState.actors[i][13] == 2 || GameState.actors[i][13] == 7 || GameState.actors[i][13] == 8 || GameState.actors[i][13] == 9))
            applyStatusEffect(i, 32, 1, GameState.spriteIndices[effect + 57 - 7] * 10);
        if (effect >= 12 && effect <= 14 && (GameState.actors[i][13] == 2 || GameState.actors[i][13] == 7 || GameState.actors[i][13] == 8 || GameState.actors[i][13] == 9))
            applyStatusEffect(i, 64, 1, GameState.spriteIndices[effect + 66 - 12] * 10);
        if (effect == 10 && (GameState.actors[i][13] == 2 || GameState.actors[i][13] == 7 || GameState.actors[i][13] == 8 || GameState.actors[i][13] == 9))
            applyStatusEffect(i, 1, 1, GameState.spriteIndices[37]);
        if (effect == 20 && (GameState.actors[i][13] == 2 || GameState.actors[i][13] == 7 || GameState.actors[i][13] == 8 || GameState.actors[i][13] == 9))
            applyStatusEffect(i, 256, GameState.spriteIndices[126], 3);
        if (effect == 11 && (GameState.actors[i][13] == 2 || GameState.actors[i][13] == 7 || GameState.actors[i][13] == 8 || GameState.actors[i][13] == 9))
            applyStatusEffect(i, 1, 1, GameState.spriteIndices[101]);
        if (effect == 23 && (GameState.actors[i][13] == 2 || GameState.actors[i][13] == 7 || GameState.actors[i][13] == 8 || GameState.actors[i][13] == 9))
            applyStatusEffect(i, 1, 1, 12);
    }

    /**
     * Places a monster of kind at a random open spot and returns false only for a negative kind.
     * It keeps drawing cells until one passes the layer and mask tests and a jittered point inside
     * it has no flag-3 cell, so at least one such cell must exist or the loop never ends. The
     * kind's offsets are subtracted from the accepted point to get the stored position. The spawn
     * itself still returns true when every actor row is in use.
     */
    public static boolean spawnEntityRandom(int kind) {
        int posX = 0, posY = 0;
        int placed = 0;
        boolean valid = true;
        if (kind >= 0) {
            placed = 0;
            while (placed == 0) {
                int x, y;
                x = HG.randomInt(GameState.boardCols);
                y = HG.randomInt(GameState.boardRows);
                // A cell qualifies when layer 0 is at most 0 or lies from 40 to 60, layer 1 is
                // below 32, and cellMask is 1.
                if ((GameState.boardCells[x][y][0] <= 0 || GameState.boardCells[x][y][0] >= 40) && GameState.boardCells[x][y][0] <= 60) {
                    if (GameState.boardCells[x][y][1] < 32) {
                        if (GameState.cellMask[x][y] == 1) {
                            // The point is the cell centre moved by about a quarter cell: with
                            // scaleX 16 the centre is at 8 and the offset is -4 plus
                            // HG.randomInt(8).
                            posX = GameState.scaleX * x + GameState.scaleX / 2;
                            posY = GameState.scaleY * y + GameState.scaleY / 2;
                            posX += -GameState.scaleX / 2 / 2 + HG.randomInt(GameState.scaleX / 2);
                            posY += -GameState.scaleY / 2 / 2 + HG.randomInt(GameState.scaleY / 2);
                            if (!MapGenerator.testCellFlags((short)posX, (short)posY, 3))
                                placed = 1;
                        }
                    }
                }
            }
            int monster0;
            if ((monster0 = spawnEntity(posX - getHorizontalOffsetOf(kind), posY - getVerticalOffsetOf(kind), kind, false)) >= 0) {
                MapGenerator.insertSortedItem((short)monster0);
                GameState.liveCount++;
            }
        } else {
            valid = false;
        }
        return valid;
    }

    /**
     * Sets the cap on how many monsters the spawner markers may create; updateTimedObjects
     * compares spawnedCount against it.
     */
    public static void setSpawnBias(int j) {
        GameState.maxSpawns = j;
    }

    /**
     * Finds the first actor row in state 0 or 18, sets it up as kind i at (x, y), and returns the
     * row or -1. Only the first actorCount rows are searched unless skip is true, which adds the
     * ten rows after them for summons and bolt spawns. The new actor starts in state 19 with a
     * 10-frame delay per speedDivisor, full health, no status and a zero behaviour flag;
     * updateEntityAi assigns its roaming when the delay ends.
     */
    private static int spawnEntity(int x, int y, int i, boolean skip) {
        short realMax = -1;
        int limit = 0;
        if (skip)
            limit = 10;
        // Setting j past the bound ends the scan at the first free row.
        for (short j = 0; j < GameState.actorCount + limit; j = (short)(j + 1)) {
            if (GameState.actors[j][13] == 18 || GameState.actors[j][13] == 0) {
                realMax = j;
                j = (short)(GameState.actorCount + limit);
            }
        }
        if (realMax >= 0) {
            // Actor columns: 0 and 1 position, 2 kind, 3 and 4 velocity, 5 and 6 sub-pixel
            // remainders, 7 health, 8 maximum, 9 and 10 move target, 11 state timer, 12 a movement
            // countdown, 13 state, 14 hit timer, 15 to 17 and 19 wall-following, 18 attack index
            // times 256, 20 behaviour group times 16 plus zone, 21 roam timer, 22 alert value, 23
            // status bits, and 24 status time.
            GameState.actors[realMax][0] = (short)x;
            GameState.actors[realMax][1] = (short)y;
            GameState.actors[realMax][2] = (short)i;
            GameState.actors[realMax][3] = 0;
            GameState.actors[realMax][4] = 0;
            GameState.actors[realMax][5] = 0;
            GameState.actors[realMax][6] = 0;
            short bonusV = GameState.levelAverage;
            // The division by 12 happens inside the parentheses before the multiply: column 8 of 5
            // at level 3 with spriteIndices[2] of 10 gives 5 * (120 / 12) = 50, or 250 for a tier
            // 1 kind.
            int maxHealth = GameState.dialogTexts[GameState.helpTexts[i - 1][0] - 1][8] * ((100 + (bonusV - 1) * GameState.spriteIndices[2]) / 12);
            if (GameState.dialogTexts[GameState.helpTexts[i - 1][0] - 1][1] == 1)
                maxHealth *= 5;
            if (GameState.dialogTexts[GameState.helpTexts[i - 1][0] - 1][1] == 2)
                maxHealth *= 10;
            GameState.actors[realMax][7] = (short)maxHealth;
            GameState.actors[realMax][9] = GameState.actors[realMax][0];
            GameState.actors[realMax][10] = GameState.actors[realMax][1];
            GameState.actors[realMax][15] = 0;
            GameState.actors[realMax][16] = 0;
            GameState.actors[realMax][17] = 0;
            GameState.actors[realMax][11] = (short)(10 * GameState.speedDivisor);
            GameState.actors[realMax][12] = 10000;
            GameState.actors[realMax][14] = 0;
            GameState.actors[realMax][13] = 19;
            GameState.actors[realMax][23] = 0;
            GameState.actors[realMax][24] = 0;
            GameState.actors[realMax][22] = 0;
            GameState.actors[realMax][19] = 0;
            GameState.actors[realMax][18] = 0;
            GameState.actors[realMax][20] = 0;
            GameState.actors[realMax][8] = GameState.actors[realMax][7];
        }

        return realMax;
    }

    /**
     * Turns each entity of kind 10 to 16 whose column 4 is 2 into an actor of kind
     * targetKinds[kind - 10] at the same spot. The entity's column 4 is reset and it leaves the
     * sorted list as index + 100 first. The new actor may use the spare rows, gets a roaming
     * behaviour, and is tracked with flag 64, which also counts toward shotCount.
     */
    public static void fireQueuedBolts() {
        for (int k = 0; k < 200; k++) {
            if (GameState.entities[k][2] >= 10 && GameState.entities[k][2] < 17) {
                if (GameState.entities[k][4] == 2) {
                    short x = GameState.entities[k][0];
                    short y = GameState.entities[k][1];
                    short updatedBolt = GameState.targetKinds[GameState.entities[k][2] - 10];
                    GameState.entities[k][4] = 0;
                    MapGenerator.removeSortedItem((short)(k + 100));
                    int monster0;
                    if ((monster0 = spawnEntity((short)x, (short)y, updatedBolt, true)) >= 0) {
                        MapGenerator.insertSortedItem((short)monster0);
                        assignRoamBehavior(monster0);
                        addTrackedEntity(monster0, 64);
                    }
                }
            }
        }
    }

    /**
     * Picks a movement behaviour for actor i by a weighted roll over the five weights in itemNames
     * for its kind's level row, and stores it in column 20 as group * 16 + zone. Group 0 goes
     * straight for its target, 1 wanders the whole board, 2 wanders room zone targetZone, 3
     * wanders enemy zone targetEn, and 4 stays near the player and targets other actors. Weights
     * 10, 20, 30, 40 and 0 make a roll of 65 pick group 3.
     */
    private static void assignRoamBehavior(int i) {
        int flag = 0;
        int level = GameState.helpTexts[GameState.actors[i][2] - 1][1] - 1;

        int total = GameState.itemNames[level][0] + GameState.itemNames[level][1] + GameState.itemNames[level][2] + GameState.itemNames[level][3] + GameState.itemNames[level][4];
        int DPChance = HG.randomInt(total);
        // With no enemy zones the enemy-zone band is re-rolled until the roll lands elsewhere;
        // with weights 10, 20, 30, 40 and 0 every roll from 60 up is drawn again.
        if (GameState.enemyCount == 0 && GameState.itemNames[level][3] > 0)
            while (DPChance < GameState.itemNames[level][0] + GameState.itemNames[level][1] + GameState.itemNames[level][2] + GameState.itemNames[level][3] && DPChance >= GameState.itemNames[level][0] + GameState.itemNames[level][1] + GameState.itemNames[level][2])
                DPChance = HG.randomInt(total);
        if (DPChance < GameState.itemNames[level][0]) {
            flag = 0;
            GameState.actors[i][21] = 0;
            pickAttackType(i);
        } else if (DPChance < GameState.itemNames[level][0] + GameState.itemNames[level][1]) {
            flag = 16;
            GameState.actors[i][21] = (short)(40 + HG.randomInt(20));
            GameState.actors[i][9] = (short)(HG.randomInt((GameState.boardCols - 1) * GameState.scaleX) + GameState.scaleX / 2);
            GameState.actors[i][10] = (short)(HG.randomInt((GameState.boardRows - 1) * GameState.scaleY) + GameState.scaleY / 2);
        } else if (DPChance < GameState.itemNames[level][0] + GameState.itemNames[level][1] + GameState.itemNames[level][2]) {
            // Zone picks choose a random point inside the zone's cell rectangle, offset by half a
            // cell toward the centres.
            int targetZone = HG.randomInt(GameState.roomRectCount);
            flag = 32 + targetZone;
            GameState.actors[i][21] = (short)(40 + HG.randomInt(20));
            GameState.actors[i][9] = (short)(HG.randomInt((GameState.roomRects[targetZone][2] - GameState.roomRects[targetZone][0]) * GameState.scaleX) + GameState.roomRects[targetZone][0] * GameState.scaleX + GameState.scaleX / 2);
            GameState.actors[i][10] = (short)(HG.randomInt((GameState.roomRects[targetZone][3] - GameState.roomRects[targetZone][1]) * GameState.scaleY) + GameState.roomRects[targetZone][1] * GameState.scaleY + GameState.scaleY / 2);
        } else if (DPChance < GameState.itemNames[level][0] + GameState.itemNames[level][1] + GameState.itemNames[level][2] + GameState.itemNames[level][3]) {
            int targetEn = HG.randomInt(GameState.enemyCount);
            flag = 48 + targetEn;
            GameState.actors[i][21] = (short)(40 + HG.randomInt(20));
            GameState.actors[i][9] = (short)(HG.randomInt((GameState.enemies[targetEn][2] - GameState.enemies[targetEn][0]) * GameState.scaleX) + GameState.enemies[targetEn][0] * GameState.scaleX + GameState.scaleX / 2);
            GameState.actors[i][10] = (short)(HG.randomInt((GameState.enemies[targetEn][3] - GameState.enemies[targetEn][1]) * GameState.scaleY) + GameState.enemies[targetEn][1] * GameState.scaleY + GameState.scaleY / 2);
        } else {
            flag = 64;
            GameState.actors[i][21] = (short)(40 + HG.randomInt(20));
        }

        // An actor under status 64 stays in group 4 whatever the roll chose.
        if (hasFlag(i, 64)) {
            flag = 64;
            GameState.actors[i][21] = (short)(40 + HG.randomInt(20));
        }

        GameState.actors[i][20] = (short)flag;
        // States 19 and 20 skip the extra attack pick; updateEntityAi picks one itself when the
        // spawn delay ends.
        if (GameState.actors[i][13] != 19 && GameState.actors[i][13] != 20)
            pickAttackType(i);
    }

    /**
     * Chooses one of the three attacks of actor i's kind, weighted by dialogTexts columns 5 to 7,
     * and stores the attack index times 256 in column 18, so column 18 / 256 indexes monsterTypes.
     * With weights 2, 1 and 1, a roll of 0 or 1 picks the first attack, 2 the second and 3 the
     * third. The state timer in column 11 restarts at 50 frames per speedDivisor plus a roll.
     */
    private static void pickAttackType(int i) {
        int weightSum = 0;
        int kind = GameState.helpTexts[GameState.actors[i][2] - 1][0] - 1;
        weightSum = GameState.dialogTexts[kind][5] + GameState.dialogTexts[kind][6] + GameState.dialogTexts[kind][7];
        int rand = HG.randomInt(weightSum);
        if (rand < GameState.dialogTexts[kind][5]) {
            rand = 0;
        } else if (rand < GameState.dialogTexts[kind][5] + GameState.dialogTexts[kind][6]) {
            rand = 1;
        } else {
            rand = 2;
        }
        // The chosen attack is dialogTexts column 2 + choice, minus 1.
        GameState.actors[i][18] = (short)((GameState.dialogTexts[kind][2 + rand] - 1) * 256);
        GameState.actors[i][11] = (short)(50 * GameState.speedDivisor + HG.randomInt(50 * GameState.speedDivisor));
    }

    /**
     * Runs one frame of monster i: targeting, state rules, regeneration, attacks, steering with
     * wall-following, sub-pixel movement, and the spawn, death and despawn timers. The target is
     * the player when j is 0, or actor j - 1 otherwise, and threshold holds the squared distance
     * to it. States 7 and 8 deliver melee and ranged attacks, states 2 and 9 move, and the attack
     * check can switch a moving actor into 7 or 8. Most of the logic is skipped while hasSaveA is
     * set unless pendingSlot equals colorB.
     */
    public static void updateEntityAi(int i) {
        short j = -1;
        short kind;
        if ((kind = GameState.actors[i][2]) > 0) {
            // Speed is column 12 of the kind's row times 5, and interval, column 13, is the cell
            // flag mask the actor collides with.
            short accel = (short)(GameState.dialogTexts[GameState.helpTexts[kind - 1][0] - 1][12] * 5);
            short interval = (short)GameState.dialogTexts[GameState.helpTexts[kind - 1][0] - 1][13];
            int spawnFlag = GameState.actors[i][20] / 16;
            // While hasSaveA is set and pendingSlot differs from colorB, the actor does not move.
            if (GameState.hasSaveA && GameState.pendingSlot != GameState.colorB)
                accel = 0;
            short posX = GameState.actors[i][0];
            short posY = GameState.actors[i][1];
            int posXT = posX + getHorizontalOffsetOf(kind);
            int posYT = posY + getVerticalOffsetOf(kind);
            int posYT2 = posY + getHalfHeightOf(kind);
            int threshold = 999999;
            // The hit timer counts down by one each frame; while it is positive, actors in state 2
            // or 9 move at half velocity.
            if (GameState.actors[i][14] > 0)
                GameState.actors[i][14]--;
            if (!GameState.hasSaveA || (GameState.hasSaveA && GameState.pendingSlot == GameState.colorB)) {
                if (GameState.actors[i][13] < 16 && GameState.actors[i][13] != 0) {
                    // The player's hit point is the default target.
                    threshold = (posXT - (GameState.playerX + getHalfWidth())) * (posXT - (GameState.playerX + getHalfWidth())) + (posYT - (GameState.playerY + getBaseOffsetY())) * (posYT - (GameState.playerY + getBaseOffsetY()));
                    j = 0;
                    // Group 4 targets the nearest live actor outside group 4, starting from a
                    // large threshold so that any candidate wins.
                    if ((spawnFlag & 0xF) == 4) {
                        threshold = 9999999;
                        for (int k = 0; k < GameState.actorCount + 10; k++) {
                            if (GameState.actors[k][13] < 16 && GameState.actors[k][13] != 0) {
                                if ((GameState.actors[k][20] / 16 & 0xF) != 4) {
                                    int newDist = 0;
                                    if ((newDist = (posXT - (GameState.actors[k][0] + getHorizontalOffsetOf(GameState.actors[k][2]))) * (posXT - (GameState.actors[k][0] + getHorizontalOffsetOf(GameState.actors[k][2]))) + (posYT - (GameState.actors[k][1] + getVerticalOffsetOf(GameState.actors[k][2]))) * (posYT - (GameState.actors[k][1] + getVerticalOffsetOf(GameState.actors[k][2])))) < threshold) {
                                        threshold = newDist;
                                        j = (short)(k + 1);
                                    }
                                }
                            }
                        }
                    } else if (GameState.spawnEntryCount > 0) {
                        // Every other group switches to a tracked entity when it is closer than
                        // the player.
                        for (int k = 0; k < GameState.spawnEntryCount; k++) {
                            int newDist = 0;
                            if ((newDist = (posXT - (GameState.actors[GameState.spawnEntries[k][0]][0] + getHorizontalOffsetOf(GameState.actors[GameState.spawnEntries[k][0]][2]))) * (posXT - (GameState.actors[GameState.spawnEntries[k][0]][0] + getHorizontalOffsetOf(GameState.actors[GameState.spawnEntries[k][0]][2]))) + (posYT - (GameState.actors[GameState.spawnEntries[k][0]][1] + getVerticalOffsetOf(GameState.actors[GameState.spawnEntries[k][0]][2]))) * (posYT - (GameState.actors[GameState.spawnEntries[k][0]][1] + getVerticalOffsetOf(GameState.actors[GameState.spawnEntries[k][0]][2])))) < threshold) {
                                threshold = newDist;
                                j = (short)(GameState.spawnEntries[k][0] + 1);
                            }
                        }
                    }
                    // Outside group 4, falling below column 9 percent of maximum health gives a
                    // column 13 percent chance on each speedDivisor-th frame to enter state 9, and
                    // an actor in state 9 or 1 returns to 2 once above that mark. For example,
                    // health 30 of 100 against a 40 percent rule qualifies, since 3000 < 4000.
                    if ((spawnFlag & 0xF) != 4) {
                        if (GameState.actors[i][13] != 9 && GameState.actors[i][13] != 1) {
                            int percOfAggro;
                            if (GameState.actors[i][7] * 100 < GameState.itemNames[GameState.helpTexts[kind - 1][1] - 1][9] * GameState.actors[i][8])
                                if ((percOfAggro = HG.randomInt(100)) < GameState.itemNames[GameState.helpTexts[kind - 1][1] - 1][13])
                                    if (GameState.frameCount % GameState.speedDivisor == 0)
                                        GameState.actors[i][13] = 9;
                        } else {
                            if (GameState.actors[i][7] * 100 > GameState.itemNames[GameState.helpTexts[kind - 1][1] - 1][9] * GameState.actors[i][8])
                                if (!GameState.hasSaveA || GameState.pendingSlot != GameState.colorB)
                                    GameState.actors[i][13] = 2;
                        }
                        // Status modes 256 and 512 force state 2.
                        if (hasFlag(i, 256) || hasFlag(i, 512))
                            GameState.actors[i][13] = 2;
                    }
                    int percOfPanic;
                    // Below column 8 percent health, a column 10 percent chance on each
                    // speedDivisor-th frame raises column 22 of every live actor within column 12
                    // * 3 / 2 units. The raise is column 11 times that actor's own column 7, and
                    // it applies only while the value is below 12000.
                    if (GameState.actors[i][7] * 100 < GameState.itemNames[GameState.helpTexts[kind - 1][1] - 1][8] * GameState.actors[i][8])
                        if ((spawnFlag & 0xF) != 4)
                            if ((percOfPanic = HG.randomInt(100)) < GameState.itemNames[GameState.helpTexts[kind - 1][1] - 1][10])
                                if (GameState.frameCount % GameState.speedDivisor == 0) {
                                    int radius = GameState.itemNames[GameState.helpTexts[kind - 1][1] - 1][12] * scaleMultiplier / scaleDivisor;
                                    radius *= radius;
                                    for (int k = 0; k < GameState.actorCount + 10; k++) {
                                        if (GameState.actors[k][13] != 0 && GameState.actors[k][13] < 16) {
                                            int newDist = 0;
                                            if ((newDist = (posXT - GameState.actors[k][0]) * (posXT - GameState.actors[k][0]) + (posYT - GameState.actors[k][1]) * (posYT - GameState.actors[k][1])) <= radius && GameState.actors[k][22] < 12000)
                                                GameState.actors[k][22] += GameState.itemNames[GameState.helpTexts[kind - 1][1] - 1][11] * GameState.itemNames[GameState.helpTexts[GameState.actors[k][2] - 1][1] - 1][7];
                                        }
                                    }
                                }
                    int healingAmount = 0;
                    // Every 10 speedDivisor frames the actor regenerates column 9 of its kind's
                    // row, scaled by spriteIndices[3] per level, and health is then capped at the
                    // maximum.
                    if (GameState.frameCount % (GameState.speedDivisor * 10) == 0)
                        healingAmount = (GameState.dialogTexts[GameState.helpTexts[kind - 1][0] - 1][9]) * (100 + (GameState.levelAverage - 1) * GameState.spriteIndices[3]) / 100;
                    GameState.actors[i][7] += healingAmount;
                    if (GameState.actors[i][7] >= GameState.actors[i][8])
                        GameState.actors[i][7] = GameState.actors[i][8];
                }
            }
            // Melee state 7, skipped under status 1: the actor faces its target along the dominant
            // axis, or away from it under status 2, and strikes once when the state timer reaches
            // half the attack's duration in column 5.
            if (!GameState.hasSaveA && GameState.actors[i][13] == 7 && !hasFlag(i, 1)) {
                int targetX = 0, targetY = 0;
                if (j == 0) {
                    targetX = GameState.playerX + getHalfWidth();
                    targetY = GameState.playerY + getBaseOffsetY();
                } else {
                    targetX = GameState.actors[j - 1][0] + getHorizontalOffsetOf(GameState.actors[j - 1][2]);
                    targetY = GameState.actors[j - 1][1] + getVerticalOffsetOf(GameState.actors[j - 1][2]);
                }
                GameState.actors[i][3] = 0;
                GameState.actors[i][4] = 0;
                // Both axes get a direction when the offsets are equal in size, so a target 10
                // right and 10 down sets both.
                if (posXT - targetX > 0 && posXT - targetX >= Math.abs(posYT - targetY))
                    GameState.actors[i][3] = -1;
                if (posXT - targetX < 0 && posXT - targetX <= -Math.abs(posYT - targetY))
                    GameState.actors[i][3] = 1;
                if (posYT - targetY > 0 && posYT - targetY >= Math.abs(posXT - targetX))
                    GameState.actors[i][4] = -1;
                if (posYT - targetY < 0 && posYT - targetY <= -Math.abs(posXT - targetX))
                    GameState.actors[i][4] = 1;
                if (hasFlag(i, 2)) {
                    GameState.actors[i][3] *= -1;
                    GameState.actors[i][4] *= -1;
                }
                // The strike needs the target within the attack range, column 2, scaled by 3/2 and
                // compared squared: range 20 means 30 units, or 900.
                if (threshold <= GameState.monsterTypes[GameState.actors[i][18] / 256][2] * scaleMultiplier / scaleDivisor * (GameState.monsterTypes[GameState.actors[i][18] / 256][2] * scaleMultiplier / scaleDivisor))
                    if (GameState.actors[i][11] == GameState.monsterTypes[GameState.actors[i][18] / 256][5] * GameState.speedDivisor / 2) {
                        int rolledDamage = HG.randomInt(GameState.monsterTypes[GameState.actors[i][18] / 256][4] - GameState.monsterTypes[GameState.actors[i][18] / 256][3]) + GameState.monsterTypes[GameState.actors[i][18] / 256][3];
                        if (!hasFlag(i, 2))
                            if (j == 0) {
                                int finalDamage = 0;
                                // Player damage uses the same level scaling, totalCost reduction
                                // and spriteIndices[127] floor as hitTargetsInRadius, but without
                                // its minimum of 1 or its dodge roll. Other targets go through
                                // damageEntity with the raw roll.
                                if ((finalDamage = scaleByLevel(rolledDamage, GameState.levelAverage) - GameState.totalCost) * 100 < scaleByLevel(rolledDamage, GameState.levelAverage) * GameState.spriteIndices[127])
                                    finalDamage = scaleByLevel(rolledDamage, GameState.levelAverage) * GameState.spriteIndices[127] / 100;
                                if (finalDamage > 0) {
                                    if (GameState.playerClass == 3 && GameState.equipped[2] > 0 && GameState.tierOneCount > 0)
                                        finalDamage = distributeDamage(finalDamage);
                                    if (GameState.freezeTimer == 0)
                                        GameState.health -= finalDamage;
                                }
                            } else {
                                damageEntity(i + 1, j - 1, rolledDamage, 0, 0);
                            }
                        HG.startTrack(23);
                    }
                // When the state timer runs out the actor returns to state 2 with a new attack.
                if (GameState.actors[i][11] > 0) {
                    GameState.actors[i][11]--;
                } else {
                    GameState.actors[i][13] = 2;
                    pickAttackType(i);
                }
            }
            // Ranged state 8 uses the same facing and timing as melee, but the strike launches a
            // projectile at the target.
            if (!GameState.hasSaveA && GameState.actors[i][13] == 8 && !hasFlag(i, 1)) {
                int targetX = 0, targetY = 0;
                if (j == 0) {
                    targetX = GameState.playerX + getHalfWidth();
                    targetY = GameState.playerY + getBaseOffsetY();
                } else {
                    targetX = GameState.actors[j - 1][0] + getHorizontalOffsetOf(GameState.actors[j - 1][2]);
                    targetY = GameState.actors[j - 1][1] + getVerticalOffsetOf(GameState.actors[j - 1][2]);
                }
                GameState.actors[i][3] = 0;
                GameState.actors[i][4] = 0;
                if (posXT - targetX > 0 && posXT - targetX >= Math.abs(posYT - targetY))
                    GameState.actors[i][3] = -1;
                if (posXT - targetX < 0 && posXT - targetX <= -Math.abs(posYT - targetY))
                    GameState.actors[i][3] = 1;
                if (posYT - targetY > 0 && posYT - targetY >= Math.abs(posXT - targetX))
                    GameState.actors[i][4] = -1;
                if (posYT - targetY < 0 && posYT - targetY <= -Math.abs(posXT - targetX))
                    GameState.actors[i][4] = 1;
                if (hasFlag(i, 2)) {
                    GameState.actors[i][3] *= -1;
                    GameState.actors[i][4] *= -1;
                }
                if (threshold <= GameState.monsterTypes[GameState.actors[i][18] / 256][2] * scaleMultiplier / scaleDivisor * (GameState.monsterTypes[GameState.actors[i][18] / 256][2] * scaleMultiplier / scaleDivisor))
                    if (GameState.actors[i][11] == GameState.monsterTypes[GameState.actors[i][18] / 256][5] * GameState.speedDivisor / 2) {
                        if (!hasFlag(i, 2)) {
                            int offX = 0, offY = 0;
                            // Attack types 84 to 86 launch from a point that depends on facing. It
                            // is given in half-scale units and then shifted so it is measured from
                            // the actor's hit point.
                            if (GameState.monsterTypes[GameState.actors[i][18] / 256][1] == 84 || GameState.monsterTypes[GameState.actors[i][18] / 256][1] == 85 || GameState.monsterTypes[GameState.actors[i][18] / 256][1] == 86) {
                                if (GameState.actors[i][4] < 0) {
                                    offX = 20 * scaleMultiplier / (scaleDivisor << 1);
                                    offY = 6 * scaleMultiplier / (scaleDivisor << 1);
                                }
                                if (GameState.actors[i][4] > 0) {
                                    offX = 19 * scaleMultiplier / (scaleDivisor << 1);
                                    offY = 37 * scaleMultiplier / (scaleDivisor << 1);
                                }
                                if (GameState.actors[i][3] < 0) {
                                    offX = 2 * scaleMultiplier / (scaleDivisor << 1);
                                    offY = 24 * scaleMultiplier / (scaleDivisor << 1);
                                }
                                if (GameState.actors[i][3] > 0) {
                                    offX = 38 * scaleMultiplier / (scaleDivisor << 1);
                                    offY = 25 * scaleMultiplier / (scaleDivisor << 1);
                                }
                                offY -= getVerticalOffsetOf(kind) - (posYT - posYT2);
                                offX -= getHorizontalOffsetOf(kind);
                            }
                            int projectile = -1;
                            // Group 4 actors fire player-side shots (isPlayer true), which hit
                            // monsters. Everyone else fires monster-side shots, which hit the
                            // player and the tracked entities. Both pass playerOwned false, so the
                            // attack index carries the monster bit.
                            if ((spawnFlag & 0xF) != 4)
                                projectile = spawnProjectile(posXT + offX, posYT + offY, targetX, targetY, GameState.monsterTypes[GameState.actors[i][18] / 256][1], GameState.monsterTypes[GameState.actors[i][18] / 256][2], GameState.actors[i][18] / 256, GameState.monsterTypes[GameState.actors[i][18] / 256][6], (short)(posYT - posYT2), false, false);
                            if ((spawnFlag & 0xF) == 4)
                                projectile = spawnProjectile(posXT + offX, posYT + offY, targetX, targetY, GameState.monsterTypes[GameState.actors[i][18] / 256][1], GameState.monsterTypes[GameState.actors[i][18] / 256][2], GameState.actors[i][18] / 256, GameState.monsterTypes[GameState.actors[i][18] / 256][6], (short)(posYT - posYT2), true, false);
                            if (projectile >= 0)
                                MapGenerator.insertSortedItem((short)(projectile + 400));
                        }
                        HG.startTrack(24);
                    }
                if (GameState.actors[i][11] > 0) {
                    GameState.actors[i][11]--;
                } else {
                    GameState.actors[i][13] = 2;
                    pickAttackType(i);
                }
            }
            // Movement for states 2 and 9; only state 9 moves while hasSaveA is set with
            // pendingSlot equal to colorB.
            if ((!GameState.hasSaveA && (GameState.actors[i][13] == 2 || GameState.actors[i][13] == 9)) || (GameState.hasSaveA && GameState.pendingSlot == GameState.colorB && GameState.actors[i][13] == 9)) {
                if (GameState.actors[i][22] < 12000) {
                    // Column 22 builds up near the target within radius column 6 * 3 * scaleX /
                    // 20. With a squared radius of 900 and a squared distance of 99 the gain is
                    // 900 / 100 = 9 times column 7, capped at 10 times. It then decays by 100
                    // minus column 7 each frame.
                    int radiusPanic = GameState.itemNames[GameState.helpTexts[GameState.actors[i][2] - 1][1] - 1][6] * scaleMultiplier * GameState.scaleX / (scaleDivisor * 10);
                    radiusPanic *= radiusPanic;
                    if (threshold < radiusPanic) {
                        int kvPts = radiusPanic / (threshold + 1);
                        if (kvPts > 10)
                            kvPts = 10;
                        GameState.actors[i][22] += kvPts * GameState.itemNames[GameState.helpTexts[GameState.actors[i][2] - 1][1] - 1][7];
                    }
                }
                if (GameState.actors[i][22] > 0)
                    GameState.actors[i][22] -= 100 - GameState.itemNames[GameState.helpTexts[GameState.actors[i][2] - 1][1] - 1][7];
                // Once the roam timer expires, each frame has a column 5 percent chance to re-roll
                // the behaviour.
                if (GameState.actors[i][21] > 0) {
                    GameState.actors[i][21]--;
                } else {
                    if (HG.randomInt(100) < GameState.itemNames[GameState.helpTexts[GameState.actors[i][2] - 1][1] - 1][5])
                        assignRoamBehavior(i);
                }
                int moveAiX = 0, moveAiY = 0;
                // Under status 512 the actor heads for a fresh random point around itself,
                // re-picked every 5 frames per speedDivisor.
                if (hasFlag(i, 512)) {
                    if (GameState.frameCount % (5 * GameState.speedDivisor) == 0) {
                        GameState.actors[i][9] = (short)(GameState.actors[i][0] + getHorizontalOffsetOf(kind) + (HG.randomInt(20) - 10) * scaleMultiplier / scaleDivisor);
                        GameState.actors[i][10] = (short)(GameState.actors[i][1] + getVerticalOffsetOf(kind) + (HG.randomInt(20) - 10) * scaleMultiplier / scaleDivisor);
                    }
                    moveAiX = GameState.actors[i][9];
                    moveAiY = GameState.actors[i][10];
                } else if ((spawnFlag & 0xF) == 4) {
                    // Group 4 chases its target while both the target and the player are inside
                    // the radius; otherwise it drifts toward a point near the player that is
                    // re-picked every 5 frames per speedDivisor.
                    int chasing = 0;
                    int radiusGreed = GameState.itemNames[GameState.helpTexts[GameState.actors[i][2] - 1][1] - 1][6] * scaleMultiplier * GameState.scaleX / (scaleDivisor * 10);
                    radiusGreed *= radiusGreed;
                    if (threshold < radiusGreed && j > 0) {
                        moveAiX = GameState.actors[j - 1][0] + getHorizontalOffsetOf(GameState.actors[j - 1][2]);
                        moveAiY = GameState.actors[j - 1][1] + getVerticalOffsetOf(GameState.actors[j - 1][2]);
                        if ((moveAiX - (GameState.playerX + getHalfWidth())) * (moveAiX - (GameState.playerX + getHalfWidth())) + (moveAiY - (GameState.playerY + getBaseOffsetY())) * (moveAiY - (GameState.playerY + getBaseOffsetY())) < radiusGreed) {
                            // Ranged actors closer than half their range, and actors under status
                            // 32, mirror the point through themselves to back away: at x 100 with
                            // a target at 130, the point becomes 130 - 2 * 30 = 70.
                            if (threshold < GameState.monsterTypes[GameState.actors[i][18] / 256][2] * scaleMultiplier / (scaleDivisor << 1) * (GameState.monsterTypes[GameState.actors[i][18] / 256][2] * scaleMultiplier / (scaleDivisor << 1)) && GameState.monsterTypes[GameState.actors[i][18] / 256][1] >= 64 || hasFlag(i, 32)) {
                                moveAiX -= 2 * (moveAiX - posXT);
                                moveAiY -= 2 * (moveAiY - posYT);
                            }
                            chasing = 1;
                        }
                    }
                    if (chasing == 0) {
                        if (GameState.frameCount % (5 * GameState.speedDivisor) == 0) {
                            GameState.actors[i][9] = (short)(GameState.playerX + getHalfWidth() + (HG.randomInt(40) - 20) * scaleMultiplier / scaleDivisor);
                            GameState.actors[i][10] = (short)(GameState.playerY + getBaseOffsetY() + (HG.randomInt(40) - 20) * scaleMultiplier / scaleDivisor);
                        }
                        moveAiX = GameState.actors[i][9];
                        moveAiY = GameState.actors[i][10];
                    }
                    if (GameState.actors[i][21] == 0)
                        GameState.actors[i][21] = (short)(40 * GameState.speedDivisor + HG.randomInt(20 * GameState.speedDivisor));
                } else if ((spawnFlag & 0xF) != 0) {
                    // Groups 1 to 3 follow their roam point until column 22 exceeds 10000, the
                    // actor enters state 9, or status 32 applies; after that they head for the
                    // target as group 0 does.
                    if (GameState.actors[i][22] <= 10000 && GameState.actors[i][13] != 9 && !hasFlag(i, 32)) {
                        if ((spawnFlag & 0xF) == 1 || (spawnFlag & 0xF) == 2) {
                            if (GameState.actors[i][21] == 0) {
                                int zoneOk;
                                // Each time the roam timer is 0, group 1 picks a new point
                                // anywhere on the board, group 2 inside room zone column 20 % 16,
                                // and group 3, further below, inside that enemy zone.
                                if ((spawnFlag & 0xF) == 1) {
                                    GameState.actors[i][9] = (short)(HG.randomInt((GameState.boardCols - 1) * GameState.scaleX) + GameState.scaleX / 2);
                                    GameState.actors[i][10] = (short)(HG.randomInt((GameState.boardRows - 1) * GameState.scaleY) + GameState.scaleY / 2);
                                }
                                if ((spawnFlag & 0xF) == 2) {
                                    zoneOk = GameState.actors[i][20] % 16;
                                    GameState.actors[i][9] = (short)(HG.randomInt((GameState.roomRects[zoneOk][2] - GameState.roomRects[zoneOk][0]) * GameState.scaleX) + GameState.roomRects[zoneOk][0] * GameState.scaleX + GameState.scaleX / 2);
                                    GameState.actors[i][10] = (short)(HG.randomInt((GameState.roomRects[zoneOk][3] - GameState.roomRects[zoneOk][1]) * GameState.scaleY) + GameState.roomRects[zoneOk][1] * GameState.scaleY + GameState.scaleY / 2);
                                }
                                GameState.actors[i][21] = (short)(40 * GameState.speedDivisor + HG.randomInt(20 * GameState.speedDivisor));
                            }
                            moveAiX = GameState.actors[i][9];
                            moveAiY = GameState.actors[i][10];
                            // Within 4 / speedDivisor units of the point the actor holds still.
                            if (isNear(posXT, posYT, moveAiX, moveAiY)) {
                                moveAiX = posXT;
                                moveAiY = posYT;
                            }
                        }
                        if ((spawnFlag & 0xF) == 3) {
                            if (GameState.actors[i][21] == 0) {
                                int enZone = GameState.actors[i][20] % 16;
                                GameState.actors[i][9] = (short)(HG.randomInt((GameState.enemies[enZone][2] - GameState.enemies[enZone][0]) * GameState.scaleX) + GameState.enemies[enZone][0] * GameState.scaleX + GameState.scaleX / 2);
                                GameState.actors[i][10] = (short)(HG.randomInt((GameState.enemies[enZone][3] - GameState.enemies[enZone][1]) * GameState.scaleY) + GameState.enemies[enZone][1] * GameState.scaleY + GameState.scaleY / 2);
                                GameState.actors[i][21] = (short)(40 * GameState.speedDivisor + HG.randomInt(20 * GameState.speedDivisor));
                            }
                            moveAiX = GameState.actors[i][9];
                            moveAiY = GameState.actors[i][10];
                            if (isNear(posXT, posYT, moveAiX, moveAiY)) {
                                moveAiX = posXT;
                                moveAiY = posYT;
                            }
                        }
                    } else {
                        if (j == 0) {
                            moveAiX = GameState.playerX + getHalfWidth();
                            moveAiY = GameState.playerY + getBaseOffsetY();
                        } else {
                            moveAiX = GameState.actors[j - 1][0] + getHorizontalOffsetOf(GameState.actors[j - 1][2]);
                            moveAiY = GameState.actors[j - 1][1] + getVerticalOffsetOf(GameState.actors[j - 1][2]);
                        }
                        // Group 0 and alerted wanderers move toward the target. They move away
                        // instead in state 9, under status 32, or when a ranged attacker is inside
                        // half its range.
                        if (threshold < GameState.monsterTypes[GameState.actors[i][18] / 256][2] * scaleMultiplier / (scaleDivisor << 1) * (GameState.monsterTypes[GameState.actors[i][18] / 256][2] * scaleMultiplier / (scaleDivisor << 1)) && GameState.monsterTypes[GameState.actors[i][18] / 256][1] >= 64 || GameState.actors[i][13] == 9 || hasFlag(i, 32)) {
                            moveAiX -= 2 * (moveAiX - posXT);
                            moveAiY -= 2 * (moveAiY - posYT);
                        }
                        // An expired state timer rolls a new attack.
                        if (GameState.actors[i][11] <= 0)
                            pickAttackType(i);
                    }
                } else {
                    if (j == 0) {
                        moveAiX = GameState.playerX + getHalfWidth();
                        moveAiY = GameState.playerY + getBaseOffsetY();
                    } else {
                        moveAiX = GameState.actors[j - 1][0] + getHorizontalOffsetOf(GameState.actors[j - 1][2]);
                        moveAiY = GameState.actors[j - 1][1] + getVerticalOffsetOf(GameState.actors[j - 1][2]);
                    }
                    if (threshold < GameState.monsterTypes[GameState.actors[i][18] / 256][2] * scaleMultiplier / (scaleDivisor << 1) * (GameState.monsterTypes[GameState.actors[i][18] / 256][2] * scaleMultiplier / (scaleDivisor << 1)) && GameState.monsterTypes[GameState.actors[i][18] / 256][1] >= 64 || GameState.actors[i][13] == 9 || hasFlag(i, 32)) {
                        moveAiX -= 2 * (moveAiX - posXT);
                        moveAiY -= 2 * (moveAiY - posYT);
                    }
                    if (GameState.actors[i][11] <= 0)
                        pickAttackType(i);
                }
                // Speed modifiers: status 4 slows the actor by its strength out of 31, where
                // strength is column 23 shifted down 10 bits, so strength 10 leaves 21/31 of the
                // speed. Status 1 stops it, and status 256 sends it straight away from the player
                // at strength * 200 / speedDivisor.
                short zoneMinV = accel;
                if (hasFlag(i, 4))
                    zoneMinV = (short)(zoneMinV * (31 - GameState.actors[i][23] / 1024) / 31);
                if (hasFlag(i, 1))
                    zoneMinV = 0;
                if (hasFlag(i, 256)) {
                    int panicX = 0, panicY = 0;
                    panicX = GameState.playerX + getHalfWidth();
                    panicY = GameState.playerY + getBaseOffsetY();
                    moveAiX = panicX - 2 * (panicX - posXT);
                    moveAiY = panicY - 2 * (panicY - posYT);
                    zoneMinV = (short)((GameState.actors[i][23] / 1024) * 200 / GameState.speedDivisor);
                }
                // In wall-follow mode (column 16 = 1) the actor leaves that mode once the direct
                // heading is free one and two steps ahead.
                if (GameState.actors[i][16] == 1) {
                    setEntityVelocity(i, posXT, posYT, moveAiX, moveAiY, zoneMinV);

                    // Velocity is in hundredths of a pixel per frame, scaled by 3/2 and divided by
                    // speedDivisor. The remainder plus that step, divided by 100, is the pixel
                    // offset that gets tested.
                    int newPosXOff = (GameState.actors[i][5] + GameState.actors[i][3] * scaleMultiplier / (GameState.speedDivisor * scaleDivisor)) / 100;
                    int newPosYOff = (GameState.actors[i][6] + GameState.actors[i][4] * scaleMultiplier / (GameState.speedDivisor * scaleDivisor)) / 100;
                    if (!MapGenerator.testCellFlags((short)(posXT + newPosXOff * GameState.speedDivisor), (short)(posYT + newPosYOff * GameState.speedDivisor), interval))
                        if (!MapGenerator.testCellFlags((short)(posXT + newPosXOff * 2 * GameState.speedDivisor), (short)(posYT + newPosYOff * 2 * GameState.speedDivisor), interval))
                            GameState.actors[i][16] = 0;
                }

                // The actor normally heads straight for the move point. In wall-follow mode it
                // heads along column 17 instead (0 up, 1 right, 2 down, 3 left), and any other
                // value stands still.
                if (GameState.actors[i][16] == 0)
                    setEntityVelocity(i, posXT, posYT, moveAiX, moveAiY, zoneMinV);
                else
                    switch (GameState.actors[i][17]) {
                        case 0:
                            setEntityVelocity(i, posXT, posYT, posXT, posYT - zoneMinV, zoneMinV);
                            break;
                        case 1:
                            setEntityVelocity(i, posXT, posYT, posXT + zoneMinV, posYT, zoneMinV);
                            break;
                        case 2:
                            setEntityVelocity(i, posXT, posYT, posXT, posYT + zoneMinV, zoneMinV);
                            break;
                        case 3:
                            setEntityVelocity(i, posXT, posYT, posXT - zoneMinV, posYT, zoneMinV);
                            break;
                        default:
                            setEntityVelocity(i, posXT, posYT, posXT, posYT, zoneMinV);
                            break;
                    }
                int newPosXOff = 0, newPosYOff = 0;
                // Velocities of -1, 0 and 1 count as no motion for the look-ahead.
                if (GameState.actors[i][3] > 1 || GameState.actors[i][3] < -1)
                    newPosXOff = (GameState.actors[i][5] + GameState.actors[i][3] * scaleMultiplier / (GameState.speedDivisor * scaleDivisor)) / 100;
                if (GameState.actors[i][4] > 1 || GameState.actors[i][4] < -1)
                    newPosYOff = (GameState.actors[i][6] + GameState.actors[i][4] * scaleMultiplier / (GameState.speedDivisor * scaleDivisor)) / 100;
                // An axis stops when the step would leave the band of cell centres on the board.
                if (posXT + newPosXOff > GameState.scaleX * (GameState.boardCols - 1) + GameState.scaleX / 2 && GameState.actors[i][3] > 1 || posXT + newPosXOff < GameState.scaleX / 2 && GameState.actors[i][3] < -1) {
                    newPosXOff = 0;
                    GameState.actors[i][3] = 0;
                }
                if (posYT + newPosYOff > GameState.scaleY * (GameState.boardRows - 1) + GameState.scaleY / 2 && GameState.actors[i][4] > 1 || posYT + newPosYOff < GameState.scaleY / 2 && GameState.actors[i][4] < -1) {
                    newPosYOff = 0;
                    GameState.actors[i][4] = 0;
                }
                // Actors in state 2 or 9 move at half speed while their hit timer runs.
                if ((GameState.actors[i][13] == 2 || GameState.actors[i][13] == 9) && GameState.actors[i][14] > 0) {
                    GameState.actors[i][3] /= 2;
                    GameState.actors[i][4] /= 2;
                }
                boolean attacked = false;
                // Attack decision for actors not in state 9 and not under status 32 or 256. In
                // range, a melee attack starts state 7 at once, and a ranged attack starts state 8
                // if hasClearPath holds and the target is outside ((range - 4) * 3 / 4) squared or
                // is another actor. A ranged actor closer than that to the player caps its timer
                // at 20 frames per speedDivisor and fires when it runs out, if the path is clear.
                if (GameState.actors[i][13] != 9 && !hasFlag(i, 32) && !hasFlag(i, 256)) {
                    if (threshold <= GameState.monsterTypes[GameState.actors[i][18] / 256][2] * scaleMultiplier / scaleDivisor * (GameState.monsterTypes[GameState.actors[i][18] / 256][2] * scaleMultiplier / scaleDivisor))
                        if (threshold >= (GameState.monsterTypes[GameState.actors[i][18] / 256][2] - 4) * scaleMultiplier / (scaleDivisor << 1) * ((GameState.monsterTypes[GameState.actors[i][18] / 256][2] - 4) * scaleMultiplier / (scaleDivisor << 1)) || GameState.monsterTypes[GameState.actors[i][18] / 256][1] < 64 || j > 0) {
                            if (GameState.monsterTypes[GameState.actors[i][18] / 256][1] < 64) {
                                GameState.actors[i][13] = 7;
                                GameState.actors[i][11] = (short)(GameState.monsterTypes[GameState.actors[i][18] / 256][5] * GameState.speedDivisor);
                                attacked = true;
                            } else if (hasClearPath(i)) {
                                GameState.actors[i][13] = 8;
                                GameState.actors[i][11] = (short)(GameState.monsterTypes[GameState.actors[i][18] / 256][5] * GameState.speedDivisor);
                                attacked = true;
                            }
                        } else if (threshold < (GameState.monsterTypes[GameState.actors[i][18] / 256][2] - 4) * scaleMultiplier / (scaleDivisor << 1) * ((GameState.monsterTypes[GameState.actors[i][18] / 256][2] - 4) * scaleMultiplier / (scaleDivisor << 1))) {
                            if (GameState.monsterTypes[GameState.actors[i][18] / 256][1] >= 64) {
                                if (GameState.actors[i][11] > 20 * GameState.speedDivisor)
                                    GameState.actors[i][11] = (short)(20 * GameState.speedDivisor);
                                if (GameState.actors[i][11] <= 20 * GameState.speedDivisor) {
                                    GameState.actors[i][11]--;
                                    if (GameState.actors[i][11] <= 0 &&
                                            hasClearPath(i)) {
                                        GameState.actors[i][13] = 8;
                                        GameState.actors[i][11] = (short)(GameState.monsterTypes[GameState.actors[i][18] / 256][5] * GameState.speedDivisor);
                                        attacked = true;
                                    }
                                }
                            }
                        }
                }
                // An attack that started this frame skips movement.
                if (!attacked) {
                    // The actor moves only when the point one step ahead is free of the interval
                    // flags; otherwise it starts wall-following or turns.
                    if (!MapGenerator.testCellFlags((short)(posXT + newPosXOff * GameState.speedDivisor), (short)(posYT + newPosYOff * GameState.speedDivisor), interval)) {
                        // positions are kept with two decimal places of sub-pixel precision
                        if (GameState.actors[i][3] > 1 || GameState.actors[i][3] < -1)
                            GameState.actors[i][5] += GameState.actors[i][3] * scaleMultiplier / (GameState.speedDivisor * scaleDivisor);
                        if (GameState.actors[i][4] > 1 || GameState.actors[i][4] < -1)
                            GameState.actors[i][6] += GameState.actors[i][4] * scaleMultiplier / (GameState.speedDivisor * scaleDivisor);
                        // Whole pixels come out of the remainders 100 at a time: velocity 150 at
                        // speedDivisor 1 adds 150 * 3 / 2 = 225, which moves 2 pixels and leaves
                        // 25.
                        boolean canMoveUp = false, canMoveDown = false;
                        int xPath = 0;
                        while (GameState.actors[i][5] >= 100) {
                            GameState.actors[i][5] -= 100;
                            GameState.actors[i][0] = (short)(GameState.actors[i][0] + 1);
                            xPath++;
                        }
                        while (GameState.actors[i][5] <= -100) {
                            GameState.actors[i][5] += 100;
                            GameState.actors[i][0] = (short)(GameState.actors[i][0] - 1);
                            xPath++;
                        }
                        while (GameState.actors[i][6] >= 100) {
                            GameState.actors[i][6] -= 100;
                            GameState.actors[i][1] = (short)(GameState.actors[i][1] + 1);
                            xPath++;
                            canMoveDown = true;
                        }
                        while (GameState.actors[i][6] <= -100) {
                            GameState.actors[i][6] += 100;
                            GameState.actors[i][1] = (short)(GameState.actors[i][1] - 1);
                            xPath++;
                            canMoveUp = true;
                        }
                        // The sorted-list entry follows y changes, moving with true for up and
                        // false for down.
                        if (canMoveUp)
                            MapGenerator.moveSortedItem((short)(i + 0), true);
                        if (canMoveDown)
                            MapGenerator.moveSortedItem((short)(i + 0), false);
                        // Column 12 counts down by the pixels moved, at most speedDivisor per
                        // frame, and resets to 10000 when it falls below 1.
                        if (xPath > 0) {
                            if (xPath > GameState.speedDivisor)
                                xPath = GameState.speedDivisor;
                            GameState.actors[i][12] -= xPath;
                            if (GameState.actors[i][12] < 1)
                                GameState.actors[i][12] = 10000;
                        }
                        // While wall-following and after the one-frame delay in column 15, the
                        // actor checks whether both sides across its heading are open one and two
                        // steps out. If so it tries the direct heading and leaves wall-follow mode
                        // when that is free. Otherwise it swaps the follow direction in column 17
                        // for the remembered one in column 19 and remembers the opposite of the
                        // old heading.
                        if (GameState.actors[i][16] == 1) {
                            if (GameState.actors[i][15] > 0) {
                                GameState.actors[i][15]--;
                            } else if (!MapGenerator.testCellFlags((short)(posXT + newPosYOff * GameState.speedDivisor), (short)(posYT + newPosXOff * GameState.speedDivisor), interval) && !MapGenerator.testCellFlags((short)(posXT - newPosYOff * GameState.speedDivisor), (short)(posYT - newPosXOff * GameState.speedDivisor), interval) && !MapGenerator.testCellFlags((short)(posXT + newPosYOff * 2 * GameState.speedDivisor), (short)(posYT + newPosXOff * 2 * GameState.speedDivisor), interval) && !MapGenerator.testCellFlags((short)(posXT - newPosYOff * 2 * GameState.speedDivisor), (short)(posYT - newPosXOff * 2 * GameState.speedDivisor), interval)) {
                                setEntityVelocity(i, posXT, posYT, moveAiX, moveAiY, zoneMinV);
                                if (!MapGenerator.testCellFlags((short)(posXT + newPosXOff * GameState.speedDivisor), (short)(posYT + newPosYOff * GameState.speedDivisor), interval) && !MapGenerator.testCellFlags((short)(posXT + newPosXOff * 2 * GameState.speedDivisor), (short)(posYT + newPosYOff * 2 * GameState.speedDivisor), interval)) {
                                    GameState.actors[i][16] = 0;
                                } else {
                                    short ZMem = GameState.actors[i][17];
                                    GameState.actors[i][17] = GameState.actors[i][19];
                                    GameState.actors[i][19] = (short)((ZMem + 2) % 4);
                                    GameState.actors[i][15] = 1;
                                }
                            }
                        }
                    } else {
                        // A fleeing actor (status 256) that meets a wall gets status 1 for 5
                        // frames per speedDivisor, which replaces the flee.
                        if (hasFlag(i, 256))
                            applyStatusEffect(i, 1, 1, 5);
                        // To enter wall-follow mode, all four directions start open; those
                        // pointing into the blocked corner are closed according to which axes are
                        // blocked and the signs of the velocity, and the first open direction from
                        // a random start is taken. Column 19 keeps the side the actor was moving
                        // toward.
                        if (GameState.actors[i][16] == 0) {
                            GameState.actors[i][16] = 1;
                            for (int k = 0; k < 4; k++)
                                GameState.openDirs[k] = true;
                            // When only the diagonal step is blocked, keep the two directions that
                            // match the velocity, such as right and down for positive x and y.
                            if (!MapGenerator.testCellFlags((short)(posXT + newPosXOff * GameState.speedDivisor), (short)posYT, interval) && !MapGenerator.testCellFlags((short)posXT, (short)(posYT + newPosYOff * GameState.speedDivisor), interval)) {
                                if (GameState.actors[i][3] > 0 && GameState.actors[i][4] > 0) {
                                    GameState.openDirs[3] = false;
                                    GameState.openDirs[0] = false;
                                }
                                if (GameState.actors[i][3] < 0 && GameState.actors[i][4] > 0) {
                                    GameState.openDirs[1] = false;
                                    GameState.openDirs[0] = false;
                                }
                                if (GameState.actors[i][3] < 0 && GameState.actors[i][4] < 0) {
                                    GameState.openDirs[1] = false;
                                    GameState.openDirs[2] = false;
                                }
                                if (GameState.actors[i][3] > 0 && GameState.actors[i][4] < 0) {
                                    GameState.openDirs[3] = false;
                                    GameState.openDirs[2] = false;
                                }
                            }

                            // When only the x move is blocked, close right and left (1 and 3),
                            // leaving up and down.
                            if (MapGenerator.testCellFlags((short)(posXT + newPosXOff * GameState.speedDivisor), (short)posYT, interval) && !MapGenerator.testCellFlags((short)posXT, (short)(posYT + newPosYOff * GameState.speedDivisor), interval)) {
                                GameState.openDirs[1] = false;
                                GameState.openDirs[3] = false;
                            }

                            // When only the y move is blocked, close down and up (2 and 0),
                            // leaving left and right.
                            if (!MapGenerator.testCellFlags((short)(posXT + newPosXOff * GameState.speedDivisor), (short)posYT, interval) && MapGenerator.testCellFlags((short)posXT, (short)(posYT + newPosYOff * GameState.speedDivisor), interval)) {
                                GameState.openDirs[2] = false;
                                GameState.openDirs[0] = false;
                            }

                            // When both axes are blocked, close the two directions that point
                            // toward the corner, such as right and down for positive x and y.
                            if (MapGenerator.testCellFlags((short)(posXT + newPosXOff * GameState.speedDivisor), (short)posYT, interval) && MapGenerator.testCellFlags((short)posXT, (short)(posYT + newPosYOff * GameState.speedDivisor), interval)) {
                                if (GameState.actors[i][3] > 0 && GameState.actors[i][4] > 0) {
                                    GameState.openDirs[1] = false;
                                    GameState.openDirs[2] = false;
                                }
                                if (GameState.actors[i][3] < 0 && GameState.actors[i][4] > 0) {
                                    GameState.openDirs[3] = false;
                                    GameState.openDirs[2] = false;
                                }
                                if (GameState.actors[i][3] < 0 && GameState.actors[i][4] < 0) {
                                    GameState.openDirs[3] = false;
                                    GameState.openDirs[0] = false;
                                }
                                if (GameState.actors[i][3] > 0 && GameState.actors[i][4] < 0) {
                                    GameState.openDirs[1] = false;
                                    GameState.openDirs[0] = false;
                                }
                            }
                            int startDir = HG.randomInt(4);
                            for (int k = 0; k < 4; k++) {
                                if (GameState.openDirs[(k + startDir) % 4]) {
                                    GameState.actors[i][17] = (short)((k + startDir) % 4);
                                    k = 4;
                                }
                            }

                            if (GameState.actors[i][17] == 0 || GameState.actors[i][17] == 2) {
                                if (GameState.actors[i][3] > 0) {
                                    GameState.actors[i][19] = 1;
                                } else {
                                    GameState.actors[i][19] = 3;
                                }
                            }
                            if (GameState.actors[i][17] == 1 || GameState.actors[i][17] == 3) {
                                if (GameState.actors[i][4] > 0) {
                                    GameState.actors[i][19] = 2;
                                } else {
                                    GameState.actors[i][19] = 0;
                                }
                            }
                        } else if (GameState.actors[i][16] == 1) {
                            // Already wall-following and blocked again: head opposite the
                            // remembered side and remember the old heading.
                            short ZMem = GameState.actors[i][17];
                            GameState.actors[i][17] = (short)((GameState.actors[i][19] + 2) % 4);
                            GameState.actors[i][19] = ZMem;
                        }
                    }
                }
            }
        }
        // Lifecycle states: state 20 counts down and then frees and untracks the row. State 19
        // ends its spawn delay by getting a behaviour and an attack and entering state 2. State
        // 16, dying, also cuts the hit timer by 2 per frame before the row is freed.
        if (GameState.actors[i][13] == 20) {
            GameState.actors[i][11]--;
            if (GameState.actors[i][11] == 0) {
                removeTrackedEntity(i);
                GameState.liveCount--;
                GameState.actors[i][13] = 0;
                MapGenerator.removeSortedItem((short)(i + 0));
            }
        } else if (GameState.actors[i][13] == 19) {
            GameState.actors[i][11]--;
            if (GameState.actors[i][11] == 0) {
                assignRoamBehavior(i);
                pickAttackType(i);
                GameState.actors[i][13] = 2;
            }
        } else if (GameState.actors[i][13] == 16) {
            GameState.actors[i][11]--;
            if (GameState.actors[i][14] > 1)
                GameState.actors[i][14] -= 2;
            if (GameState.actors[i][11] == 0) {
                GameState.actors[i][13] = 0;
                GameState.liveCount--;
                MapGenerator.removeSortedItem((short)(i + 0));
            }
        } else if (!GameState.hasSaveA && GameState.actors[i][13] == 1) {
            // State 1 becomes 2 at once, scaling the velocity by the easeTable pair at index 2 *
            // speedDivisor (numerator) and the entry after it (denominator).
            GameState.actors[i][13] = 2;
            GameState.actors[i][3] = (short)(GameState.actors[i][3] * GameState.easeTable[GameState.speedDivisor << 1] / GameState.easeTable[(GameState.speedDivisor << 1) + 1]);
            GameState.actors[i][4] = (short)(GameState.actors[i][4] * GameState.easeTable[GameState.speedDivisor << 1] / GameState.easeTable[(GameState.speedDivisor << 1) + 1]);
            if (GameState.actors[i][12] <= 0)
                GameState.actors[i][12] = 10000;
        }
    }

    /**
     * Ticks all 100 markers. State 1 counts down and then becomes active, state 2. An active type
     * 1 marker acts as a spawner, creating a monster every spawnInterval * 3 / 4 ticks plus a roll
     * while spawnedCount is below maxSpawns. State 3 is a destroyed marker: types 10 to 16 first
     * grant one timed bonus and turn into type 30, and any other destroyed marker is removed once
     * its timer runs out. Column 9 halves every tick.
     */
    public static void updateTimedObjects() {
        for (int i = 0; i < 100; i++) {
            if (GameState.markers[i][7] != 0) {
                if (GameState.markers[i][7] == 1) {
                    if (GameState.markers[i][8] > 0) {
                        GameState.markers[i][8]--;
                    } else {
                        GameState.markers[i][7] = 2;
                        if (GameState.markers[i][0] == 1) {
                            GameState.markers[i][4] = 1;
                            // spawnInterval 40 gives 30 plus HG.randomInt(20) ticks.
                            GameState.markers[i][8] = (short)(GameState.spawnInterval * 3 / 4 + HG.randomInt(GameState.spawnInterval / 2));
                        }
                    }
                } else if (GameState.markers[i][7] == 2) {
                    if (GameState.markers[i][8] > 0) {
                        GameState.markers[i][8]--;
                    } else {
                        if (GameState.spawnInterval > 0)
                            if (GameState.markers[i][4] == 1) {
                                GameState.markers[i][4] = 1;
                                GameState.markers[i][8] = (short)(GameState.spawnInterval * 3 / 4 + HG.randomInt(GameState.spawnInterval / 2));
                                // The kind comes from pickWeightedIndex and is mapped to its
                                // sprite record through its dialogTexts row.
                                int kind = pickWeightedIndex();
                                byte group = GameState.helpTexts[kind - 1][0];
                                byte spriteKind = GameState.dialogTexts[group - 1][0];
                                int spriteIndex = getSecondaryIndex(spriteKind);
                                // The spawned sprite is centred across marker sprite record 61,
                                // whose width and height are spriteData 736 and 737, and is raised
                                // by its own height from the marker's vertical middle.
                                int spawnX = GameState.markers[i][1] + HG.spriteData[736] / 2 - HG.spriteData[spriteIndex * 12 + 4] / 2;
                                int spawnY = GameState.markers[i][2] + HG.spriteData[737] / 2 - HG.spriteData[spriteIndex * 12 + 5];
                                int monster0;
                                // Spawning stops once spawnedCount reaches maxSpawns, set through
                                // setSpawnBias, but the spawner's timer keeps running.
                                if (GameState.spawnedCount < GameState.maxSpawns)
                                    if ((monster0 = spawnEntity(spawnX, spawnY, kind, false)) >= 0) {
                                        MapGenerator.insertSortedItem((short)monster0);
                                        assignRoamBehavior(monster0);
                                        GameState.liveCount++;
                                        GameState.spawnedCount++;
                                    }
                            }
                        // Bonus and inert modes just set the timer to 30000.
                        if (GameState.markers[i][4] >= 10 && GameState.markers[i][4] < 17)
                            GameState.markers[i][8] = 30000;
                        if (GameState.markers[i][4] == 2)
                            GameState.markers[i][8] = 30000;
                    }
                } else if (GameState.markers[i][7] == 3) {
                    // The bonus index is type - 10. Index 0 sets timerB to 100; 1 to 5 set
                    // goldTotal, flashTimer, cursorX, burnTimer or poisonTimer to
                    // spriteIndices[116] * 10; and 6 sets freezeTimer from spriteIndices[125]. A
                    // message is then added, and the marker becomes type 30 in state 2 with 30000
                    // health and timer.
                    if (GameState.markers[i][0] >= 10 && GameState.markers[i][0] < 17) {
                        int bonusIndex = GameState.markers[i][0] - 10;
                        if (bonusIndex == 0)
                            GameState.timerB = 100;
                        if (bonusIndex == 1)
                            GameState.goldTotal = GameState.spriteIndices[116] * 10;
                        if (bonusIndex == 2)
                            GameState.flashTimer = GameState.spriteIndices[116] * 10;
                        if (bonusIndex == 3)
                            GameState.cursorX = GameState.spriteIndices[116] * 10;
                        if (bonusIndex == 4)
                            GameState.burnTimer = GameState.spriteIndices[116] * 10;
                        if (bonusIndex == 5)
                            GameState.poisonTimer = GameState.spriteIndices[116] * 10;
                        if (bonusIndex == 6)
                            GameState.freezeTimer = GameState.spriteIndices[125] * 10;
                        MapGenerator.addMessage(HG.getString(262144 + 3 + bonusIndex), 0);
                        GameState.markers[i][0] = 30;
                        GameState.markers[i][8] = 30000;
                        GameState.markers[i][4] = 2;
                        GameState.markers[i][7] = 2;
                        GameState.markers[i][5] = 30000;
                    }
                    // Any other destroyed marker waits out its timer and is then cleared and
                    // removed from the sorted list as row + 500.
                    if (GameState.markers[i][8] > 0) {
                        GameState.markers[i][8]--;
                    } else {
                        GameState.markers[i][7] = 0;
                        GameState.markers[i][0] = 0;
                        MapGenerator.removeSortedItem((short)(i + 500));
                    }
                }
                GameState.markers[i][9] /= 2;
            }
        }
    }

    /**
     * Sets actor i's velocity toward the target so the larger axis moves at about speed and the
     * other in proportion; a target at the actor's own point gives zero. Speed 10 with offset (40,
     * -20) gives ratio 1000 / 40 = 25 and velocity (10, -5). Truncation can lose a little: offset
     * 30 at speed 10 gives ratio 33 and velocity 9.
     */
    private static void setEntityVelocity(int i, int posXCenterE, int posYCenterE, int posXCenterT, int posYCenterT, int speed) {
        int ratio = 0;
        int ratioDiv = 0;
        ratioDiv = speed * 100;
        int newPosXDif = posXCenterT - posXCenterE;
        int newPosYDif = posYCenterT - posYCenterE;
        if (newPosXDif == 0 && newPosYDif == 0) {
            ratio = 0;
        } else if (Math.abs(newPosXDif) > Math.abs(newPosYDif)) {
            ratio = ratioDiv / Math.abs(newPosXDif);
        } else {
            ratio = ratioDiv / Math.abs(newPosYDif);
        }
        newPosXDif = newPosXDif * ratio / 100;
        newPosYDif = newPosYDif * ratio / 100;
        GameState.actors[i][3] = (short)newPosXDif;
        GameState.actors[i][4] = (short)newPosYDif;
    }

    /**
     * True when both axis gaps are within 4 / speedDivisor units, which is 4 at speedDivisor 1 and
     * 2 at 2.
     */
    private static boolean isNear(int posXCenterE, int posYCenterE, int posXCenterT, int posYCenterT) {
        boolean near = false;
        int threshold = 4 / GameState.speedDivisor;
        if (Math.abs(posXCenterT - posXCenterE) <= threshold && Math.abs(posYCenterT - posYCenterE) <= threshold)
            near = true;
        return near;
    }

    /**
     * Returns an index from 0 to 60 with probability proportional to its tileLayer weight, or -1
     * when the pick falls past every band. Weights 0, 3, 0 and 5 give a total of 8, so a pick of 2
     * returns 1 and a pick of 4 returns 3. rollRandomUnlocks resets any -1 marks left by
     * blockUnavailable to 0 after its picks.
     */
    public static int pickWeightedIndex() {
        int total = 0;
        int sum = 0;
        int choice = -1;
        for (int k = 0; k < 61; k++)
            total += GameState.tileLayer[k];
        int pick = HG.randomInt(total);
        for (int k = 0; k < 61; k++) {
            sum += GameState.tileLayer[k];
            if (pick < sum) {
                choice = k;
                k = 61;
            }
        }
        return choice;
    }

    /**
     * Appends actor id with a flag to the ten-entry spawnEntries list and returns false when it is
     * full. The flags used here are 0 for player summons, 32 for status 64 actors and 64 for bolt
     * spawns. Flag 64 also bumps shotCount, while callers raise tierOneCount and tierTwoCount
     * themselves.
     */
    private static boolean addTrackedEntity(int id, int flags) {
        boolean added = false;
        if (GameState.spawnEntryCount < 10) {
            GameState.spawnEntries[GameState.spawnEntryCount][0] = (short)id;
            GameState.spawnEntries[GameState.spawnEntryCount][1] = (short)flags;
            GameState.spawnEntryCount++;

            if (flags == 64)
                GameState.shotCount++;
            added = true;
        }
        return added;
    }

    /**
     * Removes the first entry for actor id and shifts the later ones down in order, so the first
     * flag-0 entry stays the oldest summon. Removing flag 64 counts a loss, flag 0 lowers
     * tierOneCount and adds the equipped[5] recoil bonus, and flag 32 lowers tierTwoCount. An id
     * that is not in the list changes nothing.
     */
    private static void removeTrackedEntity(int id) {
        int j = -1;
        for (int k = 0; k < GameState.spawnEntryCount; k++) {
            if (GameState.spawnEntries[k][0] == id) {
                j = k;
                k = GameState.spawnEntryCount;

                if (GameState.spawnEntries[j][1] == 64)
                    GameState.lostCount++;
                if (GameState.spawnEntries[j][1] == 0) {
                    GameState.tierOneCount--;
                    if (GameState.equipped[5] > 0)
                        GameState.recoilY += GameState.spriteIndices[82 + GameState.equipped[5] - 1];
                }
                if (GameState.spawnEntries[j][1] == 32)
                    GameState.tierTwoCount--;
            }
        }

        if (j >= 0) {
            for (int k = j; k < GameState.spawnEntryCount - 1; k++) {
                GameState.spawnEntries[k][0] = GameState.spawnEntries[k + 1][0];
                GameState.spawnEntries[k][1] = GameState.spawnEntries[k + 1][1];
            }
            GameState.spawnEntryCount--;
        }
    }

    /**
     * True when every bit of flag is set in status column 23 and the status time in column 24 is
     * still positive. Column 23 is mode + (strength << 10), so mode 8 with strength 1 is 1032,
     * which contains flag 8.
     */
    public static boolean hasFlag(int i, int flag) {
        boolean active = false;
        if ((GameState.actors[i][23] & flag) == flag &&
                GameState.actors[i][24] > 0)
            active = true;
        return active;
    }

    /**
     * Gives actor i status mode with strength affected for y frames per speedDivisor, replacing
     * any earlier status, because column 23 holds a single mode. Mode 64 is refused for tiered
     * kinds, and mode 256 for tier 2 in chapter 6. A running mode 8 is undone and a running mode
     * 64 ended before the overwrite. A new mode 64 moves the actor into group 4 and tracks it, but
     * is undone at once if that would exceed stageLimit such actors.
     */
    private static void applyStatusEffect(int i, int mode, int affected, int y) {
        boolean applies = true;
        int time = 0;
        if (mode == 64 && GameState.dialogTexts[GameState.helpTexts[GameState.actors[i][2] - 1][0] - 1][1] != 0)
            applies = false;
        if (mode == 256 && GameState.dialogTexts[GameState.helpTexts[GameState.actors[i][2] - 1][0] - 1][1] == 2 && GameState.chapter == 6)
            applies = false;

        if (applies) {
            time = y * GameState.speedDivisor;

            // Undo an earlier mode 8 cut: with spriteIndices[119] of 20, health 40 returns to 40 *
            // 100 / 80 = 50.
            if ((GameState.actors[i][23] & 1023) == 8) {
                GameState.actors[i][7] = (short)(GameState.actors[i][7] * 100 / (100 - GameState.spriteIndices[119]));
                GameState.actors[i][8] = (short)(GameState.actors[i][8] * 100 / (100 - GameState.spriteIndices[119]));
            }

            if ((GameState.actors[i][23] & 1023) == 64) {
                GameState.actors[i][23] = 0;
                removeTrackedEntity(i);
                assignRoamBehavior(i);
            }

            // low 10 bits hold the effect, the bits above it its strength
            GameState.actors[i][23] = (short)(mode + (affected << 10));
            GameState.actors[i][24] = (short)time;

            if (mode == 64) {
                GameState.actors[i][20] = 64;
                addTrackedEntity(i, 32);
                if (++GameState.tierTwoCount > GameState.stageLimit) {
                    GameState.actors[i][23] = 0;
                    removeTrackedEntity(i);
                    assignRoamBehavior(i);
                    GameState.tierTwoCount--;
                }
            }

            // Mode 8 cuts both health and maximum by spriteIndices[119] percent, so 50 becomes 40.
            if (mode == 8) {
                GameState.actors[i][7] = (short)(GameState.actors[i][7] * (100 - GameState.spriteIndices[119]) / 100);
                GameState.actors[i][8] = (short)(GameState.actors[i][8] * (100 - GameState.spriteIndices[119]) / 100);
            }
        }
    }

    /**
     * Counts down actor i's status each frame. Mode 128 deals a share of maximum health every
     * speedDivisor frames: column 8 * spriteIndices[121] / 10 hundredths, split into whole points
     * plus one more when HG.randomInt(100) falls below the remainder. Maximum 500 with a value of
     * 3 gives 150 hundredths, which is 1 point plus a chance of 50 for a second. When the time
     * runs out, mode 8 and mode 64 are undone and the status is cleared.
     */
    public static void updateStatusTimer(int i) {
        if (GameState.actors[i][24] > 0 && GameState.actors[i][23] != 0) {
            GameState.actors[i][24]--;
            if (GameState.frameCount % GameState.speedDivisor == 0 && (GameState.actors[i][23] & 1023) == 128) {
                int damageHundredths = (GameState.actors[i][8] * GameState.spriteIndices[121] / 10);
                int tickDamage = damageHundredths / 100, rand = damageHundredths % 100;
                if (HG.randomInt(100) < rand)
                    tickDamage++;
                damageEntity(999, i, tickDamage, 0, 0);
            }
            if (GameState.actors[i][24] <= 0) {
                if ((GameState.actors[i][23] & 1023) == 8) {
                    GameState.actors[i][7] = (short)(GameState.actors[i][7] * 100 / (100 - GameState.spriteIndices[119]));
                    GameState.actors[i][8] = (short)(GameState.actors[i][8] * 100 / (100 - GameState.spriteIndices[119]));
                }

                if ((GameState.actors[i][23] & 1023) == 64) {
                    GameState.actors[i][23] = 0;
                    removeTrackedEntity(i);
                    assignRoamBehavior(i);
                }
                GameState.actors[i][23] = 0;
            }
        }
    }

    /**
     * Scales amount by spriteIndices[1] percent for each level above 1: 20 at level 4 with a value
     * of 5 gives 20 * 115 / 100 = 23.
     */
    private static int scaleByLevel(int amount, int level) {
        int finalAmount = 0;
        finalAmount = amount * (100 + (level - 1) * GameState.spriteIndices[1]) / 100;
        return finalAmount;
    }

    /**
     * Puts every live actor (states 1 to 15) into state 9, where it moves away from its target and
     * starts no attacks until the health rule in updateEntityAi returns it to state 2.
     */
    public static void markAllAwake() {
        for (int i = 0; i < GameState.actorCount + 10; i++) {
            short kind;
            if ((kind = GameState.actors[i][2]) > 0 &&
                    GameState.actors[i][13] < 16 &&
                    GameState.actors[i][13] != 0)
                GameState.actors[i][13] = 9;
        }
    }

    /**
     * Moves part of a hit on the player to the flag-0 summons. The spriteIndices entry at 78
     * onward for equipped[2] gives the share, spriteIndices[81] percent of that share is dropped,
     * and the rest is split evenly among tierOneCount summons. Damage 100 with a 30 percent share,
     * 50 percent dropped and 3 summons leaves the player 70 and gives each summon 5. Both callers
     * check that tierOneCount is positive first.
     */
    private static int distributeDamage(int finalDamage) {
        int effectDamage = finalDamage * GameState.spriteIndices[78 + GameState.equipped[2] - 1] / 100;
        finalDamage -= effectDamage;
        effectDamage -= effectDamage * GameState.spriteIndices[81] / 100;
        effectDamage /= GameState.tierOneCount;
        for (int k = 0; k < GameState.spawnEntryCount; k++) {
            if (GameState.spawnEntries[k][1] == 0)
                damageEntity(1, GameState.spawnEntries[k][0], effectDamage, 0, 0);
        }
        return finalDamage;
    }

    /**
     * Adds up the tileFlags counts of kinds 1 to 60 whose dialogTexts tier column is 2.
     */
    public static int sumTierTwoCounts() {
        int updCount = 0;
        for (int k = 1; k < 61; k++) {
            if (GameState.tileFlags[k] > 0 && GameState.dialogTexts[GameState.helpTexts[k - 1][0] - 1][1] == 2)
                updCount += GameState.tileFlags[k];
        }
        return updCount;
    }

    /**
     * Adds up the tileFlags counts of kinds 1 to 60 whose dialogTexts tier column is 1.
     */
    public static int sumTierOneCounts() {
        int updCount = 0;
        for (int k = 1; k < 61; k++) {
            if (GameState.tileFlags[k] > 0 && GameState.dialogTexts[GameState.helpTexts[k - 1][0] - 1][1] == 1)
                updCount += GameState.tileFlags[k];
        }
        return updCount;
    }

    /**
     * Sets field 11 of the sprite records, across all three sprite sets, for every kind from 1 to
     * 60 with a positive tileFlags or tileLayer entry; a zero set entry means the kind has no
     * record there.
     */
    public static void updateFlagsFromInventory() {
        for (int k = 1; k < 61; k++) {
            if (GameState.tileFlags[k] > 0 || GameState.tileLayer[k] > 0) {
                if (GameState.spriteSetA[k - 1] > 0)
                    HG.spriteData[GameState.spriteSetA[k - 1] * 12 + 11] = 1;
                if (GameState.spriteSetB[k - 1] > 0)
                    HG.spriteData[GameState.spriteSetB[k - 1] * 12 + 11] = 1;
                if (GameState.spriteSetC[k - 1] > 0)
                    HG.spriteData[GameState.spriteSetC[k - 1] * 12 + 11] = 1;
            }
        }

        // Kinds 46 and 47 also mark sprite records 113 and 114, whose field 11 sits at 113 * 12 +
        // 11 = 1367 and 1379.
        if (GameState.tileFlags[46] > 0 || GameState.tileFlags[47] > 0 || GameState.tileLayer[46] > 0 || GameState.tileLayer[47] > 0) {
            HG.spriteData[1367] = 1;
            HG.spriteData[1379] = 1;
        }
    }

    /**
     * Half the height of kind x's spriteSetB record, which falls back to record 0 when the kind
     * has none.
     */
    public static int getHalfHeightOf(int x) {
        int x2 = 0;
        x2 = HG.spriteData[getSecondaryIndex(x) * 12 + 5] / 2;
        return x2;
    }

    /**
     * Half the width of kind x's spriteSetB record, with the same fallback to record 0.
     */
    public static int getHalfWidthOf(int x) {
        int x2 = 0;
        x2 = HG.spriteData[getSecondaryIndex(x) * 12 + 4] / 2;
        return x2;
    }

    /**
     * The y offset from an actor's stored position to its hit point is the full sprite height,
     * except for kinds 46 and 47, which use 12/20 of it, so height 40 gives 24.
     */
    public static int getVerticalOffsetOf(int x) {
        int x2 = 0;
        if (x == 46 || x == 47) {
            x2 = HG.spriteData[getSecondaryIndex(x) * 12 + 5] * 12 / 20;
        } else {
            x2 = HG.spriteData[getSecondaryIndex(x) * 12 + 5] * 20 / 20;
        }

        return x2;
    }

    /**
     * The x offset of an actor's hit point is half its sprite width.
     */
    public static int getHorizontalOffsetOf(int x) {
        int x2 = 0;
        x2 = getHalfWidthOf(x);
        return x2;
    }

    /**
     * Sprite record of kind x in spriteSetB, or 0 when it has none. Kinds start at 1, so x must be
     * at least 1.
     */
    public static int getSecondaryIndex(int x) {
        int i = 0;
        if (GameState.spriteSetB[x - 1] > 0) {
            i = GameState.spriteSetB[x - 1];
        } else {
            i = 0;
        }

        return i;
    }

    /**
     * Sprite record of kind x in spriteSetA, or 0 when it has none. x must likewise be at least 1.
     */
    public static int getPrimaryIndex(int x) {
        int i = 0;
        if (GameState.spriteSetA[x - 1] > 0) {
            i = GameState.spriteSetA[x - 1];
        } else {
            i = 0;
        }

        return i;
    }

    /**
     * Marks the five kinds at indices k - 64 to k - 60 with weight -1 in tileLayer when their tier
     * column is 0, so k = 70 covers indices 6 to 10. rollRandomUnlocks picks only from slots
     * marked this way.
     */
    public static void blockUnavailable(int k) {
        for (int v = 0; v < 5; v++) {
            if (GameState.dialogTexts[GameState.helpTexts[k + v - 64 - 1][0] - 1][1] == 0)
                GameState.tileLayer[k + v - 64] = -1;
        }
    }

    /**
     * Makes up to five picks from a budget of 20. Each pick tries up to 51 times to find a group
     * whose triggerCodes cost fits the remaining budget and one of its five slots marked -1. A
     * found slot gets weight 5 + HG.randomInt(10) and the group's cost is paid; a pick that finds
     * nothing costs nothing. The slot index is group * 5 + slot + 1, so group 2 slot 3 is 14.
     * Every -1 left over becomes 0 at the end.
     */
    public static void rollRandomUnlocks() {
        int k = 20;
        for (int jr = 0; jr < 5; jr++) {
            int found = 0;
            int done = 0;
            int tries = 50;
            int array = 0;
            int slot = 0;
            while (done == 0) {
                tries--;
                array = HG.randomInt(GameState.triggerCodes.length);
                if (k >= GameState.triggerCodes[array]) {
                    slot = HG.randomInt(5);
                    if (GameState.tileLayer[array * 5 + slot + 1] == -1) {
                        found = 1;
                        done = 1;
                    }
                }

                if (tries < 0)
                    done = 1;
            }

            if (found != 0) {
                GameState.tileLayer[array * 5 + slot + 1] = (byte)(5 + HG.randomInt(10));
                k -= GameState.triggerCodes[array];
            }
        }

        for (int k2 = 1; k2 < 61; k2++) {
            if (GameState.tileLayer[k2] == -1)
                GameState.tileLayer[k2] = 0;
        }
    }
}
