/*
 * Picks a move by running staged, increasingly deep alpha-beta searches over a 144-cell board,
 * using a chain of Engine objects that all share one evaluator. The constructor copies the board
 * and links the engines. Each find_move_* level calls init_search and then runs passes of growing
 * depth, tightening the alpha/beta window around the previous value and setting selectivity and
 * topxs for each ply. A level stops early on breakRequest, when topc falls to 1 or when TimeLeft
 * is low. The time-based entry points turn budget × speed into an estimated evaluation count and
 * use it to pick a level. Much of the search state lives in static Engine fields, so separate
 * Levels instances affect one another.
 */
package Cynolin;

public  class Levels {

    static final int MAX_DEPTH = 8;
    /**
     * Evaluates to max(9, 20) = 20, so topxs and selectivity always have a slot for every engine
     * index and more.
     */
    static final int MAXI_DEPTH = Math.max(MAX_DEPTH+1, 20);

    /**
     * Holds a width for each ply, read only by AlphaBeta_topx2. Values carry over between passes,
     * so each level sets only the entries it changes and relies on the reset there for the rest.
     */
    int [] topxs = new int[MAXI_DEPTH];
    int [] board = new int [144];
    int    topc;
    /**
     * Holds a selectivity for each ply and also carries over between passes. Only the first
     * MAX_DEPTH entries are copied into engines.
     */
    int [] selectivity = new int[MAXI_DEPTH];
    Engine [] eng = new Engine[MAX_DEPTH];
    float [] iterative_deepening_values = new float [MAX_DEPTH];
    EngEval engev;
    PreEval preEval;
    static boolean without;

    
    public Levels(int[] board, int style) {
        // TimeLeft measures from this start time, which first_move also resets. A TimeMax of
        // 180000 ms is the default until a time-per-move call overrides it.
        Engine.startTime = System.currentTimeMillis();
        Engine.TimeMax = 180000;
        // Copies exactly 144 cells, so the caller's array must have at least that many. The
        // evaluator and every engine are built on this private copy rather than on the caller's
        // array.
        System.arraycopy(board, 0, this.board, 0, 144);
        // Maps style onto 0..1. For example, style 9 gives 1.0 and style 0 gives 0, which sets the
        // static without flag.
        float fstyle = style/9.f;
        without = fstyle==0;
        Engine.style = fstyle;
        engev = new EngEval(this.board, fstyle);
        preEval = engev.new_preEval();
        for (int i=0; i < MAX_DEPTH; i++) {
            eng[i] = new Engine(i, this.board, engev, preEval);
        }
        // Links each engine to the next one down the chain, which leaves next_eng of the last
        // engine null.
        for (int i=0; i < MAX_DEPTH-1; i++) {
            eng[i].next_eng = eng[i+1];
        }
    }
    
    /**
     * Runs a single depth-0 pass with selectivity 17 and no re-search.
     */
    public Move find_move_eumel(int color) {
        Engine.qui_depth = MAX_DEPTH;
        init_search(color);        
        selectivity[0] = 17;
        return find_move(color, 0);
    }
    
    public Move find_move_bart(int color) {
        Engine.qui_depth = MAX_DEPTH;
        init_search(color);        
        selectivity[0] = 100;
        Move bm = find_move(color,0);
        if (breakRequest()) return bm;
        selectivity[1] = 100;
        selectivity[0] = 50;
        // Re-searches one ply deeper in an asymmetric window. For example, with a depth-0 value of
        // 20 the window is [5, 32].
        bm = find_move(color,1, bm.value - 15, bm.value+12);
        return bm;        
    }
    
    public Move find_move_beginner(int color) {
        Engine.qui_depth = MAX_DEPTH;
        init_search(color);        
        selectivity[0] = 150;
        Move bm = find_move(color,0);
        if (breakRequest()) return bm;
        selectivity[1] = 100;
        selectivity[0] = 75;
        bm = find_move(color,1, bm.value - 15, bm.value+12);
        if (breakRequest()) return bm;
        selectivity[2] = 50;
        selectivity[1] = 50;
        selectivity[0] = 30;
        bm = find_move(color,2, bm.value - 3, bm.value+3);
        return bm;
    }
    
