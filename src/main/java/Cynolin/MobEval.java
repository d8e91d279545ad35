/*
 * Scores how mobile the eight queens are on a 144-entry board, where index to stands for row to/12
 * and column to%12. determine_mobility_c first sums neighbor counts around each empty square into
 * n2. It then runs determine_mob_q on each queen and turns the result into a signed score with
 * determine_value and boundary_malus. determine_mob_q returns its results through the fields
 * mobi_q, indi_dir, esc_test, bes_to and bes2_to. Each call overwrites them, so callers such as
 * init_mob_q copy them out straight away. The constructor keeps references to the caller's arrays,
 * so this class and the caller share them.
 */
package Cynolin;

/** mobility evaluation of the queens */
public class MobEval {
  static final int DEPTH_MAX = 3;
  static final float freedom1 = 1.99f;
  static final float freedom2 = 3.99f;
  static final float zone1 = 52.0f;
  static final float zone2 = 62.0f;
  static final float[] nt_value = {10.0f, 8.0f, 8.0f, 8.0f, 7.9f, 7.7f, 7.4f, 7.0f, 6.6f, 6.0f, 5.0f, 0.0f};
  static final int[] queen_direction = EngEval.queen_direction;
  static final float[] exp2m = EngEval.exp2m;

  DistEval distEval;
  int[] board;
  int[] queens;
  /**
   * Holds two rows, picked by whether the queen's square holds the given color; determine_mob_q
   * only walks a direction whose first square has a negative entry.
   */
  int[][] b_analyze;
  float[] neighbors;
  float[] neighbors2;
  float[] mob_q;
  int[] ind_dir;

  final int escape_territory_min = 7+2*2;

  final int escape2_territory_min = 10*2;

  int[] ana = new int[144];
  float[] n2 = new float[144];
  Move[][] moves = new Move[3][1000];
  int[] moves_max = new int[3];
  float[] mob_value = new float[8];
  int[] index = new int[8];
  int[] mob_status = new int[8];
  int depth = 0;
  int[] bbox = new int[64];
  int indi_dir;
  float mobi_q;
  int bes_to;
  int bes2_to;
  int d_max;
  int d2_max;
  int nt_territory;
  int[] best_to = new int[8];
  int[] best2_to = new int[8];
  boolean[] escape_test = new boolean[8];
  boolean esc_test;
  Move_nt[][] nt_moves = new Move_nt[3][1000];
  int[][] nt_old = new int[3][18];
  int[] nt_moves_max = new int[3];
  int whos_turn;
  int[] nt = new int[12*12];
  int[] neighbor_nr = new int [12*12];
  int nt_color;
  int[] empty_list;
  int empty1;

  public MobEval(DistEval cynolin_disteval, int[] b, int[] q, int[][] ba,
                 float[] neigh, float[] neigh2, float[] mobq, int[] ind_d,
                 int[] empt_l) {
    distEval = cynolin_disteval;
    board = b;
    queens = q;
    b_analyze = ba;
    neighbors = neigh;
    neighbors2 = neigh2;
    mob_q = mobq;
    ind_dir = ind_d;
    for (int i = 0; i < 12*12; i++) {
      nt[i] = 0;
      neighbor_nr[i] = 0;
    }
    nt_color = 0;
    empty_list = empt_l;
  };

  /** determine total mobility for all 8 queens */
  public float determine_mobility_c(Move m, int color, float king_scale,
                                    float player_mobility, float feat3,
                                    float feat7, float feat11, int empty) {
    int i, j;
    float total = 0;
    float k, k2;
    // Only squares listed in empty_list[0..empty) are refreshed, so any other n2 entries keep
    // their old values.
    init_neighbors2(empty,n2);
    whos_turn = color;
    // Starts with the queens of the side to move; q = 4 - q then switches to the other four, so
    // for color 1 the order is queens 4..7 and then 0..3.
    int q = (color != 1)?0:4;
    for (i = 0; i < 2; i++) {
      for (j = q; j < q + 4; j++) {
        // determine color index
        int qc = (board[queens[j]] == color)?1:0;
        determine_mob_q(j, b_analyze[qc], n2);
        // Queens of color are scored negatively against zone1 (52), and the others positively
        // against zone2 (62).
        if (board[queens[j]] == color) {
          k = -1.0f;
          k2 = zone1;
        } else {
          k = 1.0f;
          k2 = zone2;
        };
        mob_value[j] = k * (determine_value(mobi_q,k2,king_scale)
                            +
                            boundary_malus(queens[j],
                                               (board[queens[j]] == color)));
        total += mob_value[j];
      };
      q = 4-q;
    };
    m.completely_evaluated = 5;
    return(total);
  };

