package Cynolin;

import java.util.Hashtable;

/**
 * Klasse, die eine Liste von Zuegen verwaltet, nach Wert ordnet und die Zuege
 * nacheinander <br>
 * liefert.<br>
 * Es wird eine Hashtabelle verwendet, um schon zuvor bewertete Zuege
 * wiederzufinden<br>
 * 
 * 
 * 
 */
public class MoveList {

	/**
	 * Moves valued before, stored here for sorting and selection<br>
	 * 
	 * 
	 * 
	 */
	Move[] movevalue_list = new Move[2000 + 1];
	/**
	 * Sort keys hold the list position plus value times 1000. Positions are read back modulo 1000,
	 * so they must stay below 1000.
	 */
	int[] movevalue_index = new int[2000 + 1];
	int sc;
	int sj;
	int sel;
	Hashtable movevalue_hash;
	static final float vmax0 = 40;
	static final float vmin0 = -1;
	float vmax_neu = vmax0;
	float vmin_neu = vmin0;
	float vmin;
	float vmax;

	/**
	 * field storing moves used as a killer (killer-heuristic)<br>
	 * 
	 * 
	 * 
	 */
	static Hashtable killer_hasha;
	static Hashtable killer_hashb;
	public Hashtable killer_hash; // A reference only
	public int killer_i;

	/**
	 * field storing two-move sequences used in killer-heuristic)<br>
	 * 
	 * 
	 * 
	 */
	static Hashtable killer_hash2a;
	static Hashtable killer_hash2b;
	public Hashtable killer_hash2; // A reference only
	static final int buckets = 60;
	public BucketList toplist = new BucketList(buckets);
	public BucketList toplist2 = new BucketList(buckets);
	public int count;
	public int kcount_max = 1;
	public int kcount_max2 = 1;
	static final float kbonus_max = 10;
	static final float kbonus_max2 = 20;
	static final float kbonus_min2 = 5;
	public float kbonus = kbonus_max;
	public float kbonus2 = kbonus_max2;
  public Move last_killer = new Move();
  public Move last_killer2 = new Move();
  public Move last_killer3 = new Move();
  public Move last_killer4 = new Move();
	static final int MALUS_MAX = 32;
	static final int MALUS_MAX1 = MALUS_MAX / 8;
	static final int MALUS_NR = 8;
	public int depth;
	static final int HASH_DEPTH = 9; // up to this depth the hashTable is used
	static int[] malus_count = new int[12 * 12];

	/**
	 * Depth 0 must be constructed first, because only it creates the static killer tables that all
	 * later instances share. Above HASH_DEPTH no value hash is created, so movevaluehash_put must
	 * not be called at those depths.
	 */
	public MoveList(int depth) {
		if (depth == 0) {
			killer_hasha = new Hashtable(50000, 0.75f);
			killer_hash2a = new Hashtable(50000, 0.75f);
      killer_hashb = new Hashtable(50000, 0.75f);
      killer_hash2b = new Hashtable(50000, 0.75f);
			movevalue_hash = new Hashtable(1500, 0.75f);
		} else if (depth == 1)
			movevalue_hash = new Hashtable(15000, 0.75f);
		else if (depth == 2)
			movevalue_hash = new Hashtable(50000, 0.75f);
		else if (depth <= HASH_DEPTH)
			movevalue_hash = new Hashtable(100000, 0.75f);
    
    // Even depths share the a tables and odd depths share the b tables.
    if ((depth & 1) == 0)
    {
      killer_hash = killer_hasha;
      killer_hash2 = killer_hash2a;
    }
    else
    {
      killer_hash = killer_hashb;
      killer_hash2 = killer_hash2b;
    }
    
		this.depth = depth;
	}

	/**
	 * initializes MoveList<br>
	 * 
	 * 
	 * 
	 */
	public void init() {
		vmax = vmax_neu;
		vmin = vmin_neu;
		toplist.init(vmin, vmax);
		// Values in toplist2 drop by at most min(8, count) * 4 = 32, which equals MALUS_MAX.
		toplist2.init(vmin-MALUS_MAX, vmax); // leaves room for values lowered by the malus
		sc = 0;
	}