    /**
     * Uses quiescence depth 2 for the early passes and chooses it again from the remaining time
     * before the last pass.
     */
    public Move find_move_advanced(int color) {
        Engine.qui_depth = 2;
        init_search(color);
        selectivity[0] = 666;
        Move bm = find_move(color,0);
        if (breakRequest()) return bm;
        selectivity[1] = 150;
        selectivity[0] = 200;
        topxs[0] = 10;
        // Leaves the upper bound open at 10000, the same as the default window, while passing
        // Delta 10 and beta0_beat 10 to the engines.
        bm = find_move(color,1, bm.value - 15, 10000, 10, 10);
        if (breakRequest()) return bm;
        topxs[0] = 2;
        topxs[1] = 1;
        selectivity[2] = 80;
        selectivity[1] = 80;
        selectivity[0] =  17;
        bm = find_move(color,2, bm.value - 5, bm.value+5, 2, 3);
        if (breakRequest()) return bm;
        // TimeLeft ≤ 0.45 means that at least 55% of the budget is already spent. In that case
        // quiescence goes to MAX_DEPTH, otherwise it goes to 3.
        if (TimeLeft() <= 0.45f) { // full Search
            Engine.qui_depth = MAX_DEPTH;
        } else {
            Engine.qui_depth = 3;
        }
        selectivity[3] = 50;
        selectivity[2] = 50;
        selectivity[1] = 50;
        // The root selectivity at depth 3 comes from the previous pass's topc, with a minimum of
        // 2.
        selectivity[0] =  Math.max(2, topc);
        bm = find_move(color,3, bm.value - 4, bm.value+4);
        return bm;        
    }
    
    public Move find_move_expert(int color) {
        init_search(color);
        Engine.qui_depth = MAX_DEPTH;
        selectivity[0] = 1000;
        Move bm = find_move(color,0);
        if (breakRequest()) return bm;
        selectivity[1] = 200;
        selectivity[0] = 200;
        topxs[0] = 17;
        bm = find_move(color,1, bm.value - 15, 10000, 10, 12);
        if (breakRequest()) return bm;
        selectivity[2] = 120;
        selectivity[1] = 120;
        selectivity[0] =  35;
        topxs[0] = 4;
        topxs[1] = 2;
        bm = find_move(color,2, bm.value - 3.5f, bm.value+3.5f, 3.5f, 5);
        if (breakRequest()) return bm;
        // topc is copied into topc3 because the optional re-search below overwrites topc.
        int topc3 = topc;
        if (topc3 == 1) {
            topxs[0] = 2;
            Engine.Delta = 5;
            topxs[1] = 1;
            // With only one candidate left, this repeats the depth-2 search with wider topxs and
            // the window [v−5, v+0.1]. It calls AlphaBeta_topx2 directly, so Delta is set by hand
            // and beta0_beat keeps the 5 from the previous pass.
            bm = AlphaBeta_topx2(color, 2, bm.value - Engine.Delta, bm.value+0.1f);
            if (breakRequest()) return bm;
            topc3 = topc;
        }
        if (topc3 > 1) {       	
	        if (TimeLeft() > 0.75f) {
	            Engine.qui_depth = 3;
	        }
	        selectivity[3] = 70;
	        selectivity[2] = 70;
	        selectivity[1] = 15;
	        selectivity[0] =  Math.min(topc3, 7);
	        topxs[0] = 3;
	        topxs[1] = 1;
	        topxs[2] = 1;
	        bm = find_move(color,3, bm.value - 3, bm.value+3, 2.5f, 5);
	        if (breakRequest()) return bm;
	        final int topc4 = topc;
	        float time_left = TimeLeft();
	        // A fourth pass needs more than one candidate, bm.empty > 0 and more than 20% of the
	        // time left.
	        if (topc4 > 1 && bm.empty > 0 && time_left > 0.2f) {
	            Engine.qui_depth = (time_left <= 0.55f) ? MAX_DEPTH : 4;
	            selectivity[4] = 50;
	            selectivity[3] = 60;
	            selectivity[2] = 30;
	            selectivity[1] = 7;
	            selectivity[0] =  topc4;
	            bm = find_move(color,4, bm.value - 2, bm.value+2);
	        }
        }
        return bm;        
    }
    
