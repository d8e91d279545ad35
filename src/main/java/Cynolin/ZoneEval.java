/*
 * Scores territory on a queen-and-arrow board where each side has four queens: zoneBonus lets the
 * opponent's queens mark short rays, then floods outward from each own queen over unmarked squares
 * and rewards regions larger than MIN_SIZE after trimming squares with too much open contact. The
 * public entry points copy board into the terri_color scratch array, set MIN_SIZE and combine
 * per-queen bonuses into an evaluation, a clamped and prunable score, or quiescence move
 * suggestions. Move generators temporarily move queens on the shared board and queens arrays and
 * then restore them. Candidate moves are kept in sorted mlist rows scored by shoot_count4 and
 * count_intersections.
 */
package Cynolin;

public class ZoneEval {
    static final int DEPTH_MAX = 3;
    static final int MAX_MOVES = 10;

    /**
     * Maximum number of empty squares init_rays marks per direction; zoneBonus sets it to 3 and
     * zone2Bonus to 9 before each use.
     */
    int RAY_MAX;
    
    static final int[] queen_direction = EngEval.queen_direction;
    static final int[] exp2 = DistEval.exp2;

    /**
     * Defines the maximum value tile score can have (and lowest
     * minimum value).
     */
    static final int BONUS_MAX = 15;

    Move[][] moves  = new Move[DEPTH_MAX][MAX_MOVES];

    int[] moves_max = new int[DEPTH_MAX];

    /**
     * Entry counts of the two mlist rows: row 0 collects the moves being built, row 1 holds the
     * invasions that count_intersections scores against.
     */
    int[]    mmax  = new int[2];

    /**
     * Each row has one slot beyond MAX_MOVES so insert_move can shift the last entry out when the
     * row is full.
     */
    Move[][] mlist = new Move[2][MAX_MOVES+1];

    int depth = 0;

    int d_max = 0;

    /**
     * Per-queen result of oneZoneBonus, indexed 0..7; generateQuiescenceMoves reads it right after
     * zoneBonus fills a group.
     */
    int[] bonus = new int[8];

    /**
     * Squares of the current flood fill in visit order, starting with the queen's own square;
     * reduced_size reads the first zone_filled entries.
     */
    int[] zone_squares = new int[100];

    /**
     * Copy of board overwritten with marks: negative values are init_rays marks, queen index plus
     * 8 marks a zone square, and another plus 8 marks squares reduced_size discarded.
     */
    int[] terri_color = new int[144];

    Move def_move = new Move();

    int[] shot_value = new int[144];

    int shot_value_max;

    Move inv_move = new Move();

    /**
     * Held by reference, not copied, so the temporary moves and lift-offs below change the
     * caller's arrays until restored.
     */
    int[] board;

    int[] queens;

    int latest_color;
    
    /**
     * Size a zone must exceed; callers set it per group before zoneBonus, except evaluate, which
     * uses whatever value was left.
     */
    int MIN_SIZE;

    /**
     * Number of squares holding 1 or 2, a queen of either group, that the latest flood fill
     * absorbed.
     */
    int queens_inside;

    /**
     * Constructs a ZoneEval object from a given board and queens
     * position.
     */
    public ZoneEval(int[] new_board, int[] new_queens) {
	board = new_board;
	System.arraycopy(new_board,              0, terri_color, 0, 144);
	latest_color = 4;
	queens = new_queens;
    }

    /**
     * sign starts at 1 for side 1, so side 1 gets defense moves for queens 0..3 with MIN_SIZE 5
     * and invasions of the zones of queens 4..7 with MIN_SIZE 10; any other side gets the reverse.
     * terri_color is not recopied here, so it holds the constructor copy plus earlier marks.
     */
    public void generateQuiescenceMoves(int side, Quiescence_Movelist ql) {
	int  sign;
	if (side == 1) sign =  1;
	else           sign = -1;

	for (int i=0; i<8; i+=4) {
	    if (sign == 1)  MIN_SIZE = 5;
	    else            MIN_SIZE = 10;
	    zoneBonus(i);
	    for (int j=0; j<4; j++) {
		if (bonus[i+j] > 0) {
		    if (sign == 1) generate_defense_moves(i+j, ql);
		    else           generate_invasion_moves(i+j, ql);
		}
	    }
	    sign = -sign;
	}
    }