	/**
	 * Puts a moves with evaluated value to the list of candidates.<br>
	 * 
	 * 
	 * 
	 */
	public void put(Move m, Object previous_key, Object hash_key) {

		// A move valued earlier replaces m and goes to the sorted list with its stored value and
		// depth. m itself is then not ranked.
		if (depth <= HASH_DEPTH && hash_key != null) {
			Object mo_h = movevalue_hash.get(hash_key);

			if (mo_h != null) {
				movevalue_put((Move) mo_h);
				return;
			}
		}

		if(depth > 0)
    {
			// The recent killers are set to vmax, so they rank at the top of the bucket list.
			if (!m.equals(last_killer) && !m.equals(last_killer2) && !m.equals(last_killer3))
      {
				Object mo1 = killer_hash.get(m);
        if (mo1 != null) { //already in the killer hash
					// A killer that also follows previous_key gets 5 plus at most 20. kbonus2 is
					// rescaled only when a new maximum count appears. Example: max count 4 and u 2
					// give 5 + 20 / 4 * 2 = 15.
					if ((previous_key != null) && (killer_hash2.get(previous_key) != null)) { // found 
						int u = ((Move) mo1).kcount;
						if (u > kcount_max2) {
							kcount_max2 = u;
							kbonus2 = kbonus_max2 / u;
						}
						m.fvalue += 5 + kbonus2*u;
					} else {
						// The plain killer bonus reaches at most 10, for the most frequent killer.
						// Example: max count 4 and u 2 give 10 / 4 * 2 = 5.
						int u = ((Move) mo1).kcount;
						if (u > kcount_max) {
							kcount_max = u;
							kbonus = kbonus_max / u;
						}
						m.fvalue += kbonus*u;
					}
				}
			} else {
				m.fvalue = vmax;
			}
		}
		// This observed range sizes the buckets at the next init().
		if (m.fvalue < vmin_neu)
			vmin_neu = m.fvalue;
		if (m.fvalue > vmax_neu)
			vmax_neu = m.fvalue;
		toplist.put(m,m.fvalue);
	}

	/**
	 * Puts the move stored under hash_key in the hash table to the list of
	 * candidates, if there is one
	 * 
	 * 
	 * 
	 */
	public void put_if_valuable(Move m, Object hash_key) {
		if (depth <= HASH_DEPTH && hash_key != null) {
			Object mo_h = movevalue_hash.get(hash_key);

			if (mo_h != null)
				movevalue_put((Move) mo_h);
		}
	}

	private void movevalue_put(Move m) {
		// The score in hundredths is clamped to +-4999, shifted by 5000 into 1..9999, then raised
		// by 10000 per depth level. Before any malus, deeper valuations therefore always sort
		// above shallower ones. Example: value 1.23 at depth 2 gives 123 + 30000 + 5000 = 35123.
		int value = (int) (m.value * 100);
		if (value > 4999)
			value = 4999;
		else if (value < -4999)
			value = -4999;
		if (m.depth >= 0)
			value += (m.depth + 1) * 10000 + 5000;
		else
			value += 5000;
		// The list position sits in the low three digits of the key.
		movevalue_index[sc] = sc + value * 1000;
		movevalue_list[sc++] = m;
	}

	// Puts a moves with evaluated value to the Hash table 
	public void movevaluehash_put(Move m, Object hash_key) {
		movevalue_hash.put(hash_key, m);
	}

	/**
	 * Is this Move in the killer-hash?<br>
	 * 
	 * 
	 * 
	 */
	public boolean iskiller(Move m) {
		Object mo1 = killer_hash.get(m);
		if (mo1 == null)
			return false;
		else
			return true;
	}