    public Move find_move_hero(int color) {
        // init_search returns the evaluator's empty-cell figure. Values of 42 or more force
        // full-depth quiescence in every later pass.
        int empty =  (int)init_search(color);
        Engine.qui_depth = MAX_DEPTH;
        selectivity[0] = 1001;
        Move bm = find_move(color,0);
        if (breakRequest()) return bm;
        selectivity[1] = 210;
        selectivity[0] = 210;
        topxs[0] = 17;
        bm = find_move(color,1, bm.value - 15, 10000, 10, 23);
        if (breakRequest()) return bm;
        final int topc2 = topc;
        selectivity[2] = 170;
        selectivity[1] = 210;
        selectivity[0] =  50;
        topxs[0] = 11;
        topxs[1] = 3;
        // Keeps the depth-1 result so that, below, a drop of more than 1 at depth 2 combined with
        // more than 80% of the time left can widen the depth-3 root selectivity back to topc2.
        Move best_bm = bm;
        bm = find_move(color,2, bm.value - 3.5f, bm.value+3.5f, 4f, 13);
        if (breakRequest()) return bm;
        int topc3 = topc;
        float time_left = TimeLeft();
        if (topc3 == 1) {
            topxs[0] = 2;
            Engine.Delta = 5;
            topxs[1] = 1;
            bm = AlphaBeta_topx2(color, 2, bm.value - Engine.Delta, bm.value+0.1f);
            if (breakRequest()) return bm;
            topc3 = topc;
        }
        if (topc3 > 1) {
            time_left = TimeLeft();
            // Quiescence is full depth once 15% of the time is used or when empty ≥ 42. Otherwise
            // it is 3.
            Engine.qui_depth = ((time_left <= 0.85f) || (empty >= 42)) ? MAX_DEPTH : 3;
            selectivity[3] = 100;
            selectivity[2] = 100;
            selectivity[1] = 50;
            selectivity[0] =  Math.min(topc3, 12);
            if (time_left > 0.8f && best_bm.value - bm.value > 1) selectivity[0] = topc2;
            topxs[0] = 3;
            topxs[1] = 1;
            topxs[2] = 1;
            bm = find_move(color,3, bm.value - 3, bm.value+3, 3, 6);
            if (breakRequest()) return bm;
            final int topc4 = topc;
            time_left = TimeLeft();
            if (topc4 > 1) {
	            Engine.qui_depth = ((time_left <= 0.7f) || (empty >= 42)) ? MAX_DEPTH : 4;
	            selectivity[4] = 70;
	            selectivity[3] = 75;
	            selectivity[2] = 60;
	            selectivity[1] = 15;
	            selectivity[0] =  Math.min(topc4, 7);
	            topxs[0] = 2;
	            topxs[1] = 1;
	            topxs[2] = 1;
	            topxs[3] = 1;
	            bm = find_move(color,4, bm.value - 2.5f, bm.value+2.5f, 2f, 3);
	            if (breakRequest()) return bm;
	            final int topc5 = topc;
	            time_left = TimeLeft();
	            if (topc5 > 1 && time_left > 0.2f) {
		            Engine.qui_depth = ((time_left <= 0.55f) || (empty >= 42)) ? MAX_DEPTH : 5;
                    selectivity[5] = 42;
                    selectivity[4] = 49;
                    selectivity[3] = 42;
                    selectivity[2] = 25;
                    selectivity[1] = 12;
                    selectivity[0] = topc5;
                    topxs[4] = 1;
                    bm = find_move(color, 5, bm.value - 2,  bm.value + 2);
                }
            }
        }
        return bm;
    }

