/**
 * Builds levels into the shared Game tables through static methods. generateLevel resets the
 * per-level tables and lets buildLayout place fixed regions, rooms, triggers and items. It then
 * fills the rest of a grid of 5 by 5 cell blocks with random carved rooms, decorates the floor,
 * scatters items and places the player. Last, it turns wall tile codes into 8 by 8 collision bits
 * per cell and spawns through Actor. Spawned objects enter objectIndex, a draw list kept ascending
 * by getItemRank, whose index ranges pick the table an entry lives in. Other methods cover
 * pickups, stats, quest checks, script steps, backups and menu or scroll layouts.
 */
public final class MapGenerator
{
	/**
	 * Every pixel constant in this class is scaled by scaleFactor / scaleDivisor, multiplied first
	 * and divided last. So 12 becomes 12 * 3 / 2 = 18, and 1 becomes 3 / 2 = 1 after truncation.
	 * Changing either value rescales all offsets, margins and jitter here at once.
	 */
	private static short scaleDivisor = 2;
	private static short scaleFactor = 3;

	/**
	 * 部屋の配置データをテーブルに追加する
	 * @param param1 部屋の左端(ブロック単位)
	 * @param param2 部屋の上端(ブロック単位)
	 * @param param3 部屋の右端(ブロック単位)
	 * @param dkind 部屋の下端(ブロック単位)
	 * @param param4 使用しない
	 */
	private static void addRoomRecord(int param1, int param2, int param3, int dkind, int param4)
	{
		// Row roomCount of tileGrid holds one pre-placed room in block units (left, top, right,
		// bottom); generateLevel multiplies these by 5 to get cells. Column 4 is the room type.
		// Only types 2, 3 and 4 are carved, so rows written here only reserve their blocks and
		// keep the random room filler away from them. There is no bounds check here; buildLayout
		// rewinds roomCount to 0 once four or fewer rows remain.
		Game.tileGrid[ Game.roomCount ][ 0 ] = (short) (param1);
		Game.tileGrid[ Game.roomCount ][ 1 ] = (short) (param2);
		Game.tileGrid[ Game.roomCount ][ 2 ] = (short) (param3);
		Game.tileGrid[ Game.roomCount ][ 3 ] = (short) (dkind);
		Game.tileGrid[ Game.roomCount ][ 4 ] = 0;
		Game.roomCount++;
	}
	/**
	 * 各床のアイテムの数を初期化する
	 */
	public static void clearDropCounts ()
	{
		// Both tables are indexed by kind 0..60. tileFlags gives how many of each kind
		// generateLevel spawns at level start, and tileLayer holds a weight per kind. setDropTable
		// and setSpawnWeights write only their nonzero entries, so this must run first or the
		// previous level's values would carry over.
		for (int i = 0; i < 61; i++) 
		{
			Game.tileFlags[ i ] = 0;
			Game.tileLayer[ i ] = 0;
		}
	}
	/**
	 * Sets cellMask to 1 over the rectangle from (p, q) to (fsize, j), both corners included, so
	 * markRegion(2, 2, 13, 5) marks 12 by 4 = 48 cells. Coordinates are cells and are not clipped,
	 * so they must lie inside the board. Raising regionMarked stops generateLevel from adding its
	 * default interior region afterwards.
	 */
	private static void markRegion(int p, int q, int fsize, int j)
	{
		for (int dx = p; dx <= fsize; dx++) {
			for (int dy = q; dy <= j; dy++) {
				Game.cellMask[ dx ][ dy ] = 1;
			}
		}
		Game.regionMarked = true;
	}
	
	
	/** 
	 * 優先順位を数値化して返す
	 * @param index 比較するアイテム
	 * @return int 優先順位
	 */
	private static int getItemRank (short index)
	{
		// Returns the sort key for an objectIndex entry; insertSortedItem and moveSortedItem keep
		// the list ascending by this key. The index range selects the table: 0..99 actors,
		// 100..349 entities (index - 100), 400..499 beam objects and 500..599 markers. Anything
		// else, including 350..399 and 600 and above, takes the player's Y. Each branch starts
		// from a Y coordinate and adds fixed per-kind nudges.
		int strt = 0;
		if (index >= 0 && index < 100) //キャラクターはY座標で比較
		{
			// An actor's kind is a 1-based row of helpTexts, whose column 0 is a 1-based row of
			// dialogTexts. That row's first byte selects the vertical offset, and the key is the
			// actor's Y moved by that offset relative to Actor.getBaseOffsetY().
			int kind = Game.helpTexts[ Game.actors [ index ][ 2 ] - 1 ][ 0 ];
			byte code = Game.dialogTexts[ kind - 1 ][ 0 ];
			strt = Game.actors [ index ][ 1 ] + (Actor.getVerticalOffsetOf (code) - Actor.getBaseOffsetY ());
			// Class 3 sorts 4 * 3 / 2 = 6 pixels later, the same shift the player branch applies
			// below.
			if (Game.playerClass == 3)
				strt = strt + (4 * scaleFactor / scaleDivisor);
		}
		else if (index >= 100 && index < 350) //アイテムと爆発に対する判定
		{
			// Entity rows keep Y in column 1 and kind in column 2. Kind 501 matches both the
			// 500..798 range and its own test, so at Y 200 it gets 200 - 18 - 6 = 176. Kind 92
			// drops by 99 * 3 / 2 = 148, which puts it ahead of almost everything near it.
			int entity = index - 100;
			strt = Game.entities [ entity ][ 1 ];
			int kind = Game.entities [ entity ][ 2 ];
			if (kind >= 100 && kind <= 109) {strt = strt - (12 * scaleFactor / scaleDivisor);}
			if (kind >= 500 && kind < 799) {strt = strt - (12 * scaleFactor / scaleDivisor); if (kind == 501) {strt = strt - (4 * scaleFactor / scaleDivisor);} }
			if (kind == 91) strt = strt + (2 * scaleFactor / scaleDivisor);
			if (kind == 92) strt = strt - (99 * scaleFactor / scaleDivisor);
			if (kind == 93) strt = strt - (0 * scaleFactor / scaleDivisor);
			if (kind >= 20 && kind <= 29) strt = strt + (2 * scaleFactor / scaleDivisor);
			if (kind >= 200 && kind <= 209) strt = strt + (4 * scaleFactor / scaleDivisor);
			if (kind >= 160 && kind < 200) 
			{
				// Kinds 160..199 map through effectIndex[kind - 160] to a unit type. Types 1 and 3
				// drop by 148 like kind 92. Other types get one of the fixed nudges below, and
				// kinds without a listed nudge keep their plain Y.
				int type = Game.unitTypes [ Game.effectIndex [ kind - 160 ]];
				if (type == 3 || type == 1)
				{
					strt = strt - (99 * scaleFactor / scaleDivisor);
				}
				else
				{
					if (kind == 170) strt = strt + (8 * scaleFactor / scaleDivisor);
					if (kind == 160) strt = strt - (7 * scaleFactor / scaleDivisor);
					if (kind == 171) strt = strt + (1 * scaleFactor / scaleDivisor);
					if (kind == 172) strt = strt - (4 * scaleFactor / scaleDivisor);
					if (kind == 173) strt = strt - (8 * scaleFactor / scaleDivisor);
					if (kind == 174) strt = strt + (4 * scaleFactor / scaleDivisor);
					if (kind == 175) strt = strt + (9 * scaleFactor / scaleDivisor);
					if (kind == 176) strt = strt + (2 * scaleFactor / scaleDivisor);
					if (kind == 177) strt = strt - (7 * scaleFactor / scaleDivisor);
					if (kind == 161) strt = strt - (12 * scaleFactor / scaleDivisor);
				}
			}
		}
		else if (index >= 400 && index < 500)
		{
			// Beam objects keep their sort Y in column 2 with no adjustment.
			strt = Game.beamObjects [ index - 400 ][ 2 ];
		}
		else if (index >= 500 && index < 600)
		{
			int marker = index - 500;
			// Markers keep Y in column 2, where spawnEffect writes it; kind 1 markers sort 49 * 3
			// / 2 = 73 pixels earlier.
			strt = Game.markers [ marker ][ 2 ];
			if ( Game.markers [ marker ][ 0 ] == 1 ) 
				strt = strt - ( 49 * scaleFactor / scaleDivisor );
		}
		else
		{
			// Every index outside the ranges above is treated as the player.
			strt = Game.playerY;
			if (Game.playerClass == 3)
				strt = strt + (4 * scaleFactor / scaleDivisor);
		}
		return strt;
	}
	
	/**
	 * 描画順リストに要素を整列して追加する
	 * @param index アイテムインデックス
	 */
	public static void insertSortedItem(short index)
	{
		// Finds the first position whose key is not below the new item's key and inserts there, so
		// with equal keys the new item goes ahead of existing ones. Example: keys [10, 20, 30] and
		// a new key 20 give strt = 1. With an empty list the loop never runs and strt stays 0.
		// Each step calls getItemRank again, so the cost grows with the list length.
		int dindex = getItemRank( index ); // 優先順位を数値化
		int strt = 0;
	
		for ( int i = 0 ; i< Game.objectCount; i ++ )
		{
			int first = getItemRank ( Game.objectIndex [ i ] );
			if (first < dindex) 
				strt = i + 1;
			else 
			{
				strt = i;
				// Setting i to objectCount ends the scan at the first key that is not smaller.
				i = Game.objectCount;
			}
		}
		// The count grows first so the shift below starts from the new last slot. Callers must
		// keep the list within the 200 slots generateLevel allocates.
		Game.objectCount++;
		for ( int i = Game.objectCount - 1 ; i > strt ; i -- )
			Game.objectIndex[ i ] = Game.objectIndex[ i - 1 ];
		Game.objectIndex[ strt ] = index;
	}
	
	/**
	 * 描画順リストから要素を削除する
	 * @param index アイテムインデックス
	 */
	public static void removeSortedItem(short index)
	{
		// Removes only the first entry equal to index and shifts later entries left by one; an
		// index not in the list leaves it unchanged.
		for (int i = 0; i < Game.objectCount ; i ++)
		{
			short StartIndex = Game.objectIndex[ i ];
			if (StartIndex == index)
			{
				Game.objectCount --;
				for ( int j = i; j < Game.objectCount  ; j ++ )
					Game.objectIndex[ j ] = Game.objectIndex[ j + 1 ];
				// Pushing i past the new count stops the outer loop after the first match, so a
				// second copy of the same index would stay.
				i= Game.objectCount + 1;
			}
		}
	}
	
	/**
	 * 描画順リスト内を上下に移動
	 * @param index 移動するアイテム
	 * @param icon 移動する方向
	 */
	public static void moveSortedItem (short index, boolean icon)
	{
		// Restores order after one item's key changed. With icon true the item bubbles toward the
		// front while its key is strictly below its predecessor's; with icon false it moves toward
		// the back while its key is strictly above its successor's. The key is computed once
		// because only the item's position changes during the swaps. Example: keys [5, 9, 12] with
		// the last item now at 7 and icon true swap once to [5, 7, 9], then stop at 5.
		short StartIndex = 0;
		int strt = getItemRank ( index );
	
		for ( int i = 0; i < Game.objectCount; i ++ )
			if ( Game.objectIndex[ i ] == index ) StartIndex = (short) i;
		short temp;
		if (icon == true && StartIndex > 0)
		{
			// Each step swaps with the neighbour and continues; the first neighbour whose key is
			// not larger sets i to 0 and ends the walk.
			for ( int i = StartIndex; i > 0; i -- )
				if ( strt < getItemRank ( Game.objectIndex[ i - 1 ] ) )
				{
					temp = Game.objectIndex[ i ];
					Game.objectIndex[ i ] = Game.objectIndex[ i - 1 ];
					Game.objectIndex[ i - 1 ] = temp;
					
				}
				else i = 0;
		}
		else if (icon == false && StartIndex < Game.objectCount - 1)
		{
			// Mirror of the upward walk: it stops by setting i to the last index once the
			// successor's key is not smaller.
			for ( int i = StartIndex; i < Game.objectCount - 1; i ++ )
				if ( strt > getItemRank( Game.objectIndex [ i + 1 ] ) )
				{
					temp = Game.objectIndex[ i ];
					Game.objectIndex[ i ] = Game.objectIndex[ i + 1 ];
					Game.objectIndex[ i + 1 ] = temp;
					
				}
				else i = Game.objectCount - 1;
		}
	}
	
	/**
	 * 座標が指定した状態且つ、床にあるか判定する
	 * @param x x座標
	 * @param y y座標
	 * @param dkind その座標状態
	 */
	public static boolean testCellFlags (short x, short y, int dkind)
	{
		// Tests one pixel against the two collision layers in wallBits. Each cell is split into 8
		// by 8 sub-cells, and dindex is a sub-cell's width in tenths of a pixel, so the remainder
		// times 10 divided by it gives a column 0..7. Example with scaleX 24: dindex = 30, and x =
		// 70 gives cell 2 with remainder 22 and column 220 / 30 = 7. Rows are stored as cell row *
		// 8 + sub-row.
		boolean strt = false;
		if (dkind != 0)
		{
			int dindex = (Game.scaleX * 10) / 8;
			int dindex_ = (Game.scaleY * 10) / 8;
			int ax = x / Game.scaleX;
			int ay = y / Game.scaleY;
			int aax = ((x - ax * Game.scaleX) * 10) / dindex;
			int aay = ((y - ay * Game.scaleY) * 10) / dindex_;
			// Any point outside the board gives false. x >= 0 is tested directly because integer
			// division rounds small negative pixels to cell 0, while a negative y already yields a
			// negative combined row.
			if (ax < Game.boardCols && (ay << 3) + aay < Game.boardRows << 3 && x >= 0 && (ay << 3) + aay >= 0)
			{
				int strt0 = 0;
				// dkind 2 reads layer 0, 1 reads layer 1 and 3 reads both, stopping at the first
				// hit; dkind 0 skips the test and returns false. Bytes are stored as the bit
				// pattern minus 128, so adding 128 recovers 0..255, and the -128 written at level
				// start means no bits are set.
				if (dkind == 3 || dkind == 2)
				{
					strt0 = Game.wallBits [ 0 ][ ax ][ (ay << 3) + aay ] + 128;
					if ((strt0 & (Game.bitMasks [ aax ])) == Game.bitMasks [ aax ]) strt = true;
				}
				if (!strt && (dkind == 3 || dkind == 1))
				{
					strt0 = Game.wallBits [ 1 ][ ax ][ (ay << 3) + aay ] + 128;
					if ((strt0 & (Game.bitMasks [ aax ])) == Game.bitMasks [ aax ]) strt = true;
				}
			}
		}
		return strt;
	}
	