    /**
     * Each ray of the four queens starting at index side is walked out over empty squares and
     * opposing queens, counting those queens, then walked back; discs is added only once shots
     * reaches zero, so only squares up to the nearest opposing queen (its square included) score.
     */
    private void init_shot_value(int side, int color) {
	int op_queen = board[queens[4-side]];
	int fill     = color + 8;
	shot_value_max = 0;
	for (int a1=13; a1<132; a1++) shot_value[a1] = 0;
	for (int i=0; i<4; i++) {
	    for (int d=0; d<8; d++) {
		int shots = 0;
		int queen = queens[side+i];
		int delta = queen_direction[d];
		int a1 = queen+delta;
		while (board[a1] == 0 || board[a1] == op_queen) {
		    if (board[a1] == op_queen) shots++;
		    a1 += delta;
		}
		int discs = 0;
		// The outward walk stopped on a blocker, so step back; the inward walk ends at the queen's
		// own square, which is neither empty nor an opposing queen.
		a1 -= delta;
		while (board[a1] == 0 || board[a1] == op_queen) {
		    if (terri_color[a1] == color || terri_color[a1] == fill) discs++;
		    for (int e=0; e<8; e++) {
			if (terri_color[a1 + queen_direction[e]] == fill) discs++;
		    } 
		    if (board[a1] == op_queen) shots--;
		    if (shots == 0) shot_value[a1] += discs;
		    a1 -= delta;
		}
	    }
	} 
	for (int a1=13; a1<132; a1++) {
	    if (shot_value[a1] > shot_value_max) shot_value_max = shot_value[a1];
	}
    } /* end of init_shot_value */

    private void generate_defense_moves(int zone_side, Quiescence_Movelist ql) {
	int q;

	def_move.from  = -1;
	def_move.value = -1000;

	byte side = 0;
	// side is the base index of the zone queen's group; shot_value is built from the other group's
	// rays.
	if (zone_side >= 4) side = 4;

	/* init shot-value. */
	init_shot_value(4-side, terri_color[queens[zone_side]]);

	for (q=0; q<4; q++) {
	    // Both to and shoot add at most shot_value_max, so twice that minus the from value bounds
	    // any move of this queen; queens that cannot beat the best so far are skipped.
	    if (shot_value_max*2-shot_value[queens[side+q]] > def_move.value)
		generate_defense_moves_to(queens[side+q]);
	}

	/* add move to quiescence movelist. */
	if (def_move.from > 0) {
	    // Copied because def_move is reused by the next call; with a null list the result is
	    // discarded.
	    if (ql != null) ql.put(new Move(def_move));
	}
    }

    private void generate_defense_moves_to(int queen) {
	int q, save, delta, a1;

	save = board[queen];
	// The queen is lifted so its square counts as empty and an arrow can pass through or land on
	// it.
	board[queen] = 0;

	/* generate all legal moves of queen #i. */
	for (q=0; q<8; q++) {
	    delta = queen_direction[q];
	    a1 = queen+delta;
	    while (board[a1] == 0) {
		if (shot_value[a1]+shot_value_max-shot_value[queen] > def_move.value)
		    generate_defense_moves_shoot(queen, a1);
		a1 += delta;
	    }
	}
	board[queen] = save;
    }