  /** inits the value of each field (empty) square */
  public void init_neighbors2(int empty, float[] n2) {
    for (int j = 0; j < empty; j++) {
      float neigh = 0;
      int to = empty_list[j];
      for (int d = 0; d < 8; d++) {
        // A square's room is the sum of neighbors over its eight adjacent squares.
        neigh += neighbors[to+queen_direction[d]];
      }
      n2[to] = neigh;
    };
  };

  /** inits mobility of all queens */
  public void init_mob_q(int color) {
    for (int w = 0; w < 8; w++) {
      int su = queens[w];
      int su2 = (board[su] == color)?1:0;
      determine_mob_q(w, b_analyze[su2],neighbors2);
      ind_dir[w] = indi_dir;
      mob_q[w] = mobi_q;
      escape_test[w] = esc_test;
      best_to[w] = bes_to;
      best2_to[w] = bes2_to;
    };
  };

  /** computes the raw value of all connections including
      square values and some other features */
  private void determine_mob_q(int w, int[] ana, float[] n2) {
    int d, to, od = 0, od_prev = 0, od2 = 0;
    float mobility = 0, max_tiefe = 0, man_q_m = 0;
    int su = queens[w];
    int wo = board[su];
    indi_dir = 0;
    float n;
    bes2_to = bes_to = -1;
    float bes = 0, bes2 = 0, bes3 = 0, bes4 = 0;
    // rooms used to pick the best target squares
    float room_top = 0, room_second = 0;
    for (d = 0; d < 8; d++) {
      int d0 = queen_direction[d];
      to = su+d0;
      n  = 0;
      float room = 0;
      int ttf = 0;
      int bw1 = ana[to];
      // Each walk stops at the first occupied square; ttf counts the empty squares passed.
      if (bw1 < 0) {
        for (; board[to] == 0; to += d0) {
          int b1 = to/12;
          int b2 = to-12*b1;
          // Squares on row or column 1 or 10 count half toward man_q_m.
          float to_korr = (b2 == 1 || b2 == 10 || b1 == 1 || b1 == 10)?
            0.5f : 1.0f;
          float ne = neighbors[to];
          ttf++;
          // exp2m is indexed by distance, so the first square uses exp2m[1].
          man_q_m += exp2m[ttf]*ne*to_korr;
          if (ne > n) { n = ne;};
          float bb2 = n2[to];
          // A square counts as a target only when it raises this direction's room; it then enters
          // the running top two, so bes_to and bes2_to hold the squares with the highest and
          // second-highest n2 across all directions.
          if (bb2 > room) {
            room = bb2;
            if (room > room_second) {
              if (room > room_top) {
                room_second = room_top;
                room_top = room;
                bes2_to = bes_to;
                bes_to = to;
              } else {
                room_second = room;
                bes2_to = to;
              }
            }
          };
        };
        // A direction counts as an exit only with at least three empty squares; od and od_prev
        // hold the last two such offsets.
        if (ttf > 2) { od_prev = od; od = d0; od2++;};
        // Keeps the four largest per-direction rooms, bes being the largest.
        if (room > bes) {
          bes4 = bes3; bes3 = bes2; bes2 = bes; bes = room;
        } else if (room > bes2) {
          bes4 = bes3; bes3 = bes2; bes2 = room;
        } else if (room > bes3) {
          bes4 = bes3; bes3 = room;
        } else if (room > bes4) {
          bes4 = room;
        };
        mobility += n/16;
        // Only directions whose best neighbor value exceeds 3 count. For example, n = 4 with ttf =
        // 3 adds 3*(4/2-1) = 3 to max_tiefe.
        if (n > 3) {
          indi_dir++;
          max_tiefe += (n <= 4)?ttf*(n/2-1):ttf;
        };
      };
    };
    // Below four such directions the depth bonus shrinks: indi_dir = 2 with max_tiefe = 6 adds
    // 2*6/16 = 0.75.
    if (indi_dir < 4) {
      mobility += indi_dir*max_tiefe/16;
    } else {
      mobility += max_tiefe/4;
    };
    // The largest room is weighted 0.5, the second 0.67, the third 0.83 and the fourth 1.0.
    mobility += (0.83f*bes3+bes4+0.67f*bes2+0.5f*bes)/42;
    mobi_q = man_q_m + mobility;
    // With two exits, esc_test is false when their offsets differ by 1, 11, 12 or 13; with fewer
    // exits it is false, and with three or more it is true.
    if (od2 <= 2) {
      if (od2 == 2) {
        int od3 = Math.abs(od-od_prev);
        esc_test = (od3 == 1 || od3 == 11 || od3 == 12 || od3 == 13)?false:true;
      } else {
        esc_test = false;
      };
    } else {
      esc_test = true;
    };
  };