	/** 
	 * セル内の矩形を壁の当たり判定ビットに書き込む
	 * @param rx セルのx
	 * @param ry セルのy
	 * @param x1 矩形の左(0-7)
	 * @param y1 矩形の上(0-7)
	 * @param x2 矩形の右(0-7)
	 * @param y2 矩形の下(0-7)
	 * @param dx 使用しない
	 */
	private static void applyMaskRect (int rx, int ry, int x1, int y1, int x2, int y2, int dx)
	{
		// ORs a rectangle of sub-cells into layer 0 of cell (rx, ry). For each sub-row y1..y2 it
		// adds bitMasks[x1..x2] into one row mask. It then lifts the stored byte by 128, ORs the
		// mask in and lowers it again, keeping the minus-128 storage that testCellFlags undoes.
		// Example: x1 = 2, x2 = 5 adds four bitMasks entries per sub-row.
		int dindex = 0;
		int dkind = 0;
		for ( int i = y1; i <= y2 ; i ++ )
		{
			dindex = 0;
			for ( int j = x1 ; j <= x2 ; j++ )
				dindex = dindex + Game.bitMasks[ j ];
			dkind = (dindex | Game.wallBits[0][rx][(ry << 3) + i] + 128) - 128;
			Game.wallBits[0][rx][(ry << 3) + i] = (byte) dkind;
		}
	}
	
	
	/**
	 * Builds a complete level into the shared Game tables, and each step depends on the ones
	 * before it. The order is: tables are reset, buildLayout places fixed content, rooms are
	 * carved, the floor is decorated, and items and the player are placed. Only then are tile
	 * codes turned into collision bits and Actor spawns run.
	 */
	public static void generateLevel()
	{
		// Fresh arrays mean every actor, entity, beam and marker slot starts at 0, which
		// spawnEntity and spawnEffect read as free. objectIndex is replaced too, so objectCount is
		// reset below to match.
		Game.actors = new short[ 110 ][25];
		Game.objectIndex = new short[ 200 ];
		Game.roomRects = new byte[ 15 ][ 4 ];
		Game.enemies = new byte[ 10 ][ 8 ];
		Game.entities = new short[ 200 ][ 5 ];
		Game.beamObjects = new short[ 50 ][ 19 ];
		Game.markers = new short[ 100 ][ 10 ];
		Game.unitList = new short[ 10 ][ 5 ];
		// Read before any layout work; compact layouts ignore it and build layout 0.
		int mapCode = Game.currentLevel2;
		Game.screenMode= 1;
		Game.questKills = 0; Game.questItems = 0; Game.questObjects = 0; Game.roomRectCount = 0; Game.enemyCount = 0; Game.lastResult = 0;
		Game.shotCount = 0; Game.tierOneCount = 0; Game.tierTwoCount = 0; Game.lostCount = 0;
		Game.recordValue = 999999; Game.spawnedCount = 0; Game.stepCounter = 0; Game.roundTime = 600 * Game.speedDivisor;
		Game.encounterChance = Game.spriteIndices[113];
		Game.regionMarked = false;
		// Compact mode fixes a 15 by 15 board (3 by 3 blocks) and rolls room weights: small 5..44,
		// single 5..19 and hall 0, so the hall band in the room filler never wins here. Outside
		// compact mode the board size, weights and these counters keep the values they already
		// hold.
		if (Game.compactLayout == true)
		{
			Game.boardCols = 15; Game.boardRows = 15;
			Game.startSector = 5; Game.roomWeightSmall = (byte) (GameUtil.randomInt( 40) + 5); Game.roomWeightHall = 0; Game.roomWeightSingle = (byte) (GameUtil.randomInt( 15) + 5);
			Game.spawnInterval = 0; Game.roundLength = ((short) (45 * Game.speedDivisor)); Game.healAmount = 50; Game.chargeRate = 10;
			Game.healItemTotal = 0; Game.healItemsPlaced = 0; Game.dungeonBonus = 0; Game.dungeonScore = 0; Game.dungeonPenalty = 0;
			Game.dungeonKills = 0; Game.dungeonLosses = 0; Game.manaItemTotal = 0; 
			Game.manaItemsPlaced = 0; Game.dungeonFlags = 0;
			for (int i=0; i<4; i++)
				Game.slotTaken[i] = true;
			Game.runLevel = 1;
			Game.actorCount = 40; Game.layoutStyle = 189; Game.layoutShade = 0; Game.layoutTheme = 191;
			// The last gauge uses a different layout style value.
			if (Game.gaugeIndex == Game.levelCount-1) Game.layoutStyle = 190;
		}
		Game.liveCount = 0; Game.spawnEntryCount = 0; Game.roundTimer = Game.roundLength;
		// boardCells[x][y][0] is the tile code and [1] holds flag bits, of which 0x20 and 0x40
		// mark reserved cells. wallBits has two layers with rows * 8 bytes per column, one byte
		// per sub-row of a cell, and -128 means no bits are set.
		Game.boardCells = new byte[ Game.boardCols ][ Game.boardRows ][ 2 ];
		Game.cellMask = new byte[ Game.boardCols ][ Game.boardRows ];
		Game.wallBits = new byte[ 2 ][ Game.boardCols ][ Game.boardRows << 3 ];
		for (int j =0; j < Game.boardRows << 3; j ++)
			for (int i = 0; i < Game.boardCols; i++) 
				Game.wallBits[0][i][j] = -128;
		for (int j =0; j < Game.boardRows << 3; j ++)
			for (int i = 0; i < Game.boardCols; i++) 
				Game.wallBits[1][i][j] = -128;
		Game.objectCount= 0;
		for (int j =0; j < Game.boardRows; j++)
			for (int i = 0; i < Game.boardCols; i++) 
				Game.boardCells[i][j][0] = 0;
		// Clears bits 0x40 and 0x80 of every layer-1 byte before any layout work flags cells.
		clearCellFlags();
		if (Game.compactLayout== true) 
			buildLayout(0); 
		else 
			buildLayout(mapCode);
		// The board is split into blocks of 5 by 5 cells, and m records which blocks are taken. A
		// board of 22 columns gives 4 block columns, which leaves columns 20 and 21 outside every
		// block.
		short dindex = (short) (Game.boardCols / 5);
		short dindex_ =  (short) ( Game.boardRows / 5 );
		short dx = Game.mazeComplexity; //迷路の複雑さ
		//登録済みの部屋をブロック単位で埋める
		int startX = Game.startSector % 4;
		int startY = Game.startSector / 4;
		// mazeComplexity acts as a percentage: each filler pass rolls 0..99 and shrinks the
		// candidate room only when the roll exceeds it, so higher values keep rooms large for
		// longer.
		int strt3 = dx;
		int bx = dindex;
		int by = dindex_;
		int bc = 0;
		boolean [][] m = new boolean[ bx ][ by ];
		for (int i = 0; i < bx; i ++)
			for (int j = 0; j < by; j++)
				m[ i ][ j ] = false;
		// Pre-placed rooms from tileGrid become cell rectangles, with right and bottom plus 4 to
		// cover their last block, so record (0, 3, 0, 3) becomes cells 0..4 by 15..19. Types 2 and
		// 3 carve a full-size room, type 4 carves nested rings, and type-0 records from
		// addRoomRecord carve nothing. Every record then marks its blocks in m and adds them to
		// bc.
		for (int i = 0; i < Game.roomCount; i++)
		{
			int x1 = Game.tileGrid[ i ][ 0 ] * 5;
			int y1 = Game.tileGrid[ i ][ 1 ] * 5;
			int x2 = Game.tileGrid[ i ][ 2 ] * 5 + 4;
			int y2 = Game.tileGrid[ i ][ 3 ] * 5 + 4;
			short roomType = Game.tileGrid[ i ][ 4 ];
			if (roomType == 2)
				carveRoom(x1, y1, x2, y2, false);
			if (roomType == 3)
				carveRoom(x1, y1, x2, y2, false);
			if (roomType == 4)
				carveInset(x1, y1, x2, y2);
			for (int j = Game.tileGrid[ i ][ 0 ] ; j <= Game.tileGrid[ i ][ 2 ]; j++)
				for (int j2 = Game.tileGrid[ i ][ 1 ]; j2 <= Game.tileGrid[ i ][ 3 ]; j2 ++)
				{
					m[ j ][ j2 ] = true;
					bc++;
				}
		}
		// The start block is reserved so no random room covers it.
		if (m[ startX ][ startY ] == false)
		{
			m[ startX ][ startY ] = true;
			bc++;
		}
		// sb by sc is the candidate room size in blocks. It starts one block short of the full
		// grid in a random dimension, so a 3 by 3 grid starts at 2 by 3 or 3 by 2, and the clamps
		// below pull a side that reaches 0 back to 1.
		int sb = bx;
		int sc = by;
		int sd = GameUtil.randomInt( 2 );
		if (sd == 0) sb --; else sc --;
		if (sb < 1) {sb = 1; sc --;}
		if (sc < 1) {sc = 1; sb --;}
		//残りのブロックをランダムな部屋で埋める
		while (bc < bx * by)
		{
			sd = GameUtil.randomInt( 100 );
			if (sd > strt3)
			{
				// Shrinking takes a block off the longer side, or off a random side when both are
				// equal, so 3 by 2 becomes 2 by 2 and then 2 by 1 or 1 by 2.
				if (sb < sc)
					sc --;
				else if (sb > sc)
					sb --;
				else
				{
					int sf = GameUtil.randomInt( 2 );
					if (sf == 0) sb --; else sc --;
				}
				if (sb < 1) sb = 1;
				if (sc < 1) sc = 1;
			}
			if (bx - sb >=0 && by - sc >=0)
			{
				// Choosing ax in 0..bx - sb keeps the whole candidate inside the block grid.
				int ax = GameUtil.randomInt( bx - sb + 1 );
				int ay = GameUtil.randomInt( by - sc + 1 );
				int fits = 1;
				// Any taken block clears fits, and adding 5 to both counters ends the scan early.
				for (int i = ax; i < ax + sb; i ++)
					for (int j = ay; j < ay + sc; j ++)
						if (m[ i ][ j ])
						{
							fits = 0;
							i = i + 5;
							j= j + 5;
						}
				if (fits != 0)
				{
					fits= 0;
					// shape and roll decide together whether the candidate becomes a room. roll
					// splits the summed weights into small, hall and single bands; with weights
					// 20, 0 and 10, a roll of 0..19 is small and 20..29 is single. Shape 0 needs
					// single at 1 by 1, shape 1 any hall, shape 2 small up to 2 by 2, shape 3
					// small or hall at least 2 by 2, and shape 4 small at least 2 by 2. Any other
					// pairing leaves the blocks free for a later pass.
					int shape = GameUtil.randomInt( 5 );
					int roll = GameUtil.randomInt( Game.roomWeightSmall + Game.roomWeightHall + Game.roomWeightSingle );
					boolean small = false, hall = false, single = false;
					if (roll < Game.roomWeightSmall) 
						small = true;
					if (roll >= Game.roomWeightSmall && roll < Game.roomWeightSmall + Game.roomWeightHall) hall = true;
					if (roll >= Game.roomWeightSmall + Game.roomWeightHall) single = true;
					if (shape == 0 && single && sb == 1 && sc == 1) fits = 1;
					if (shape == 1 && hall) fits = 1;
					if (shape == 2 && small && sb <= 2 && sc <= 2) fits = 1;
					if (shape == 3 && (small || hall) && sb >= 2 && sc >= 2) fits = 1;
					if (shape == 4 && small && sb >= 2 && sc >= 2) fits = 1;
					if (fits != 0)
					{
						for (int i = ax; i < ax + sb; i ++)
							for (int j = ay; j < ay + sc; j ++)
							{
								m[ i ][ j ] = true;
								bc++;
							}
						// Blocks become inclusive cell bounds, so ax = 1 with sb = 2 gives cells
						// 5..14. Shapes 2 and 3 carve a shrunk room and shape 4 nested rings,
						// while shapes 0 and 1 only claim the blocks.
						int x1 = ax * 5; 
						int y1 = ay * 5; 
						int x2 = ax * 5 + sb * 5 - 1;
						int y2 = ay * 5 + sc * 5 - 1;
						if (shape == 2) carveRoom (x1, y1, x2, y2, true);
						if (shape == 3) carveRoom (x1, y1, x2, y2, true);
						if (shape == 4) carveInset (x1, y1, x2, y2);
					}
				}
			}
		}
		// Adjusts walls that end on the board edge, using the codes paintRoomWalls writes: 1 and 2
		// for top corners, 3 and 4 for bottom corners, 5 for the top edge, 7 for the bottom edge,
		// 8 for the left side and 6 for the right side. Only the low six bits are compared.
		// Horizontal edges on the top or bottom row and vertical sides on the left or right column
		// are removed.
		for (int j = 0; j < Game.boardRows; j ++)
			for (int i = 0; i < Game.boardCols; i ++)
			{
				//マップの外周にかかった壁を直す
				if ( j == 0 && ( (Game.boardCells[ i ][ j ][ 0 ] & 0x3f ) == 5 || (Game.boardCells[ i ][ j ][ 0 ] & 0x3f ) == 7 ))
					Game.boardCells[ i ][ j ][ 0 ] = 0;
				if ( j == Game.boardRows - 1 && ( (Game.boardCells[ i ][ j ][ 0 ] & 0x3f ) == 5 || (Game.boardCells[ i ][ j ][ 0 ] & 0x3f ) == 7 ) )
					Game.boardCells[ i ][ j ][ 0 ] = 0;
				if ( i == 0 && ( (Game.boardCells[ i ][ j ][ 0 ] & 0x3f ) == 6 || (Game.boardCells[ i ][ j ][ 0 ] & 0x3f ) == 8 ) )
					Game.boardCells[ i ][ j ][ 0 ] = 0;
				if ( i == Game.boardCols - 1 && ( (Game.boardCells[ i ][ j ][ 0 ] & 0x3f ) == 6 || (Game.boardCells[ i ][ j ][ 0 ] & 0x3f ) == 8 ) )
					Game.boardCells[ i ][ j ][ 0 ] = 0;
				// A corner on the top or bottom row turns into the side wall reaching the edge (8
				// for a left corner, 6 for a right one), or is removed when it also sits in a
				// board corner. Corners on the outer columns likewise become top (5) or bottom (7)
				// edges.
				if ( j == 0 && ( (Game.boardCells[ i ][ j ][ 0 ] & 0x3f ) == 1 || (Game.boardCells[ i ][ j ][ 0 ] & 0x3f ) == 1 ) ) //左上
				{
					if (i > 0 && i < Game.boardCols - 1)
						Game.boardCells[ i ][ j ][ 0 ] = 8;
					else 
						Game.boardCells[ i ][ j ][ 0 ] = 0;
				}
				if ( j == 0 && ( (Game.boardCells[ i ][ j ][ 0 ] & 0x3f ) == 2 || (Game.boardCells[ i ][ j ][ 0 ] & 0x3f ) == 2 ) ) //右上
				{
					if (i > 0 && i < Game.boardCols - 1)
						Game.boardCells[ i ][ j ][ 0 ] = 6;
					else 
						Game.boardCells[ i ][ j ][ 0 ] = 0;
				}
				if ( j == Game.boardRows - 1 && ( (Game.boardCells[ i ][ j ][ 0 ] & 0x3f ) == 3 || (Game.boardCells[ i ][ j ][ 0 ] & 0x3f ) == 3 ) ) //左下
				{
					if (i > 0 && i < Game.boardCols - 1)
						Game.boardCells[ i ][ j ][ 0 ] = 8;
					else 
						Game.boardCells[ i ][ j ][ 0 ] = 0;
				}
				if ( j == Game.boardRows - 1 && ( (Game.boardCells[ i ][ j ][ 0 ] & 0x3f ) == 4 || (Game.boardCells[ i ][ j ][ 0 ] & 0x3f ) == 4 ) ) //右下
				{
					if (i > 0 && i < Game.boardCols - 1)
						Game.boardCells[ i ][ j ][ 0 ] = 6;
					else 
						Game.boardCells[ i ][ j ][ 0 ] = 0;
				}
				if ( i == 0 && ( (Game.boardCells[ i ][ j ][ 0 ] & 0x3f ) == 1 || (Game.boardCells[ i ][ j ][ 0 ] & 0x3f ) == 1 ) )
				{
					if (j > 0 && j < Game.boardRows - 1)
						Game.boardCells[ i ][ j ][ 0 ] = 5;
					else 
						Game.boardCells[ i ][ j ][ 0 ] = 0;
				}
				if ( i == 0 && ( (Game.boardCells[ i ][ j ][ 0 ] & 0x3f ) == 3 || (Game.boardCells[ i ][ j ][ 0 ] & 0x3f ) == 3 ) )
				{
					if (j > 0 && j < Game.boardRows - 1)
						Game.boardCells[ i ][ j ][ 0 ] = 7;
					else 
						Game.boardCells[ i ][ j ][ 0 ] = 0;
				}
				if ( i == Game.boardCols - 1 && ( (Game.boardCells[ i ][ j ][ 0 ] & 0x3f ) == 2 || (Game.boardCells[ i ][ j ][ 0 ] & 0x3f ) == 2 ) )
				{
					if (j > 0 && j < Game.boardRows - 1)
						Game.boardCells[ i ][ j ][ 0 ] = 5;
					else 
						Game.boardCells[ i ][ j ][ 0 ] = 0;
				}
				if ( i == Game.boardCols - 1 && ( (Game.boardCells[ i ][ j ][ 0 ] & 0x3f ) == 4 || (Game.boardCells[ i ][ j ][ 0 ] & 0x3f ) == 4 ) )
				{
					if (j > 0 && j < Game.boardRows - 1)
						Game.boardCells[ i ][ j ][ 0 ] = 7;
					else 
						Game.boardCells[ i ][ j ][ 0 ] = 0;
				}
				// Codes 9..25 on the outer ring are cleared; this range includes every door tile
				// paintRoomWalls writes.
				if ( (j == 0 || j == Game.boardRows - 1 || i == 0 || i == Game.boardCols - 1) && Game.boardCells[ i ][ j ][ 0 ] >= 9 && Game.boardCells[ i ][ j ][ 0 ] <= 25)
					Game.boardCells[i][j][0] = 0;
			}
		// Seeds up to ten cells with tile 40. Each seed starts at a random cell and steps forward
		// row by row, wrapping to the top, for at most cols + rows cells. It stops at the first
		// cell that Game.isOpenArea accepts and whose tile is 0; if none is found, the seed is
		// dropped.
		int bs = 10;
		int stepX = 0;
		int stepY = 0;
		int bj = Game.boardCols + Game.boardRows;
		for (int i = 0; i < bs; i++) //タイル40の種を空いた床に置く
		{
			int bk = GameUtil.randomInt( Game.boardCols );
			int bl2 = GameUtil.randomInt( Game.boardRows );
			for (int tries = 0; tries < bj; tries ++)
			{
				if (Game.isOpenArea( bk, bl2) && Game.boardCells[ bk ][ bl2 ][ 0 ] == 0)
				{
					// tries = bj ends the search once the seed is placed.
					tries = bj;
					Game.boardCells[ bk ][ bl2 ][ 0 ] = 40;
				}
				else
				{
					bk++;
					if ( bk == Game.boardCols)
					{
						bk = 0;
						bl2 ++;
						if (bl2 == Game.boardRows) bl2 = 0;
					}
				}
			}
		}
		
		// Runs three growth passes. Each tile-40 cell picks one of 12 directions, so each
		// orthogonal step has chance 2/12 and each diagonal 1/12. It mirrors the step back inside
		// the board and flags an empty open target with 0x40 instead of writing it. The second
		// sweep turns flagged empty cells into 40, so cells grown in a pass cannot spread again
		// until the next pass, and growth is limited to one step per pass.
		for (int i = 0; i < 3; i++) //タイル40を隣のセルへ広げる
		{
			for (int bk = 0; bk < Game.boardCols; bk ++)
				for (int bl2 = 0 ; bl2 < Game.boardRows; bl2 ++)
				{
					if (Game.boardCells[ bk ][ bl2 ][ 0 ] == 40)
					{
						int dir = GameUtil.randomInt( 12 );
						if (dir == 0 || dir == 8) {stepX = 1; stepY = 0;}
						if (dir == 1 || dir == 9) {stepX = -1; stepY = 0;}
						if (dir == 2 || dir == 10) {stepX = 0; stepY = 1;}
						if (dir == 3 || dir == 11) {stepX = 0; stepY = -1;}
						if (dir == 4) {stepX = 1; stepY = 1;}
						if (dir == 5) {stepX = -1; stepY = 1;}
						if (dir == 6) {stepX = -1; stepY = -1;}
						if (dir == 7) {stepX = 1; stepY = -1;}
						if (bk + stepX >= Game.boardCols || bk + stepX < 0) stepX = - stepX;
						if (bl2 + stepY >= Game.boardRows || bl2 + stepY < 0) stepY = - stepY;
						// A target already carrying 0x40 from earlier placement is skipped.
						if (Game.isOpenArea( bk + stepX, bl2 + stepY) && Game.boardCells[ bk + stepX ][ bl2 + stepY ][ 0 ] == 0
								&& (Game.boardCells[ bk + stepX ][ bl2 + stepY ][ 1 ] & 0x40) == 0)
							Game.boardCells[ bk + stepX ][ bl2 + stepY ][ 1 ] |= 0x40;
					}
				}
			for (int bk = 0; bk < Game.boardCols; bk ++)
				for (int bl2 = 0 ; bl2 < Game.boardRows; bl2 ++)
				{
					// Every empty cell carrying 0x40 becomes 40 here; subtracting 64 clears
					// exactly the bit that was just tested.
					if ((Game.boardCells[ bk ][ bl2 ][ 1 ] & 0x40) == 64 && Game.boardCells[ bk ][ bl2 ][ 0 ] == 0)
					{
						Game.boardCells[bk ][bl2 ][ 1 ] -= 64;
						Game.boardCells[bk ][bl2][ 0 ] = 40;
					}
				}
		}
		
		//ランダムなフチ
		for (int bk = 0; bk < Game.boardCols; bk ++)
			for (int bl2 = 0; bl2 < Game.boardRows; bl2 ++)
			{
				// getNeighborMask packs the surroundings into bits, and each edge flag combines
				// three of them. The flags form pattern = edge1 + 2 * edge2 + 4 * edge4 + 8 *
				// edge8, in 0..15; for example, mask 1 sets edge1 and edge2, giving pattern 3. A
				// paletteIndex entry of -1 leaves the cell alone. Any other entry overwrites the
				// tile with that value plus 40, whatever the tile was.
				int mask = Game.getNeighborMask(bk,bl2);//周囲の情報を集計
				boolean edge1 = false, edge2 = false, edge8 = false, edge4 = false;
				if ((mask & 4) == 4 || (mask & 128) == 128 || (mask & 1) == 1) edge1 = true;
				if ((mask & 1) == 1 || (mask & 16) == 16 || (mask & 8) == 8) edge2 = true;
				if ((mask & 8) == 8 || (mask & 32) == 32 || (mask & 2) == 2) edge8 = true;
				if ((mask & 2) == 2 || (mask & 64) == 64 || (mask & 4) == 4) edge4 = true;
				int pattern = 0;
				if (edge1) pattern ++;
				if (edge2) pattern = pattern + 2;
				if (edge4) pattern = pattern + 4;
				if (edge8) pattern = pattern + 8;
				byte edge = Game.paletteIndex [ pattern ];
				if (edge > -1)
					Game.boardCells[ bk ][ bl2 ][ 0 ] = (byte) (edge + 40);
			}
		
		//フチのアレンジ
		for (int bk = 0; bk < Game.boardCols; bk ++)
			for (int bl2 = 0; bl2 < Game.boardRows; bl2 ++)
				if (Game.boardCells[ bk ][ bl2 ][ 0 ] == 40 && GameUtil.randomInt( 2 ) == 0)
				{
					Game.boardCells[ bk ][ bl2 ][ 0 ] = 55;
				}
		
		// Base count of floor items is (cells / 10 + 2) / 2; a 15 by 15 board gives (22 + 2) * 50
		// / 100 = 12. Each selected kind i then gets s * dropChances[i] / 100 placements, so a
		// chance of 50 gives 6.
		int s = (Game.boardCols * Game.boardRows / 10 + 2) * 50 / 100; //床の項目数
		// md picks which of the 19 floor item kinds this difficulty uses: tier 0 uses kinds 0..6,
		// tier 1 kinds 7..11 and tier 2 kinds 12..18. Any other tier places none.
		boolean [] md = new boolean[ 19 ];
		for (int i = 0; i < 19; i ++)
			md[ i ] = false;
		//難易度別の項目選択
		if ( Game.difficultyTier == 0) for (int i = 0; i < 7; i ++) md[ i ] = true;
		if ( Game.difficultyTier == 1) for (int i = 7; i < 12; i ++) md[ i ] = true;
		if ( Game.difficultyTier == 2) for (int i = 12; i < 19; i ++) md[ i ] = true;
		for (int i = 0; i < 19; i ++)
			if (md[ i ])
			{
				int strt5 = 0;
				for (int i2 = 0; i2 < s * Game.dropChances[ i ] / 100; i2 ++)
				{
					int bk = GameUtil.randomInt( Game.boardCols );
					int bl2 = GameUtil.randomInt( Game.boardRows );
					int kind = Game.floorItemKinds[ i ];
					// A cell qualifies when neither 0x20 nor 0x40 is set and its tile is 0 or lies
					// in 40..59.
					if ((Game.boardCells[ bk ][ bl2 ][1] & 0x60) == 0 && (Game.boardCells[ bk ][ bl2 ][0] == 0 || Game.boardCells[ bk ][ bl2 ][0] >= 40 && Game.boardCells[ bk ][ bl2 ][0] < 60))
					{
						int poolIndex = spawnEntity( kind, bk * Game.scaleX, bl2 * Game.scaleY, true );
						if (poolIndex >= 0)
						{
							// unitTypes[i] decides the reservation bit: types 0 and 1 mark the
							// cell 0x20, and other types mark it 0x40. After the later
							// clearCellFlags call, only 0x20 keeps holding the cell. The entity
							// enters the draw list as pool index + 100.
							if (Game.unitTypes[ i ] != 0 && Game.unitTypes[ i ] != 1)
								Game.boardCells[ bk ][ bl2 ][ 1 ] |= 0x40;
							else
								Game.boardCells[ bk ][ bl2 ][ 1 ] |= 0x20;
							insertSortedItem( (short) ( poolIndex + 100 ) );
						}
					}
					else
					{
						// A miss repeats the same item: i2 steps back and the miss is counted.
						// After 100 misses i2 jumps to s, which ends the loop for any chance up to
						// 100.
						i2--;
						strt5 ++;
						if (strt5 > 99) i2 = s;
					}
				}
			}
		
		// Default timer; compact mode replaces it with one derived from its goal.
		Game.timer = 30000;
		if (Game.compactLayout == true)
		{
			// Compact goals use primary goal 11 with amount 36, doubled to 72 on the last gauge.
			// The timer is amount * 50, so 1800 or 3600, and levelBase = 1 + gauge * 10 seeds the
			// level score, minimum and average.
			Game.primaryGoal = 11; Game.primaryAmount = 36; Game.secondaryGoal = 0; Game.secondaryAmount = 0;
			Game.levelBase = 1 + Game.gaugeIndex * 10; Game.maxRegen = 10 + Game.gaugeIndex * 10;
			if (Game.gaugeIndex == Game.levelCount-1) {Game.primaryAmount <<= 1; Game.maxRegen += 10;}
			Game.timer = (short) (Game.timeLimit = Game.primaryAmount * 50);
			Game.levelMin = (short) (Game.levelScore = Game.levelBase);
			Game.levelAverage = (short) Game.levelScore;
			Game.levelProgress = 0;
		}
		// Picks a start cell inside the start block (block column * 5 + 0..4). A cell is rejected
		// if its tile is 1..39 or above 60, or if its layer-1 flags hold 32 or more. It is also
		// rejected if it lies within two cells of the left or top edge, or within three of the
		// right or bottom edge. The loop has no limit, so the block must contain a valid cell; in
		// compact mode block (1, 1) offers cells 5..9.
		int x2 = Game.startSector % 4 * 5 + GameUtil.randomInt( 5 );
		int y2 = Game.startSector / 4 * 5 + GameUtil.randomInt( 5 );
		while ((Game.boardCells[ x2 ][ y2 ][ 0 ] > 0 && Game.boardCells[ x2 ][ y2 ][ 0 ] < 40) || Game.boardCells[ x2 ][ y2 ][ 0 ] > 60 || Game.boardCells[ x2 ][ y2 ][ 1 ] >= 32 || x2 < 2 || y2 < 2 || x2 > Game.boardCols - 4 || y2 > Game.boardRows - 4)
		{
			x2 = Game.startSector % 4 * 5 + GameUtil.randomInt( 5 );
			y2 = Game.startSector / 4 * 5 + GameUtil.randomInt( 5 );
		}
		// Reserves the start cell and centres the player on it: cell * scale + half a cell, minus
		// the sprite's half width or base offset.
		Game.boardCells[ x2 ][ y2 ][ 1 ] = (byte) (Game.boardCells[ x2 ][ y2 ][ 1 ] | 0x40);
		Game.playerX = (short) ( x2 * Game.scaleX + Game.scaleX / 2 - Actor.getHalfSpriteWidth() );
		Game.playerY = (short) ( y2 * Game.scaleY + Game.scaleY / 2 - Actor.getBaseOffsetY() );
		Game.healthReduction = 0;
		Game.focusIndex = 0;
		// Goal type 4 scatters entities through scatterSpawns, which takes the param as the count
		// and the amount as the kind offset from 100.
		if (Game.primaryGoal == 4) {scatterSpawns( Game.primaryParam, Game.primaryAmount, true );}
		if (Game.secondaryGoal == 4) {scatterSpawns( Game.secondaryParam, Game.secondaryAmount, false );}
		// Timed goals 7, 10, 11, 12 and 13 set questTimer to amount * 50. Goal 12 also sets
		// healthReduction from the param, and goal 13 sets focusIndex from it.
		if (Game.primaryGoal == 11 || Game.primaryGoal == 10 || Game.primaryGoal == 7) {Game.questTimer = ((short) (Game.primaryAmount * 50)); }
		if (Game.primaryGoal == 12) {Game.questTimer = ((short) (Game.primaryAmount * 50)); Game.healthReduction = ((short)Game.primaryParam); }
		if (Game.primaryGoal == 13) {Game.questTimer = ((short) (Game.primaryAmount * 50)); Game.focusIndex = ((short)Game.primaryParam); }
		if (Game.primaryGoal == 7 || Game.primaryGoal == 14) { Actor.fireQueuedBolts(); }
		// lastResult holds the goal progress counted on the finished map, which isQuestComplete
		// and isFailCondition compare later. timerSnapshot is the value resetScript copies back
		// into the script timer.
		Game.lastResult = (byte) Game.countGoalProgress();
		Game.timerSnapshot = Game.timer;
		boolean [][] cellFill = new boolean[ 8 ][ 8 ];
		//壁タイルの形を当たり判定ビットに書き込む
		for (int j = 0; j < Game.boardRows; j ++)
			for (int i = 0; i < Game.boardCols; i ++)
			{
				byte sa = Game.boardCells[ i ][ j ][ 0 ];
				for (int i2 = 0; i2 < 8; i2 ++)
					for (int dindex_2 = 0; dindex_2 < 8; dindex_2 ++)
						cellFill[ i2 ][ dindex_2 ] = true;
				if (sa == 1) {applyMaskRect( i, j, 2, 1, 7, 4, 0); applyMaskRect( i, j, 2, 2, 5, 7, 0);}
				if (sa == 2) {applyMaskRect( i, j, 0, 1, 5, 4, 0); applyMaskRect( i, j, 3, 1, 5, 7, 0);}
				if (sa == 3) {applyMaskRect( i, j, 2, 0, 5, 6, 0); applyMaskRect( i, j, 2, 2, 7, 6, 0);}
				if (sa == 4) {applyMaskRect( i, j, 0, 2, 5, 6, 0); applyMaskRect( i, j, 2, 0, 5, 6, 0);}
				if (sa == 5) {applyMaskRect( i, j, 0, 1, 7, 4, 0);}
				if (sa == 6) {applyMaskRect( i, j, 3, 0, 5, 7, 0);}
				if (sa == 7) {applyMaskRect( i, j, 0, 2, 7, 6, 0);}
				if (sa == 8) {applyMaskRect( i, j, 2, 0, 5, 7, 0);}
				if (sa == 13) {applyMaskRect( i, j, 0, 1, 3, 4, 0);}
				if (sa == 14) {applyMaskRect( i, j, 5, 1, 7, 4, 0);}
				if (sa == 15) {applyMaskRect( i, j, 3, 0, 5, 1, 0);}
				if (sa == 16) {applyMaskRect( i, j, 3, 6, 5, 7, 0);}
				if (sa == 17) {applyMaskRect( i, j, 0, 2, 2, 6, 0);}
				if (sa == 18) {applyMaskRect( i, j, 6, 2, 7, 6, 0);}
				if (sa == 19) {applyMaskRect( i, j, 2, 0, 5, 1, 0);}
				if (sa == 20) {applyMaskRect( i, j, 2, 6, 5, 7, 0);}
			}
		// Clears 0x40 and 0x80 again, dropping the reservations used during generation. Cells
		// marked 0x20 keep that bit, so the heal and mana placement below still avoids them.
		clearCellFlags();
		// Compact mode zeroes the spawn counts and lets Game place heal and mana items. Otherwise
		// the counts and weights are reset and then filled from the level's table ids.
		if (Game.compactLayout== true)
		{
			for (int i = 0; i < 61; i ++) Game.tileFlags[ i ] = 0;
			Game.spawnHealItems(Game.healItemTotal);
			Game.spawnManaItems(Game.manaItemTotal);
		}
		else
		{
			clearDropCounts();
			setDropTable( Game.dropTableId );
			setSpawnWeights( Game.spawnWeightId );
		}
		if (Game.compactLayout== false)
		{
			// Places the heal markers buildLayout did not already place; placeFixedItemA counts
			// those. A random cell two in from each edge is redrawn while its tile is nonzero and
			// outside 40..59, or while its flags hold 32 or more. Because && binds tighter than
			// ||, either condition alone rejects the cell. The retry has no limit.
			for (int i = 0; i < Game.healItemTotal - Game.healItemsPlaced; i ++) //回復アイテム設定
			{
				int x = GameUtil.randomInt( Game.boardCols - 4 ) + 2;
				int y = GameUtil.randomInt( Game.boardRows - 4 ) + 2;
				while ((Game.boardCells[ x ][ y ][ 0 ] != 0) && (Game.boardCells[ x ][ y ][ 0 ] < 40 || Game.boardCells[x][y][0] >= 60) || Game.boardCells[ x ][ y ][ 1 ] >= 32)
				{
					x = GameUtil.randomInt( Game.boardCols - 4 ) + 2;
					y = GameUtil.randomInt( Game.boardRows - 4 ) + 2;
				}
				int poolIndex = spawnEffect( 1, x * Game.scaleX, y * Game.scaleY );
				if (poolIndex >= 0)
				{
					Game.boardCells[ x ][ y ][ 1 ] |= 0x20;
					insertSortedItem( (short) ( poolIndex + 500 ) );
				}
			}
			for (int i = 0; i < Game.manaItemTotal - Game.manaItemsPlaced; i ++) //魔力アイテム設定
			{
				int x = GameUtil.randomInt( Game.boardCols - 4 ) + 2;
				int y = GameUtil.randomInt( Game.boardRows - 4 ) + 2;
				while ((Game.boardCells[ x ][ y ][ 0 ] != 0) && (Game.boardCells[ x ][ y ][ 0 ] < 40 || Game.boardCells[x][y][0] >= 60) || Game.boardCells[ x ][ y ][ 1 ] >= 32)
				{
					x = GameUtil.randomInt( Game.boardCols - 4 ) + 2;
					y = GameUtil.randomInt( Game.boardRows - 4 ) + 2;
				}
				// Mana markers use a random kind 10..16.
				int poolIndex = spawnEffect( 10 + GameUtil.randomInt( 7 ), x * Game.scaleX, y * Game.scaleY );
				if (poolIndex >= 0)
				{
					Game.boardCells[ x ][ y ][ 1 ] |= 0x20;
					insertSortedItem( (short) ( poolIndex + 500 ) );
				}
			}
		}
		// If buildLayout marked no region, the whole interior one cell in from the border is
		// marked.
		if (!Game.regionMarked) markRegion(1 , 1 , Game.boardCols - 2 , Game.boardRows - 2);
		// Ensures one room rectangle exists: the interior from (1, 1) to (cols - 2, rows - 2).
		if (Game.roomRectCount == 0)
		{
			int p = 1, q = 1, k = Game.boardCols - 2 , j = Game.boardRows - 2 ;
			Game.roomRects[ Game.roomRectCount ][ 0 ] = (byte) p;
			Game.roomRects[ Game.roomRectCount ][ 1 ] = (byte) q;
			Game.roomRects[ Game.roomRectCount ][ 2 ] = (byte) k;
			Game.roomRects[ Game.roomRectCount ][ 3 ] = (byte) j;
			Game.roomRectCount++;
		}
		// Spawns tileFlags[i] entries of each kind i through Actor.spawnEntityRandom, using the
		// counts setDropTable wrote.
		if (Game.compactLayout== false)
		{
			for (int i = 0; i < 61; i ++)
				for (int i2 = 0; i2 < Game.tileFlags[ i ]; i2 ++)
					Actor.spawnEntityRandom( i );
		}
		if (Game.compactLayout== true)
		{
			//初期配置を行う
			for (int i = 0; i < Game.actorCount / 2; i++)
			{
				// Compact mode makes actorCount / 2 = 20 attempts with weighted kinds and counts
				// only the successful ones.
				if ( Actor.spawnEntityRandom( Actor.pickWeightedIndex( ) ) ) Game.spawnedCount ++;
			}
		}
	}
	