    /**
     * Like hero, but quiescence stays at 4 throughout and there can be up to seven passes, the
     * last at depth 6. Each pass needs more than one candidate, and the last two also need more
     * than 15% of the time left.
     */
    public Move find_move_superhero(int color) {
        Engine.qui_depth = 4;
        init_search(color);
        selectivity[0] = 1002;
        Move bm = find_move(color, 0);
        if (breakRequest()) return bm;
        selectivity[1] = 210;
        selectivity[0] = 210;
        topxs[0] = 17;
        bm = find_move(color, 1, bm.value - 15, 10000, 10, 23);
        if (breakRequest()) return bm;
        selectivity[2] = 170;
        selectivity[1] = 200;
        selectivity[0] = 50;
        topxs[0] = 10;
        topxs[1] = 3;
        bm = find_move(color, 2, bm.value - 3.5f, bm.value + 3.5f, 4.5f, 13);
        if (breakRequest()) return bm;
        int topc3 = topc;
        float time_left = TimeLeft();
        if (topc3 == 1) {
            topxs[0] = 2;
            Engine.Delta = 7;
            topxs[1] = 1;
            bm = AlphaBeta_topx2(color, 2, bm.value - Engine.Delta, bm.value + 0.1f);
            if (breakRequest()) return bm;
            topc3 = topc;
        }
        time_left = TimeLeft();
        if (topc3 > 1) {
            selectivity[3] = 100;
            selectivity[2] = 100;
            selectivity[1] = 50;
            selectivity[0] = Math.min(topc3, 12);
            topxs[0] = 3;
            topxs[1] = 1;
            topxs[2] = 1;
            bm = find_move(color, 3, bm.value - 3.2f, bm.value + 3.2f, 4, 7);
            if (breakRequest()) return bm;
            final int topc4 = topc;
            time_left = TimeLeft();
            if (topc4 > 1) {
                selectivity[4] = 64;
                selectivity[3] = 70;
                selectivity[2] = 50;
                selectivity[1] = 15;
                selectivity[0] = Math.min(topc4, 10);
                topxs[0] = 2;
                topxs[1] = 1;
                topxs[2] = 1;
                topxs[3] = 1;
                bm = find_move(color, 4, bm.value - 3f, bm.value + 3f, 3, 3);
                if (breakRequest()) return bm;
                final int topc5 = topc;
                time_left = TimeLeft();
                if (topc5 > 1 && time_left > 0.15f) {
                    selectivity[5] = 42;
                    selectivity[4] = 42;
                    selectivity[3] = 34;
                    selectivity[2] = 17;
                    selectivity[1] = 5;
                    selectivity[0] = topc5;
                    topxs[0] = 2;
                    topxs[4] = 1;
                    bm = find_move(color, 5, bm.value - 2.5f, bm.value + 2.5f, 2, 2);
                    if (breakRequest()) return bm;
                    final int topc6 = topc;
                    time_left = TimeLeft();
                    if (topc6 > 1 && time_left > 0.15f) {
                        selectivity[6] = 42;
                        selectivity[5] = 42;
                        selectivity[4] = 40;
                        selectivity[3] = 25;
                        selectivity[2] = 10;
                        selectivity[1] = 4;
                        selectivity[0] = topc6;
                        // A chained assignment sets topxs[0] and topxs[5] to 1 together.
                        topxs[0] = topxs[5] = 1;
                        bm = find_move(color, 6, bm.value - 2.5f, bm.value + 2.5f);
                        if (breakRequest()) return bm;
                    }
                }
            }
        }
        return bm;
    }
    
    // speed: evaluations per second, measured when not positive
    // timeMax in milliseconds
	public Move find_move_time_per_move(int color, final long timeMax, long speed) {
		// A negative budget becomes 1000 ms, and zero is kept. For example, 2000 ms at speed 50000
		// gives s3 = 100000, which is not below 100000 and so selects hero.
		final long timeMax_final = (timeMax < 0) ? 1000 : timeMax;
		// A non-positive speed triggers a measurement, and this variant adds 1 to the result.
		final long s2 = (speed > 0) ? speed : find_speed(color)+1;
		Engine.TimeMax = timeMax_final;
		final long s3 = timeMax_final*s2/1000;
	    
		final Move move1;

		if (s3 < 18) {
			move1 = find_move_eumel(color);
		} else if (s3 < 500) {
            move1 = find_move_bart(color);
		} else if (s3 < 5500) {
			move1 = find_move_beginner(color);
		} else if (s3 < 40000) {
			move1 = find_move_advanced(color);
		} else if (s3 < 100000) {
			move1 = find_move_expert(color);
		} else {
			move1 = find_move_hero(color);
		}

		return move1;
	}