	/**
	 * Put a Move to the killer-Heuristic Hashtable<br>
	 * of moves gaining a cutoff in the game tree
	 * 
	 * 
	 * 
	 * 
	 * 
	 */
	public void killer_put(Move m, Twomoves tm, int kcount) {
		Move m0;
		Object mo1;
		// Lookup is by an equal Move. A new entry is a fresh copy that carries the accumulated
		// count.
		if ((mo1 = killer_hash.get(m)) != null) {
			m0 = (Move) mo1;
			m0.kcount += kcount;
		} else {
			m0 = new Move(m.from, m.to, m.shoot);
			m0.kcount = kcount;
      killer_hash.put(m0, m0);
		}
    if (!m0.equals(last_killer))
    {
      last_killer4 = last_killer3;
      last_killer3 = last_killer2;
      last_killer2 = last_killer;
      last_killer = m0;
    }
		// tm keys the follow-up table, whose counts accumulate separately.
		if (tm != null)
			if ((mo1 = killer_hash2.get(tm)) != null) {
				m0 = (Move) mo1;
				m0.kcount += kcount;
			} else {
				m0 = new Move(m.from, m.to, m.shoot);
				m0.kcount = kcount;
        killer_hash2.put(tm, m0);
			}
	}

	public int length() {
		return sc + toplist.length();
	}

	/*
	 * sort moves first part of moves
	 * 
	 * 
	 * 
	 */
	public void start(int size, float uebergang) {
		// Only the top size keys must end up in order, and ranking runs from the highest key down.
		my_qsort(movevalue_index, 0, sc, size);
		int sb = Math.max(0, sc - size);
    // malus_count is static, so every instance shares it. It is reset here and keeps counting in
    // next().
    for (int i = 0; i < 144; i++)
      malus_count[i] = 0;
		for (int i = sc - 1; i >= sb; i--) {
			int i0 = movevalue_index[i] % 1000;
			Move m = movevalue_list[i0];
      int nmalus = Math.min(malus_count[m.from]++,MALUS_NR-1);
      // With uebergang 0, 1.5 * nmalus <= 3 passes nmalus 0 to 2, so the fourth and later moves
      // from one square lose 5.00. With uebergang 1 only 0 and 1 pass. The 500000 in the key is a
      // multiple of 1000, so the position digits survive.
      int malus = (nmalus * (1+uebergang)/2 + nmalus <= MALUS_MAX1 - 1 ? 0 : 5);
			movevalue_index[i] -= 100000 * malus;
			m.depth_inc = 0;
		}
		// The keys are sorted again because the malus can change the order.
		my_qsort(movevalue_index, 0, sc, size);
		sj = sc;
		// sel caps how many sorted moves are handed out before the switch to the bucket list.
		sel = (size <= 0 ? 0 : size);
		count = 0;
	}

	/**
	 * Return next move from movelist<br>
	 * 
	 * 
	 */
	public Move next() {
		// If sj runs out first, short-circuit evaluation leaves sel unchanged.
		if (--sj >= 0 && --sel >= 0) {
			int i = movevalue_index[sj] % 1000;
			Move m = movevalue_list[i];
      return m;
		} else {
// list of computed moves has been consumed; switch to big toplist for the rest of consideration including the higher ones	
			if (sel == -1 || sj == -1) {
				while (sj >= 0) {
					int i = movevalue_index[sj] % 1000;
					put(new Move(movevalue_list[i]),null,null);
					sj--;
				}
				toplist.start();
				// Setting both to -2 keeps the transfer from running again on later calls.
				sj = sel = -2;
			}
      Move m;
			if (count++ < 20) {
				if ((m = toplist.next()) != null)
          malus_count[m.from]++; // we will consider less often moves from the same figure
			} else {
// The further rest of the moves goes into a second toplist2, which makes moves of the few most often moving figures be picked up last
				if (count == 21) {
					toplist2.start();
					while (count++ < 250 && (m = toplist.next()) != null)
						toplist2.put(m, m.fvalue - Math.min(8,malus_count[m.from]++) * 4);					
				}
				if ((m = toplist2.next()) == null)
					m = toplist.next();
      }
			return m;
		}
	}