	/**
	 * 部屋を作成する
	 * @param p 部屋の左端座標
	 * @param q 部屋の上端座標
	 * @param fsize 部屋の右端座標
	 * @param j 部屋の下端座標
	 * @param icon true=大きさをランダムに縮める
	 */
	private static void carveRoom (int p, int q, int fsize, int j, boolean icon)
	{
		// Each side moves one cell inward unless it lies on the board edge, so block cells 5..14
		// become 6..13, while a room at column 0 keeps that column.
		int dx=0,dy=0,k=0,l=0;
		if (p > 0) p ++;
		if (fsize < Game.boardCols - 1) fsize --;
		if (q > 0) q++;
		if (j < Game.boardRows - 1) j--;
		int m=0,o=0;
		// With icon set, each side moves in by a random amount up to half the span. The draw
		// repeats until the room is at least 2 wide and 2 tall and keeps at least half its
		// starting span. Example: span 7 (6..13) allows shrinks of 0..3 per side and needs a width
		// of at least 3. Without icon the bounds stay as they are, which needs a span of at least
		// 2.
		do 
		{
			dx = p; dy = q; k = fsize; l = j;
			if ( icon ) 
			{	
				dx += GameUtil.randomInt( fsize - p ) / 2;
				dy +=GameUtil.randomInt( j - q ) / 2;
				k -= GameUtil.randomInt( fsize - p ) / 2;
				l -= GameUtil.randomInt( j - q ) / 2;
			}
			m = k - dx; o = l - dy;
		}
		while ( m < 2 || m < (fsize - p) / 2 || o < 2 || o < (j - q) / 2 );
		paintRoomWalls(dx, dy, k, l, true, true, true, true );
	}
	
	/**
	 * 部屋に長方形の輪を描く
	 * @param p 部屋の左端座標
	 * @param q 部屋の上端座標
	 * @param fsize 部屋の右端座標
	 * @param j 部屋の下端座標
	 */
	private static void carveInset(int p, int q, int fsize, int j)
	{
		// Insets one cell on every side, then draws concentric outlines, stepping two cells inward
		// each time while both spans are at least 3. Example: cells 0..9 give outlines at 1..8 and
		// 3..6, and then 5..4 stops the loop. aax is the height span and aay the width span.
		int dindex = p;
		int dindex_ = q;
		int dx = fsize;
		int dy = j;
		if (p >=0) dindex++;
		if (fsize <= Game.boardCols -1) dx --;
		if (q >=0) dindex_ ++;
		if (j <= Game.boardRows -1) dy --;

		int aax = dy - dindex_;
		int aay = dx - dindex;
		while (aay >= 3 && aax >= 3)
		{
			paintRoomWalls(dindex, dindex_, dx, dy, true, true, true, true);
			dindex = dindex +2;
			dx = dx -2;
			dindex_= dindex_ +2;
			dy = dy -2;
			aax = dy - dindex_;
			aay = dx - dindex;
		}
	}
	/**
	 * 部屋の壁と扉を描く。扉が一つもなければ周囲のセルに印を付ける
	 */
	private static void paintRoomWalls (int x1, int y1, int x2, int y2, boolean icon, boolean icon2, boolean icon3, boolean icon4)
	{
		// Writes the outline with one tile code per position. The top row gets corners 1 and 2
		// with 5 between, the bottom row corners 3 and 4 with 7 between, and the rows between get
		// 8 on the left and 6 on the right. Doors are then cut into each side that is not on the
		// board edge and spans more than 2 cells. sb records which sides got a door as bits 1, 2,
		// 4 and 8.
		int sb = 0;
		for (int i2 = y1 ; i2 <= y2 ; i2 ++)
			if (i2 == y1)
			{
				Game.boardCells[ x1 ][ i2 ][0] = 1; 
				Game.boardCells[ x2 ][ i2 ][0] = 2; 
				for (int sa = x1+1 ; sa <= x2-1 ; sa ++)
					Game.boardCells[ sa ][ i2 ][0] = 5;
			}
			else if (i2 == y2)
			{
				Game.boardCells[ x1 ][ i2 ][0] = 3; 
				Game.boardCells[ x2 ][ i2 ][0] = 4; 
				for (int sa = x1+1 ; sa <= x2-1 ; sa ++)
					Game.boardCells[ sa ][ i2 ][0] = 7;
			}
			else
			{
				Game.boardCells[ x1 ][ i2 ][0] = 8; 
				Game.boardCells[ x2 ][ i2 ][0] = 6; 
			}
		if (y1 > 0 && x2 - x1 > 2)//上の扉
		{
			// Door length param3 is random below span - 4 and at least 1. Its start dx is random
			// below span - param3 - 3, plus 1, so the door starts at least one cell past the
			// corner. Example: x1 = 6 and x2 = 13 with param3 = 2 and dx = 1 put cap 13 at x 7,
			// middle 9 at x 8 and cap 14 at x 9; with param3 = 1 the two caps sit side by side.
			int param3 = GameUtil.randomInt( x2 - x1 - 4 );
			if (param3 < 1 && x2 - x1 >= 1) param3 = 1;
			int dx = GameUtil.randomInt( x2 - x1 - param3 - 3 );
			if (dx < 0) dx = 0;
			dx++;
			Game.boardCells[ x1 + dx ][ y1 ][0] = 13; 
			for (int sa = x1 + dx + 1; sa <= x1 + dx + param3 - 1; sa ++)
				Game.boardCells[ sa ][y1][0] = 9;
			Game.boardCells[ x1 + dx + param3 ][y1][0] = 14;
			sb = 1;
		}
		// Bottom door follows the same rule, with caps 17 and 18 around middle tiles 11.
		if (y2 < Game.boardRows - 1 && x2 - x1 > 2) //下の扉
		{
			int param3 = GameUtil.randomInt( x2 - x1 - 4 );
			if (param3 < 1 && x2 - x1 >= 1) param3 = 1;
			int dx = GameUtil.randomInt( x2 - x1 - param3 - 3 );
			if (dx < 0) dx = 0;
			dx++;
			Game.boardCells[ x1 + dx ][ y2 ][0] = 17; 
			for (int sa = x1 + dx + 1; sa <= x1 + dx + param3 - 1; sa ++)
				Game.boardCells[ sa ][ y2 ][0] = 11;
			Game.boardCells[ x1 + dx + param3 ][ y2 ][0] = 18;
			sb |= 2;
		}
		// Left door has caps 19 and 20 around 12, measured down from y1.
		if (x1 > 0 && y2 - y1 > 2) //左の扉
		{
			int param3 = GameUtil.randomInt( y2 - y1 - 4 );
			if (param3 < 1 && y2 - y1 > 1) param3 = 1;
			int dx = GameUtil.randomInt( y2 - y1 - param3 - 3 );
			if (dx < 0) dx= 0;
			dx++;
			Game.boardCells[ x1 ][ y1 + dx ][0] = 19; 
			for (int sa = y1 + dx + 1; sa <= y1 + dx + param3 - 1; sa ++)
				Game.boardCells[ x1 ][ sa ][0] = 12;
			Game.boardCells[ x1 ][ y1 + dx + param3 ][0] = 20;
			sb |= 4;
		}
		// Right door has caps 15 and 16 around 10; its start offset subtracts 4 rather than 3 from
		// the free span.
		if (x2 < Game.boardCols - 1 && y2 - y1 > 2) //右の扉
		{
			int param3 = GameUtil.randomInt( y2 - y1 - 4 );
			if (param3 < 1 && y2 - y1 >= 2) param3 = 1;
			int dx = GameUtil.randomInt( y2 - y1 - param3 - 4 );
			if (dx < 0) dx = 0;
			dx++;
			Game.boardCells[ x2 ][ y1 + dx ][0] = 15; 
			for (int sa = y1 + dx + 1; sa <= y1 + dx + param3 - 1; sa ++)
				Game.boardCells[ x2 ][ sa ][0] = 10;
			Game.boardCells[ x2 ][ y1 + dx + param3 ][0] = 16;
			sb |= 8;
		}
		int sa = x1;
		int sc = x2;
		int sd = y1;
		int sx = y2;
		// A room with no door gets 0x20 on its outline and on the ring of cells around it, clipped
		// to the board, so later item and start placement stays off it.
		if (sb == 0)
		{
			for (int sf = sa-1; sf <= sc+1; sf ++)
				for (int sg = sd-1; sg <= sx + 1; sg ++)
					if (sf >= 0 && sg >= 0 && sg < Game.boardRows && sf <  Game.boardCols)
						Game.boardCells[sf][sg][1] = (byte) (Game.boardCells[sf][sg][1] | 0x20);
		}
	}
	
	/**
	 * Keeps the low six bits of each flag byte, which clears 0x40 and 0x80 but leaves 0x20.
	 */
	private static void clearCellFlags()
	{
		for (int i = 0; i < Game.boardCols; i ++)
			for (int i2 = 0; i2 < Game.boardRows; i2++)
				Game.boardCells[i][i2][1] = (byte) (Game.boardCells[i][i2][1] & 0x3f);
	}
	/**
	 * Ignores its arguments and places heal marker kind 1 at the fixed cell (5, 7). It reserves
	 * the cell and counts the marker in healItemsPlaced, so generateLevel places one fewer random
	 * heal item.
	 */
	public static void placeFixedItemA(int cellX, int cellY)
	{
		int dindex = spawnEffect( 1 , 5 * Game.scaleX, 7 * Game.scaleY );
		if (dindex >= 0)
		{
			Game.boardCells[ 5 ][ 7 ][ 1 ] |= 0x40;
			insertSortedItem( (short) ( dindex + 500 ) );
			Game.healItemsPlaced++;
		}
	}
	/**
	 * Does the same for a mana marker of kind 10 at cell (7, 8), counted in manaItemsPlaced.
	 */
	public static void placeFixedItemB(int param1, int param2, int param3)
	{
		int dindex = spawnEffect( 10 , 7 * Game.scaleX, 8 * Game.scaleY );
		if (dindex >= 0)
		{
			Game.boardCells[ 7 ][ 8 ][ 1 ] |= 0x40;
			insertSortedItem( (short) ( dindex + 500 ) );
			Game.manaItemsPlaced++;
		}
	}
	
	/**
	 * マップの生成に必要なデータをテーブルに追加
	 * @param p 部屋の左端座標
	 * @param q 部屋の上端座標
	 * @param fsize 部屋の右端座標
	 * @param j 部屋の下端座標
	 * @param param4 下2桁と上位桁に分けて保存する値
	 * @param param5 条件
	 */
	private static void addTriggerRecord(int p, int q, int fsize, int j, int param4, int param5)
	{
		// Stores one trigger area in the next enemies row: its cell rectangle, the condition in
		// column 4, and column 7 set to 1. param4 is split into remainder and hundreds, so 5000
		// gives 0 and 50 and 10000 gives 0 and 100. The rows hold bytes, so param4 must stay below
		// 12800.
		Game.enemies[ Game.enemyCount ][ 0 ] = (byte) p;
		Game.enemies[ Game.enemyCount ][ 1 ] = (byte) q;
		Game.enemies[ Game.enemyCount ][ 2 ] = (byte) fsize;
		Game.enemies[ Game.enemyCount ][ 3 ] = (byte) j;
		Game.enemies[ Game.enemyCount ][ 4 ] = (byte) param5;
		Game.enemies[ Game.enemyCount ][ 5 ] = (byte) (param4 % 100);
		Game.enemies[ Game.enemyCount ][ 6 ] = (byte) (param4 / 100);
		Game.enemies[ Game.enemyCount ][ 7 ] = 1;
		// An entity of kind 200 + row is placed at the rectangle's centre cell, (5 + 10) / 2 = 7
		// for the range 5..10. The row number advances even when no entity slot was free, and
		// enemies has 10 rows.
		int dindex = spawnEntity( 200 + Game.enemyCount, (p + fsize) / 2 * Game.scaleX, (q + j) / 2 * Game.scaleY, true );
		if (dindex >= 0) insertSortedItem( (short)( dindex + 100 ) );
		Game.enemyCount++;
	}
	
	/**
	 * マップ設定のクリア条件をチェック
	 * @return クリア条件を満たしていたらTRUE
	 */
	public static boolean isQuestComplete()
	{
		// Each quest type checks its own counter against questTarget. Timed types 7 and 10..13
		// succeed when questTimer reaches 0, and types 6 and 14 when questItems equals 1. Type 8
		// succeeds when any goal progress was counted, and type 9 when progress reaches
		// enemyCount. Other types never complete here.
		boolean strt = false;
		if (Game.questType == 1 && Game.questKills >= Game.questTarget) { strt = true; }
		if (Game.questType == 2 && Game.questKills >= Game.questTarget) { strt = true; }
		if (Game.questType == 4 && Game.questItems >= Game.questTarget) { strt = true; }
		if (Game.questType == 5 && Game.questItems >= Game.questTarget) { strt = true; }
		if (Game.questType == 15 && Game.questObjects >= Game.questTarget) {strt = true; }
		if (Game.questType == 11 || Game.questType == 12 || Game.questType == 13 || Game.questType == 10 || Game.questType == 7)
		{
			if (Game.questTimer <= 0) { strt = true; }
		}
		if (Game.questType == 6 || Game.questType == 14) {if (Game.questItems == 1) { strt = true; }}
		if (Game.questType == 8 && Game.lastResult > 0) {strt = true;}
		if (Game.questType == 9 && Game.lastResult >= Game.enemyCount) {strt = true;}
		return strt;
	}
	
	/**
	 * マップ設定の失敗条件をチェック
	 * @return 失敗条件を満たしていたらTRUE
	 */
	public static boolean isFailCondition()
	{
		// Type 10 fails once goal progress drops below 1, and types 7 and 14 fail once lostCount
		// exceeds questTarget. Every other type returns false.
		boolean strt = false;
		if (Game.questType == 10 && Game.lastResult < 1) { strt = true; }
		if (Game.questType == 7 || Game.questType == 14) {if (Game.lostCount > Game.questTarget) { strt = true; }}
		return strt;
	}
	
	/**
	 * 指定した方向で一番近い選択項目を探す
	 * @param index 現在の項目
	 * @param num 項目数
	 * @param dir 方向(0=上,1=右,2=下,3=左)
	 * @return 一番近い項目のindex、なければ本人
	 */
	public static int findNearestTarget (int index, int num, int dir)
	{
		// Scores every other menu cell lying strictly in direction dir (0 up, 1 right, 2 down, 3
		// left) and keeps the lowest score. The score is 3 times the distance along that axis plus
		// 2 times the offset across it. Example: moving up, a cell 2 rows above and 1 column aside
		// scores 6 + 2 = 8. Only cells whose column 2 is 0 or 3 qualify unless menuAllEnabled is
		// set, and a tie keeps the earlier cell. With no candidate the current index returns and
		// no info is redrawn.
		int dindex = 99999;
		int dindex_ = index;
		for (int i = 0; i < num; i ++)
			if (i != index)
			{
				int strt = 99999;
				// The shift applies before Math.abs because minus binds tighter than <<, so the
				// cross offset is doubled and then made positive.
				if (dir == 0 && Game.menuCells [ i ][ 1 ] < Game.menuCells [ index ][ 1 ]) strt = (Game.menuCells [ index ][ 1 ] - Game.menuCells [ i ][ 1 ]) * 3 + Math.abs ( Game.menuCells [ i ][ 0 ] - Game.menuCells [ index ][ 0 ] << 1 );
				if (dir == 2 && Game.menuCells [ i ][ 1 ] > Game.menuCells [ index ][ 1 ]) strt = ( Game.menuCells [ i ][ 1 ] - Game.menuCells [ index ][ 1 ]) * 3 + Math.abs ( Game.menuCells [ i ][ 0 ] - Game.menuCells [ index ][ 0 ] << 1 );
				if (dir == 3 && Game.menuCells [ i ][ 0 ] < Game.menuCells [ index ][ 0 ]) strt = ( Game.menuCells [ index ][ 0 ] - Game.menuCells [ i ][ 0 ]) * 3 + Math.abs ( Game.menuCells [ i ][ 1 ] - Game.menuCells [ index ][ 1 ] << 1 );
				if (dir == 1 && Game.menuCells [ i ][ 0 ] > Game.menuCells [ index ][ 0 ]) strt = ( Game.menuCells [ i ][ 0 ] - Game.menuCells [ index ][ 0 ]) * 3 + Math.abs ( Game.menuCells [ i ][ 1 ] - Game.menuCells [ index ][ 1 ] << 1 );
				if (strt < dindex) if (Game.menuCells [ i ][ 2 ] == 0 || Game.menuCells [ i ][ 2 ] == 3 || Game.menuAllEnabled == true) {dindex_ = i; dindex = strt;}
			}
		if (index != dindex_)
			drawItemInfo( dindex_ );
		return dindex_;
	}
	
	/**
	 * スクロールインフォメーションを表示
	 * @param index UIの選択ウィンドウで選択しているindex
	 */
	public static void drawItemInfo (int index)
	{
		// Rebuilds both info scrolls for a menu entry. In chapters above 0, column 3 of the cell
		// is a 1-based entry into a string block and into stageLevels. In chapter 0 the index
		// picks the string and the range 1 + index * 10 to 10 + index * 10, so index 2 shows
		// 21-30. Index -1 uses a fixed string and an empty range.
		Game.mainScroll = null;
		Game.mainScroll = Game.createScrollState(  Game.mainScrollWidth , Game.mainScrollHeight , 5 , 0 , 20 );
		Game.setScrollSpeed(Game.mainScroll,  2 * scaleFactor / scaleDivisor , 0);
		String sa3 = "";
		Game.setScrollSpeed(Game.mainScroll, 2 * scaleFactor / scaleDivisor , 0 );
		if (Game.chapter > 0) 
			sa3 = GameUtil.getString( 131110 + Game.menuCells [ index ][ 3 ] - 1 ) + "   ";
		else 
		{
			sa3 = GameUtil.getString( index + 12 ) + "   ";
			if (index == -1) sa3 = GameUtil.getString( 120 ) + "    ";
		}
		Game.addScrollItem(Game.mainScroll, sa3, Game.textStyle);
		Game.subScroll = null;
		Game.subScroll = Game.createScrollState(  Game.subScrollWidth , Game.subScrollHeight , 5 , 0 , 20 );
		Game.setScrollSpeed(Game.subScroll, 2 * scaleFactor / scaleDivisor , 0 );
		if (Game.chapter > 0)
		{
			sa3 = GameUtil.getString( 30 ) + ": " + Game.stageLevels [ Game.menuCells [ index ][ 3 ] - 1 ][ 0 ] + " ";
		}
		else
		{
			sa3 = GameUtil.getString( 30 ) + ": " + ( 1 + index * 10 ) + "-" + ( 10 + index * 10 ) + " ";
			if (index == -1) sa3 = "";
		}
		Game.addScrollItem(Game.subScroll, sa3, Game.titleStyle);
	}
	
	/**
	 * スクロールのチェックメッセージ出す
	 * @param index 表示するメッセージ
	 */
	public static void drawMessagePanel (int index)
	{
		// Shows a panel built from two string blocks at the same offset: the title with a blank
		// line after it, then the body.
		Game.mainScroll = null;
		Game.mainScroll = Game.createScrollState( Game.mainScrollWidth , Game.mainScrollHeight , 0 , 190 , 0 );
		String sa3 = GameUtil.getString( index + 131098 ) + "\n\n";
		Game.addScrollItem(Game.mainScroll, sa3, Game.titleStyle);
		sa3 = GameUtil.getString( index + 131089 );
		Game.addScrollItem(Game.mainScroll, sa3, Game.textStyle);
	}
	
	/**
	 * ステータス行をスクロールで表示
	 */
	public static void drawStatusLine()
	{
		// In chapter mode the status line shows the chapter's own string; otherwise it shows
		// string 10 with the current form name.
		Game.statusScroll = null;
		Game.statusScroll = Game.createScrollState( Game.screenWidth , Game.statusScrollHeight , 5 , 0 , 20 );
		Game.setScrollSpeed(Game.statusScroll, 2 * scaleFactor / scaleDivisor , 0 );
		String sa3 = null;
		if (Game.chapter > 0)
			sa3 = GameUtil.getString( 65626 + Game.chapter - 1 );
		else 
			sa3 = GameUtil.getString( 10 ) + " : " + Game.formNames [ Game.formIndex ];
		Game.addScrollItem(Game.statusScroll, sa3, Game.statusStyle);
	}
	
	/**
	 * クエスト種別の見出しを返す
	 * @param val クエスト種別
	 */
	public static String getCategoryLabel (int val)
	{
		// Maps a quest type to its heading string. Type 2 picks another string while chestFlag is
		// set, types 11..13 share one string, and unknown types return an empty string.
		String sc = "";
		if (val == 1) sc = GameUtil.getString( 262208 );
		if (val == 2) {if (Game.chestFlag > 0) sc = GameUtil.getString( 262210 ); else sc = GameUtil.getString( 262209 ); }
		if (val == 4) sc = GameUtil.getString( 262201 );
		if (val == 5) sc = GameUtil.getString( 262200 );
		if (val == 6) sc =  GameUtil.getString( 262211 );
		if (val == 7) sc =  GameUtil.getString( 262204 );
		if (val == 8) sc =  GameUtil.getString( 262203 );
		if (val == 9) sc =  GameUtil.getString( 262202 );
		if (val == 10) sc =  GameUtil.getString( 262207 );
		if (val == 11) sc =  GameUtil.getString( 158 );
		if (val == 12) sc =  GameUtil.getString( 158 );
		if (val == 13) sc =  GameUtil.getString( 158 );
		if (val == 14) sc =  GameUtil.getString( 262206 );
		if (val == 15) sc =  GameUtil.getString( 262205 );
		return sc;
	}
	
	public static String getDetailText (int val)
	{
		// For types 1 and 2, questParam names a target group. 127 gives no name, values above 64
		// drop 64 first, and each five consecutive values share a string, so 12 gives string 31 +
		// 2 = 33 and 70 gives 31 + 1 = 32. Type 2 swaps in a chapter or relic string, and a target
		// above 1 appends the count string and the number.
		String sb = "";
		if (val == 1 || val == 2)
		{
			if (Game.questParam == 127)
				sb = "";
			else if (Game.questParam > 64)
				sb = GameUtil.getString( 31 + ((Game.questParam-64-1)/5)) + " ";
			else
				sb = GameUtil.getString( 31 + ((Game.questParam-1)/5)) + " ";
			if (val == 2)
			{
				if ( Game.chestFlag > 0 ) 
					sb = GameUtil.getString( 131072 + Game.chapter - 1) + " ";
				else if (Game.relicFlag > 0)
				{
					if (Game.questParam>64)
						sb = GameUtil.getString( 65632 + ((Game.questParam-64-1)/5))  + " ";
					else
						sb = GameUtil.getString( 65632 + ((Game.questParam-1)/5))  + " ";
				}
			}
			if (Game.questTarget > 1)
			{
				sb = sb + GameUtil.getString( 167 ) + " ";
				sb = sb + Game.questTarget;
			}
		}
		if (val == 4)
		{
			sb = GameUtil.getString( 131081 + Game.questParam ) + " ";
			sb = sb + GameUtil.getString( 167 ) + " ";
			sb = sb + Game.questTarget;
		}
		if (val == 5)
		{
			sb = GameUtil.getString( 131081 + Game.dropChara ) + " ";
			sb = sb + GameUtil.getString( 167 ) + " ";
			sb = sb + Game.questTarget;
		}
		// Timed types show questParam * 5 followed by a unit string; types 12 and 13 add a prefix.
		if (val == 7|| val == 10 || val == 11) 	sb = (Game.questParam * 5) + " " + GameUtil.getString( 170 );
		if (val == 12) 	sb = GameUtil.getString( 262212 )+ " " +(Game.questParam * 5) + " "+GameUtil.getString( 170 );
		if (val == 13) 	sb = GameUtil.getString( 262213 )+ " " +(Game.questParam * 5) + " "+GameUtil.getString( 170 );
		if (val == 15) 	sb = GameUtil.getString( 168 )+" "+GameUtil.getString( 167 ) + " " +Game.questTarget;
		return sb;
	}
	
	public static int getCategoryIndex (int icon)
	{
		// Collapses quest types into tab indexes 0..7. Timed types share 4 and types 6 and 14
		// share 5, while types without a case, such as 3 and 9, fall to 0 like type 1.
		int val = 0;
		if (icon == 1) val = 0;
		if (icon == 2) val = 1;
		if (icon == 4) val = 2;
		if (icon == 5) val = 3;
		if (icon == 7 || icon == 10 || icon == 11 || icon == 12 || icon == 13) val = 4; 
		if (icon == 6 || icon == 14) val = 5; 
		if (icon == 15) val = 6; 
		if (icon == 8) val = 7; 
		return val;
	}
	
