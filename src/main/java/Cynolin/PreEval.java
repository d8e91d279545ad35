/*
 * Scores a candidate queen move quickly from local features: runs of empty squares weighted toward
 * the centre, line lengths ending at own or enemy pieces, nearby own pieces, a mobility penalty
 * and adjacent enemy queens. The board, analysis arrays and queen tables are shared with the
 * caller and edited in place. Calls must follow this order: fastEval1 for the start square; then,
 * for each target, fastEval2, fastEvaluate and undofastEval2; finally undofastEval1, which puts
 * the piece and its queens entry back.
 */
package Cynolin;

/**
 * Klasse, in der alle Funktionen zur dynamischen Evaluierung gekapselt werden<br>
 * inkl. Mobilitaet und Bedrohung etc.<br>
 * 
 * 
 * 
 */
public class PreEval {

	/**
	 * Analysefelder des Board<br>
	 * 
	 * 
	 */
	int[][] b_analyze;
	/**
	 * Row 0 holds the distance analysis for the moving side and row 1 for its opponent, rebuilt by
	 * init_analyze_endgame on each fastEval1.
	 */
	int[][] be_analyze;
	/**
	 * queens maps a queen number to its square and queen_nr maps a square to its queen number;
	 * fastEval2 moves only the queens entry.
	 */
	int[] queens;
	int[] queen_nr;
	float[] mob_q;
	int[][] deltad = new int[12 * 12][4];
	/**
	 * Offsets two diagonal steps away; smpl_queen_way holds, at the same index, the single
	 * diagonal step between.
	 */
	static final int[] smpl_queen_dist = { -26, -22, 22, 26 };
	static final int[] smpl_queen_way = { -12 - 1, -12 + 1, 12 - 1, 12 + 1 };
	/**
	 * Knight-like offsets; dbl_queen_way holds two path squares per target, at indices 2k and
	 * 2k+1.
	 */
	static final int[] dbl_queen_dist = { -25, -23, -14, -10, 25, 23, 14, 10 };
	static final int[] dbl_queen_way = { -12 - 1, -12, -12, -12 + 1, -12 - 1, -1, -12 + 1, 1, 12 + 1, 12, 12, 12 - 1, 12 + 1, 1, 12 - 1, -1 };
	/**
	 * Offsets two straight steps away, with three path squares per target in trpl_queen_way at
	 * indices 3k to 3k+2.
	 */
	static final int[] trpl_queen_dist =
			{ -2 * 12, -2, 2, 2 * 12 };
	static final int[] trpl_queen_way = { -12, -12 - 1, -12 + 1, -1, -12 - 1, 12 - 1, 1, 12 + 1, -12 + 1, 12 - 1, 12, 12 + 1 };
	static final int[] queen_direction = Engine.queen_direction;
	/**
	 * Partial scores passed from fastEval1 to fastEval2 to fastEvaluate; names ending in 1 belong
	 * to the start square, those ending in 2 to the target.
	 */
	float fast_v1, fast_v1a, fast_v2, fast_v2a;
	float fast_d1, fast_d2;
	int fast_who;
	int fast_from, fast_to, fast_qnumber;
	float fast_dist;
	float fast_v;
	int[] ind_dir;
	int[] board;
	DistEval distEval;
	DistribEval distribEval;

	/**
	 * Konstruktor, der sich Board, Analysefelder und Evaluatoren merkt<br>
	 * 
	 * 
	 * 
	 */
	public PreEval(int[] board, int[][] b_analyze, int[][] be_analyze, int[] queens, int[] queen_nr, float[] mob_q, int[] ind_dir, DistEval distEval, DistribEval distribEval) {
		this.board = board;
		this.b_analyze = b_analyze;
		this.be_analyze = be_analyze;
		this.queens = queens;
		this.queen_nr = queen_nr;
		this.mob_q = mob_q;
		this.ind_dir = ind_dir;
		this.distEval = distEval;
		this.distribEval = distribEval;
	}

	/**
	 * Tests whether a move to square passes the threshold thresh;
	 * with thresh 100 squares with value 0 pass as well<br>
	 * 
	 * 
	 * 
	 */
	public boolean test_to(int square, int thresh) {
		// Example: an entry of -3 passes only for thresh 3 or more; an entry of 0 passes only when
		// thresh is 100.
		return (-b_analyze[1][square] <= thresh) && (thresh == 100 || b_analyze[1][square] != 0);
	}

	/**
	 * Tests whether a shot to square passes the threshold thresh<br>
	 * 
	 * 
	 * 
	 */
	public boolean test_shoot(int square, int thresh) {
		// Unlike test_to, a zero entry passes whenever thresh is at least 0.
		return -b_analyze[1][square] <= thresh;
	}