	/**
	 * Same mapping as find_move_time_per_move but with higher thresholds and no +1 on a measured
	 * speed. For example, s3 = 100000 selects expert here rather than hero.
	 */
	public Move find_move_time_per_move2(int color, final long timeMax, long speed) {
		final long timeMax_final = (timeMax < 0) ? 1000 : timeMax;
		final long s2 = (speed > 0) ? speed : find_speed(color);
		Engine.TimeMax = timeMax_final;
		final long s3 = timeMax_final*s2/1000;
	    
		final Move bm;
		if (s3 < 18) {
			bm = find_move_eumel(color);
		} else if (s3 < 700) {
            bm = find_move_bart(color);
		} else if (s3 < 6500) {
			bm = find_move_beginner(color);
		} else if (s3 < 50000) {
			bm = find_move_advanced(color); 
		} else if (s3 < 220000) {
			bm = find_move_expert(color);
		} else {
   	      bm = find_move_hero(color);
		}

		return bm;
	}
	
	// counts evaluations within about 111 ms, scaled to roughly one second
	private int find_speed(int color) {
		init_search(color);
	    int ms = 0;
	    int c = 0;
	    long now = System.currentTimeMillis();
	    Move move = new Move();
	    while (ms < 111) {
	    	move.completely_evaluated = 0;
	    	eng[0].evaluate(color, move);
	        c++;
	        ms =   (int)(System.currentTimeMillis() - now);
	    }
	    return c*9;
	}

	/**
	 * The budget for each move is the remaining time divided by a divisor that shrinks as mcount
	 * grows. For example, time_left 10000 with mcount 60 gives 10000/20 = 500 ms. In the first
	 * branch the divisor 50 − mcount/2 stays positive only while mcount is below 100.
	 */
	public Move find_move_time_per_game(int color, final int mcount, final long time_left, long speed) {
		final long s2 = (speed > 0) ? speed : find_speed(color);

		final Move bm;
		if (time_left < 20000 || mcount >= 60) bm = find_move_time_per_move2(color, time_left/(50-mcount/2), s2);
		else if (time_left < 60000 || mcount >= 50) bm = find_move_time_per_move2(color, (time_left+3000) / (30-mcount/2), s2);
		else if (time_left < 300000 || mcount >= 40) bm = find_move_time_per_move2(color, (time_left+15000) / (25-mcount/2), s2);
		else if ((time_left - 300000)/(20 - mcount/2) > 60000) {
			// With time_left 1600000 and mcount 0, (1600000−300000)/20 = 65000 exceeds 60000, so a
			// flat 180000 ms is used. With 600000, the last branch gives 660000/20 = 33000 ms.
			bm = find_move_time_per_move2(color, 180000, s2);
		} else
			bm = find_move_time_per_move2(color, (time_left+60000) / (20 - mcount/2), s2);
		return bm;
	}

    /**
     * Returns the fraction of TimeMax still unused: 1 at the start, 0 at the deadline, and
     * negative after it. For example, TimeMax 10000 with 4000 ms elapsed gives 0.6.
     */
    public float TimeLeft() {
         float timeleft = Engine.TimeMax - System.currentTimeMillis() + Engine.startTime;
         return timeleft / Engine.TimeMax;
    }
    
    public Move find_move(int color, int level) {
        // Full window with Delta and beta0_beat set to 0. Unlike the five-argument overload, it
        // does not reset topxs.
        return find_move(color, level, -10000, 10000, 0, 0);
    }
    
    public Move find_move(int color, int level, float alpha, float beta) {
        return find_move(color, level, level, alpha, beta, 0, 0);
    }
    
    public Move find_move(int color, int topdepth, int deepness, float alpha, float beta) {
        // Forces width 1 on every ply before searching.
        for (int i=0; i < MAXI_DEPTH; i++) topxs[i] = 1;
        return find_move(color, topdepth, deepness, alpha, beta, 0, 0);
    }
    
    public Move find_move(int color, int level, float alpha, float beta, float Delta, int beta0_beat) {
        return find_move(color, level, level, alpha, beta, Delta, beta0_beat);
    }
    
    public Move find_move(int color, int topdepth, int deepness, float alpha, float beta, float Delta, int beta0_beat) {
        // These values are written to static Engine fields, so they stay in effect for later
        // direct AlphaBeta_topx2 calls until overwritten.
        Engine.Delta = Delta;
        Engine.beta0_beat = beta0_beat;
        return AlphaBeta_topx2(color, topdepth, deepness, alpha, beta, true);
    }