	/**
	 * アイテムフィールドにアイテムを追加
	 * @param param1 種類を指定するコード
	 * @param param2 x座標
	 * @param param3 y座標
	 * @param second true=状態2、false=状態1で登録
	 * @return SPAWN INDEX 失敗の場合は-1が返る
	 */
	public static int spawnEntity(int param1, int param2, int param3, boolean second)
	{
		// Takes the first entity slot whose state column 4 is 0 and returns its index, or -1 when
		// all 200 are in use. The position is the given point plus an offset that starts at half a
		// cell. Most kinds subtract half their sprite size to centre it, and some add random
		// jitter.
		int dindex = -1;
		for (int i = 0; i < 200; i++)
			if ( Game.entities[ i ][ 4 ] == 0 )
			{
				dindex = i;
				i = 200;
			}
		if (dindex >= 0)
		{
			int dx, dy;
			dx = Game.scaleX / 2;
			dy = Game.scaleY / 2;
			Game.entities[ dindex ][ 3 ] = 0;
			if (param1 >= 100 && param1 <= 109)
			{
				// Kinds 100..109 are centred and jittered by (4 - random(9)) * 3 / 2, which is
				// -6..6 pixels vertically, and by (5 - random(11)) * 3 / 2, which is -7..7
				// horizontally.
				dx -= (GameUtil.spriteData [ 520 ] / 2);
				dy -= (GameUtil.spriteData [ 521 ] / 2);
				dy = dy + (4 - GameUtil.randomInt( 9 ) ) * scaleFactor / scaleDivisor ;
				dx = dx + (5 - GameUtil.randomInt( 11 )) * scaleFactor / scaleDivisor ;
			}
			if (param1 >= 200 && param1 <= 210)
			{
				dx -= (GameUtil.spriteData [ 640 ] / 2);
				// Kinds 200..210 are raised three quarters of their height from the cell centre,
				// with the same jitter.
				dy -= (GameUtil.spriteData [ 641 ] * 3 / 4);
				dy = dy + (4 - GameUtil.randomInt( 9 ) ) * scaleFactor / scaleDivisor ;
				dx = dx + (5 - GameUtil.randomInt( 11 )) * scaleFactor / scaleDivisor ;
			}
			if (param1 == 91)
			{
				dx -= (GameUtil.spriteData [ 724 ] / 2);
				dy -= GameUtil.spriteData [ 725 ];
			}
			if (param1 == 92) 
			{
				dx -= (GameUtil.spriteData [ 736 ] / 2);
				dy -= (GameUtil.spriteData [ 737 ] / 2);
			}
			if (param1 == 93) 
			{
				dx -= (GameUtil.spriteData [ 784 ] / 2);
				dy -= (GameUtil.spriteData [ 785 ] / 2);
				dy -= (12 * scaleFactor / scaleDivisor);
			}
			if (param1 >= 170 && param1 < 200)
			{
				// Kinds 170..199 take the values at +4 and +5 of the sprite's 12-entry row as
				// width and height and centre on them. Whenever more than one pixel is spare, they
				// add half the spare space plus a random amount below it. The listed kinds also
				// write a collision rectangle, derived from their sprite size, through
				// fillTileRect.
				int w = GameUtil.spriteData [ Game.spriteIds[ Game.effectIndex[ param1 - 160 ] ] * 12 + 4];
				int spriteH = GameUtil.spriteData [ Game.spriteIds[ Game.effectIndex[ param1 - 160 ] ] * 12 + 5];
				dx = dx - (w / 2);
				dy = dy - (spriteH / 2);
				w = Game.scaleX - w;
				spriteH = Game.scaleY - spriteH;
				if (w > 1) dx = dx + (w / 2 + GameUtil.randomInt( w ));
				if (spriteH > 1) dy = dy + (spriteH / 2 + GameUtil.randomInt( spriteH ));
				if (param1 == 170) fillTileRect( param2 + dx + 5 * scaleFactor / scaleDivisor , param3 + dy + GameUtil.spriteData [ 233 ] / 2 + 4 * scaleFactor / scaleDivisor, param2 + dx + GameUtil.spriteData [ 232 ] - 4 * scaleFactor / scaleDivisor, param3 + dy + GameUtil.spriteData [ 233 ],0);
				if (param1 == 171) fillTileRect( param2 + dx + 2 * scaleFactor / scaleDivisor , param3 + dy + GameUtil.spriteData [ 281 ] / 2 + 4 * scaleFactor / scaleDivisor, param2 + dx + GameUtil.spriteData [ 280 ] - 2 * scaleFactor / scaleDivisor, param3 + dy + GameUtil.spriteData [ 281 ],0);
				if (param1 == 172) fillTileRect( param2 + dx                                     , param3 + dy + GameUtil.spriteData [ 293 ] / 2 - 2 * scaleFactor / scaleDivisor, param2 + dx + GameUtil.spriteData [ 292 ] , param3 + dy + GameUtil.spriteData [ 293 ] / 2 + 6 * scaleFactor / scaleDivisor, 0);
				if (param1 == 173) fillTileRect( param2 + dx + GameUtil.spriteData [ 316 ] / 4         , param3 + dy + GameUtil.spriteData [ 317 ] / 4, param2 + dx + GameUtil.spriteData [ 316 ] * 3 / 4    , param3 + dy + GameUtil.spriteData [ 317 ] * 3 / 4, 0);
				if (param1 == 174) fillTileRect( param2 + dx + GameUtil.spriteData [ 328 ] / 4         , param3 + dy + GameUtil.spriteData [ 329 ] * 6 / 10, param2 + dx + GameUtil.spriteData [ 328 ] * 3 / 4, param3 + dy + (GameUtil.spriteData [ 329 ] << 3) / 8, 0);
				if (param1 == 175) fillTileRect( param2 + dx + GameUtil.spriteData [ 376 ] / 8         , param3 + dy + GameUtil.spriteData [ 377 ] * 6 / 8, param2 + dx + (GameUtil.spriteData [ 376 ] << 2) / 8, param3 + dy + (GameUtil.spriteData [ 377 ] << 3) / 8, 0);
				if (param1 == 176) fillTileRect( param2 + dx + GameUtil.spriteData [ 424 ] / 4         , param3 + dy + GameUtil.spriteData [ 425 ] * 5 / 8, param2 + dx + GameUtil.spriteData [ 424 ] * 5 / 8, param3 + dy + GameUtil.spriteData [ 425 ] * 7 / 8, 0);
				if (param1 == 177) fillTileRect( param2 + dx + GameUtil.spriteData [ 304 ] / 4         , param3 + dy + GameUtil.spriteData [ 305 ] / 2, param2 + dx + GameUtil.spriteData [ 304 ] * 3 / 4, param3 + dy + GameUtil.spriteData [ 305 ] * 7 / 8, 0);
				if (param1 == 190) fillTileRect( param2 + dx + GameUtil.spriteData [ 400 ] / 4         , param3 + dy + GameUtil.spriteData [ 401 ] / 4, param2 + dx + GameUtil.spriteData [ 400 ] * 3 / 4, param3 + dy + GameUtil.spriteData [ 401 ] * 3 / 4, 0);
				if (param1 == 191) fillTileRect( param2 + dx + GameUtil.spriteData [ 412 ] / 4         , param3 + dy + GameUtil.spriteData [ 413 ] / 4, param2 + dx + GameUtil.spriteData [ 412 ] * 3 / 4, param3 + dy + GameUtil.spriteData [ 413 ] * 3 / 4, 0);
				if (param1 == 192) fillTileRect( param2 + dx + GameUtil.spriteData [ 436 ] / 4         , param3 + dy + GameUtil.spriteData [ 437 ] / 8, param2 + dx + GameUtil.spriteData [ 436 ] * 3 / 4, param3 + dy + GameUtil.spriteData [ 437 ] * 3 / 4, 0);
			}
			// Column 3 is a per-entity timer. Kinds 10..19 start at 20000, and kinds 92 and 93 at
			// 30000, less 10 * speedDivisor while no alarm is active; placeExitMarkers sets the
			// alarm flag before spawning them.
			if (param1 >= 10 && param1 <= 19) Game.entities[ dindex ][ 3 ] = 20000;
			if (param1 == 93 || param1 == 92)
			{
				Game.entities[ dindex ][ 3 ] = 30000;
				if ( ! Game.alarmActive) Game.entities[ dindex ][ 3 ] -= 10 * Game.speedDivisor;
			}
			if (param1 >= 500 && param1 < 799)
			{
				// Kinds 500..798 replace the centring with a fixed -9, -9 pixels (6 * 3 / 2) from
				// the given point. Kinds 500..510 get timer 0 and the rest 20000.
				dx = -(6 * scaleFactor / scaleDivisor);
				dy = -(6 * scaleFactor / scaleDivisor);
				if (param1 >= 500 && param1 <= 510) Game.entities[ dindex ][ 3 ] = 0;
				else Game.entities[ dindex ][ 3 ] = 20000;
			}
			if (param1 == 31)
			{
				// Kinds 31..33 sit exactly on the given point, with timers taken from
				// spriteIndices and scaled by speedDivisor.
				dy = 0; dx = 0;
				Game.entities[ dindex ][ 3 ] = (short) (Game.spriteIndices[ 102 + Game.equipped [ 6 ] - 1] * Game.speedDivisor);
			}
			if (param1 == 32)
			{
				dy = 0; dx = 0;
				Game.entities[ dindex ][ 3 ] = (short) (Game.spriteIndices[ 130 ] * Game.speedDivisor);
			}
			if (param1 == 33)
			{
				dy = 0; dx = 0;
				Game.entities[ dindex ][ 3 ] = (short) (Game.spriteIndices[ 133 ] * Game.speedDivisor);
			}
			Game.entities[ dindex ][ 0 ] = (short) (param2 + dx);
			Game.entities[ dindex ][ 1 ] = (short) (param3 + dy);
			Game.entities[ dindex ][ 2 ] = (short) param1;
			// State 2 or 1 marks the slot as used; any value but 0 keeps the slot from being
			// handed out again.
			if (second == true)
				Game.entities[ dindex ][ 4 ] = 2;
			else
				Game.entities[ dindex ][ 4 ] = 1;
			// entityCount is capped at 199 and does not decrease here when slots are freed.
			Game.entityCount++;
			if (Game.entityCount > 199) Game.entityCount = 199;
		}
		return dindex;
	}
	public static int spawnEffect(int icon, int h0, int k0)
	{
		// Markers use the same slot scheme: the first row with column 7 at 0 is taken and set to
		// 2, or -1 returns when all 100 are used. Kind 1 stores healAmount in column 5 and
		// spawnInterval in column 8. Kinds 10..16 store chargeRate, 30000 and a collision
		// footprint. Column 6 starts equal to column 5, and columns 1 and 2 hold the final
		// position.
		int dindex = -1;
		for (int i = 0; i < 100; i++)
			if ( Game.markers [ i ][ 7 ] == 0 )
			{
				dindex = i;
				i = 100;
			}
		if (dindex >= 0)
		{
			int dx, dy;
			dx = Game.scaleX / 2;
			dy = Game.scaleY / 2;
			Game.markers [ dindex ][ 7 ] = 2;
			Game.markers [ dindex ][ 3 ] = 0;
			if (icon == 1)
			{
				dx -= (GameUtil.spriteData [ 736 ] / 2);
				dy -= (GameUtil.spriteData [ 737 ] / 2);
				Game.markers [ dindex ][ 4 ] = 1;
				Game.markers [ dindex ][ 8 ] = Game.spawnInterval;
				Game.markers [ dindex ][ 5 ] = Game.healAmount;
			}
			if (icon >= 10 && icon < 17)
			{
				dx -= (GameUtil.spriteData [ 796 ] / 2);
				dy -= (GameUtil.spriteData [ 797 ] / 2);
				Game.markers [ dindex ][ 4 ] = (short) (10 + (icon - 10));
				Game.markers [ dindex ][ 8 ] = 30000;
				Game.markers [ dindex ][ 5 ] = Game.chargeRate;
				fillTileRect( h0 + dx + 3 * scaleFactor / scaleDivisor , k0 + dy + GameUtil.spriteData [ 797 ] / 4 + 4 * scaleFactor / scaleDivisor, h0 + dx + GameUtil.spriteData [ 796 ] - 5 * scaleFactor / scaleDivisor, k0 + dy + GameUtil.spriteData [ 797 ] - 4 * scaleFactor / scaleDivisor, 0);
			}
			Game.markers [ dindex ][ 1 ] = (short) (h0 + dx);
			Game.markers [ dindex ][ 2 ] = (short) (k0 + dy);
			Game.markers [ dindex ][ 0 ] = (short) icon;
			Game.markers [ dindex ][ 6 ] = Game.markers [ dindex ][ 5 ];
			Game.markerCount++;
			if (Game.markerCount > 99) Game.markerCount = 99;
		}
		return dindex;
	}
	
	/**
	 * ピクセル座標の矩形を当たり判定ビット(層0)に書き込む
	 * @param ax 使用しない
	 */
	private static void fillTileRect (int p, int q, int fsize, int j, int ax)
	{
		// Converts a pixel rectangle into sub-cell units (pixel * 8 / cell size) and sets those
		// bits in layer 0, skipping any that fall outside the board. Example with scaleX 24: x =
		// 30 becomes 240 / 24 = 10, which is cell 1, column 2. Both ends are inclusive.
		int sa = (p << 3) / Game.scaleX;
		int sc = (q << 3) / Game.scaleY;
		int sd = (fsize << 3) / Game.scaleX;
		int sb = (j << 3) / Game.scaleY;
		
		for (int dindex = sc; dindex <= sb; dindex ++)
			for (int dindex_ = sa; dindex_ <= sd; dindex_ ++)
			{
				if (dindex_ >= 0 && dindex_ < Game.boardCols << 3 && dindex >= 0 && dindex < Game.boardRows << 3)
				{
					int cell = dindex_ / 8;
					short aay = Game.bitMasks [ dindex_ % 8 ];
					int aax = Game.wallBits [ 0 ][ dindex_ / 8 ][ dindex ] + 128;
					// Uses the same minus-128 storage as applyMaskRect: lift by 128, OR in the
					// column's bit, then lower again.
					aax = (aax | aay) - 128;
					Game.wallBits [ 0 ][ cell ][ dindex ] = (byte) aax;
				}
			}
	}
	
	private static void scatterSpawns (byte param1, byte icon, boolean second)
	{
		// Places param1 entities of kind icon + 100 on random cells one in from the border. A cell
		// is redrawn while it carries 0x20 or 0x40, or while its tile is nonzero and outside
		// 40..59. The redraw has no limit.
		for (int i = 0; i < param1; i ++)
		{
			int dx = GameUtil.randomInt( Game.boardCols - 2 ) + 1;
			int dy = GameUtil.randomInt( Game.boardRows - 2 ) + 1;
			while (((Game.boardCells [ dx ][ dy ][ 1 ] & 0x60) > 0) || (Game.boardCells [ dx ][ dy ][ 0 ] != 0) && (Game.boardCells [ dx ][ dy ][ 0 ] < 40 || Game.boardCells [dx][dy][0] >= 60))
			{
				dx = GameUtil.randomInt( Game.boardCols - 2 ) + 1;
				dy = GameUtil.randomInt( Game.boardRows - 2 ) + 1;
			}
			int poolIndex = spawnEntity( icon + 100, dx * Game.scaleX, dy * Game.scaleY, second );
			if (poolIndex >= 0)
			{
				Game.boardCells [ dx ][ dy ][ 1 ] |= 0x40;
				insertSortedItem( (short) (100 + poolIndex) );
			}
		}
	}
	
	/**
	 * 台本のアクションを実行
	 * @param index2 台本のインデックス
	 */
	public static void triggerAction (int index2)
	{
		// Loads the current action of script slot index2. Codes 1..199 are attacks: row code - 2
		// of playerAttacks supplies kind, range, duration, size, speed and costs. Codes 200..249
		// select action code - 200. Other codes change only encounterIndex.
		short kl = Game.slotCursor [ index2 ];
		short kind = Game.slotActions [ index2 ][ kl ][ 0 ];
		if (kind >= 1 && kind < 200) {Game.actionType = 1; Game.projType = (short) (kind - 1 - 1); Game.attackKind = Game.playerAttacks [ Game.projType ][ 1 ]; Game.attackRange = Game.playerAttacks [ Game.projType ][ 2 ]; Game.attackDuration = Game.playerAttacks [ Game.projType ][ 5 ]; Game.actionWidth = Game.playerAttacks [ Game.projType ][ 3 ]; Game.actionHeight = Game.playerAttacks [ Game.projType ][ 4 ]; Game.actionSpeed = Game.playerAttacks [ Game.projType ][ 6 ]; Game.actionCost = Game.playerAttacks [ Game.projType ][ 7 ]; Game.healthCost = Game.playerAttacks [ Game.projType ][ 9 ]; Game.manaCost = Game.playerAttacks [ Game.projType ][ 10 ];}
		if (kind >= 200 && kind < 250) {Game.actionType = 200; Game.selectedAction = (short) (kind - 200);}
		Game.encounterIndex = (short) index2;
	}
	
	public static void advanceSlot (int index2)
	{
		// Moves the slot's cursor to its next action, wrapping to 0 after the last one.
		Game.slotCursor [ index2 ]++;
		if (Game.slotCursor [ index2 ] >= Game.slotLengths [ index2 ]) 
			Game.slotCursor [ index2 ] = 0;
	}
	
	/**
	 * キャラクターが落とすアイテムを決めて配置する
	 * @param index キャラクターのindex
	 */
	public static void dropLoot (int index)
	{
		// Decides up to two drops for actor index. When column 1 of the actor's dialogTexts row is
		// 1 or 2, a drop always happens: the scheduled drop when stepCounter equals targetStep,
		// and rollOutcome otherwise. Value 1 also needs a non-negative scheduled kind. Other
		// actors drop only when a 0..999 roll falls below encounterChance, and that drop also
		// comes from rollOutcome.
		int dropKind = -1;
		int charaDropKind = -1;
		int strt = 0;
		boolean second = true;
		byte helpIndex = Game.helpTexts [ Game.actors [ index ][ 2 ] - 1 ][ 0 ];
		if (Game.dialogTexts [ helpIndex - 1 ][ 1 ] == 1)
		{
			int x = Game.scheduledDrop;
			if (x >= 0 && Game.stepCounter == Game.targetStep)
			{
				dropKind = x;
				second = false;
				Game.scheduledDropUsed = true;
			}
			else
			{
				dropKind = rollOutcome( );
				second = false;
			}
		}
		if (Game.dialogTexts [ helpIndex - 1 ][ 1 ] == 2)
		{
			int x = Game.scheduledDrop;
			if (Game.stepCounter == Game.targetStep)
			{
				dropKind = x;
				Game.scheduledDropUsed = true;
				second = false;
			}
			else
			{
				dropKind = rollOutcome( );
				second = false;
			}
		}
		int aay;
		if (second == true) 
		{
			aay = GameUtil.randomInt( 1000 );
			if ( aay < Game.encounterChance ) dropKind = rollOutcome( );
		}
		
		// Quest type 5 adds quest item 210 + dropChara, with a dropRate percent chance, when the
		// actor's kind lies within dropMin..dropMax.
		if (Game.questType == 5 && Game.actors [ index ][ 2 ] >= Game.dropMin && Game.actors [ index ][ 2 ] <= Game.dropMax)
		{
			int aax = GameUtil.randomInt( 100 );
			if (aax < Game.dropRate) charaDropKind = 210 + Game.dropChara;
		}
		if (dropKind >= 0) 
		{
			// When both drops happen they are spread 3 pixels left and right (2 * 3 / 2). Entities
			// are created as drop kind + 500 and added to the draw list.
			if (charaDropKind >= 0) strt = -(2 * scaleFactor / scaleDivisor);
			int poolIndex = spawnEntity( dropKind + 500, Game.actors [ index ][ 0 ] + Actor.getHorizontalOffsetOf( Game.actors [ index ][ 2 ] ) + strt, Game.actors [ index ][ 1 ] + Actor.getVerticalOffsetOf( Game.actors [ index ][ 2 ] ), true );
			if (poolIndex >= 0) insertSortedItem( (short) (100 + poolIndex) );
			strt = 0;
		}
		if (charaDropKind >= 0)
		{
			if (dropKind >= 0) strt = 2 * scaleFactor / scaleDivisor;
			int poolIndex2 = spawnEntity( charaDropKind + 500, Game.actors [ index ][ 0 ] + Actor.getHorizontalOffsetOf( Game.actors [ index ][ 2 ] ) + strt, Game.actors [ index ][ 1 ] + Actor.getVerticalOffsetOf( Game.actors [ index ][ 2 ] ), true );
			if (poolIndex2 >= 0) insertSortedItem( (short) (100 + poolIndex2) );
		}
	}
	
	/**
	 * アイテムをアイテムフィールドで拾う
	 * @param index アイテムのindex
	 */
	public static void applyPickup( int index)
	{
		// sa is the kind minus 500. Values 0 and 1 start timers, 10..59 set weapon level sa - 9
		// and 60..109 spell level sa - 59. 110..159 and 160..209 set the two item levels, and 210
		// and above are quest items. Offsets are level - 1, so offset 13 gives level 14.
		int sa = Game.entities [ index ][ 2 ] - 500;
		if (sa == 0)
		{
			Game.speedBoostTimer = (short) (Game.spriteIndices[ 115 ] + ((Game.speedDivisor << 7) * 3));
		}
		if (sa == 1)
		{
			Game.shieldTimer = (short) (Game.spriteIndices[ 114 ] + ((Game.speedDivisor << 7) * 3));
		}
		if (sa >= 10 && sa < 60)
		{
			addMessage( GameUtil.getString( 262229 ), 2 );
			Game.slotTaken [ 0 ] = true;
			// Each level gained adds 5 to one stat bonus named by mapMeta; entry 99 picks a random
			// stat 1..5 and 0 adds nothing. Example: weapon level 3 picking up sa = 14 (level 5)
			// applies two bonuses.
			int dindex = ( sa - 10 + 1 - Game.weaponLevel);
			Game.weaponLevel = (short) ( sa - 10 + 1 );
			int ai = Game.animData[ Game.playerClass - 1 ][ 0 ][ Game.weaponLevel - 1 ] - 1;
			// The slot-0 action becomes animData + 1, the same code resetSpawnSlots builds, and
			// the cursor moves to that action.
			Game.slotActions [ 0 ][ 0 ][ 0 ] = (short) (2 + ai);
			Game.slotCursor [ 0 ] = 0;
			for (int sb = 0; sb < dindex; sb ++)
			{
				int dindex_ = Game.mapMeta[ ( Game.playerClass - 1 ) * 28 + Game.weaponLevel - 1];
				if (dindex_ != 0)
				{
					if (dindex_ == 99) dindex_ = GameUtil.randomInt( 5 ) + 1;
					Game.statBonus [ 0 ][ dindex_ - 1 ] += 5;
				}
			}
			addMessage( GameUtil.getString( 65719 + ( Game.playerClass - 1 ) * 28 + Game.weaponLevel - 1 ), 0 );
			Game.newItemFlag = false;
		}
		if (sa >= 60 && sa < 110)
		{
			addMessage( GameUtil.getString( 262229 ), 2 );
			Game.slotTaken [ 1 ] = true;
			int dindex = (sa - 60 + 1 - Game.spellLevel);
			Game.spellLevel = (short) (sa - 60 + 1);
			int ai = Game.animData[ Game.playerClass - 1 ][ 1 ][ Game.spellLevel - 1 ] - 1;
			Game.slotActions [ 0 ][ 1 ][ 0 ] = (short) (2 + ai);
			Game.slotCursor [ 0 ] = 1;
			for (int sb = 0; sb < dindex; sb ++)
			{
				int dindex_= Game.mapMeta[ ( Game.playerClass - 1 ) * 28 + 14 + Game.spellLevel - 1];
				if (dindex_ != 0)
				{
					if (dindex_ == 99) dindex_ = GameUtil.randomInt( 5 ) + 1;
					Game.statBonus [ 1 ][ dindex_ - 1 ] += 5;
				}
			}
			addMessage( GameUtil.getString( 65733 + ( Game.playerClass - 1 ) * 28 + Game.spellLevel - 1 ), 0 );
			Game.newItemFlag = false;
		}
		if (sa >= 110 && sa < 160)
		{
			addMessage( GameUtil.getString( 262144 ), 2 );
			Game.slotTaken [ 2 ] = true;
			Game.rightItemLevel = (short) (sa - 110 + 1);
			addMessage( GameUtil.getString( 65539 + (Game.playerClass - 1 ) * 14 + Game.rightItemLevel - 1 ), 0 );
			Game.newItemFlag = false;
		}
		if (sa >= 160 && sa < 210)
		{
			addMessage( GameUtil.getString( 262144 ), 0 );
			Game.slotTaken [ 3 ] = true;
			Game.leftItemLevel = (short) (sa - 160 + 1);
			addMessage( GameUtil.getString( 65581 + (Game.playerClass - 1 ) * 14 + Game.leftItemLevel - 1 ), 0 );
			Game.newItemFlag = false;
		}
		if (sa >= 210)
		{
			addMessage( GameUtil.getString( sa + 131081 - 210 ), 1 );
			if (Game.questType == 5) Game.questItems++;
		}
		// The slot is freed and removed from the draw list before recalculateStats applies the new
		// levels.
		Game.entities [ index ][ 4 ] = 0;
		removeSortedItem( (short) (index + 100) );
		GameUtil.startTrack( 26 );
		recalculateStats();
	}
	
	private static void setDropParams(int dropChara, int dropLevel, int dropRate)
	{
		// A dropLevel above 64 covers five kinds starting at dropLevel - 64, so 75 gives 11..15;
		// lower values name a single kind.
		if (dropLevel == 127)
		{
			Game.dropMin = 1;
			Game.dropMax = 63;
		}
		if (dropLevel > 64)
		{
			Game.dropMin = dropLevel - 64;
			Game.dropMax = dropLevel - 64 + 5 - 1;
		}
		else
		{
			Game.dropMin = dropLevel;
			Game.dropMax = dropLevel;
		}
		Game.dropChara = dropChara;
		Game.dropRate = dropRate;
	}
	
	private static void placeItemAtCell(int kind, int x, int y)
	{
		// Places kind 91 at a cell, in state 2 when kind is 1 and state 1 otherwise, then adds it
		// to the draw list and reserves the cell.
		boolean second = false;
		if (kind == 1) second = true;
		
		int poolIndex = spawnEntity( 91, x * Game.scaleX, y * Game.scaleY, second );
		insertSortedItem( (short) ( 100 + poolIndex ) );
		Game.boardCells[ x ][ y ][ 1 ] |= 0x40;
	}
	
	private static void placeMarker(int param1, int dx, int dy)
	{
		// Kind 90 is spawned and its cell reserved, but the entity is not added to the draw list.
		spawnEntity( 90, dx * Game.scaleX, dy * Game.scaleY, true );
		Game.boardCells[ dx ][ dy ][ 1 ] |= 0x40;
	}
	/**
	 * 出口を作成する
	 * @param i x座標
	 * @param j y座標
	 * @param second 出口の初期状態
	 */
	private static void placeExitMarkers(int i, int j, boolean second)
	{
		int poolIndex;
		// alarmActive is set first because spawnEntity reads it when setting the timers of kinds
		// 92 and 93, which share one cell.
		Game.alarmActive = second;
		poolIndex = spawnEntity( 92, i * Game.scaleX, j * Game.scaleY, true );
		insertSortedItem( (short) ( 100 + poolIndex ) );
		poolIndex = spawnEntity( 93, i * Game.scaleX, j * Game.scaleY, true );
		insertSortedItem( (short) ( 100 + poolIndex ) );
		Game.boardCells[ i ][ j ][ 1 ] |= 0x40;
	}
	