  /** converts the raw queen mobility into an evaluation value */
  private float determine_value(float mobi_q, float zone, float fak) {
    // The value is nonzero only below trans. With zone 52 and fak 0, trans = 11.44, so mobi_q = 0
    // gives 1*(5+5) = 10 and mobi_q >= 11.44 gives 0.
    float trans = zone*(0.22f+fak);
    return((mobi_q < trans) ?
           ((trans-mobi_q)/trans)*((trans-mobi_q)/trans)
           *(5/(1+1.2f*mobi_q)+5)
           : 0.0f
          );
  };

  /** calculates the boundary malus of the queen on square s */
  private int boundary_malus(int s, boolean mine) {
    int malus = 0;
    // A queen is examined only if it stands on a boundary line, in a corner zone, or has fewer
    // than 4.99 neighbors (5.99 for a queen not of the side named by mine).
    if (boundary(s) || corner(s) || neighbors[s] < (mine?0:1)+4.99f)
      {
        int od = 0, od2 = 0, od3 = 0, boundary_second = 0;
        for (int dir = 0; dir < 8; dir++) {
          int d0 = queen_direction[dir];
          int to = s+d0;
          if (!boundary(to)) {
            // Skips empty squares that are low-freedom, corner or boundary; the direction counts
            // as an exit only if an empty square lies beyond them.
            while (board[to] == 0 && (
                                      (neighbors[to] <= freedom1) || corner(to)||boundary(to)))
              {
                to += d0;
              };
            if (board[to] == 0) {
              od2++;
              od3 = od;
              od = d0;
            };
          } else {
            // Along a boundary line, an empty square reached this way sets boundary_second.
            int steps = 0;
            // steps++ <= 2 makes the walk pass at least the first three empty squares.
            while (board[to] == 0 &&
                   (steps++ <= 2 || neighbors[to] <= 4.99f||corner(to)))
              to += d0;
            if (board[to] == 0) {
              od2++;
              od3 = od;
              od = d0;
              boundary_second = 1;
            };
          };
        };
        // Three or more exits give 0, except that three exits including a boundary one give 1 for
        // a queen not of that side.
        if (od2 == 3 && (boundary_second != 0) && !mine) {
          malus = 1;
        } else if (od2 <= 2) {
            // A queen of that side with two exits gets 1 only when they are opposite offsets and
            // one runs along a boundary.
            if (od2 == 2 && mine) {
              malus = (boundary_second!= 0 &&
                       (od3 == -od))?1:0;
            } else if (od2 == 2) {
              // The other side's queen with two neighbouring exits gets 2.
              int od4 = Math.abs(od3-od);
              if (od4 == 1 || od4 == 11 || od4 == 12 ||
                  od4 == 13)
                malus = 2;
              else
                malus = (boundary_second != 0)?1:0;
            } else {
              // With one exit or none, the other side gets 2; a queen of that side gets 2 with
              // none and 1 with one exit along a boundary, otherwise 0.
              if (!mine) {
                malus = 2;
              } else {
                if (od2 == 1) {
                  malus = (boundary_second != 0)?1:0;
                } else {
                  malus = 2;
                };
              };
            };
        } else {
          malus = 0;
        };
      } else malus = 0;
    return(malus);
  };

  private final boolean boundary(int to) {
    int b1, b2;
    // Folds both coordinates so that 1 and 10 both map to 1; for example to = 22 gives column 10,
    // folded to 1, so it is a boundary square.
    b1 = to%12; b2 = to/12;
    if (b1 > 5) b1 = 11-b1;
    if (b2 > 5) b2 = 11-b2;
    if (b1 == 1 || b2 == 1) return(true);
    return(false);
  };

  private final boolean corner(int to) {
    int b1, b2;
    b1 = to%12; b2 = to/12;
    if (b1 > 5) b1 = 11-b1;
    if (b2 > 5) b2 = 11-b2;
    // True when both folded coordinates are below 3; for example to = 26 (row 2, column 2) is a
    // corner square.
    if (b1 < 3 && b2 < 3) return(true);
    return(false);
  };
}