  /**
	 * Sums the weighted free squares reachable from square,<br>
	 * rated by the distance analyses of both sides<br>
	 * 
	 * 
	 * 
	 */
	private float to_value(int square) {
		float d;
		float sum_v2 = 0;
		if (be_analyze[1][square] == 0)
			return 0;
		for (int k = 0; k < 8; k++) {
			int dir = queen_direction[k];
			int new_to = square + dir;
			// Walks each of the eight directions until the first nonzero square.
			while (board[new_to] == 0) {
				int t = new_to / 12;
				int x = new_to - t * 12;
				x = Math.min(x, 11 - x);
				t = Math.min(t, 11 - t);
				// Example: row 5, column 5 gives x = t = 5 and d = 1.45; row 1, column 1 gives d =
				// 0.65.
				d = 0.45f + .1f * (x + t);  // Abstand vom Brettrand
				// Own entry below -2 scores d if the opponent entry equals it or is -2, and 2d if
				// the opponent entry is larger; own entry 0 scores d against -2 and 2d otherwise.
				if (be_analyze[0][new_to] < -2) {
					if (be_analyze[1][new_to] == be_analyze[0][new_to]) {
						sum_v2 += d;
					} else if (be_analyze[1][new_to] == -2)
						sum_v2 += d;
					else if (be_analyze[1][new_to] > be_analyze[0][new_to])
						sum_v2 += d * 2;
				} else if (be_analyze[0][new_to] == 0) {
					if (be_analyze[1][new_to] == -2)
						sum_v2 += d;
					else
						sum_v2 += d * 2;
				}
				new_to += dir;
			}
		}
		return sum_v2;
	}
  
  private float shot_value(int square) {
		int len_c;
		float sum_v1 = 0;
		if (be_analyze[1][square] == 0)
			return 0;
		// Only four directions are needed, because each line is also walked the opposite way.
		for (int k = 0; k < 4; k++) {
			int len1 = 1;
			int len2 = 1;
			int dir = queen_direction[k];
			int new_to = square + dir;
			while (board[new_to] == 0) {
				len1++;
				new_to += dir;
			}
			len_c = board[new_to];
			dir = -dir;
			new_to = square + dir;
			while (board[new_to] == 0) {
				len2++;
				new_to += dir;
			}
			// Each blocker is credited with the run length on the far side: an own piece subtracts
			// it and an opponent piece adds it. Example: an enemy two steps west, with three empty
			// squares east before a non-player square, adds len2 = 4.
			if (board[new_to] == fast_who)
				sum_v1 -= len1;
			else if (board[new_to] == 3 - fast_who)
				sum_v1 += len1;

			if (len_c == fast_who)
				sum_v1 -= len2;
			else if (len_c == 3 - fast_who)
				sum_v1 += len2;
		}
		return sum_v1;
	}
  
  private int shot_shape_bonus(int square) {
    return 0;
  }
  
	private float dist_value(int square) {
		float d;
		float sum_d1 = 0;
		// Each empty neighbour adds half its edge weight d; each neighbour equal to board[square]
		// costs 0.5.
		for (int k = 0; k < 8; k++) {
			int new_to = square + queen_direction[k];
			if (board[new_to] == 0) {
				int t = new_to / 12;
				int x = new_to - t * 12;
				x = Math.min(x, 11 - x);
				t = Math.min(t, 11 - t);
				d = 0.45f + .1f * (x + t);
				sum_d1 += 0.5f * d;
			} else if (board[new_to] == board[square])
				sum_d1 -= 0.5f;
		}
		int new_to;
		for (int k = 0; k < 8; k++) {
			new_to = square + dbl_queen_dist[k];
			// Targets outside 13..130 are skipped.
			if (new_to > 12 && new_to < 12 * 11 - 1)
				if (board[new_to] == 0) {
					if (board[dbl_queen_way[k * 2] + square] == 0 || board[dbl_queen_way[k * 2 + 1] + square] == 0) {
						int t = new_to / 12;
						int x = new_to - t * 12;
						x = Math.min(x, 11 - x);
						t = Math.min(t, 11 - t);
						d = 0.45f + .1f * (x + t);
					}
				} else if (board[new_to] == board[square])
					sum_d1 -= 1.0f / 8;
		}
		for (int k = 0; k < 4; k++) {
			new_to = square + trpl_queen_dist[k];
			if (new_to > 12 && new_to < 12 * 11 - 1)
				if (board[new_to] == 0) {
					if (board[trpl_queen_way[k * 3] + square] == 0 || board[trpl_queen_way[k * 3 + 1] + square] == 0 || board[trpl_queen_way[k * 3 + 2] + square] == 0) {
						int t = new_to / 12;
						int x = new_to - t * 12;
						x = Math.min(x, 11 - x);
						t = Math.min(t, 11 - t);
						d = 0.45f + .1f * (x + t);
					}
				} else if (board[new_to] == board[square])
					sum_d1 -= 0.25f;
		}
		for (int k = 0; k < 4; k++) {
			new_to = square + smpl_queen_dist[k];
			if (new_to > 12 && new_to < 12 * 11 - 1)
				if (board[new_to] == 0) {
					if (board[smpl_queen_way[k] + square] == 0) {
					int t = new_to / 12;
					int x = new_to - t * 12;
					x = Math.min(x, 11 - x);
					t = Math.min(t, 11 - t);
					d = 0.45f + .1f * (x + t);
					}
				} else if (board[new_to] == board[square])
					sum_d1 -= 0.25f;
		}
		return 2 * sum_d1;
	}