	/**
	 * ビット値からアイテム種類(10+ビット位置)を求めて配置する
	 */
	private static void placeBonusItem(int param2, int x, int y)
	{
		// param2 must be a single bit. The loop counts shifts until it matches, so 8 gives kind 10
		// + 3 = 13 and 64 gives 16.
		int dindex = 1;
		int strt = 0;
		while (dindex != param2)
		{
			dindex <<= 1;
			strt++;
		}
		int poolIndex = spawnEntity( strt + 10,  x * Game.scaleX, y * Game.scaleY, true );
		insertSortedItem( (short) (100 + poolIndex) );
		Game.boardCells[ x ][ y ][ 1 ] |= 0x40;
	}
	public static int pickFreeSlot()
	{
		// Scans the four equipment slots cyclically from a random start and returns the first
		// untaken one, or -1 when all are taken.
		int dindex = GameUtil.randomInt( 4 );
		int strt = -1;
		for (int i = dindex; i < dindex + 4; i ++)
			if ( Game.slotTaken [ i % 4 ] == false)
			{
				strt = i % 4;
				i = dindex + 4;
			}
		return strt;
	}
	public static int chooseSlotDrop(int dindex)
	{
		// Returns a pickup offset for slot dindex: base 10, 60, 110 or 160 plus a level offset.
		// With dx = 2 * runLevel - 1 the random part is dx or dx + 1, and when the current level
		// already exceeds dx only dx + 1 remains. Chapters 5 and 6 give a 10 or 25 percent chance
		// of offset 13, the top level. Example: runLevel 2 with weapon level 2 gives 13 or 14,
		// which means level 4 or 5.
		int ai = -1;
		int dindex_ = 2;
		int dx = ( Game.runLevel << 1 ) - 1;
		if (dindex == 0)
		{
			ai = 10;
			if (Game.weaponLevel > dx) {dindex_ --; dx ++;}
		}
		if (dindex == 1)
		{
			ai = 60;
			if (Game.spellLevel > dx) {dindex_ --; dx ++;}
		}
		if (dindex == 2)
		{
			ai = 110;
			if (Game.rightItemLevel > dx) {dindex_ --; dx ++;}
		}
		if (dindex == 3)
		{
			ai = 160;
			if (Game.leftItemLevel > dx) {dindex_ --; dx ++;}
		}
		int aax = 0;
		if (Game.chapter == 5) aax = 10;
		if (Game.chapter == 6) aax = 25;
		if (GameUtil.randomInt( 100) < aax)
			ai = ai + 13;
		else
			ai = ai + GameUtil.randomInt( dindex_ ) + dx;
		return ai;
	}
	
	public static int rollDrop( )
	{
		// Picks a random slot. At chapter 5 there is a 30 percent chance of offset 13; otherwise
		// the offset is 2 * runLevel + 1, which means level 2 * runLevel + 2.
		int ai = 0;
		int dindex = GameUtil.randomInt(  4 );
		if (dindex == 0) ai = 10;
		if (dindex == 1) ai = 60;
		if (dindex == 2) ai = 110;
		if (dindex == 3) ai = 160;
		int aax = 0;
		if (Game.chapter == 5) aax = 30;
		if (GameUtil.randomInt( 100) < aax)
			ai = ai + 13;
		else
			ai = ai + (Game.runLevel << 1) + 1;
		return ai;
	}
	private static int rollOutcome()
	{
		// Returns 0 or 1. Outcome 0 has weight 101 minus bonusCount as a percentage of maxMp, and
		// outcome 1 has weight 101 minus health as a percentage of maxHp, so the lower share is
		// favoured. Example: 50 and 20 percent give weights 51 and 81, so 1 wins 81 times in 132.
		int strt = 1;
		int dindex = (Game.bonusCount * 100) / Game.maxMp;
		int dindex_ = GameUtil.randomInt( 101 - dindex + (101 - (Game.health * 100) / Game.maxHp));
		if (dindex_ < 101 - dindex) strt=0;
		return strt;
	}
	
	public static void initGameState()
	{
		// Allocates script slots, spawn entries, popups and style arrays, and resets counters.
		// startNewGame and setupStage call it before filling equipment because it replaces
		// slotActions, slotLengths, slotCursor and slotTaken.
		Game.scriptSlots = 3;
		Game.flagBytes = new byte [ 10 ];
		Game.openDirs = new boolean [ 4 ];
		Game.slotActions = new short [ Game.scriptSlots ] [ 10 ] [ 7 ];
		Game.slotLengths = new short [ Game.scriptSlots ];
		Game.slotCursor = new short [ Game.scriptSlots ];
		Game.spawnEntries = new short [ 10 ] [ 2 ];
		Game.slotTaken = new boolean [ 4 ];
		Game.savedSlotTaken = new boolean[ 4 ];
		Game.focusX = new short [ 10 ];
		Game.focusY = new short [ 10 ];
		Game.messageTexts = new String [ 5 ];
		Game.popupEntries = new short [ 5 ] [ 6 ];
		Game.textStyle = new int [ 7 ];
		Game.textStyle [ 0 ] = 1; Game.textStyle [ 4 ] = 0; Game.textStyle [ 3 ] = 2; Game.textStyle [ 5 ] = 0; Game.textStyle [ 6 ] = 0;
		Game.highlightStyle = new int [ 7 ];
		Game.highlightStyle [ 0 ] = 1; Game.highlightStyle [ 4 ] = 0; Game.highlightStyle [ 3 ] = 2; Game.highlightStyle [ 5 ] = 0xFFFFFF; Game.highlightStyle [ 6 ] = 0;
		Game.warnStyle = new int [ 7 ];
		Game.warnStyle [ 0 ] = 1; Game.warnStyle [ 4 ] = 3; Game.warnStyle [ 3 ] = 2; Game.warnStyle [ 5 ] = 0xFFFF00; Game.warnStyle [ 6 ] = 0xFF0000;
		Game.smallStyle = new int [ 3 ];
		Game.smallStyle [ 0 ] = 1;
		// 40 * 3 / 2 = 60 pixels.
		Game.captionHeight = (short) (40 * scaleFactor / scaleDivisor);
		Game.runSpeed = Game.spriteIndices [ 112 ];
		Game.moveSpeed = Game.spriteIndices [ 112 ];
		Game.inputState = 0; Game.pauseFlag = false;
		Game.menuFlag = false;  Game.dialogOpen = false; Game.portraitIndex = -1; Game.entityCount = 0;
		Game.roomCount = 0; Game.markerCount = 0; Game.stageLimit = 5;
		Game.comboCount = 0;
	}
	public static void updateMessagePopups()
	{
		// Each popup row holds x, y in tenths of a pixel, age, pending push-up frames, a flag and
		// a colour, and age 0 means the row is unused. For the first 20 * speedDivisor frames, x
		// sways around the screen centre with shrinking amplitude. After 40 the row rises faster
		// each frame, and after 55 it is freed.
		for (int i = 0; i < 5; i ++)
			if ( Game.popupEntries[ i ][ 2 ] > 0 )
			{
				Game.popupEntries[ i ][ 2 ]++;
				if ( Game.popupEntries[ i ][ 2 ] < 20 * Game.speedDivisor)
				{
					// 4 / speedDivisor is integer division, so the phase advances 4 steps per
					// frame at speedDivisor 1, 2 at 2, and 0 above 4. The phase starts 48 steps
					// into the 64-entry table.
					int phase = ( Game.popupEntries[ i ][ 2 ] * (  4 / Game.speedDivisor) + 48 ) % 64;
					int wave = Game.sinTable[ phase ][ 0 ];
					int swayX = wave * ( 20 * Game.speedDivisor - Game.popupEntries[ i ][ 2 ] ) * scaleFactor / ( scaleDivisor * 500 * Game.speedDivisor );
					Game.popupEntries[ i ][ 0 ] = (short) ( Game.screenWidth / 2 + swayX );
				}
				if ( Game.popupEntries[ i ][ 2 ] > 40 * Game.speedDivisor)
					Game.popupEntries[ i ][ 1 ] -= ( Game.popupEntries[ i ][ 2 ] - 40 * Game.speedDivisor + 1 ) * scaleFactor / scaleDivisor * 10;
				if ( Game.popupEntries[ i ][ 2 ] > 55 * Game.speedDivisor)
					Game.popupEntries[ i ][ 2 ] = 0;
				if ( Game.popupEntries[ i ][ 3 ] > 0 )
				{
					Game.popupEntries[ i ][ 3 ]--;
					// Each pending frame lifts the row by font height * 10 / (4 * speedDivisor),
					// so the 4 * speedDivisor frames that addMessage adds move it up about one
					// line.
					int ak = GameUtil.getFontHeight(  2 )*10 / ( 4 * Game.speedDivisor );
					Game.popupEntries[ i ][ 1 ] -= ak;
				}				
			}
	}
	
	public static void addMessage(String text, int color)
	{
		// Wraps the text to the screen width less 6 pixels and pushes each line in as row 0. Rows
		// 0..3 move down to 1..4, the old row 4 is dropped, and each moved row gains 4 *
		// speedDivisor push-up frames. Copying from the bottom row upward keeps rows from
		// overwriting each other.
		String [] sd = GameUtil.wrapText(text, Game.fonts[2], Game.screenWidth - 4 * scaleFactor / scaleDivisor);
		for (int sb = 0; sb < sd.length; sb ++)
		{
			for (int kl = 3; kl >= 0; kl --)
			{ 
				for (int field = 0; field < 6; field ++)
					Game.popupEntries[ kl + 1 ][ field ] = Game.popupEntries[ kl ][ field ];
				Game.messageTexts [ kl + 1 ] = Game.messageTexts [ kl ];
				Game.popupEntries[ kl + 1 ][ 3 ] += 4 * Game.speedDivisor;
			}
			Game.messageTexts [ 0 ] = sd[sb];
			Game.popupEntries[ 0 ][ 0 ] = 0; 
			Game.popupEntries[ 0 ][ 1 ] = (short) ( Game.screenHeight / 2 * 10 );
			// A new row starts at x 0 and at mid-screen height in tenths, with age 1 so
			// updateMessagePopups animates it.
			Game.popupEntries[ 0 ][ 2 ] = 1; Game.popupEntries[ 0 ][ 3 ] = 0; Game.popupEntries[ 0 ][ 4 ] = 1; Game.popupEntries[ 0 ][ 5 ] = (short) color;
		}
	}
	private static void addScheduledAction(int param1, int param2, int icon, int param4)
	{
		// Appends one action to slot param1 at index slotLengths[param1]; a slot holds 10 actions.
		// Column 6 is a duration. For attacks it is column 11 of playerAttacks row code - 2,
		// doubled. For codes from 200 it is column 3 of cutsceneFrames row code - 200.
		Game.slotActions [ param1 ][ Game.slotLengths [ param1 ] ][ 0 ] = (short) param2;
		Game.slotActions [ param1 ][ Game.slotLengths [ param1 ] ][ 3 ] = 1;
		Game.slotActions [ param1 ][ Game.slotLengths [ param1 ] ][ 1 ] = 100;
		Game.slotActions [ param1 ][ Game.slotLengths [ param1 ] ][ 2 ] = 100;
		Game.slotActions [ param1 ][ Game.slotLengths [ param1 ] ][ 4 ] = 0;
		Game.slotActions [ param1 ][ Game.slotLengths [ param1 ] ][ 5 ] = 0;
		if (param2 >= 1 && param2 < 200)
		{
			Game.slotActions [ param1 ][ Game.slotLengths [ param1 ] ][ 6 ] = (short) (Game.playerAttacks[ (param2 - 1 - 1) ][ 11 ] << 1);
		}
		if (param2 >= 200)
		{
			Game.slotActions [ param1 ][ Game.slotLengths [ param1 ] ][ 6 ] = Game.cutsceneFrames [ param2 - 200 ][ 3 ];
		}
		Game.slotLengths [ param1 ]++;
	}
	public static int triangularSum(int n)
	{
		// Multiplies before halving, and n(n + 1) is always even, so the result is exact: n = 3
		// with spriteIndices[93] = 10 gives 3 * 40 / 2 = 60.
		return n * ((n + 1 ) * Game.spriteIndices[ 93 ] ) / 2;
	}
	
	/**
	 * 各種計算を行う
	 */
	public static void recalculateStats()
	{
		int dindex_ = 0;
		int strt=0;
		// totalCost starts as the sum of column 2 of the itemTable rows for the right and left
		// items at their levels; poison and class-specific factors are applied afterward.
		Game.totalCost = (short) (Game.itemTable[ ( Game.animData[ Game.playerClass - 1 ][ 2 ][ Game.rightItemLevel - 1 ] - 1 ) ][ 2 ] + Game.itemTable[ ( Game.animData[ Game.playerClass - 1 ][ 3 ][ Game.leftItemLevel - 1 ] - 1 ) ][ 2 ]);
		if (Game.equipped [ 6 ] > 0 && Game.playerClass == 2) strt = strt + Game.spriteIndices[ 46 + Game.equipped [ 6 ] - 1 ];
		if (Game.strengthBuff > 0) dindex_ = dindex_ + Game.strengthBuff;
		if (Game.playerClass == 3 && Game.rightItemLevel == 14) dindex_ = dindex_ + 5;
		if (Game.playerClass == 1 && Game.leftItemLevel == 14) strt = strt + 10;
		if (Game.poisonTimer > 0) Game.totalCost <<= 1;
		// Health and mana maxima are percentages of the base: base 200 with a bonus of 5 gives 200
		// * 105 / 100 = 210.
		Game.maxHp = (short) (Game.baseHp * (dindex_ + 100) / 100);
		Game.maxMp = (short) (Game.baseMp * (strt + 100) / 100);
		Game.defense = Game.baseDefense;
		Game.attack = Game.baseAttack;
		// Speeds are reset to their base before the level-14 boost, so repeated calls do not
		// compound it.
		Game.runSpeed = Game.spriteIndices [ 112 ];
		Game.moveSpeed = Game.spriteIndices [ 112 ];
		if (Game.strengthBuff > 0)
		{
			// Above the threshold spriteIndices[99] * 5, attack gains 80 * excess / threshold:
			// threshold 50 and strength 75 add 80 * 25 / 50 = 40.
			int dindex  = (Game.spriteIndices [ 99 ] * 10) / 2;
			if (Game.strengthValue > dindex) Game.attack += 80 * (Game.strengthValue -dindex) /dindex;
		}
		// freezeTimer doubles defense and attack after the strength bonus has been added.
		if (Game.freezeTimer > 0) {Game.defense <<= 1; Game.attack <<= 1;}
		if (Game.playerClass == 1 && Game.rightItemLevel == 14) Game.attack = (short) (Game.attack * 125 / 100);
		if (Game.playerClass == 2 && Game.rightItemLevel == 14) Game.defense = (short) (Game.defense * 125 / 100);
		if (Game.playerClass == 1 && Game.slotCursor [ 0 ] == 0 && Game.weaponLevel == 14) {Game.moveSpeed = (short) (Game.moveSpeed * 110 / 100); Game.runSpeed = (short) (Game.runSpeed * 110 / 100);}
		if (Game.equipped [ 2 ] > 0 && Game.playerClass == 1)
		{
			Game.totalCost = (short) (Game.totalCost * (100 + Game.spriteIndices [ 26 + Game.equipped [ 2 ] - 1 ]) / 100);
			Game.totalCost = (short) (Game.totalCost + Game.equipped [ 2 ] );
		}
		if (Game.equipped [ 8 ] > 0 && Game.playerClass == 3 && Game.lives > 0) Game.totalCost = (short) (Game.totalCost * (100 + Game.spriteIndices [ 85 + Game.equipped [ 8 ] - 1 ]) / 100);
	}
	
	public static void loadBackup()
	{
		// Restores the player fields saveBackup copied, resets every script cursor to the first
		// action, and rebuilds the script slots from the restored equipment.
		Game.playerLevel = Game.savedPlayerLevel; Game.score = Game.savedScore; Game.bonusPoints = Game.savedBonusPoints;
		for (int i = 0; i < 20; i ++) Game.equipped [ i ] = Game.savedEquipped[ i ];
		for (int i = 0; i < 5; i ++) {Game.statBonus[ 0 ][ i ] = Game.savedStatBonus[ 0 ][ i ]; Game.statBonus[ 1 ][ i ] = Game.savedStatBonus[ 1 ][ i ];}
		Game.weaponLevel = Game.savedWeaponLevel; Game.spellLevel = Game.savedSpellLevel; Game.rightItemLevel = Game.savedRightItemLevel; Game.leftItemLevel = Game.savedLeftItemLevel;
		for (int i = 0; i < 4; i ++) Game.slotTaken [ i ] = Game.savedSlotTaken[ i ];
		Game.baseHp = Game.savedBaseHealth; Game.baseMp = Game.savedBaseMana; Game.experience = Game.savedExperience;
		for (int i = 0; i < 3; i ++)
			Game.slotCursor [ i ] = 0;
		resetSpawnSlots();
	}
	public static void saveBackup()
	{
		// Copies the progress fields that loadBackup restores; both methods must list the same
		// fields.
		Game.savedPlayerLevel = Game.playerLevel; Game.savedScore = Game.score; Game.savedBonusPoints = Game.bonusPoints;
		for (int i = 0; i < 20; i ++) Game.savedEquipped[ i ] = Game.equipped [ i ];
		for (int i = 0; i < 5; i ++) {Game.savedStatBonus[ 0 ][ i ] = Game.statBonus[ 0 ][ i ]; Game.savedStatBonus[ 1 ][ i ] = Game.statBonus[ 1 ][ i ];}
		Game.savedWeaponLevel = Game.weaponLevel; Game.savedSpellLevel = Game.spellLevel; Game.savedRightItemLevel = Game.rightItemLevel; Game.savedLeftItemLevel = Game.leftItemLevel;
		for (int i = 0; i < 4; i ++) Game.savedSlotTaken[ i ] = Game.slotTaken [ i ];
		Game.savedBaseHealth = Game.baseHp; Game.savedBaseMana = Game.baseMp; Game.savedExperience = Game.experience;
	}
	public static void startNewGame(int index)
	{
		// Starts the 1-based class index at level 1 in chapter 1. initGameState runs before stats
		// and equipment are filled because it reallocates the slot arrays they use.
		Game.currentLevel2 = 1; Game.expGained = 0; Game.experience = 0; Game.score = 0; Game.bonusPoints = 0; Game.weaponLevel = 1; Game.spellLevel = 1; Game.rightItemLevel = 1; Game.leftItemLevel = 1; Game.playerLevel = 1;
		Game.playerClass = (short) index;
		Game.chapter = 1;
		initGameState();
		Game.baseHp = Game.health = Game.classStats [ Game.playerClass - 1 ][ 0 ]; Game.maxHp = Game.health;
		Game.baseMp = Game.bonusCount = Game.classStats [ Game.playerClass - 1 ][ 1 ]; Game.maxMp = Game.bonusCount;
		Game.attack = Game.baseAttack = Game.classStats [ Game.playerClass - 1 ][ 2 ]; Game.defense = Game.baseDefense = Game.classStats [ Game.playerClass - 1 ][ 3 ]; Game.agility = Game.classStats [ Game.playerClass - 1 ][ 4 ]; Game.luck = Game.classStats [ Game.playerClass - 1 ][ 5 ];
		Game.stageNumber = 1;
		triggerAction( 1 - 1 );
		for (int i = 0; i <= 6; i ++) Game.unlockMask [ i ] = 0;
		for (int i = 0; i < 4; i ++) Game.slotTaken[ i ] = false;
		Game.runLevel = 1;
		for (int i = 0; i < 20; i ++) Game.equipped [ i ] = 0;
		for (int i = 0; i < 5; i ++) {Game.statBonus[ 0 ][ i ] = 0; Game.statBonus[ 1 ][ i ] = 0;}
		for (int i = 0; i < 7; i ++) Game.flagsDone [ i ] = 0;
		resetSpawnSlots();
	}
	/**
	 * ステージ状態を初期化する
	 * @param param1 ステージindex
	 */
	public static int setupStage(int param1)
	{
		// Loads preset row param1. Column 2 is the starting map and level, 1 the class, 3 and 4
		// health and mana, 5..8 the four item levels, and 9..14 the equipped entries. Experience
		// is set to triangularSum of the level.
		Game.currentLevel2 = Game.presetCharacters [ param1 ][ 2 ];
		Game.weaponLevel = Game.presetCharacters [ param1 ][ 5 ]; Game.spellLevel = Game.presetCharacters [ param1 ][ 6 ]; Game.rightItemLevel = Game.presetCharacters [ param1 ][ 7 ]; Game.leftItemLevel = Game.presetCharacters [ param1 ][ 8 ];
		Game.playerLevel = Game.presetCharacters [ param1 ][ 2 ]; Game.playerClass = Game.presetCharacters [ param1 ][ 1 ];
		Game.experience = triangularSum( Game.playerLevel );
		Game.baseHp = Game.health = Game.presetCharacters [ param1 ][ 3 ]; Game.maxHp = Game.health;Game.baseMp= Game.bonusCount= Game.presetCharacters [ param1 ][ 4 ]; Game.maxMp = Game.bonusCount; Game.score = 0; Game.bonusPoints = 0;
		initGameState();
		for (int i = 0; i < 20; i ++) Game.equipped [ i ] = 0;
		for (int i = 0; i < 5; i ++) {Game.statBonus[ 0 ][ i ] = 0; Game.statBonus[ 1 ][ i ] = 0;}
		// Replays stat bonuses for each level above 1, reading the entry of the final level every
		// time.
		for (int i = 0; i < Game.weaponLevel - 1; i ++)
		{
			int dindex = Game.mapMeta [ (Game.playerClass - 1 ) * 28 + Game.weaponLevel - 1 ];
			if (dindex != 0)
			{
				if (dindex == 99) dindex = GameUtil.randomInt( 5 ) + 1;
				Game.statBonus [ 0 ][ dindex - 1 ] += 5;
			}
		}
		for (int i = 0; i < Game.spellLevel - 1; i ++)
		{
			int dindex = Game.mapMeta [ (Game.playerClass - 1 ) * 28 + 14 + Game.spellLevel - 1 ];
			if (dindex != 0)
			{
				if (dindex == 99) dindex  = GameUtil.randomInt( 5 ) + 1;
				Game.statBonus [ 1 ][ dindex - 1 ] += 5;
			}
		}
		// Equipment entries 2, 5 and 8 start empty, and bonusPoints becomes the sum of all 20
		// entries.
		Game.equipped [ 0 ] = Game.presetCharacters [ param1 ][ 9 ]; Game.equipped [ 1 ] = Game.presetCharacters [ param1 ][ 12 ]; Game.equipped [ 2 ] = 0;
		Game.equipped [ 3 ] = Game.presetCharacters [ param1 ][ 10 ]; Game.equipped [ 4 ] = Game.presetCharacters [ param1 ][ 13 ]; Game.equipped [ 5 ] = 0;
		Game.equipped [ 6 ] = Game.presetCharacters [ param1 ][ 11 ]; Game.equipped [ 7 ] = Game.presetCharacters [ param1 ][ 14 ]; Game.equipped [ 8 ] = 0;
		for (int i = 0; i < 20; i ++) Game.bonusPoints += Game.equipped [ i ];
		return Game.playerClass;
	}