    private void generate_defense_moves_shoot(int from, int to) {
	int d, delta, a1;

	for (d=0; d<8; d++) {
	    delta = queen_direction[d];
	    a1 = to+delta;
	    while (board[a1] == 0) {
		if (shot_value[to] + shot_value[a1] - shot_value[from] > def_move.value) {
		    def_move.from  = from;
		    def_move.to    = to;
		    def_move.shoot = a1;
		    def_move.value = shot_value[to] + shot_value[a1] - shot_value[from];
		}
		a1 += delta;
	    }
	}
    }

    private void generate_invasion_moves(int zone_side, Quiescence_Movelist ql) {
	inv_move.from  = -1;
	// Starting at 0 keeps only moves with a positive count; ql must be non-null when one is found.
	inv_move.value =  0;

	byte side = 0;
	if (zone_side < 4) side = 4;

	for (int q=0; q<4; q++)
	    generate_invasion_to(queens[side+q], zone_side);

	/* add move to quiescence movelist. */
	if (inv_move.from > 0) ql.put(new Move(inv_move));
    }
    
    private void generate_invasion_to(int queen, int zone_side) {
	for (int q=0; q<8; q++) {
	    int delta = queen_direction[q];
	    int a1 = queen+delta;
	    while (board[a1] == 0) {
		do_move(queen, a1);
		// board[a1] now holds the moved queen's value, which selects the group whose reach
		// shoot_count4 sums.
		float inv_value = shoot_count4(board[a1], zone_side);
		if (inv_value > inv_move.value) {
		    inv_move.value   = inv_value;
		    inv_move.from    = queen;
		    inv_move.to      = a1;
		    inv_move.shoot   = a1;
		}
		do_move(a1, queen);
		a1 += delta;
	    }
	}
    } /* end of generate_invasion_to */

    /**
     * Scans indices 1..7 for from; a square matching none of them falls back to index 0. Calling
     * it with the squares swapped undoes it.
     */
    private void do_move(int from, int to) {
	int i, queen = 0;
	for (i=1; i<8; i++) {
	    if (queens[i] == from) queen = i;
	}
	board[to]   = board[from];
	board[from] = 0;
	queens[queen] = to;
    } /* end of do_move */
    
    private void do_move(Move m) {
	do_move(m.from, m.to);
	if (m.shoot > 13) board[m.shoot] = 3; 
    } /* end of do_move */
    
    private void undo_move(Move m) {
	// Clearing the arrow first matters when it landed on the vacated from square: the other way
	// round, the returning queen would be overwritten with 0.
	if (m.shoot > 13) board[m.shoot] = 0; 
	do_move(m.to, m.from);
    } /* end of undo_move */
    
    /**
     * Keeps mlist[ply] in descending value order with at most MAX_MOVES entries, a new move going
     * after equal values: 9,7,5 plus a new 7 gives 9,7,7,5. When full, the last entry moves to the
     * spare slot and is no longer counted.
     */
    private void insert_move(Move m, int ply) {
	int i = mmax[ply]-1;
	while (i >= 0) {
	    if (m.value > mlist[ply][i].value) i--;
	    else break;
	}

	if (i+1 < MAX_MOVES) {
	    for (int j=mmax[ply]-1; j>i; j--) {
		mlist[ply][j+1] = mlist[ply][j];
	    }
	    mlist[ply][i+1] = m;
	    if (mmax[ply] < MAX_MOVES) mmax[ply]++;
	}
    } /* end of insert_move */

