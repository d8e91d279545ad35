package Cynolin;

/**  Amazon-move-class:<br>

     composite pattern from move and sub-move:
     Move.m points to the sub-moves variations
 */
public class Move {

  /** the from square;  -1: empty move, -2: no move */
  public int from;
  /** the to square  */
  public int to;
  /** the shoot square  */
  public int shoot;
  public int kcount;

  /** the evaluation of this move */
  public float value;

  public float empty;

  public float evaluate_value =- 11111;

  public float fvalue;

  /** the search depth of this move */
  public int depth = -2;

  public int depth_m = -2;

  public int sel_depth = 0;

  public int value_exact = 2;

  public int ev_i = -1;

  public int secure = 100;

  /* the depth increment */
  public float depth_inc = 0.0f;

  public int ev_c;

  /** the evaluation time in milliseconds */
  public int ev_time;

  public int zoneBonus;

  public float mobilityMalus;

  public boolean node_expanded = false;

  public int bb;

  public int completely_evaluated = 0;

  public boolean recommended;

  /** points onto the next Move or null */
  public Move m;

  /**
     constructs an empty move
  */
  public Move() {
    // from -1 marks the empty move.
    from = -1;
    m = null;
  }

  /**
     constructs a move object from given parameters
  */
  public Move(int a, int b, int c) {
    from = a;
    to = b;
    shoot = c;
    value = 0;
    m = null;
  }

  /** copy constructor Move */
  public Move(final Move m0) {
    from = m0.from;
    to = m0.to;
    shoot = m0.shoot;
    value = m0.value;
    evaluate_value = m0.evaluate_value;
    m = m0.m;
    depth = m0.depth;
    empty = m0.empty;
    ev_i = m0.ev_i;
    depth_m = m0.depth_m;
  };

  /**
     constructs a move object from given string like "a1-a2,a3"
  */
  public Move(String str) {
    stringToMove(str);
  }

  /**
     compares from, to and shoot of two moves
  */
  public boolean equals(final Object obj) {
    boolean equal = false;
    if (obj != null) {
      Move m = (Move) obj;
      if (shoot == m.shoot && to == m.to && from == m.from) {
        equal = true;
      }
    }
    return(equal);
  }

  /**
   * Equal moves hash equally; since squares reach 143 the terms overlap and different moves may
   * collide.
   */
  public int hashCode() {
    return from+to*100+shoot*10000;
  }

  /** returns the amount of the expanded sub-moves (variation depth) */
  public int vdepth() {
    // Counts the chained sub-moves, not this move.
    Move m0 = this;
    int q = 0;
    while ((m0 = m0.m) != null) q++;
    return(q);
  }

  /** returns the value, the search info and the variation of this move
      as string */
  public String variationToString(int min_d) {
    int icount = 0;

    // no variation to string for winning/losing moves
    if (value > 9998 || value < -9998) {
      return(
             (depth <= 0) ? "game over" : ""
             );
    };

    String s = valueToString() + info(min_d, ev_time);
    Move m0 = this;
    while (m0 != null) {
      icount++;
      // At most max(0, depth+1)+1 moves are printed, e.g. 4 at depth 2; every second move is
      // uppercase.
      if (icount <= Math.max(0, depth+1)+1) {
        s += ((icount & 1) != 1)?
          " "+m0.toString().toUpperCase() :
          " "+m0.toString();
        m0 = m0.m;
      } else break;
    };
    return(s);
  };
  /**
     return current String info about computed depths
  */

    public String info(int min_a, int ev_time) {
        int a, b;
        // ev_time 75000 gives "1:15"; depth_m+1 is padded to two digits.
        b = ev_time/60000;
        a = ev_time/1000-b*60;
        String s;
        if (a >= 10) {
            s = String.valueOf(a);
        } else {
            s = "0" + String.valueOf(a);
        }
        return " " +
                (String.valueOf(depth+1)) + "/" +
                (depth_m >= 9 ? String.valueOf(depth_m+1) : "0" + String.valueOf(depth_m+1)) +
                " " + String.valueOf(b) + ":" + s;
    }

    static char carray[] = new char[1];

    /** the current value in the string format "+00.00 ". */
    public String valueToString() {
        int v;
        String st;
        if (value >= 0) {
            // The 0.1 nudge keeps products like 28.9999 from truncating to 28.
            v = (int)(value*100+0.1f);
        } else {
            v = (int)(value*100-0.1f);
        }
        st = (v >= 0) ? "+" : "-";
        if (v < 0) v = -v;
        // Below 10.00 a leading '!' or space keeps the width of four-digit values.
        if (v < 1000) st = (recommended)?"!"+st:" "+st;
        if (v >= 9999) {
            st += "99.99";
        } else {
            int count = 1000;
            for (int s = 0; s < 5; s++) {
                if (s == 2) {
                    st += ".";
                } else {
                    int c0 = v/count;
                    v = v-c0*count;
                    count = count/10;
                    // A zero thousands digit is dropped: 1234 gives "+12.34", 5 gives " +0.05".
                    if (s != 0 || c0 != 0) {
                        carray[0] = (char)(c0+'0');
                        st += new String(carray);
                    }
                };
            };
        }
        return(st);
    };

    /**
     returns the string representation of this move like e.g. "a1-a2,a3"
     */
    public String toString() {
        return (from == -1) ? " 0-move " :
                (from == -2) ? " NoMove " :
                coord(from) + "-" + coord(to) + "," + coord(shoot);
    }

    /**
     returns the string representation of the given move number like e.g.
     "a1"
     */
    public static String coord(final int num) {
        // Rank 10 is written '0' so each square has two characters: 13 gives "a0", 121 gives "a1".
        int a = num/12-1;
        int b = num%12-1;
        char[] c = new char[2];
        c[0] = (char)('a'+b);
        c[1] = (a != 0)?(char)(58-a) : '0';
        return new String(c);
    }

    /**
     sets this move from a Amazon.Move string representation like "a1-a2,a3"
     */
    public void stringToMove(String str) {
        // Relies on the fixed positions of "a1-a2,a3".
        from = code(str.substring(0, 2));
        to = code(str.substring(3, 5));
        shoot = code(str.substring(6, 8));
    }

    /** set this move from hashtable string representation */
    private void bookStringToMove(String mi) {
        from = code(mi.substring(0, 2));
        to = code(mi.substring(2, 4));
        shoot = code(mi.substring(4, 6));
    }

    /**
     from coord to integer internal presentation
     */
    public static int code(final String str) {
        // Inverse of coord: "a1" gives 1+10*12 = 121.
        int a = str.charAt(0)-'a'+1;
        int b = (str.charAt(1) != '0')?
                (10-str.charAt(1))+'1' : 1;
        return(a+b*12);
    }

    /** mirrors the move at the vertical middle line of the board */
    public void reflect() {
        from = reflect(from);
        to = reflect(to);
        shoot = reflect(shoot);
    }

    private int reflect(final int n) {
        // Column c becomes 11-c with the row kept: 13 (column 1) gives 22 (column 10).
        return(n+11-n%12*2);
    }

    /** compares the move with the book string move mz
        of format fromtoshoot like "a1a2a3" */
    public boolean is_equal_to(String mz) {
        Move b = new Move();
        b.bookStringToMove(mz);
        return(this.equals(b));
    }

}