	public static int nextChapter(int i)
	{
		// Releases each slot not at level 14 so pickFreeSlot can offer it again, and raises
		// runLevel, which raises the offsets chooseSlotDrop and rollDrop produce.
		int index = i + 1;
		if ( Game.weaponLevel != 14) Game.slotTaken[ 0 ] = false;
		if ( Game.spellLevel != 14) Game.slotTaken[ 1 ] = false;
		if ( Game.rightItemLevel != 14) Game.slotTaken[ 2 ] = false;
		if ( Game.leftItemLevel != 14) Game.slotTaken[ 3 ] = false;
		Game.runLevel++;
		return index;
	}
	public static int mapIndex(int i)
	{
		// Values 1..11 map to themselves; anything else gives 1.
		int index= 1;
		if (i == 1) index = 1;
		if (i == 2) index = 2;
		if (i == 3) index = 3;
		if (i == 4) index = 4;
		if (i == 5) index = 5;
		if (i == 6) index = 6;
		if (i == 7) index = 7;
		if (i == 8) index = 8;
		if (i == 9) index = 9;
		if (i == 10) index = 10;
		if (i == 11) index = 11;
		return index;
	}
	public static void resetSpawnSlots()
	{
		// Slot 0 gets the weapon and spell actions (animData + 1). Slots 1 and 2 are rebuilt from
		// equipped entries 0, 3, 6 and 1, 4, 7, with class-specific code bases. Cursors past the
		// new length return to 0.
		Game.slotLengths [ 1 ] = 0; Game.slotLengths [ 2 ] = 0;
		if (Game.playerClass == 1 || Game.playerClass == 2 || Game.playerClass == 3)
		{
			Game.slotActions [ 0 ][ 0 ][ 0 ] = (short) (1 + Game.animData[ Game.playerClass - 1 ][ 0 ][ Game.weaponLevel - 1 ]); Game.slotActions [ 0 ][ 1 ][ 0 ] = (short) (1 + Game.animData[ Game.playerClass - 1 ][ 1 ][ Game.spellLevel - 1 ]);
		}
		Game.slotLengths [ 0 ] = 2;
		if (Game.playerClass == 1)
		{
			if (Game.equipped [ 0 ] > 0) addScheduledAction( 1, 2 + Game.equipped [ 0 ] - 1, 1, 100 );
			if (Game.equipped [ 3 ] > 0) addScheduledAction( 1, 200 + Game.equipped [ 3 ] - 1, 1, 100 );
			if (Game.equipped [ 6 ] > 0) addScheduledAction( 1, 5 + Game.equipped [ 6 ] - 1, 1, 100 );
			if (Game.equipped [ 1 ] > 0) addScheduledAction( 2, 203 + Game.equipped [ 1 ] - 1, 1, 100 );
			if (Game.equipped [ 4 ] > 0) addScheduledAction( 2, 206 + Game.equipped [ 4 ] - 1, 1, 100 );
			if (Game.equipped [ 7 ] > 0) addScheduledAction( 2, 209 + Game.equipped [ 7 ] - 1, 1, 100 );
		}
		if (Game.playerClass == 2)
		{
			if (Game.equipped [ 0 ] > 0) addScheduledAction( 1, 8 + Game.equipped [ 0 ] - 1, 1, 100 );
			if (Game.equipped [ 3 ] > 0) addScheduledAction( 1, 11 + Game.equipped [ 3 ] - 1, 1, 100 );
			if (Game.equipped [ 6 ] > 0) addScheduledAction( 1, 14 + Game.equipped [ 6 ] - 1, 1, 100 );
			if (Game.equipped [ 1 ] > 0) addScheduledAction( 2, 212 + Game.equipped [ 1 ] - 1, 1, 100 );
			if (Game.equipped [ 4 ] > 0) addScheduledAction( 2, 215 + Game.equipped [ 4 ] - 1, 1, 100 );
			if (Game.equipped [ 7 ] > 0) addScheduledAction( 2, 17 + Game.equipped [ 7 ] - 1, 1, 100 );
		}
		if (Game.playerClass == 3)
		{
			if (Game.equipped [ 0 ] > 0) addScheduledAction( 1, 20 + Game.equipped [ 0 ] - 1, 1, 100 );
			if (Game.equipped [ 3 ] > 0) addScheduledAction( 1, 23 + Game.equipped [ 3 ] - 1, 1, 100 );
			if (Game.equipped [ 6 ] > 0) addScheduledAction( 1, 26 + Game.equipped [ 6 ] - 1, 1, 100 );
			if (Game.equipped [ 1 ] > 0) addScheduledAction( 2, 218 + Game.equipped [ 1 ] - 1, 1, 100 );
			if (Game.equipped [ 4 ] > 0) addScheduledAction( 2, 29 + Game.equipped [ 4 ] - 1, 1, 100 );
			if (Game.equipped [ 7 ] > 0) addScheduledAction( 2, 221 + Game.equipped [ 7 ] - 1, 1, 100 );
		}
		if (Game.slotCursor [ 1 ] >= Game.slotLengths [ 1 ]) Game.slotCursor [ 1 ] = 0;
		if (Game.slotCursor [ 2 ] >= Game.slotLengths [ 2 ]) Game.slotCursor [ 2 ] = 0;
	}
	public static void playCue()
	{
		// Plays the current track only when GameUtil flag 1 is set.
		if (GameUtil.getFlag(1))
			GameUtil.startTrack( Game.musicTrack );
	}
	public static void refreshAndShow(boolean first)
	{
		if (first) resetSpawnSlots();
		Game.setScreen(81);
	}
	public static void resetMenuLayout()
	{
		Game.menuRow = 0; Game.menuCol = 0; Game.hintVisible = 0; Game.menuScroll = 0;
		// Margins are 2 * 3 / 2 = 3 pixels, and the left edge sits at twice that.
		Game.marginY = 2 * scaleFactor / scaleDivisor; Game.marginX = 2 * scaleFactor / scaleDivisor; Game.layoutTop = Game.marginY; Game.layoutLeft = Game.marginX << 1;
	}
	public static void layoutMenu( int index )
	{
		// Lays out the list screen from top to bottom using the header sprite height, the font
		// height and the margins. Each top is derived from the one above, so changing a margin
		// moves everything below it. cardHeight is at least spriteData[2657].
		Game.textStyle = new int [ 7 ];
		Game.textStyle [ 0 ] = 20; Game.textStyle [ 4 ] = 0; Game.textStyle [ 3 ] = 2; Game.textStyle [ 5 ] = 0; Game.textStyle [ 6 ] = 0;
		Game.titleStyle = new int [ 7 ];
		Game.titleStyle [ 0 ] = 20; Game.titleStyle [ 4 ] = 0; Game.titleStyle [ 3 ] = 2; Game.titleStyle [ 5 ] = 0xFFFFFF; Game.titleStyle [ 6 ] = 0xFFFFFF;
		Game.panelWidth = Game.screenWidth - 4 * Game.marginX;
		Game.headerHeight = GameUtil.spriteData [ 2513 ];
		Game.footerHeight = GameUtil.spriteData [ 29 ];
		Game.footerTop = Game.screenHeight - GameUtil.spriteData [ 29 ];
		Game.listTop = Game.layoutTop + Game.headerHeight + Game.marginY;
		Game.listWidth = Game.panelWidth - 4 * Game.marginX;
		Game.listLeft = Game.layoutLeft + (Game.marginX << 1);
		Game.rowHeight = GameUtil.getFontHeight(  2 ) + (2 * Game.marginY);
		Game.subScrollX = Game.listLeft + Game.marginX;
		Game.subScrollY = Game.listTop + Game.marginY;
		Game.subScrollWidth = Game.listWidth - 2 * Game.marginX;
		Game.subScrollHeight = Game.rowHeight;
		Game.mainScrollHeight = GameUtil.getFontHeight(  2 ) + (2 * Game.marginY);
		Game.mainScrollWidth = Game.listWidth - 4 * Game.marginX;
		Game.bodyTop = Game.listTop + Game.rowHeight + (2 * Game.marginY);
		Game.bodyHeight = Game.footerTop - Game.bodyTop - Game.marginY;
		Game.cardHeight = (GameUtil.getFontHeight(  2 ) << 1) + (7 * Game.marginY);
		if (Game.cardHeight < GameUtil.spriteData[2657 ])
			Game.cardHeight = GameUtil.spriteData[2657 ];
		Game.cardSpacing = Game.cardHeight + GameUtil.getFontHeight(  2 ) + (4 * Game.marginY);
		if (Game.menuMode == 1) drawCenteredText( 262225 );
		if (Game.menuMode == 2) drawCenteredText( 262224 );
		if (Game.menuMode == 3)
		{
			if (index == 0) drawCenteredText( 163 );
			if (index == 1) drawCenteredText( 262227 );
		}
		drawSlotText( 0 );
		Game.menuSelection = 0;
	}

	public static int getMode()
	{
		return Game.menuMode;
	}
	/**
	 * 使用状態を設定して初期化する
	 * @param i 状態index
	 */
	public static void setMode(int i)
	{
		// Fills the tab tables for menu mode i. Modes 1 and 2 list the three slot classes. Mode 3
		// first lists presets 0..8 that have class 1..3 and either chapter 1 or a cleared previous
		// chapter, with ids 10 + preset, then adds a second tab of the slot classes.
		Game.menuMode = i;
		int dindex = 0;
		boolean second = false;
		if (i == 1)
		{
			Game.tabCount = 1; 
			Game.tabKinds [ 0 ] = 0; Game.tabStyles [ 0 ] = 0;
			Game.tabSizes [ 0 ] = 3; 
			for (dindex = 0; dindex < Game.tabSizes [  0 ]; dindex ++)
			{
				Game.tabItemTypes [ 0 ][ dindex ] = Game.slotClasses [ dindex ];
				Game.tabItemIds [ 0 ][ dindex ] = Game.slotClasses [ dindex ];
				Game.tabItemValues [ 0 ][ dindex ] = Game.slotLevels [ dindex ];
			}
		}
		if (i == 2) 
		{
			Game.tabCount = 1; Game.tabKinds [ 0 ] = 1; Game.tabStyles [ 0 ] = 1;
			Game.tabSizes [ 0 ] = 3; 
			for (dindex = 0; dindex < Game.tabSizes [  0 ]; dindex ++)
			{
				Game.tabItemTypes [ 0 ][ dindex ] = Game.slotClasses [ dindex ];
				Game.tabItemIds [ 0 ][ dindex ] = Game.slotClasses [ dindex ];
				Game.tabItemValues [ 0 ][ dindex ] = Game.slotLevels [ dindex ];
			}
		}
		if (i == 3)
		{
			Game.tabCount = 1; Game.tabKinds [ 0 ] = 2; Game.tabStyles [ 0 ] = 2; Game.tabSizes [ 0 ] = 0; 
			for (int dindex2 = 0; dindex2 < 9; dindex2 ++)
			{
				second = false;
				// chapterCleared is indexed by chapter - 2, so a preset in chapter 3 needs entry 1
				// set.
				if (Game.presetCharacters [ dindex2 ][ 0 ] > 1 && Game.chapterCleared [ Game.presetCharacters [ dindex2 ][ 0 ] - 2 ] == 1) second = true;
				if ((Game.presetCharacters [ dindex2 ][ 0 ] == 1 || second) && (Game.presetCharacters [ dindex2 ][ 1 ] == 1  || Game.presetCharacters [ dindex2 ][ 1 ] == 2 || Game.presetCharacters [ dindex2 ][ 1 ] == 3))
				{
					Game.tabItemTypes [ 0 ][ Game.tabSizes [  0 ] ] = Game.presetCharacters [ dindex2 ][ 1 ];
					Game.tabItemIds [ 0 ][ Game.tabSizes [  0 ] ] = (short) (dindex2 + 10);
					Game.tabItemValues [ 0 ][ Game.tabSizes [  0 ] ] = Game.presetCharacters [ dindex2 ][ 2 ];
					Game.tabSizes [ 0 ]++;
				}
			}
			Game.tabCount++; 
			Game.tabKinds [ 1 ] = 3; Game.tabStyles [ 1 ] = 2; Game.tabSizes [ 1 ] = 3; 
			for (int dindex_ = 0; dindex_ < Game.tabSizes [  1 ]; dindex_ ++)
			{
				Game.tabItemTypes [ 1 ][ dindex_ ] = Game.slotClasses [ dindex_ ];
				Game.tabItemIds [ 1 ][ dindex_ ] = Game.slotClasses [ dindex_ ];
				Game.tabItemValues [ 1 ][ dindex_ ] = Game.slotLevels [ dindex_ ];
			}
		}
	}
	public static void showTitle( int index )
	{
		Game.mainScroll = null;
		Game.mainScroll = Game.createScrollState( Game.listWidth - 2 * Game.marginX,  Game.bodyHeight - 2 * Game.marginY , 0 , 190 , 0 );
		String sa = GameUtil.getString( index );
		Game.addScrollItem(Game.mainScroll, sa, Game.textStyle);
	}
	private static void drawCenteredText(int index)
	{
		Game.subScroll = null;
		Game.subScroll = Game.createScrollState(Game.subScrollWidth, Game.subScrollHeight, 5, 0, 10 );
		String sa = GameUtil.getString( index ) + "   ";
		Game.addScrollItem(Game.subScroll, sa, Game.titleStyle);
		Game.setScrollSpeed(Game.subScroll, 2 * scaleFactor / scaleDivisor , 0 );
	}
	public static void drawSlotText(int i)
	{
		// Picks the label by the type of entry i in the current tab row; types outside 0..3 show
		// only the padding.
		String sx = "";
		if (Game.tabItemTypes [ Game.menuRow ][ i ] == 0) sx = GameUtil.getString( 262223 );
		if (Game.tabItemTypes [ Game.menuRow ][ i ] == 1) sx = GameUtil.getString( 21 );
		if (Game.tabItemTypes [ Game.menuRow ][ i ] == 2) sx = GameUtil.getString( 22 );
		if (Game.tabItemTypes [ Game.menuRow ][ i ] == 3) sx = GameUtil.getString( 23 );
		Game.mainScroll = null;
		Game.mainScroll = Game.createScrollState(Game.mainScrollWidth, Game.mainScrollHeight, 5, 0, 10 );
		String sa = sx + "   ";
		Game.addScrollItem(Game.mainScroll, sa, Game.textStyle);
		Game.setScrollSpeed(Game.mainScroll, 2 * scaleFactor / scaleDivisor , 0 );
	}
	public static void runScriptStep()
	{
		// Runs one script line; each line is two words in a scripts row. The even word gives the
		// text index (low 5 bits) and portrait (bits 5..8), or 480 to end. The odd word gives a
		// focus selector (low 5 bits), a music index (bits 5..8) and flags that handleScriptFlags
		// reads. Targets go into focusX and focusY as the top-left of a view centred on them.
		Game.textStyle = new int [ 7 ];
		Game.textStyle [ 0 ] = 1; Game.textStyle [ 4 ] = 0; Game.textStyle [ 3 ] = 2; Game.textStyle [ 5 ] = 0; Game.textStyle [ 6 ] = 0;
		int strt = 0;
		int dindex2 = 0;
		// At the end word the script finishes: screen mode 3 sets scriptEnded and fadeTimer 16,
		// other modes set scriptDone, and the view returns to the player. Once scriptEnded is set,
		// later calls on this word do nothing.
		if (Game.scripts [ Game.scriptIndex - 1 ][ Game.scriptLine << 1 ] == 480)
		{
			if (Game.scriptEnded == false)
			{
				if (Game.screenMode == 3) {Game.scriptEnded = true; Game.fadeTimer = 16;}
				else Game.scriptDone= true;
				Game.focusX [ 0 ] = (short) (Game.playerX + GameUtil.spriteData [ Game.heroIndex * 12 + 4] / 2 - Game.screenWidth / 2);
				Game.focusY [ 0 ] = (short) (Game.playerY + GameUtil.spriteData [ Game.heroIndex * 12 + 5] / 2 - Game.viewHeight / 2);
				Game.focusCount= 1;
				Game.timerSnapshot = Game.scriptTimer;
				return;
			}
		}
		else
		{
			Game.focusCursor = 0; 
			Game.focusCount = 1; Game.focusDelay = 5;
			Game.focusX [ 0 ] = 0; Game.focusY [ 0 ] = 0;
			// Selector i chooses what the view centres on. When nothing matches, focusCount drops
			// to 0 and the player fallback below applies.
			int i = Game.scripts [ Game.scriptIndex - 1 ][ (Game.scriptLine << 1) + 1 ] & 0x1f;
			int ww = (Game.scripts [ Game.scriptIndex - 1 ][ (Game.scriptLine << 1) + 1 ] & (0xf << 5)) / 32;
			if (i == 0) 
			{
				Game.focusX [ 0 ] = (short) (Game.playerX + GameUtil.spriteData [ Game.heroIndex * 12 + 4] / 2 - Game.screenWidth / 2);
				Game.focusY [ 0 ] = (short) (Game.playerY + GameUtil.spriteData [ Game.heroIndex * 12 + 5] / 2 - Game.viewHeight / 2);
			}
			if ( (i >= 1 && i <= 4) || (i >= 18 && i <= 20))
			{
				dindex2 = 0;
				strt = 0;
				// These compare the whole odd word against each selector value, mapping 1, 2, 3,
				// 4, 18, 19 and 20 to item offsets 2, 4, 3, 5, 0, 1 and 6.
				if (Game.scripts [ Game.scriptIndex - 1 ][ (Game.scriptLine << 1) + 1 ] == 1)
				{
					strt  = 2;
				}
				if (Game.scripts [ Game.scriptIndex - 1 ][ (Game.scriptLine << 1) + 1 ] == 2)
				{
					strt  = 4;
				}
				if (Game.scripts [ Game.scriptIndex - 1 ][ (Game.scriptLine << 1) + 1 ] == 3)
				{
					strt  = 3;
				}
				if (Game.scripts [ Game.scriptIndex - 1 ][ (Game.scriptLine << 1) + 1 ] == 4)
				{
					strt  = 5;
				}
				if (Game.scripts [ Game.scriptIndex - 1 ][ (Game.scriptLine << 1) + 1 ] == 18)
				{
					strt  = 0;
				}
				if (Game.scripts [ Game.scriptIndex - 1 ][ (Game.scriptLine << 1) + 1 ] == 20)
				{
					strt  = 6;
				}
				if (Game.scripts [ Game.scriptIndex - 1 ][ (Game.scriptLine << 1) + 1 ] == 19)
				{
					strt  = 1;
				}
				// The search checks entities of kind strt + 10 that are in use first. If none is
				// found, it checks actors whose column 20 is 64 and whose kind matches
				// targetKinds[strt]. The last match wins.
				for (int bc = 0; bc < 200; bc ++)
					if ( Game.entities [ bc ][ 2 ] == strt + 10 && Game.entities [ bc ][ 4 ] != 0 )
					{
						Game.focusX [ 0 ] = (short) ( Game.entities [ bc ][ 0 ] - Game.screenWidth / 2 );
						Game.focusY [ 0 ] = (short) ( Game.entities [ bc ][ 1 ] - Game.viewHeight / 2 );
						dindex2= 1;
					}
				if (dindex2 == 0)
					for (int bc = 0; bc < Game.actorCount + 10 ; bc ++)
					{
						if (Game.actors [ bc ][ 20 ] == 64 && Game.actors [ bc ][ 2 ] == Game.targetKinds [ strt ])
						{
							Game.focusX [ 0 ] = (short) (Game.actors [ bc ][ 0 ] + Actor.getHalfWidthOf( Game.actors [ bc ][ 2 ] ) - Game.screenWidth / 2);
							Game.focusY [ 0 ] = (short) (Game.actors [ bc ][ 1 ] + Actor.getHalfHeightOf( Game.actors [ bc ][ 2 ] ) - Game.viewHeight / 2);
							dindex2= 1;
						}
					}
				if (dindex2 == 0) Game.focusCount = 0;
			}
			if (i == 9)
			{
				dindex2 = 0;
				// Selector 9 picks actors whose dialog column is positive and whose column 13 is
				// nonzero; selector 15 below does the same with the dialog column at 0 or above.
				for (int bc = 0; bc < Game.actorCount + 10; bc ++)
				{
					if (Game.actors [ bc ][ 2 ] > 0 && Game.dialogTexts [ Game.helpTexts [ Game.actors [ bc ][ 2 ] - 1 ][ 0 ] - 1][ 1 ] > 0 && Game.actors [ bc ][ 13 ] != 0)
					{
						Game.focusX [ 0 ] = (short) (Game.actors [ bc ][ 0 ] + Actor.getHalfWidthOf( Game.actors [ bc ][ 2 ] ) - Game.screenWidth / 2);
						Game.focusY [ 0 ] = (short) (Game.actors [ bc ][ 1 ] + Actor.getHalfHeightOf( Game.actors [ bc ][ 2 ] ) - Game.viewHeight / 2);
						dindex2= 1;
					}
				}
				if (dindex2 == 0) Game.focusCount = 0;
			}
			if (i == 15)
			{
				dindex2 = 0;
				for (int bc = 0; bc < Game.actorCount + 10; bc ++)
				{
					if (Game.actors [ bc ][ 2 ] > 0 && Game.dialogTexts [ Game.helpTexts [ Game.actors [ bc ][ 2 ] - 1 ][ 0 ] - 1][ 1 ] >= 0 && Game.actors [ bc ][ 13 ] != 0)
					{
						Game.focusX [ 0 ] = (short) (Game.actors [ bc ][ 0 ] + Actor.getHalfWidthOf( Game.actors [ bc ][ 2 ] ) - Game.screenWidth / 2);
						Game.focusY [ 0 ] = (short) (Game.actors [ bc ][ 1 ] + Actor.getHalfHeightOf( Game.actors [ bc ][ 2 ] ) - Game.viewHeight / 2);
						dindex2= 1;
					}
				}
				if (dindex2 == 0) Game.focusCount = 0;
			}
			if (i == 11)
			{
				dindex2 = 0;
				for (int bc = 0; bc < 200; bc ++)
				{
					if (Game.entities [ bc ][ 2 ] >= 200 && Game.entities [ bc ][ 2 ] <= 215)
					{
						Game.focusX [ 0 ] = (short) (Game.entities [ bc ][ 0 ] - Game.screenWidth / 2);
						Game.focusY [ 0 ] = (short) (Game.entities [ bc ][ 1 ] - Game.viewHeight / 2);
						dindex2= 1;
					}
				}
				if (dindex2 == 0) Game.focusCount = 0;
			}
			if (i == 10)
			{
				dindex2 = 0;
				for (int bc = 0; bc < 200; bc ++)
				{
					if (Game.entities [ bc ][ 2 ] >= 200 && Game.entities [ bc ][ 2 ] <= 215)
					{
						// Selector 10 collects every entity of kinds 200..215 into the focus
						// arrays, which hold 10 entries, and sets focusCount to the number found.
						Game.focusX [  dindex2 ] = (short) (Game.entities [ bc ][ 0 ] - Game.screenWidth / 2);
						Game.focusY [  dindex2 ] = (short) (Game.entities [ bc ][ 1 ] - Game.viewHeight / 2);
						dindex2++;
					}
				}
				Game.focusCount = (short) dindex2;
			}
			if (i == 7)
			{
				// Selectors 7, 8 and 17 follow kinds 90, 91 and 92 without changing focusCount.
				for (int bc = 0; bc < 200; bc ++)
					if (Game.entities [ bc ][ 2 ] == 90)
					{
						Game.focusX [ 0 ] = (short) ( Game.entities [ bc ][ 0 ] - Game.screenWidth / 2 );
						Game.focusY [ 0 ] = (short) ( Game.entities [ bc ][ 1 ] - Game.viewHeight / 2 );
					}
			}
			if (i == 8)
			{
				for (int bc = 0; bc < 200; bc ++)
					if (Game.entities [ bc ][ 2 ] == 91)
					{
						Game.focusX [ 0 ] = (short) ( Game.entities [ bc ][ 0 ] - Game.screenWidth / 2 );
						Game.focusY [ 0 ] = (short) ( Game.entities [ bc ][ 1 ] - Game.viewHeight / 2 );
					}
			}
			if (i == 17)
			{
				for (int bc = 0; bc < 200; bc ++)
					if (Game.entities [ bc ][ 2 ] == 92)
					{
						Game.focusX [ 0 ] = (short) ( Game.entities [ bc ][ 0 ] - Game.screenWidth / 2 );
						Game.focusY [ 0 ] = (short) ( Game.entities [ bc ][ 1 ] - Game.viewHeight / 2 );
					}
			}
			if (i == 13)
			{
				dindex2 = 0;
				for (int bc = 0; bc < 200; bc ++)
				{
					if (Game.entities [ bc ][ 2 ] >= 100 && Game.entities [ bc ][ 2 ] <= 109)
					{
						Game.focusX [ 0 ] = (short) (Game.entities [ bc ][ 0 ] - Game.screenWidth / 2);
						Game.focusY [ 0 ] = (short) (Game.entities [ bc ][ 1 ] - Game.viewHeight / 2);
						dindex2= 1;
					}
				}
				if (dindex2 == 0) Game.focusCount = 0;
			}
			if (i == 12)
			{
				dindex2 = 0;
				for (int bc = 0; bc < 100; bc ++)
				{
					if (Game.markers [ bc ][ 7 ] != 0 && Game.markers [ bc ][ 0 ] >= 10 && Game.markers [ bc ][ 0 ] <= 17)
					{
						Game.focusX [ 0 ] = (short) ( Game.markers [ bc ][ 1 ] - Game.screenWidth / 2 );
						Game.focusY [ 0 ] = (short) ( Game.markers [ bc ][ 2 ] - Game.viewHeight / 2 );
						dindex2= 1;
					}
				}
				if (dindex2 == 0) Game.focusCount = 0;
			}
			if (i == 14)
			{
				dindex2 = 0;
				for (int bc = 0; bc < 100; bc ++)
				{
					if (Game.markers [ bc ][ 7 ] != 0 && Game.markers [ bc ][ 0 ] == 1)
					{
						Game.focusX [ 0 ] = (short) ( Game.markers [ bc ][ 1 ] - Game.screenWidth / 2 );
						Game.focusY [ 0 ] = (short) ( Game.markers [ bc ][ 2 ] - Game.viewHeight / 2 );
						dindex2= 1;
					}
				}
				if (dindex2 == 0) Game.focusCount = 0;
			}
			if (i == 16)
			{
				dindex2 = 0;
				for (int bc = 0; bc < 100; bc ++)
				{
					if (Game.markers [ bc ][ 7 ] != 0 && Game.markers [ bc ][ 0 ] == 1)
					{
						Game.focusX [  dindex2 ] = (short) ( Game.markers [ bc ][ 1 ] - Game.screenWidth / 2 );
						Game.focusY [  dindex2 ] = (short) ( Game.markers [ bc ][ 2 ] - Game.viewHeight / 2 );
						dindex2++;
					}
				}
				Game.focusCount = (short) dindex2;
			}
			// When no target was found, the view centres on the player.
			if (Game.focusCount == 0)
			{
				Game.focusX [ 0 ] = (short) (Game.playerX + GameUtil.spriteData [ Game.heroIndex * 12 + 4] / 2 - Game.screenWidth / 2);
				Game.focusY [ 0 ] = (short) (Game.playerY + GameUtil.spriteData [ Game.heroIndex * 12 + 5] / 2 - Game.viewHeight / 2);
				Game.focusCount = 1;
			}
			Game.focusTimer = Game.focusDelay;
			if (Game.scripts [ Game.scriptIndex - 1 ][ Game.scriptLine << 1 ] == 480)
			{
				if (Game.screenMode == 3) {Game.scriptEnded = true; Game.fadeTimer = 16;}
				else Game.scriptDone= true;
			}
			// A nonzero music index selects the track and restarts playback when flag 1 is set.
			if (ww > 0)
			{
				Game.musicTrack = mapIndex(ww);
				if (GameUtil.getFlag(1))
				{
					GameUtil.releaseAllTracks();
					GameUtil.startTrack( Game.musicTrack );
				}
			}
			// The line is counted before its text is read, so the reads below use scriptLine - 1.
			Game.scriptLine ++;
			// Bits 5..8 of the even word pick the portrait; 32 selects the player's own class.
			if ((Game.scripts [ Game.scriptIndex - 1 ][ (Game.scriptLine - 1) << 1 ] & (0xf << 5)) == 32) Game.portraitIndex = Game.playerClass - 1;
			if ((Game.scripts [ Game.scriptIndex - 1 ][ (Game.scriptLine - 1) << 1 ] & (0xf << 5)) == 64) Game.portraitIndex = 0;
			if ((Game.scripts [ Game.scriptIndex - 1 ][ (Game.scriptLine - 1) << 1 ] & (0xf << 5)) == 128) Game.portraitIndex = 1;
			if ((Game.scripts [ Game.scriptIndex - 1 ][ (Game.scriptLine - 1) << 1 ] & (0xf << 5)) == 96) Game.portraitIndex = 2;
			if ((Game.scripts [ Game.scriptIndex - 1 ][ (Game.scriptLine - 1) << 1 ] & (0xf << 5)) == 160) Game.portraitIndex = 5;
			if ((Game.scripts [ Game.scriptIndex - 1 ][ (Game.scriptLine - 1) << 1 ] & (0xf << 5)) == 256) Game.portraitIndex = 3;
			if ((Game.scripts [ Game.scriptIndex - 1 ][ (Game.scriptLine - 1) << 1 ] & (0xf << 5)) == 192) Game.portraitIndex = 4;
			if ((Game.scripts [ Game.scriptIndex - 1 ][ (Game.scriptLine - 1) << 1 ] & (0xf << 5)) == 224) Game.portraitIndex = 4;
			// The text string is the script's base plus the low five bits minus 1.
			int i2 = Game.scriptTextBase [ Game.scriptIndex - 1 ];
			int dindex21 = (Game.scripts [ Game.scriptIndex - 1 ][ (Game.scriptLine - 1) << 1 ] & 0x1f) - 1 + i2;
			Game.mainScrollWidth = (short) ( Game.screenWidth - GameUtil.spriteData [ 2656 ] - GameUtil.spriteData [ 2284 ] - 0 * scaleFactor / scaleDivisor );
			Game.captionVisible = false;
			// The caption is 60 pixels high and the scroll 60 - 12 = 48.
			Game.mainScrollHeight = (short) ((Game.captionHeight = (short) (40 * scaleFactor / scaleDivisor)) - 8 * scaleFactor / scaleDivisor );
			Game.mainScroll = null;
			Game.mainScroll = Game.createScrollState(Game.mainScrollWidth, Game.mainScrollHeight, 0, 190, 0);
			Game.setScrollSpeed(Game.mainScroll, 0 , 0);
			String sa = GameUtil.getString( dindex21);
			Game.addScrollItem(Game.mainScroll, sa, Game.textStyle);
		}
	}
	public static void handleScriptFlags()
	{
		// Reads the odd word of the line runScriptStep just ran, so this must follow that call. In
		// bits 11..12, value 1 starts the kind-93 entity's timer at 30000 and raises the alarm if
		// it was off. Value 2 cuts that timer to 10 * speedDivisor if it is longer.
		if ( (Game.scripts [ Game.scriptIndex - 1 ][ ( ( Game.scriptLine - 1 ) << 1 ) + 1 ] & ( 0x3 << 11 ) ) > 0 )
		{
			int dindex = -1;
			for (int i = 0; i < 200; i ++) if ( Game.entities [ i ][ 2 ] == 93 ) {dindex = i; i = 200;}
			if ( (Game.scripts [ Game.scriptIndex - 1 ][ ( ( Game.scriptLine - 1 ) << 1 ) + 1 ] & ( 0x3 << 11 ) ) == ( 0x1 << 11 ) && dindex >= 0 && ! Game.alarmActive ) {Game.entities [ dindex ][ 3 ] = 30000; Game.alarmActive = true;}
			if ( (Game.scripts [ Game.scriptIndex - 1 ][ ( ( Game.scriptLine - 1 ) << 1 ) + 1 ] & ( 0x3 << 11 ) ) == ( 0x2 << 11 ) && dindex >= 0 && Game.entities [ dindex ][ 3 ] > 10 * Game.speedDivisor) Game.entities [ dindex ][ 3 ] = (short) (10 * Game.speedDivisor);
		}
		// Bit 13 frees every state-2 entity of kinds 10..16. It also sets each actor listed in
		// spawnEntries with tag 64 to state 20 with a timer of 10 * speedDivisor, unless the actor
		// is already in state 20.
		if ( (Game.scripts [ Game.scriptIndex - 1 ][ ( ( Game.scriptLine - 1 ) << 1 ) + 1 ] & ( 0x1 << 13 ) ) == ( 0x1 << 13 ) )
		{
			for (int bc = 0; bc < 200; bc ++)
				if ( Game.entities [ bc ][ 2 ] >= 10 && Game.entities [ bc ][ 2 ] < 17 && Game.entities [ bc ][ 4 ] == 2)
				{
					Game.entities [ bc ][ 4 ] = 0;
					removeSortedItem( (short) ( bc + 100 ) );
				}
			for (int bc = 0; bc < Game.spawnEntryCount; bc ++)
				if ( Game.spawnEntries [ bc ][ 1 ] == 64)
				{
					int aax = Game.spawnEntries [ bc ][ 0 ];
					if (Game.actors [ aax ][ 13 ] != 20)
					{
						Game.actors [ aax ][ 13 ] = 20;
						Game.actors [ aax ][ 11 ] = (short) (10 * Game.speedDivisor);
					}
				}
		}
	}
	public static void resetScript()
	{
		Game.scriptLine = 0; Game.scriptActive = true; Game.scriptVisible = true; Game.scriptDone= false; Game.scriptWait= 0; Game.scriptTimer = Game.timerSnapshot;
		runScriptStep( );
	}
	public static void setScriptChoices( boolean first, boolean second, int param3 )
	{
		int dindex_ = 1;
		if ( first )
		{
			Game.scripts [ 190 ][ 2 ] = 546;
			dindex_++;
		}
		if ( second )
		{
			Game.scripts [ 190 ][ dindex_ << 1 ] = 547;
			dindex_++;
		}
		if ( param3 > 0 )
		{
			Game.scripts [ 190 ][ dindex_ << 1 ] = (short) (547 + param3);
			dindex_++;
		}
		Game.scripts [ 190 ][ dindex_ << 1 ] = 480;
	}