    /**
     * Returns 0 with completely_evaluated 2 when even the best reachable bonus cannot lift idx to
     * pVal; otherwise the own bonus minus the opponent's, clamped to ±BONUS_MAX, with
     * completely_evaluated 5. The bounds assume eVal is non-negative.
     */
    public int determine_zoneValue(Move prune, 
	int side, 
	float eVal, float pVal, float idx
    ) {
	int  value = 0;
	int b0, b1;

	/* do max. possible zone value. */
	if (eVal * BONUS_MAX + idx < pVal) {
	    /* prune here, evaluation even if.has no influence. */
	    prune.completely_evaluated = 2;
	
	} else {
	    System.arraycopy(board, 0, terri_color, 0, 144);

	    byte color = 4;
	    if (side == 1) color = 0;

	    /* evaluate zone bonus of all own queens.
	     */
	    MIN_SIZE = 6;

	    // zoneBonus never returns a negative value, so b0 alone bounds b0 - b1 from above, which
	    // makes the next prune check valid.
	    b0 = zoneBonus(color);

	    if (b0 * eVal + idx < pVal) {
		/* prune here, evaluation even if zone has no influence. */
		prune.completely_evaluated = 2;

	    } else {
		MIN_SIZE = 11;
		
		// Runs on terri_color as the first call left it, without recopying.
		b1 = zoneBonus(4-color);
		b0 -= b1;
				
		prune.completely_evaluated = 5;
		// Example: 20 becomes 15 and -20 becomes -15.
		if (b0 > BONUS_MAX)        value = BONUS_MAX;
		else if (b0 < -BONUS_MAX)  value = -BONUS_MAX;
		else                       value = b0;
	    }
	}
	
	return value;
    }

    /**
     * ray_map is 0 for the group of side (0..3 for side 1, 4..7 for side 2), whose values are
     * added with MIN_SIZE 20; the other group's are subtracted with 16. A queen whose eight
     * neighbours in ray[ray_map] all equal exp2[j] is skipped.
     */
    public float determine_zone2Value(int side, int[][] ray) {
	float zone_value = 0;

	for (int i=0; i<8; i+=4) {
	    int ray_map = 1;
	    if (i == 4*side-4) ray_map = 0;
	    if (ray_map == 0)   MIN_SIZE = 20;
	    else                MIN_SIZE = 16;
	    for (int j=0; j<4; j++) {
		/* is queen situated in enemy zone ?
		 */
		boolean zone  = true;
		int     queen = exp2[j];
		int     q_sq  = queens[i+j];
		for (int k=0; k<8 && zone; k++) {
		    if (ray[ray_map][q_sq+queen_direction[k]] != queen) {
			zone = false;
		    }
		}
		if (!zone) {
		    // Recopied per queen because init_rays and oneZoneBonus write marks into terri_color.
		    System.arraycopy(board, 0, terri_color, 0, 144);
		    /* evaluate zone value.
		     */
		    float val;
		    val = zone2Bonus(i+j);
		    if (ray_map == 0) zone_value +=  val;
		    else              zone_value += -val;
		}
	    }
	}

	return zone_value;
    }

    /**
     * Collects the opposing group's invasions of this queen's zone into mlist[1], then reports a
     * cutoff if there are none or zone_min minus the best exceeds bound; otherwise fills
     * moves[depth] with the zone group's moves ranked by count_intersections.
     */
    private boolean generate_defenses(int queen, int zone_min, int bound) {
	int a1, q, side;

	boolean cutoff = false;

	if (queen < 4) side = 4; else side = 0;

	/* init defense zone.
	 */
	mmax[0] = 0;

	/* generate valid defense moves.
	 */
	for (q=0; q<4; q++) {
	    generate_invasion_to(queens[side+q], queen, 1, 100);
	}

	if (mmax[1] == 0 || zone_min-mlist[1][0].value > bound) {
	    cutoff = true;
	
	} else {
	    /* use first invasion to generate moves. 
	     */
	    for (q=0; q<4; q++) {
		generate_defenses_to(queens[4-side+q]);
	    }
	    /* copy intersection moves into movelist. 
	     */
	    for (a1=0; a1<mmax[0]; a1++) moves[depth][a1] = mlist[0][a1];
	    moves_max[depth] = a1;
	}

	return cutoff;
    }