	public void fastEval1(int move_start, float accumulated_v) {
		int axiom_break = 69;
		// The piece is recorded and lifted, so the start-square scores below see that square as
		// empty.
		fast_who = board[move_start];
		fast_from = move_start;
		board[move_start] = 0;
		init_analyze_endgame(fast_who);
		fast_qnumber = queen_nr[move_start];

		// With y = 69 * accumulated_v, a mobility m strictly between 0 and y gives 10*(y-m)^2/y^2.
		// Example: accumulated_v 0.1 gives y = 6.9, and m = 3.45 gives 2.5.
		float y = axiom_break * accumulated_v;
		float mobility = mob_q[fast_qnumber];
		if (mobility < y && mobility > 0)
			fast_v = (y - mobility) * (y - mobility) * 10 / (y * y);
		else {
			fast_v = 0;
		}
		// Start-square scores are negated, so adding the target-square scores in fastEval2 yields
		// the change caused by the move.
		fast_v1 = -shot_value(move_start);
		fast_v1a = -to_value(move_start);
		fast_d1 = -dist_value(move_start);
	}
  
	public void undofastEval1(int move_start) {
		board[move_start] = fast_who;
		// Restores the queens entry that fastEval2 pointed at the target.
		queens[fast_qnumber] = fast_from;
	}
  
	public void fastEval2(int to) {

		// The piece is placed before scoring, so board[to] equals fast_who during dist_value.
		board[to] = fast_who;

		fast_v2a = fast_v1a + to_value(to);
    fast_v2 = fast_v1 + shot_value(to) + shot_shape_bonus(to);
		fast_d2 = fast_d1 + dist_value(to);
		
		queens[fast_qnumber] = to;
    // Queen numbers are grouped in fours: queen 6 gives fig 1 and passes 4.
    int fig = fast_qnumber/4;
    fast_dist = determine_distribution(fig*4);
    fast_to = to;
	}

	public void undofastEval2(int to) {
		// Only the board square is cleared; queens keeps the target until undofastEval1.
		board[to] = 0;
	}
  
	public float fastEvaluate(int to, float fact, float fact_d, float fact_nfigs) {
    float sum_nfigs_v = fast_v;
		if (be_analyze[1][to] == -2) {
			// bonus for opponent queens next to the target square
			for (int k = 0; k < 8; k++)
      {
        int new_t = fast_to + queen_direction[k];
        // Each adjacent opponent piece whose ind_dir type is below 6 adds a type-dependent bonus.
        if (board[new_t] == 3-fast_who)
        {
          int ft = queen_nr[new_t];
          int type = ind_dir[ft]; // type of figure
          if (type < 6)
          {
            int delta;
            if (fast_to <= new_t)
              delta = new_t-fast_to;
            else
              delta = fast_to-new_t;
            int m;
            // A neighbour directly beside the target gives delta 1, 11, 12 or 13 and m = 3, so a
            // type 2 neighbour adds 15.
            if ((delta == 1) || (delta == 11) || (delta == 12)  || (delta == 13))
            {
              m = 3;
            } else if ((delta == 2) || (delta == 22)  || (delta == 24) || (delta == 26))
            {
              int i = (fast_to + new_t)/2;
              if (i == to || board[i] != 0)
                m = 1;
              else
               m = 2;
            } else
              m = 1;
            switch (type){
              case 0:
                sum_nfigs_v +=  6;
              break;
              case 1:
                sum_nfigs_v += 12;
              break;
              case 2:
                sum_nfigs_v += m*5;
              break;
              case 3:
                sum_nfigs_v += m*3;
              break;
              case 4:
                sum_nfigs_v += m*2;
              break;
              case 5:
                sum_nfigs_v += m;
              break;
            }            
          }
        }
      }
		}

    // fact scales both fast_d2 and fast_v2a, while fact_d scales the distribution term.
    return fact_d / 4 * fast_dist + fast_d2 * fact + fact_nfigs * sum_nfigs_v
      + fast_v2a * fact + fast_v2 + shot_value(to) + shot_shape_bonus(to);
	}

	private int determine_distribution(int move_start) {
		return distribEval.determine_distribution(move_start);
	}

	/**
	 * Sets up <code>be_analyze[]</code> array for both sides<br>
	 * by the distance evaluation<br>
	 * 
	 * 
	 * 
	 */
	private void init_analyze_endgame(int who_is_checked) {
		distEval.init_dist1(who_is_checked, be_analyze[0]);
		distEval.init_dist1(3 - who_is_checked, be_analyze[1]);
	}
}