	public static void setupPanel(int param1, int param2)
	{
		// Lays out the equipment panel. The height left after the header, name box, three icon
		// rows, info line and footer is split into six equal gaps. The chained assignments then
		// place the name box, icons and bottom one gap apart.
		Game.textStyle = new int [ 7 ];
		Game.textStyle [ 0 ] = 17; Game.textStyle [ 4 ] = 0; Game.textStyle [ 3 ] = 2; Game.textStyle [ 5 ] = 0xFFFFFF; Game.textStyle [ 6 ] = 0;
		Game.titleStyle = new int [ 7 ];
		Game.titleStyle [ 0 ] = 17; Game.titleStyle [ 4 ] = 0; Game.titleStyle [ 3 ] = 2; Game.titleStyle [ 5 ] = 0; Game.titleStyle [ 6 ] = 0;
		Game.menuRow = 0; Game.menuCol = 0; Game.hintVisible = 0; Game.menuScroll = 0;
		Game.panelMarginY = 2 * scaleFactor / scaleDivisor; Game.panelMarginX = 2 * scaleFactor / scaleDivisor; Game.panelSpare = 0; Game.layoutTop = Game.panelMarginY; Game.layoutLeft = Game.panelMarginX << 1;
		Game.panelWidth = Game.screenWidth - 4 * Game.panelMarginX;
		Game.headerHeight = GameUtil.spriteData [ 2513 ];
		Game.nameBoxX = Game.layoutLeft + Game.panelMarginX;
		Game.nameBoxWidth = Game.panelWidth - 2 * Game.panelMarginX;
		Game.nameBoxHeight = GameUtil.getFontHeight(2) + 2 * Game.panelMarginY;
		Game.iconHeight = GameUtil.spriteData [ 2477 ];
		Game.iconWidth = GameUtil.spriteData [ 2476 ];
		Game.iconX = Game.layoutLeft;
		Game.columnWidth = ( Game.panelWidth + ( Game.panelMarginX << 1 ) - Game.iconWidth ) / 3;
		Game.columnX = Game.iconX + Game.iconWidth;
		Game.infoHeight = GameUtil.getFontHeight(2) + 2 * Game.panelMarginY;
		Game.footerSize = GameUtil.spriteData [ 29 ];
		Game.panelGap = (Game.panelSpare = Game.screenHeight - Game.headerHeight - Game.nameBoxHeight - Game.iconHeight * 3 - Game.infoHeight - Game.footerSize ) / 6;
		Game.panelBottom = (Game.iconY = (Game.nameBoxY = Game.layoutTop + Game.headerHeight + Game.panelGap) + Game.nameBoxHeight + Game.panelGap) + 3 * (Game.iconHeight + Game.panelGap);
		Game.subScrollX = Game.iconX + Game.iconWidth + (Game.panelMarginX << 1);
		Game.subScrollY = Game.iconY + Game.panelMarginY;
		Game.subScrollWidth = Game.layoutLeft + Game.panelWidth - (2 * Game.panelMarginX) - Game.subScrollX;
		Game.subScrollHeight = 3 * ( Game.iconHeight + Game.panelGap ) - (3 * Game.panelMarginX );
		Game.mainScrollX = Game.nameBoxX + Game.panelMarginX;
		Game.mainScrollY = Game.nameBoxY + Game.panelMarginY;
		Game.mainScrollHeight = GameUtil.getFontHeight(2) + 2 * scaleFactor / scaleDivisor;
		Game.mainScrollWidth = Game.nameBoxWidth - (Game.panelMarginX << 1 );
		drawNameLabel( Game.menuRow, Game.menuCol );
	}
	public static void showHintFor(int param1)
	{
		// Hint 3 always shows; hints 1 and 2 show only while the three matching equipped entries
		// sum to less than 6.
		if (param1 == 3) {showDialogue( 65659 ); Game.hintVisible = 1;}
		if (param1 == 0) {Game.hintVisible = 0;}
		if (param1 == 1) {if (Game.equipped [ 0 ] + Game.equipped [ 1 ] + Game.equipped [ 2 ] < 6) {showDialogue( 65660 ); Game.hintVisible = 1;} else Game.hintVisible = 0;}
		if (param1 == 2) {if (Game.equipped [ 3 ] + Game.equipped [ 4 ] + Game.equipped [ 5 ] < 6) {showDialogue( 65661 ); Game.hintVisible = 1;} else Game.hintVisible = 0;}
	}
	public static void drawNameLabel(int param1, int param2)
	{
		Game.mainScroll = null;
		Game.mainScroll = Game.createScrollState(Game.mainScrollWidth, Game.mainScrollHeight, 5, 0, 0);
		Game.setScrollSpeed(Game.mainScroll, 2 * scaleFactor / scaleDivisor , 0 );
		String sa = "";
		// Rows 0..2 index a block of nine strings per class, three per row; any later row shows
		// one shared string.
		if (param1 < 3)
			sa = GameUtil.getString( 65662 + (Game.playerClass - 1) * 9 + param1 * 3 + param2 );
		else
			sa = GameUtil.getString( 162 );
		sa = sa + "  ";
		Game.addScrollItem(Game.mainScroll, sa, Game.textStyle);
	}
	public static void showDialogue(int index)
	{
		Game.subScroll = null;
		Game.subScroll = Game.createScrollState(Game.subScrollWidth, Game.subScrollHeight, 0, 190, 0);
		String sa = GameUtil.getString( index );
		Game.addScrollItem(Game.subScroll, sa, Game.titleStyle);
	}
	public static void resetLayout(int param1)
	{
		Game.menuRow = 0; Game.menuCol = 0; Game.hintVisible = 0; Game.menuScroll = 0;
		Game.marginY = 2 * scaleFactor / scaleDivisor;
		Game.marginX = 2 * scaleFactor / scaleDivisor;
		Game.layoutTop = Game.marginY; Game.layoutLeft = Game.marginX << 1;
		layoutPanels( 0 );
	}
	public static void layoutPanels(int param1)
	{
		// Lays out one of four info pages, where each chained assignment places a block below the
		// previous one. pageLength is the total height from the first block to the last plus three
		// margins. Page 0 uses the wrapped class title. Pages 1 and 2 use the weapon or spell
		// text, with a note at level 14, and page 3 shows both items with notes at level 14.
		Game.textStyle = new int [ 7 ];
		Game.textStyle [ 0 ] = 1; Game.textStyle [ 4 ] = 0; Game.textStyle [ 3 ] = 2; Game.textStyle [ 5 ] = 0xFFFFFF; Game.textStyle [ 6 ] = 0xFFFFFF;
		Game.titleStyle = new int [ 7 ];
		Game.titleStyle [ 0 ] = 1; Game.titleStyle [ 4 ] = 0; Game.titleStyle [ 3 ] = 2; Game.titleStyle [ 5 ] = 0xFFFFFF; Game.titleStyle [ 6 ] = 0xFFFFFF;
		Game.panelWidth = Game.screenWidth - 4 * Game.marginX;
		Game.headerHeight = GameUtil.spriteData [ 2513 ];
		Game.footerSize = GameUtil.spriteData [ 29 ];
		Game.pageHeight = Game.screenHeight - (Game.layoutTop + Game.headerHeight + Game.marginY * 3 + Game.footerSize);
		if (param1 == 0)
		{
			Game.wrappedTitle = GameUtil.wrapText( GameUtil.getString( 21 + Game.playerClass - 1 ), Game.fonts[ 2 ], Game.panelWidth - (Game.marginX << 1) );
			Game.row3Top = ( Game.row2Top = ( Game.row1Top = ( Game.descTop = ( Game.titleTop = Game.layoutTop + Game.headerHeight + Game.marginY ) + GameUtil.getFontHeight(2) + (2 * Game.marginY) ) + ( GameUtil.getFontHeight(2) + Game.marginY ) * Game.wrappedTitle.length ) + GameUtil.getFontHeight(2) + (2 * Game.marginY) ) + GameUtil.getFontHeight(2) + (2 * Game.marginY);
			Game.rowBoxHeight1 = GameUtil.getFontHeight(2) + (4 * Game.marginY);
			Game.row5Top = ( Game.row4Top = Game.row3Top + GameUtil.getFontHeight(2) + (6 * Game.marginY) ) + GameUtil.getFontHeight(2) + (2 * Game.marginY);
			Game.rowBoxHeight2 = GameUtil.getFontHeight(2) + (4 * Game.marginY);
			Game.row7Top = ( Game.row6Top = Game.row5Top + GameUtil.getFontHeight(2) + (6 * Game.marginY) ) + GameUtil.getFontHeight(2) + (2 * Game.marginY);
			Game.rowBoxHeight3 = GameUtil.getFontHeight(2) + (4 * Game.marginY);
			Game.pageLength = Game.row7Top + Game.rowBoxHeight3 - Game.titleTop + Game.marginY * 3;
		}
		if (param1 == 1 || param1 == 2)
		{
			Game.pageTop = Game.layoutTop + Game.headerHeight + ( Game.marginY << 1 );
			Game.pageScrollY = Game.pageTop - Game.marginY;
			Game.subScrollX = Game.layoutLeft + Game.marginX;
			Game.subScrollY = Game.pageScrollY;
			Game.subScrollWidth = Game.panelWidth - 2 * Game.marginX;
			String sa = "";
			if (param1 == 1) 
				sa = GameUtil.getString( 65719 + (Game.playerClass - 1) * 28 + Game.weaponLevel - 1 );
			if (param1 == 2) 
				sa = GameUtil.getString( 65733 + (Game.playerClass - 1) * 28 + Game.spellLevel - 1 );
			String [] ew = GameUtil.wrapText( sa, Game.fonts[Game.titleStyle[3]], Game.subScrollWidth );
			Game.subScrollHeight = GameUtil.getFontHeight(2) * ew.length + ( 2 * Game.marginY );
			Game.subScroll = null;
			Game.subScroll = Game.createScrollState(Game.subScrollWidth, Game.subScrollHeight, 0, 0, 0);
			Game.addScrollItem( Game.subScroll , sa, Game.titleStyle );
			Game.portraitTop = Game.pageTop + Game.subScrollHeight;
			Game.portraitHeight = GameUtil.spriteData [ Game.portraitSprite * 12 + 5];
			Game.statLine4 = ( Game.statLine3 = ( Game.statLine2 = ( Game.statLine1 = ( Game.statTop = Game.portraitTop + Game.portraitHeight + Game.marginY ) + GameUtil.getFontHeight(2) + Game.marginY ) + GameUtil.getFontHeight(2) + (2 * Game.marginY) ) + Game.marginY ) + GameUtil.getFontHeight(2) + Game.marginY;
			Game.gaugeHeight = GameUtil.spriteData [ 2321 ];
			Game.gaugeWidth = GameUtil.spriteData [ 2320 ];
			Game.gaugeBottom = Game.statLine4 + Game.gaugeHeight + Game.marginY;
			Game.gaugeLabelHeight = GameUtil.getFontHeight(2);
			Game.statBoxHeight = GameUtil.getFontHeight(2) + Game.gaugeHeight + Game.gaugeLabelHeight + ( Game.marginY << 2 );
			Game.noteTop = Game.statLine2 + Game.statBoxHeight + ( Game.marginY << 1 );
			Game.noteHeight= 0;
			if ( param1 == 1 && Game.weaponLevel == 14 || param1 == 2 && Game.spellLevel == 14 )
			{
				Game.mainScrollX = Game.layoutLeft + Game.marginX;
				Game.mainScrollWidth = Game.panelWidth - 2 * Game.marginX;
				String sf= GameUtil.getString( 262192 + (param1 - 1) * 3 + Game.playerClass - 1 );
				ew = GameUtil.wrapText( sf, Game.fonts[Game.titleStyle[3]], Game.mainScrollWidth );
				Game.mainScrollHeight = (Game.noteHeight = GameUtil.getFontHeight(2) * ew.length) + ( Game.marginY << 1 );
				Game.mainScrollY = Game.noteTop - Game.marginY;
				Game.mainScroll = null;
				Game.mainScroll = Game.createScrollState(Game.mainScrollWidth, Game.mainScrollHeight, 0, 0, 0);
				Game.addScrollItem( Game.mainScroll, sf, Game.textStyle );
			}
			Game.pageLength = Game.noteTop + Game.noteHeight - Game.pageTop + Game.marginY * 3;
		}
		if (param1 == 3)
		{
			Game.sideTop = Game.layoutTop + Game.headerHeight + ( Game.marginY << 1 );
			Game.sideScrollY = Game.sideTop - Game.marginY;
			Game.subScrollX = Game.layoutLeft + Game.marginX; Game.subScrollY = Game.sideScrollY;
			Game.subScrollWidth = Game.panelWidth - 2 * Game.marginX;
			String sk = GameUtil.getString( 65581 + (Game.playerClass - 1) * 14 + Game.leftItemLevel - 1 );
			String [] ew = GameUtil.wrapText( sk, Game.fonts[Game.titleStyle[3]], Game.subScrollWidth );
			Game.subScrollHeight = GameUtil.getFontHeight(2) * ew.length + ( 2 * Game.marginY );
			Game.subScroll = null;
			Game.subScroll = Game.createScrollState(Game.subScrollWidth, Game.subScrollHeight, 0, 0, 0);
			Game.addScrollItem( Game.subScroll, sk, Game.titleStyle );
			Game.sideIconTop = Game.sideTop + Game.subScrollHeight;
			Game.sideIconHeight = GameUtil.spriteData [ 2477 ];
			Game.sideLabelTop = Game.sideIconTop + Game.sideIconHeight + Game.marginY;
			Game.noteTop = Game.sideLabelTop + GameUtil.getFontHeight(2) + ( 2 * Game.marginY );
			Game.noteHeight= 0;
			if (Game.leftItemLevel == 14)
			{
				Game.mainScrollX = Game.layoutLeft + Game.marginX;
				Game.mainScrollWidth = Game.panelWidth - 2 * Game.marginX;
				String sk2 = GameUtil.getString( 262189 + Game.playerClass - 1 );
				ew = GameUtil.wrapText( sk2, Game.fonts[Game.titleStyle[3]], Game.mainScrollWidth );
				Game.mainScrollHeight = (Game.noteHeight = GameUtil.getFontHeight(2) * ew.length) + ( Game.marginY << 1 );
				Game.mainScrollY = Game.noteTop - Game.marginY;
				Game.mainScroll = null;
				Game.mainScroll = Game.createScrollState(Game.mainScrollWidth, Game.mainScrollHeight, 0, 0, 0);
				Game.addScrollItem( Game.mainScroll, sk2, Game.textStyle );
			}
			Game.otherTop = Game.noteTop + Game.noteHeight +  ( Game.marginY * 6 );
			String sk2 = GameUtil.getString( 65539 + (Game.playerClass - 1) * 14 + Game.rightItemLevel - 1 );
			ew = GameUtil.wrapText( sk2, Game.fonts[Game.titleStyle[3]], Game.subScrollWidth );
			Game.extraScrollHeight = GameUtil.getFontHeight(2) * ew.length + ( 2 * Game.marginY );
			Game.extraScroll = null;
			Game.extraScroll = Game.createScrollState(Game.subScrollWidth, Game.extraScrollHeight, 0, 0, 0);
			Game.addScrollItem( Game.extraScroll, sk2, Game.titleStyle );
			Game.otherIconTop = Game.otherTop + Game.extraScrollHeight;
			Game.otherIconHeight = GameUtil.spriteData [ 2477 ];
			Game.otherLabelTop = Game.otherIconTop + Game.otherIconHeight + Game.marginY;
			Game.otherNoteTop = Game.otherLabelTop + GameUtil.getFontHeight(2) + ( 2 * Game.marginY );
			Game.otherNoteHeight = 0;
			if (Game.rightItemLevel == 14)
			{
				Game.mainScrollX = Game.layoutLeft + Game.marginX;
				Game.mainScrollWidth = Game.panelWidth - 2 * Game.marginX;
				String sk3 = GameUtil.getString( 262186 + Game.playerClass - 1 );
				ew = GameUtil.wrapText( sk3, Game.fonts[Game.titleStyle[3]], Game.mainScrollWidth );
				Game.mainScrollHeight = (Game.otherNoteHeight = GameUtil.getFontHeight(2) * ew.length) + ( Game.marginY << 1 );
				Game.hintScrollY = Game.otherNoteTop - Game.marginY;
				Game.hintScroll = null;
				Game.hintScroll = Game.createScrollState(Game.mainScrollWidth, Game.mainScrollHeight, 0, 0, 0);
				Game.setScrollSpeed(Game.hintScroll, 0 , 0);
				Game.addScrollItem( Game.hintScroll, sk3, Game.textStyle );
			}
			Game.pageLength = Game.otherNoteTop + Game.otherNoteHeight - Game.sideTop + Game.marginY * 3;
		}
	}
	public static void drawEventText(int index)
	{
		Game.mainScroll = null;
		Game.mainScroll = Game.createScrollState(Game.mainScrollWidth, Game.mainScrollHeight, 0, 190, 0);
		// Combines two strings into a highlighted heading and uses a third as body text, all
		// offset by index.
		String sa = GameUtil.getString(  index + 131078) + ", " + GameUtil.getString(  index + 21) + "\n";
		Game.addScrollItem(Game.mainScroll, sa, Game.highlightStyle);
		sa = GameUtil.getString( index + 24);
		Game.addScrollItem(Game.mainScroll, sa, Game.textStyle);
	}
	private static void buildLayout(int index)
	{
		// Applies fixed content for the layout index: cell regions via markRegion, reserved rooms
		// in block units via addRoomRecord, trigger areas, markers, exits and items. These spawn
		// before generateLevel carves rooms, and their cells get 0x40 so floor items, seeds and
		// the start cell avoid them. Indexes without a case add nothing, and generateLevel then
		// marks the default interior.
		short w = Game.boardCols;
		short k = Game.boardRows;
		// tileGrid rows are reused from 0 once four or fewer remain free.
		if (Game.roomCount + 4 >= Game.tileGrid.length) Game.roomCount = 0;
		if (index == 0) markRegion(2 , 2 , w - 2 , k - 2 );
		if (index == 1) 
		{
			markRegion(2 , 2 , w - 2 , 10 ); 
			markRegion(2 , 10 , 4 , 14 ); 
			markRegion(10 , 10 , 14 , 14 );
			placeMarker( 1, 1, 1 );
		}
		if (index == 2)
		{
			placeItemAtCell(1,17,3);
			markRegion(5 , 5 , w - 5 , k - 5 );
			addRoomRecord( 0, 3, 0, 3, 0 );
			addRoomRecord( 3, 0, 3, 0, 0 );
		}
		if (index == 3)
		{
			markRegion(5 , 5 , w - 5 , k - 5 );
			addRoomRecord( 1, 1, 1, 1, 0 );
			addTriggerRecord( 5, 5, 10, 10, 0, 40 );
		}
		if (index == 4)
		{
			markRegion(2 , 2 , 13 , 5 );
			markRegion(2 , 5 , 5 , 13 );
			markRegion(10 , 5 , 13 , 13 );
			markRegion(5 , 10 , 10 , 13 );
			addRoomRecord( 1, 1, 1, 1, 0 );
			addTriggerRecord( 5, 5, 10, 10, 10000, 40 );
		}
		if (index == 5)
		{
			markRegion(3 , 3 , w - 3 , 8 );
			markRegion(7 , 8 , w - 3 , k - 3 );
		}
		if (index == 6)
		{
			markRegion(5 , 3 , 10 , k - 3 );
			markRegion(10 , 6 , 15 , k - 3 );
			markRegion(15 , 3 , w - 3 , k - 3 );
		}
		if (index == 7)
		{
			markRegion(2 , 2 , w - 3 , 5 );
			markRegion(2 , 5 , 10 , k - 5 );
			markRegion(2 , 10 , w - 2 , k - 2 );
		}
		if (index == 8)
		{
			markRegion(2 , 2 , w - 2 , 4 );
			markRegion(6 , 6 , w - 2 , k - 2 );
		}
		// Layouts 9..11 share one pattern: a marker and an exit pair at cell (7, 2), one reserved
		// block at (0, 1), and two bonus items whose bit values become kinds 12..14.
		if (index == 9) {placeMarker( 1, 7, 2); markRegion(2 , 6 , 2 , 7 ); addRoomRecord( 0, 1, 0, 1, 0 ); placeExitMarkers( 7, 2, true ); placeBonusItem( 8, 2, k - 3); placeBonusItem( 16, 3, k - 3);}
		if (index == 10) {placeMarker( 1, 7, 2); markRegion(2 , 6 , 2 , 7 ); addRoomRecord( 0, 1, 0, 1, 0 ); placeExitMarkers( 7, 2, true ); placeBonusItem( 4, 2, k - 3); placeBonusItem( 16, 3, k - 3);}
		if (index == 11) {placeMarker( 1, 7, 2); markRegion(2 , 6 , 2 , 7 ); addRoomRecord( 0, 1, 0, 1, 0 ); placeExitMarkers( 7, 2, true ); placeBonusItem( 8, 2, k - 3); placeBonusItem( 4, 3, k - 3);}
		if (index == 12) {placeItemAtCell(1, 12, 10); addRoomRecord( 2, 2, 2, 2, 0 ); markRegion(5 , 2 , w - 2 , k - 5 ); placeBonusItem( 8, 2, 6 ); placeBonusItem( 16, 3, 7 );}
		if (index == 13) {placeItemAtCell(1, 12, 10); addRoomRecord( 2, 2, 2, 2, 0 ); markRegion(5 , 2 , w - 2 , k - 5 ); placeBonusItem( 4, 2, 6 ); placeBonusItem( 16, 3, 7 );}
		if (index == 14) {placeItemAtCell(1, 12, 10); addRoomRecord( 2, 2, 2, 2, 0 ); markRegion(5 , 2 , w - 2 , k - 5 ); placeBonusItem( 8, 2, 6 ); placeBonusItem( 4, 3, 7 );}
		if (index == 15)
		{
			markRegion(5 , 2 , w - 2 , k - 5 );
			addRoomRecord( 0, 0, 0, 0, 0 );
			addRoomRecord( 2, 2, 2, 2, 0 );
			addTriggerRecord( 2, 2, 6, 6, 0, 50 );
			addTriggerRecord( 10, 10, 14, 14, 0, 50 );
		}
		if (index == 16) {placeItemAtCell(2,17,4); addRoomRecord( 0, 3, 0, 3, 0 ); markRegion(4 , 4 , w - 4 , k - 4 ); placeBonusItem( 64, 7, 7);}
		if (index == 17) {placeItemAtCell(2,17,4); addRoomRecord( 0, 3, 0, 3, 0 ); markRegion(4 , 4 , w - 4 , k - 4 ); placeBonusItem( 64, 7, 7);}
		if (index == 18) {placeItemAtCell(2,17,4); addRoomRecord( 0, 3, 0, 3, 0 ); markRegion(4 , 4 , w - 4 , k - 4 ); placeBonusItem(  1, 7, 7);}
		if (index == 19) 
		{
			markRegion(4 , 4 , w - 4 , k - 4 );
			addRoomRecord( 1, 1, 2, 2, 0 );
			placeExitMarkers( 10, 8, false ); 
			addTriggerRecord( 8, 8, 13, 13, 5000, 50 );
		}
		// setDropParams(7, 75, 50) makes quest item 217 drop from actor kinds 11..15 half the
		// time.
		if ( index == 20) {markRegion(4 , 4 , w - 4 , k - 4 ); setDropParams( 7, 75, 50); placeBonusItem( 32, 17, 4);}
		if ( index == 21) {markRegion(2 , 2 , w - 2 , k - 5 ); markRegion(5 , 10 , w - 2 , k - 2 );}
		if ( index == 22) {markRegion(7 , 4 , 8 , 5 ); addRoomRecord( 2, 1, 2, 1, 0 ); placeExitMarkers( 8, 13, true); placeBonusItem( 16, 6, 13); placeBonusItem( 8, 9, 11);}
		if ( index == 23) {markRegion(7 , 4 , 8 , 5 ); addRoomRecord( 2, 1, 2, 1, 0 ); placeExitMarkers( 8, 13, true); placeBonusItem( 16, 6, 13); placeBonusItem( 4, 9, 11);}
		if ( index == 24) {markRegion(7 , 4 , 8 , 5 ); addRoomRecord( 2, 1, 2, 1, 0 ); placeExitMarkers( 8, 13, true); placeBonusItem(  4, 6, 13); placeBonusItem( 8, 9, 11);}
		if ( index == 25) {markRegion(2 , 2 , w - 2 , 9 ); markRegion(2 , 10 , w - 6 , k - 2 );}
		if ( index == 26) {placeMarker( 1, 12, 12); addRoomRecord( 2, 2, 2, 2, 0 ); markRegion(2 , 2 , w - 2 , k - 2 ); setDropParams( 0, 85, 50); placeBonusItem( 32, 12, 12);}
		if ( index == 27) {markRegion(2 , 2 , w - 2 , 5 ); markRegion(2 , 5 , 5 , 10 ); markRegion(10 , 5 , w - 2 , 10 ); markRegion(2 , 10 , w - 2 , k - 2 ); addRoomRecord( 1, 1, 1, 1, 0 ); addTriggerRecord( 6, 6, 9, 9, 10000, 50 );}
		if ( index == 28) {markRegion(2 , 2 , w - 2 , k - 2 ); setDropParams( 3, 80, 10); placeBonusItem( 32, 12, 12);}
		if ( index == 29) {markRegion(2 , 2 , w - 2 , 10 ); markRegion(2 , 10 , 10 , k - 2 );}
		if ( index == 30) {placeMarker(  1, 6, 6); addRoomRecord( 1, 1, 1, 1, 0 ); markRegion(2 , 2 , w - 2 , k - 2 ); placeBonusItem( 32, 6, 6);}
		if ( index == 31) {placeMarker(  1, 16, 4); addRoomRecord( 0, 3, 0, 3, 0 ); markRegion(3 , 3 , w - 6 , k - 3 ); markRegion(15 , 6 , w - 2 , k - 2 ); placeExitMarkers( 16, 4, true); placeBonusItem( 16, 3, 18); placeBonusItem( 8, 5, 17);}
		if ( index == 32) {placeMarker(  1, 16, 4); addRoomRecord( 0, 3, 0, 3, 0 ); markRegion(3 , 3 , w - 6 , k - 3 ); markRegion(15 , 6 , w - 2 , k - 2 ); placeExitMarkers( 16, 4, true); placeBonusItem( 16, 3, 18); placeBonusItem( 4, 5, 17);}
		if ( index == 33) {placeMarker(  1, 16, 4); addRoomRecord( 0, 3, 0, 3, 0 ); markRegion(3 , 3 , w - 6 , k - 3 ); markRegion(15 , 6 , w - 2 , k - 2 ); placeExitMarkers( 16, 4, true); placeBonusItem( 8, 3, 18); placeBonusItem( 4, 5, 17);}
		if ( index == 34) {placeMarker(  1, 14, 14); markRegion(4 , 4 , w - 4 , 11 ); markRegion(4 , 10 , 11 , k - 2 ); markRegion(13 , 10 , w - 3 , 15 ); markRegion(10 , 15 , w - 3 , k - 3 ); addRoomRecord( 2, 2, 2, 2, 0 ); addTriggerRecord( 10, 10, 15, 15, 5000, 50 );}
		if ( index == 35) {placeItemAtCell(1, 14, 4); addRoomRecord( 0, 2, 1, 3, 0 ); addRoomRecord( 1, 0, 2, 1, 0 ); markRegion(4 , 2 , 9 , k - 3 ); markRegion(9 , 5 , 15 , k - 3 ); markRegion(15 , 6 , w - 2 , k - 3 ); placeBonusItem( 8, 3, 17);}
		if ( index == 36) {placeItemAtCell(1, 14, 4); addRoomRecord( 0, 2, 1, 3, 0 ); addRoomRecord( 1, 0, 2, 1, 0 ); markRegion(4 , 2 , 9 , k - 3 ); markRegion(9 , 5 , 15 , k - 3 ); markRegion(15 , 6 , w - 2 , k - 3 ); placeBonusItem( 4, 3, 17);}
		if ( index == 37) {placeItemAtCell(1, 14, 4); addRoomRecord( 0, 2, 1, 3, 0 ); addRoomRecord( 1, 0, 2, 1, 0 ); markRegion(4 , 2 , 9 , k - 3 ); markRegion(9 , 5 , 15 , k - 3 ); markRegion(15 , 6 , w - 2 , k - 3 ); placeBonusItem( 8, 3, 17);}
		if ( index == 38) {markRegion(5 , 5 , w - 5 , k - 5 );}
		if ( index == 39) {markRegion(5 , 5 , w - 5 , k - 5 ); placeBonusItem( 32, 17, 8); setDropParams(  1, 75, 5);}
		if ( index == 40) {markRegion(5 , 5 , w - 5 , k - 5 ); addRoomRecord( 1, 1, 1, 1, 0 ); addRoomRecord( 0, 2, 0, 2, 0 ); addTriggerRecord( 5, 5, 10, 10, 0, 50 ); addTriggerRecord( 10, 3, 15, 8, 5000, 50 );}
		if ( index == 41) {markRegion(5 , 5 , w - 5 , k - 5 ); placeBonusItem( 32, 3, 12);}
		if ( index == 42) {markRegion(5 , 5 , 10 , 10 ); addRoomRecord( 0, 1, 0, 1, 0 ); placeExitMarkers( 5, 3, true);}
		if ( index == 43) {markRegion(5 , 5 , w - 5 , k - 5 );}
		if ( index == 44) {markRegion(5 , 5 , w - 5 , k - 5 ); addTriggerRecord( 9, 9, 14, 14, 0, 50 ); addRoomRecord( 2, 2, 2, 2, 0 );}
		if ( index == 45) {markRegion(5 , 5 , w - 5 , k - 5 );}
		if ( index == 46) {markRegion(5 , 5 , w - 5 , k - 5 ); setDropParams(  4, 95, 50);}
		if ( index == 47) {markRegion(4 , 4 , w - 4 , 10 ); markRegion(5 , 10 , w - 4 , 15 ); markRegion(4 , 15 , w - 4 , k - 3 ); addRoomRecord( 0, 0, 0, 0, 0 ); addRoomRecord( 2, 2, 2, 2, 0 ); addRoomRecord( 3, 1, 3, 1, 0 ); addTriggerRecord( 3, 3, 6, 6, 5000, 50 ); addTriggerRecord( 12, 10, 17, 15, 5000, 50 ); addTriggerRecord( 5, 14, 10, 17, 5000, 50 );}
		if ( index == 48) {placeMarker(  1, 7, 7); markRegion(5 , 5 , w - 5 , k - 5 ); addRoomRecord( 1, 1, 1, 1, 0 ); placeExitMarkers( 7, 7, false); placeBonusItem(  2, 18, 16); placeBonusItem( 64, 17, 17);}
		if ( index == 49) {placeMarker(  1, 7, 7); markRegion(5 , 5 , w - 5 , k - 5 ); addRoomRecord( 1, 1, 1, 1, 0 ); placeExitMarkers( 7, 7, false); placeBonusItem(  1, 18, 16); placeBonusItem( 64, 17, 17);}
		if ( index == 50) {placeMarker(  1, 7, 7); markRegion(5 , 5 , w - 5 , k - 5 ); addRoomRecord( 1, 1, 1, 1, 0 ); placeExitMarkers( 7, 7, false); placeBonusItem(  1, 18, 16); placeBonusItem(  2, 17, 17);}
		if ( index == 51 || index == 52 || index == 53) {markRegion(4 , 5 , w - 4 , k - 4 ); addRoomRecord( 0, 1, 0, 1, 0 ); placeExitMarkers( 7, 3, false);}
		if ( index == 54) {markRegion(2 , 2 , w - 2 , k - 5 ); addRoomRecord( 1, 1, 1, 1, 0 ); placeItemAtCell(1, 7, 5 );}
		if ( index == 55) markRegion(2 , 2 , w - 2 , k - 2 );
		if ( index == 56) {markRegion(4 , 4 , w - 4 , k - 4 ); setDropParams(  5, 105, 100); placeBonusItem( 32, 13, 13);}
		if ( index == 57) {markRegion(4 , 4 , w - 4 , k - 4 );  }
		if ( index == 58) {markRegion(5 , 5 , w - 5 , k - 5 ); addRoomRecord( 0, 0, 0, 0, 0 ); addRoomRecord( 1, 2, 1, 2, 0 ); addRoomRecord( 2, 2, 2, 2, 0 ); addRoomRecord( 3, 1, 3, 1, 0 ); addTriggerRecord( 3, 3, 6, 6, 5000, 60 ); addTriggerRecord( 9, 5, 13, 9, 5000, 60 ); addTriggerRecord( 13, 12, 16, 15, 5000, 60 ); addTriggerRecord( 4, 16, 8, 19, 5000, 60 );}
		if ( index == 59) {markRegion(5 , 5 , w - 5 , k - 5 ); placeItemAtCell(1, 3, 7); addRoomRecord( 1, 0, 1, 0, 0 ); placeBonusItem( 8, 17, 12); placeBonusItem( 16, 18, 14);}
		if ( index == 60) {markRegion(5 , 5 , w - 5 , k - 5 ); placeItemAtCell(1, 3, 7); addRoomRecord( 1, 0, 1, 0, 0 ); placeBonusItem( 4, 17, 12); placeBonusItem( 16, 18, 14);}
		if ( index == 61) {markRegion(5 , 5 , w - 5 , k - 5 ); placeItemAtCell(1, 3, 7); addRoomRecord( 1, 0, 1, 0, 0 ); placeBonusItem( 8, 17, 12); placeBonusItem( 4, 18, 14);}
		if ( index == 62) {markRegion(5 , 5 , w - 5 , k - 5 ); setDropParams(  6, 65, 100); }
		if ( index == 63) {markRegion(5 , 2 , w - 2 , k-2 ); markRegion(2 , 5 , 5 , k-2 ); addRoomRecord( 1, 1, 1, 1, 0 ); addTriggerRecord( 6, 6, 9, 9, 0, 30 ); }
		if ( index == 64) {markRegion(4 , 4 , 6 , 6 );  }
	}
	/**
	 * Sets tileFlags[kind] to how many of that kind generateLevel spawns. Only the listed entries
	 * change, so clearDropCounts must run first. Example: table 3 spawns 5 of kind 1, 4 of kind 2
	 * and 4 of kind 6.
	 */
	public static void setDropTable(int index)
	{
		if (index == 1) Game.tileFlags[  1 ] = (byte) 10;
		if (index == 2) {Game.tileFlags[  1 ] = (byte) 5; Game.tileFlags[  2 ] = (byte) 5; }
		if (index == 3) {Game.tileFlags[  1 ] = (byte) 5; Game.tileFlags[  2 ] = (byte) 4; Game.tileFlags[  6 ] = (byte) 4; }
		if (index == 4) {Game.tileFlags[  1 ] = (byte) 6; Game.tileFlags[  6 ] = (byte) 4; Game.tileFlags[  4 ] = (byte) 2; }
		if (index == 5) {Game.tileFlags[ 11 ] = (byte) 6; Game.tileFlags[  6 ] = (byte) 4; Game.tileFlags[ 7 ] = (byte) 4; Game.tileFlags[ 9 ] = (byte) 4; }
		if (index == 6) {Game.tileFlags[ 11 ] = (byte) 10; Game.tileFlags[  8 ] = (byte) 8; Game.tileFlags[ 10 ] = (byte) 2; }
		if (index == 7) {Game.tileFlags[ 11 ] = (byte) 16; Game.tileFlags[  7 ] = (byte) 4; Game.tileFlags[ 13 ] = (byte) 1; }
		if (index == 8) {Game.tileFlags[ 11 ] = (byte) 5; Game.tileFlags[  7  ] = (byte) 5; Game.tileFlags[  1 ] = (byte) 5; Game.tileFlags[  2 ] = (byte) 5; }
		if (index == 9) Game.tileFlags[  5 ] = (byte) 1;
		if (index == 10) { Game.tileFlags[  1 ] = (byte) 12; Game.tileFlags[  12 ] = (byte) 6; }
		if (index == 11) { Game.tileFlags[  2 ] = (byte) 5; Game.tileFlags[  12 ] = (byte) 10; }
		if (index == 12) Game.tileFlags[  14 ] = (byte) 1;
		if (index == 13) Game.tileFlags[  16 ] = (byte) 15;
		if (index == 14) Game.tileFlags[  4 ] = (byte) 1;
		if (index == 15) {Game.tileFlags[  12 ] = (byte) 10; Game.tileFlags[  16 ] = (byte) 5; }
		if (index == 16) Game.tileFlags[  14 ] = (byte) 4;
		if (index == 17) {Game.tileFlags[  13 ] = (byte) 1; Game.tileFlags[  12 ] = (byte) 15; }
		if (index == 18) Game.tileFlags[  15 ] = (byte) 1;
		if (index == 19) {Game.tileFlags[  18 ] = (byte) 1; Game.tileFlags[  16 ] = (byte) 10; Game.tileFlags[  17 ] = (byte) 5; }
		if (index == 20) Game.tileFlags[  3 ] = (byte) 15;
		if (index == 21) {Game.tileFlags[  16 ] = (byte) 10; Game.tileFlags[  17 ] = (byte) 5; }
		if (index == 22) {Game.tileFlags[  18 ] = (byte) 1;}
		if (index == 23) {Game.tileFlags[  3 ] = (byte) 15; Game.tileFlags[  17 ] = (byte) 1;}
		if (index == 24) {Game.tileFlags[  23 ] = (byte) 1; Game.tileFlags[  12 ] = (byte) 15; }
		if (index == 25) {Game.tileFlags[  21 ] = (byte) 5; Game.tileFlags[  2 ] = (byte) 10; }
		if (index == 26) Game.tileFlags[  19 ] = (byte) 2;
		if (index == 27) {Game.tileFlags[  22 ] = (byte) 5; Game.tileFlags[  12 ] = (byte) 15; }
		if (index == 28) {Game.tileFlags[  22 ] = (byte) 5; Game.tileFlags[  21 ] = (byte) 10; }
		if (index == 29) {Game.tileFlags[  24 ] = (byte) 1; Game.tileFlags[  22 ] = (byte) 10; }
		if (index == 30) Game.tileFlags[  18 ] = (byte) 1;
		if (index == 31) Game.tileFlags[  12 ] = (byte) 15;
		if (index == 32) {Game.tileFlags[  4 ] = (byte) 1; Game.tileFlags[  2 ] = (byte) 10;}
		if (index == 33) {Game.tileFlags[  12 ] = (byte) 10; Game.tileFlags[  21 ] = (byte) 2; }
		if (index == 34) Game.tileFlags[  14 ] = (byte) 1;
		if (index == 35) Game.tileFlags[  25 ] = (byte) 1;
		if (index == 36) {Game.tileFlags[  31 ] = (byte) 15; Game.tileFlags[  1 ] = (byte) 10; }
		if (index == 37) Game.tileFlags[  35 ] = (byte) 1;
		if (index == 38) {Game.tileFlags[  31 ] = (byte) 10; Game.tileFlags[  1 ] = (byte) 10; Game.tileFlags[  2 ] = (byte) 5; }
		if (index == 39) {Game.tileFlags[  11 ] = (byte) 10; Game.tileFlags[  7 ] = (byte) 5; Game.tileFlags[  31 ] = (byte) 10; }
		if (index == 40) Game.tileFlags[  13 ] = (byte) 2;
		if (index == 41) {Game.tileFlags[  31 ] = (byte) 20; Game.tileFlags[  7 ] = (byte) 10; }
		if (index == 42) {Game.tileFlags[  4 ] = (byte) 1; Game.tileFlags[ 3 ] = (byte) 10; }
		if (index == 43) {Game.tileFlags[  1 ] = (byte) 10; Game.tileFlags[  12 ] = (byte) 10; }
		if (index == 44) Game.tileFlags[  36 ] = (byte) 1;
		if (index == 45) Game.tileFlags[  37 ] = (byte) 1;
		if (index == 46) Game.tileFlags[  38 ] = (byte) 1;
		if (index == 47) {Game.tileFlags[  41 ] = (byte) 5; Game.tileFlags[  21 ] = (byte) 15; }
		if (index == 48) Game.tileFlags[  41 ] = (byte) 10;
		if (index == 49) Game.tileFlags[  44 ] = (byte) 1;
		if (index == 50) {Game.tileFlags[  42 ] = (byte) 1; Game.tileFlags[  3 ] = (byte) 10; }
		if (index == 51) {Game.tileFlags[  16 ] = (byte) 10; Game.tileFlags[  17 ] = (byte) 10; }
		if (index == 52) Game.tileFlags[  18 ] = (byte) 1;
		if (index == 53) {Game.tileFlags[  2 ] = (byte) 20; Game.tileFlags[  43 ] = (byte) 1; }
		if (index == 54) {Game.tileFlags[  21 ] = (byte) 5; Game.tileFlags[  1 ] = (byte) 15; Game.tileFlags[  12 ] = (byte) 5; }
		if (index == 55) {Game.tileFlags[  16 ] = (byte) 10; Game.tileFlags[  1 ] = (byte) 5; Game.tileFlags[  12 ] = (byte) 10; }
		if (index == 56) Game.tileFlags[  45 ] = (byte) 1;
		if (index == 57) Game.tileFlags[  46 ] = (byte) 1;
		if (index == 58) Game.tileFlags[  47 ] = (byte) 1;
		if (index == 59) Game.tileFlags[  11 ] = (byte) 20;
		if (index == 60) Game.tileFlags[  16 ] = (byte) 15;
	}
	public static void setSpawnWeights(int index)
	{
		// Writes per-kind weights into tileLayer; every listed table sums to 100, and tables 1, 2,
		// 6 and 22 also set a spawn bias. As with the drop table, only the listed entries change,
		// so clearDropCounts must run first.
		if (index == 1)
		{ Actor.setSpawnBias(20); Game.tileLayer[  1 ] = (byte) 100; }
		if (index == 2) { Actor.setSpawnBias(20); Game.tileLayer[  1 ] = (byte) 80; Game.tileLayer[  2 ] = (byte) 20; }
		if (index == 3) { Game.tileLayer[  1 ] = (byte) 60; Game.tileLayer[  2 ] = (byte) 40; }
		if (index == 4) { Game.tileLayer[  1 ] = (byte) 60; Game.tileLayer[  2 ] = (byte) 20; Game.tileLayer[  11 ] = (byte) 20; }
		if (index == 5) Game.tileLayer[  11 ] = (byte) 100;
		if (index == 6) { Actor.setSpawnBias(15); Game.tileLayer[  1 ] = (byte) 40; Game.tileLayer[  2 ] = (byte) 30; Game.tileLayer[  11 ] = (byte) 30; }
		if (index == 7) Game.tileLayer[  12 ] = (byte) 100;
		if (index == 8) { Game.tileLayer[  12 ] = (byte) 50; Game.tileLayer[  1 ] = (byte) 50; }
		if (index == 9) Game.tileLayer[  16 ] = (byte) 100;
		if (index == 10) { Game.tileLayer[  12 ] = (byte) 90; Game.tileLayer[  16 ] = (byte) 10; }
		if (index == 11) { Game.tileLayer[  16 ] = (byte) 70; Game.tileLayer[  17 ] = (byte) 30; }
		if (index == 12) Game.tileLayer[  3 ] = (byte) 100;
		if (index == 13) { Game.tileLayer[  3 ] = (byte) 20; Game.tileLayer[  21 ] = (byte) 80; }
		if (index == 14) { Game.tileLayer[  3 ] = (byte) 70; Game.tileLayer[  17 ] = (byte) 30; }
		if (index == 15) { Game.tileLayer[  12 ] = (byte) 70; Game.tileLayer[  21 ] = (byte) 30; }
		if (index == 16) { Game.tileLayer[  2 ] = (byte) 50; Game.tileLayer[  21 ] = (byte) 50; }
		if (index == 17) { Game.tileLayer[  12 ] = (byte) 50; Game.tileLayer[  22 ] = (byte) 50; }
		if (index == 18) { Game.tileLayer[  21 ] = (byte) 50; Game.tileLayer[  22 ] = (byte) 50; }
		if (index == 19) { Game.tileLayer[  12 ] = (byte) 70; Game.tileLayer[  11 ] = (byte) 30; }
		if (index == 20) Game.tileLayer[  2 ] = (byte) 100;
		if (index == 21) { Game.tileLayer[  12 ] = (byte) 80; Game.tileLayer[  21 ] = (byte) 20; }
		if (index == 22) { Actor.setSpawnBias(20); Game.tileLayer[  31 ] = (byte) 100; }
		if (index == 23) { Game.tileLayer[  31 ] = (byte) 30; Game.tileLayer[  3 ] = (byte) 70; }
		if (index == 24) { Game.tileLayer[  31 ] = (byte) 20; Game.tileLayer[  7 ] = (byte) 30; Game.tileLayer[  11 ] = (byte) 50; }
		if (index == 25) Game.tileLayer[  31 ] = (byte) 100;
		if (index == 26) { Game.tileLayer[  12 ] = (byte) 50; Game.tileLayer[  1 ] = (byte) 50; }
		if (index == 27) { Game.tileLayer[  41 ] = (byte) 30; Game.tileLayer[  21 ] = (byte) 70; }
		if (index == 28) Game.tileLayer[  41 ] = (byte) 100;
		if (index == 29) { Game.tileLayer[  42 ] = (byte) 10; Game.tileLayer[  3 ] = (byte) 90; }
		if (index == 30) Game.tileLayer[  3 ] = (byte) 100;
		if (index == 31) { Game.tileLayer[  16 ] = (byte) 50; Game.tileLayer[  17 ] = (byte) 50; }
		if (index == 32) { Game.tileLayer[  2 ] = (byte) 80; Game.tileLayer[  43 ] = (byte) 20; }
		if (index == 33) { Game.tileLayer[  1 ] = (byte) 40; Game.tileLayer[  12 ] = (byte) 40; Game.tileLayer[  21 ] = (byte) 20; }
		if (index == 34) { Game.tileLayer[  1 ] = (byte) 30; Game.tileLayer[  12 ] = (byte) 40; Game.tileLayer[  16 ] = (byte) 30; }
		if (index == 35) { Game.tileLayer[  42 ] = (byte) 100; }
		if (index == 36) Game.tileLayer[  39 ] = (byte) 100; 
		if (index == 37) { Game.tileLayer[  16 ] = (byte) 60; Game.tileLayer[  17 ] = (byte) 40; }
		if (index == 38) Game.tileLayer[  39 ] = (byte) 100; 
	}
	
}