    /**
     * Stops at the first invasion scoring above bound and reports a cutoff, leaving moves[depth]
     * unchanged.
     */
    private boolean generate_invasions(int queen, int bound) {
	int a1, side;

	boolean cutoff = false;

	/* generate invasion (invasion 1) to disputed square.
	 */
	if (queen < 4) side = 4; else side = 0;

	/* init defense zone.
	 */
	mmax[0] = 0;

	/* generate valid invasion moves.
	 */
	for (int q=0; q<4; q++) {
	    if (generate_invasion_to(queens[side+q], queen, 0, bound)) {
		cutoff = true;
		break;
	    }
	}

	/* copy invasion moves into movelist. 
	 */
	if (!cutoff) {
	    for (a1=0; a1<mmax[0]; a1++) moves[depth][a1] = mlist[0][a1];
	    moves_max[depth] = a1;
	}

	return cutoff;
    }

    /**
     * Here the third Move argument is the step delta, which intersect reads from shoot. The queen
     * is moved back before the bound check, so an early true return leaves board and queens
     * intact.
     */
    private boolean generate_invasion_to(int queen, int zone_queen, 
	int ply, int bound) {
	int a1, d, delta;

	/* generate all legal moves of queen #i. */
	for (d=0; d<8; d++) {
	    delta = queen_direction[d];
	    a1 = queen+delta;
	    while (board[a1] == 0) {
		Move m = new Move(queen, a1, delta);

		do_move(queen, a1);
		m.value = shoot_count4(board[a1], zone_queen);
		do_move(a1, queen);
		
		/* prune by bound.
		 */
		if (m.value > bound) return true;
		
		insert_move(m, ply);
		
		a1 += delta;
	    }
	}
	return false;
    }

    private void generate_defenses_to(int queen) {
	int a2, d, delta;

	int save = board[queen];
	
	board[queen] = 0;
	
	/* generate all legal moves of queen #i. */
	for (d=0; d<8; d++) {
	    delta = queen_direction[d];
	    a2 = queen+delta;
	    while (board[a2] == 0) {
		/* generate all shots after movement. */
		generate_defenses_shoot(queen, a2);
		a2 += delta;
	    }
	}
	board[queen] = save;
    }

    private void generate_defenses_shoot(int from, int to) {
	int a1, d, delta;

	for (d=0; d<8; d++) {
	    delta = queen_direction[d];
	    a1 = to+delta;
	    while (board[a1] == 0) {
		Move m = new Move(from, to, a1);
		// count_intersections also lowers the stored value of each invasion it hits, so scores
		// depend on generation order.
		m.value = count_intersections(to, a1);

		insert_move(m, 0);
		
		a1 += delta;
	    }
	}
    }
    
    /**
     * Adds 1 per invasion in mlist[1] whose path passes q or k and subtracts the value of the
     * first invasion neither blocks, the strongest such one since the row is sorted. Example:
     * invasions 8 and 5 with only the second blocked give -8 + 1 = -7.
     */
    private int count_intersections(int q, int k) {
	
	int intersections = 0;
	
	boolean need_corr = true;

	for (int i=0; i<mmax[1]; i++) {
	    Move move   = mlist[1][i];

	    /* count how many invasions intersect either square.
	     */
	    if (intersect(q, move) || intersect(k, move)) {
		intersections++;
		move.value--;
		
	    } else {
		if (need_corr) {
		    need_corr = false;
		    intersections -= move.value;
		}
	    }
	}

	return intersections;
    }

    /**
     * Steps from move.from by move.shoot until reaching move.to or q; true when q is on the path,
     * move.to included, move.from excluded. move.to must be reachable in whole steps.
     */
    private boolean intersect(int q, Move move) {

	int delta  = move.shoot;
	int a1     = move.from + delta;
	for (; a1!=move.to && a1!=q; a1+=delta);

	return (a1 == q);
    }
    
    /**
     * Scores 2 if sq itself carries color plus 1 per empty square on its eight rays carrying
     * color; a matching sq with three matching reachable squares gives 5.
     */
    private int shoot_count(int sq, int color) {
	int a1, d, delta;

	int value = 0;
	if (terri_color[sq] == color) value += 2;
	for (d=0; d<8; d++) {
	    delta = queen_direction[d];
	    a1 = sq+delta;
	    while (board[a1] == 0) {
		if (terri_color[a1] == color) value++;
		a1 += delta;
	    }
	}
	return value;
    }
    