	/**
	 * sort array fromArray with indices of movelist <br>
	 * ascending; only the last anzahl entries are sure to be in order
	 * 
	 */
	protected static void my_qsort(int array[], int beg, int end, int anzahl) {
		// This is a partial quicksort. The right part is always sorted, and the left part only for
		// the remainder of anzahl. Example: 3 keys right of left with anzahl 10 leave 7 to order
		// on the left.
		int loc;
		if (end - beg > 1) {
			/*
			 * loc becomes the smaller of the first and the last value
			 * and is put at place beg
			 */
			int left = beg + 1, right = end - 1, v;
			// The last slot ends up holding a key not below loc and is excluded from the scan.
			// left therefore stops at end - 1 at most, and every call shrinks its range.
			if (array[beg] < array[right]) {
				loc = array[beg];
				right--;
			} else {
				loc = array[right];
				array[right--] = array[beg];
				array[beg] = loc;
			}
			/*
			 * reorder so that all > loc are after left and the rest before
			 */
			while (left <= right) {
				v = array[left];
				if (v <= loc) {
					left++;
				} else {
					array[left] = array[right];
					array[right--] = v;
				}
			}
			/*
			 * now recursively sort before and after left if required
			 */
			if (end - left < anzahl)
				my_qsort(array, beg, left, anzahl - end + left);
			my_qsort(array, left, end, anzahl);
		}
	}

	/**
	 * tests whether move is legal
	 * 
	 * 
	 * 
	 */
	public boolean legal_move(int[] board, Move m, int who_is_checked) {
		if (m == null)
			return false;
		// Squares index a 12x12 array, and only rows and columns 1 to 10 are playable.
		int from_row = m.from / 12;
		int from_col = m.from % 12;
		int to_row = m.to / 12;
		int to_col = m.to % 12;
		int shoot_row = m.shoot / 12;
		int shoot_col = m.shoot % 12;
		if (from_col < 1 || to_col < 1 || shoot_col < 1 || from_row < 1
				|| to_row < 1 || shoot_row < 1)
			return false;
		if (from_col > 10 || to_col > 10 || shoot_col > 10 || from_row > 10
				|| to_row > 10 || shoot_row > 10)
			return false;
		int from = board[m.from];
		if (from != who_is_checked)
			return false;
		if (!legal_qmove(board, from_col, from_row, to_col, to_row))
			return false;

		// The piece is lifted so the shot may pass through or land on the vacated square. The
		// board is restored before returning.
		board[m.from] = 0;
		boolean res = legal_qmove(board, to_col, to_row, shoot_col, shoot_row);
		board[m.from] = from;

		return res;
	}

	private boolean legal_qmove(int[] board, int from_col, int from_row,
			int to_col, int to_row) {
		int dx = to_col - from_col;
		int sx = sgn(dx);
		int dy = to_row - from_row;
		int sy = sgn(dy);
		int dk = Math.max(Math.abs(dx), Math.abs(dy));
		boolean legal = true;
		// sgn keeps sx and sy within -1..1. A non-queen step such as dx 3, dy 1 ends at col+3,
		// row+3 and fails the line test.
		for (int k = 1; k <= dk; k++)
			if (board[from_col + sx * k + (from_row + sy * k) * 12] != 0)
				return false;
		if (from_col + sx * dk != to_col || from_row + sy * dk != to_row
				|| Math.abs(sx) > 1 || Math.abs(sy) > 1)
			legal = false;
		// A zero-length move or shot is illegal.
		if (dk == 0)
			legal = false;
		return legal;
	}

	static int sgn(int n) {
		return n > 0 ? 1 : (n < 0 ? -1 : 0);
	}

	/**
	 * Starts killer-query<br>
	 * 
	 * 
	 */
	public void killer_start() {
		killer_i = 0;
	}

	/**
	 * next move in killer list<br>
	 * 
	 * 
	 */
	public Move next_killer(int[] board,int who_is_checked) {
		Move m;
		switch (killer_i) {
			case 0 :
				m = last_killer;
				if(legal_move(board,m,who_is_checked))
        {
					// A fresh copy is returned so callers cannot change the stored killer.
					return new Move(m.from, m.to, m.shoot);
				}
        else
        {
          // Once last_killer fails, later calls return null until killer_start().
          killer_i = 1;
          return null;
        }
			default :
				return null;
		}
	}

}