    /**
     * Clears the counters, prepares the evaluator for color and derives phase factors from the
     * empty figure divided by 92. For example, empty 46 gives last_f 0.25, f 0.41, f2 0.205 and f3
     * ≈ 0.084, and fv blends its two formulas by Engine.style.
     */
    protected float init_search(int color) {
        Engine.evaluation_c = 0;
        Engine.nodes_c = 0;
        Engine.mix = 0.7f;
        engev.init_neighbors();
        engev.init_analyze(color);
        engev.init_mob_q(color);
        float empty = engev.determine_empty2();
        Engine.last_f = (empty/92.0f)*(empty/92.0f);
        float f = 0.82f * empty / 92.0f;
        EngEval.last_empty = empty;
        EngEval.f = f;
        EngEval.f2 = EngEval.f * empty / 92.0f;
        EngEval.f3 = EngEval.f2 * EngEval.f;
        float fva = (0.2f + EngEval.f*2) * EngEval.f2; 
        float fvb = (0.5f+EngEval.f/2)*EngEval.f2;
        EngEval.fv = Engine.style*fva/(1-EngEval.f2/2) + (1-Engine.style)*fvb;
        fva = (0.3f+1.5f*f+3*EngEval.f2)*EngEval.f2;
        fvb = (0.1f+0.5f*f)*EngEval.f2;
        float fs = Engine.style*fva + (1-Engine.style)*fvb;

        // Gives the root engine a fresh last_m for every search.
        Move last_m = new Move();
        eng[0].last_m = last_m;
        return empty;
    }
        
    /**
     * Widths below topdepth are raised to at least 1, and widths from topdepth on are reset to 1.
     */
    private Move AlphaBeta_topx2(final int color, int topdepth, int deepness, float alpha,  float beta, boolean rootNode) {
        for (int i=0; i< topdepth; i++) {
            topxs[i] = Math.max(topxs[i], 1);
        }
        for (int i=topdepth; i< MAXI_DEPTH; i++) topxs[i] = 1;
        for (int i=0; i < MAX_DEPTH; i++) {            
            // A new topx_list array sized to the ply's width is allocated for every engine on each
            // pass.
            eng[i].topx_list = new Move[topxs[i]];
            eng[i].topx = topxs[i];
            eng[i].selectivity = selectivity[i];
        }
        Move bm = eng[0].AlphaBeta_topx2(color, topdepth, deepness, alpha, beta, rootNode);
        // Engine.topc is copied after each pass, and the level methods use it to decide whether to
        // go deeper.
        topc = Engine.topc;
        return bm;
    }

    private Move AlphaBeta_topx2(final int color, int deep, float alpha,  float beta) {
        return AlphaBeta_topx2(color,  deep, deep,  alpha,    beta, true);
    }

    public Move first_move() {
		Move move;
		// A random index from 0 to 2 picks the move. Its value and depth fields are then filled in
		// with fixed entries.
		switch ((int)(3 * Math.random())) {
			case 0 : move = new Move(93, 23, 14); break;
			case 1 : move = new Move(93, 23, 41); break;
			case 2 : move = new Move(93, 23, 28); break;
			case 3 : move = new Move(93, 13, 14); break;
			case 4 : move = new Move(93, 13, 16); break;
			case 5 : move = new Move(93, 33, 38); break;
			case 6 : move = new Move(93, 33, 36); break;
			default : move = new Move(69, 14, 13); break;
		}
		move.value = 4.17f;
		move.value_exact = 0;
		move.depth = -1;
		move.depth_m = -1;
		move.ev_time = 0;
		// Restarts the clock that TimeLeft measures from.
		Engine.startTime = System.currentTimeMillis();
        return move;
    }

    private boolean breakRequest() {
        // Reads a static flag, so setting it stops a search running in any instance.
        return Engine.breakRequest;
    }
    
    public Move find_book_move(int color, Move [] forbidden, int n) {
        // The forbidden list is passed through static Engine fields for the length of one hero
        // search. forbidden_n is reset afterwards so that later searches are not restricted.
        Engine.forbidden_moves = forbidden;
        Engine.forbidden_n = n;
        Move bm = find_move_hero(color);
        Engine.forbidden_n = 0;
        return bm;
    }
    
    public void do_move(Move move) {
        // Applies the move through the first engine's evaluator. undo_move takes the same route.
        eng[0].engev.do_move(move);
    }
    
    public void undo_move(Move move) {
        eng[0].engev.undo_move(move);
    }
}