    private int shoot_count4(int from, int zone_queen) {
	/* return number of squares that would be recolored to queen-index. 
	 */
	byte side = 4;
	// from is a queen value: 1 selects queens 0..3, anything else 4..7.
	if (from == 1) side = 0;

	int value = 0, color = terri_color[queens[zone_queen]];
	
	for (int i=0; i<4; i++) {
	    value += shoot_count(queens[side+i], color);
	}
	
	return value;
    }
    
    public int evaluate(int side) {
	System.arraycopy(board, 0, terri_color, 0, 144);
	if (side == 1) return zoneBonus(0) - zoneBonus(4);
	else           return zoneBonus(4) - zoneBonus(0);
    }

    /**
     * color is a group base index, 0 or 4. A queen swallowed by an earlier queen's zone scores 0,
     * because its square no longer holds 1 or 2.
     */
    public int zoneBonus(int color) {
	int zoneBonus = 0;

	int op_color = 4-color;

	RAY_MAX = 3;

	init_rays(op_color, terri_color, -1);

	for (int i=0; i<4; i++){
	    // The last argument equals the opponent's ray mark when the groups' queen values are 1 and
	    // 2, so flooding stops where the opponent reaches.
	    zoneBonus += oneZoneBonus(color+i, color+i+8, 
		terri_color, board[queens[color]]-3);
	}

	return zoneBonus;
    } /* end of zoneBonus */

    /**
     * Teammates' rays, omitting this queen, carry the negated own value, also passed as the stop
     * mark, so the zone excludes squares they reach. Only with queens_inside 0 is the result
     * nonzero: -(MIN_SIZE+bon), e.g. -(16+4) = -20; with 1 the factor makes it 0.
     */
    private float zone2Bonus(int color) {
	byte side = 0;
	if (color >= 4) side = 4;

	RAY_MAX = 9;

	init_rays(side, terri_color, color - side);

	int bon = oneZoneBonus(color, color+8, 
	    terri_color, -board[queens[color]]);

	if (bon != 0 && queens_inside <= 1) {
	    return (float)((MIN_SIZE+bon) * (queens_inside-1)) / (queens_inside+1);
	    
	} else {
	    return 0;
	}
    } /* end of zone2Bonus */

    private void init_rays(int side, int[] rayset, int omit) {
	int d, a1 ;

	// Negative, so it cannot collide with board values or zone marks; rays stop only on non-empty
	// board squares, so overlapping rays overwrite.
	int mark = -board[queens[side]];

	/* tag rays shot--radiated by color. */
	for (int i=0; i<4; i++) {
	    if (i != omit) {
		int queen = queens[side+i];
		for (d=0; d<8; d++) {
		    int delta = queen_direction[d], q_range = 0;
		    a1 = queen+delta;
		    while (board[a1] == 0 && q_range < RAY_MAX) {
			rayset[a1] = mark; a1 += delta; q_range++;
		    }
		}
	    }
	}
    } /* end of init_rays */

    /**
     * Breadth-first flood marking reached squares with queen, never entering arrows, this zone's
     * mark or the stop mark color. The zone counts when its size, queen square included, exceeds
     * MIN_SIZE before and after reduced_size; e.g. 10 squares trimmed to 8 with MIN_SIZE 6 give 2.
     */
    private int oneZoneBonus(int queen0, int queen, int[] 
	rayset, int color) {
	/* is zone ? 
	 */
	int a1, d;
	int queen_square = queens[queen0];

	if (rayset[queen_square] != 1 && rayset[queen_square] != 2) {
		/* OK, aktuelle Königin ist eingeschlossen.
		 */
		bonus[queen0] = 0;
		return 0;
	}

	/* breadth-first search zone. */
	int[]    buffer = EngEval.h1, next_buffer = EngEval.h2;
	int buffer_filled = 1;
	int zone_filled   = 0;

	queens_inside = 0;

	buffer[0]      = queen_square;
	rayset[queen_square] = queen;

	zone_squares[zone_filled++] = queen_square;
	
	while (true) {
	    int next_buffer_filled = 0;
	    for (int i=0; i<buffer_filled; i++) {
		a1 = buffer[i];
		for (d=0; d<8; d++) {

		    /* odd directions only pass when both neighbouring
		     * directions are blocked by arrows.
		     */
		    if ((d & 1) == 0 || 
		    (board[a1+queen_direction[d-1]] == 3 && 
		    board[a1+queen_direction[d+1]] == 3)) {
			
			int a2 = a1+queen_direction[d];
			
			int a2_d = rayset[a2];

			/* add unconquered squares. */
			if (a2_d == 3 || a2_d == queen || a2_d == color) {
			    continue;
			}

			// a2_d keeps the square's previous mark; 1 or 2 means a queen square joined the zone.
			rayset[a2] = queen;
			next_buffer[next_buffer_filled++] = a2;
			zone_squares[zone_filled++] = a2;

			/* increase number of included
			 * opponents queens.
			 */
			if (a2_d == 1 || a2_d == 2) queens_inside++;
		    }
		}
	    }

	    if (next_buffer_filled <= 0) break;

	    buffer_filled = next_buffer_filled;
	    
	    int[] swap = buffer;
	    buffer = next_buffer;
	    next_buffer = swap;
	} /* end of while */

	/* is zone heavy enough ?
	 */
	if (zone_filled <= MIN_SIZE) {
	    bonus[queen0] = 0;
	    return 0;

	} else {
	    /* reduced size of zone. */
	    zone_filled = reduced_size(zone_filled, rayset); 
	    if (zone_filled <= MIN_SIZE) {
		/* queen cant's move ?*/
		bonus[queen0] = 0;
		return 0;

	    } else {
		bonus[queen0] = zone_filled - MIN_SIZE;
		return bonus[queen0];
	    }
	}
    } /* end of oneZoneBonus */

    /**
     * True when some empty square on the queen's lines carries a mark different from the queen's
     * own square.
     */
    private boolean queen_can_leave(int queen, int[] rayset) {
	int a1, d, delta;

	int my_ray = rayset[queen];
	for (d=0; d<8; d++) {
	    delta = queen_direction[d];
	    a1 = queen+delta;
	    while (board[a1] == 0) {
		if (rayset[a1] != my_ray) return true;	    
		a1 += delta;
	    }
	}

	return false;
    } /* end of queen_can_leave */

    /**
     * Occupied squares, the queen's included, and squares failing is_territory get 8 added, which
     * is_territory still accepts as this zone for later squares.
     */
    private int reduced_size(int zone_filled, int[] rayset) {
	/* discard all tiles, which have not enough freedom. */
	
	int value = 0, i, a1, queen = rayset[zone_squares[0]];

	for (i=0; i<zone_filled; i++) {
	    a1 = zone_squares[i];
	    if (board[a1] == 0 && is_territory(a1, queen, rayset)) {
		value++;

	    } else {
		rayset[a1] += 8;
	    }
	}

	return value;
    }

    /**
     * Counts neighbours that are not this zone (kept or discarded), an arrow or a queen value,
     * stopping at 2; a square stays only with at most one such foreign neighbour.
     */
    private boolean is_territory(int sq, int ray_set_index, int[] ray_set) {
	int d, freedom = 0;
	for (d=0; d<8 && freedom<2; d++) {
	    int color = ray_set[sq + queen_direction[d]];
	    if (color != ray_set_index && color != 3 && color != 1 && color != 2 && color != ray_set_index + 8) {
		freedom++;
	    }
	}
	return (freedom < 2);
    }
}
