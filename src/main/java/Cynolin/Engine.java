/*
 * Runs a selective, time-limited alpha-beta search for a game where each move slides a queen along
 * one of eight lines and then shoots from the landing square along a line. Each Engine handles one
 * ply and passes the reply search to next_eng, while static fields are shared by the whole chain:
 * the path in dep_m, depth_max, the time limit, the counters and breakRequest. AlphaBeta_topx2
 * runs the root with an aspiration window and widens it on failure, and AlphaBeta_topx_b2 recurses
 * through the chain. Moves come from gen_movelist (filtered by PreEval tests) or
 * gen_value_movelist, and evaluate hands EngEval a window adjusted for value mixing.
 */
package Cynolin;

public class Engine {
  static final int MAX_DEPTH = 8;
  static final int HASH_DEPTH = 9;  // >=MAX_DEPTH+1
  final static int EVALUATION_MAX = 555555;
  /**
   * Holds the move played at each depth of the current path, and Nmoves keys are built from it.
   */
  static Move dep_m[] = new Move[HASH_DEPTH];  // current tree
  Move prec_move;  // Move selected from precedent depth 0 search run
  static long startTime;
  static long TimeMax;
  static int depth_m; // max depth found
  static final int delay = 0;
  /**
   * Volatile, so a request written by another thread is seen by the running search; evaluate also
   * sets it once EVALUATION_MAX evaluations are counted.
   */
  static volatile boolean breakRequest = false;
  /**
   * Engine for the next ply; search and evaluate only call it while depth < 7, so the chain must
   * be linked before searching.
   */
  Engine next_eng;
  static final int[] queen_direction = MyConstants.queen_direction;
  static int qui_depth;
  float factor1 = 0.66f, factor2 = 0.66f, factor3 = 0.66f, factorV = 0.66f; // possibility factor f < 1
  float prec_value = -10000f;
  int depth;
  boolean quiescence;
  MoveList ml;
  Quiescence_Movelist mlq;

  static int beta0_beat; // limit of cut-offs above old_beta in the move loop
  int[]     board;
  EngEval   engev; // heuristic evaluation of current position
// values of parameters for Alphabeta()
  static int         depth_max2; // bigger values: longer runs
  float depth_inc1 = 0f, depth_inc2 = 0f;                // positiv values: longer runs
  Twomoves key2;
  Nmoves   key;        // key to identify position
  Move last_m; // last move made
  final Move dummy_move = new Move();
  final Move null_move  = new Move(); // null-move
  /**
   * Weight for blending a parent's prec_value with a child's evaluate_value.
   */
  static float mix= 0.5f; // depth_max- value mixing factor, various values depending on situation
  int topx;
  static int topc;
  Move topx_list[];
  /**
   * Root moves found here are passed over by AlphaBeta_topx_b2 at depth 0 only.
   */
  static int forbidden_n; static Move[] forbidden_moves;
  final int best_n = 12;        // best moves for output
  final int best_info3 = 8;
  static int evaluation_c = 0;    // number of evaluations leaf nodes
  static int nodes_c = 0;         // number of nodes
  static int depth_max = 0;       // nodes path max depth
  PreEval preEval;
  int selectivity;
  static float Delta = 1f;
  int local_depth_m; // depth found at last
  static float last_f = 1f; // last used selectivity factor f<1 (adaptive)
  static float style; // style offset for the move ordering factor

  public Engine(int depth,int[] in_board,EngEval in_engeval, PreEval prev) {
    this.depth=depth;
    ml = new MoveList(depth);
    mlq=new Quiescence_Movelist(in_board,EngEval.queens,in_engeval.neighbors,in_engeval.empty_list,in_engeval.zoneEval);
    this.board=in_board;
    engev=in_engeval;
    this.preEval=prev;
  }

////////////////////////////////////////////////////////////////////
//  top level Alpha-Beta search
  Move AlphaBeta_topx2(int side, int depth, int depth_maxL,
                       float alpha, float beta, boolean big_delta) {
    // Example: factor1 = 0.66 gives .97 - .33 = .64; factor1 = 0.2 gives .87, which is capped to
    // .70.
    mix= Math.min(.97f - factor1/2,.70f);
    depth_max = depth;
    depth_max2= depth_maxL;
    Move m;
    depth_m=0;
    topc=0;
    prec_value= -15000f;
    breakRequest = false;
    if (depth==0) {  // do not consider prec. move value
      prec_move = null;
    }
    // initial try of search window
    m = AlphaBeta_topx_b2(side, alpha - Delta,alpha,beta,beta,beta + Delta);

    // big delta re-search
    if (big_delta && (m==null || (m.value <= alpha || m.value >= beta)) && !breakRequest) {
      // Null comes from a timeout or from no root move beating alpha, so the full window is used
      // at once.
      if (m == null) {
        alpha = -10000f;
        beta  =  10000f;
        m = AlphaBeta_topx_b2(side,alpha,-10000f,beta, 10000f, 10000f);
      }
      else if (m.value <= alpha) {
        // Fail low: only the lower bound is opened.
        alpha= -10000f; // FAILLOW
        m = AlphaBeta_topx_b2(side, alpha,alpha,beta,beta,beta + Delta);
      }
      else { // m.value >= beta
        // Fail high: the upper bound goes to 10000 and the lower bound stays one Delta below
        // alpha.
        float low_alpha = alpha - Delta;
        beta  = 10000f; // FAILHIGH
        m = AlphaBeta_topx_b2(side, low_alpha,alpha,beta,beta,beta);
      }
      // failed again: full window
      if ((m==null || (m.value <= alpha || m.value >= beta)) && !breakRequest) {
        alpha= -10000f;
        beta = 10000f;
        m= AlphaBeta_topx_b2(side,alpha,-10000f,beta, 10000f, 10000f);
      }
    }

    // Falls back to the previous root result, or to a placeholder valued -10000 when there is
    // none.
    if (m == null) {
      // no move found
      if (prec_move==null) {
        m= new Move();
        m.value= -10000f;
        m.depth= depth_max;
      }
      else
        m = prec_move;
    }
    else
    if (m.value <= alpha) {
      // failed low: average with the precedent move value
      if (prec_move != null)
        m.value = (prec_move.value + m.value) / 2f;
      // The result is stored as a new Move, and so is its reply m.m, so it is a separate object
      // from the one in the move list.
      prec_move = new Move(m);
      if (m.m != null)
        prec_move.m = new Move(m.m);
      m = prec_move;
    }
    else {
      prec_move = new Move(m);
      if (m.m != null)
        prec_move.m = new Move(m.m);
      m = prec_move;
    }
    return m;
  }

  /**
   * Linear scan over the first forbidden_n entries with Move.equals; it returns false when
   * forbidden_n is 0.
   */
  static boolean is_forbidden(Move m) {
    for (int k = 0; k < forbidden_n; k++)
      if (m.equals(forbidden_moves[k])) return true;
    return false;
  }

////////////////////////////////////////////////////////////////////
//  top alpha-beta level recursion
  Move AlphaBeta_topx_b2(int side, float alpha,float old_alpha,float beta,float old_beta,float big_beta) {
    float value, max_value = -10001f;
    float top_alpha = old_alpha; // best value of topx_list, bound for killer moves
    Move  max_m=null,
      m = null, // current move
      m2= null, m3 = null, m4 = null;
    boolean cut_off_seen = false; // set once a successor reports cut-offs; freezes top_alpha
    int  i = 0, bb = -1;
    if (System.currentTimeMillis() - startTime >= TimeMax || breakRequest)
      return null;
    // null-move pruning
    if ((depth < 2 || mix * prec_value - (1 - mix)*dep_m[depth-2].evaluate_value > big_beta)
        && prec_value > 5.5f + big_beta + 2f*Math.max(0, depth_max - depth)) {
      nodes_c++;
      // Sides are 1 and 2, so 3 - side is the opponent; this is the static value of passing.
      value= -evaluate(3 - side, dummy_move);
      if (value > 2f * Math.max(0, depth_max - depth) + big_beta + 1.5f) {
        // only try null first
        if (depth >= depth_max/2)
          return null;
        // Verification: a one-ply search by the opponent after a null move, with selectivity 60
        // and a zero window at -(big_beta + 2); depth_max and selectivity are restored afterwards.
        int sele = next_eng.selectivity;
        int t_d_m = depth_max;
        depth_max= depth + 1;
        next_eng.depth_inc1= next_eng.depth_inc2= 0f;
        dep_m[depth]= next_eng.last_m= null_move;
        dep_m[depth].m= null;
        nodes_c++;
        next_eng.prec_value= evaluate(side, dummy_move);
        next_eng.selectivity = 60;
        value= big_beta + 2;
        m= next_eng.AlphaBeta_topx_b2(3-side, -10000, -10000, -value, -value, -value);
        depth_max= t_d_m;
        next_eng.selectivity = sele;
        if (m != null && -m.value > value)
          return null;
      }
    }
    for (i = 0; i < topx; i++)
      topx_list[i]= null;
    m = m2 = m3 = m4 = null;
    local_depth_m= depth;
    // i = -1 tries one early move (the stored reply or the first killer), i = 0 generates the
    // list, and i > 0 walks it; max_i = 2 only lets the loop start.
    i = -1;
    int max_i = 2;
    // Searching continues below beta, or below big_beta while fewer than beta0_beat moves have
    // exceeded old_beta.
    while (i < max_i
        && (max_value < beta
         || (max_value < big_beta && bb < beta0_beat))) {

      if (i > 0) {
        if (quiescence)
          m = mlq.next();
        else
          m = ml.next();
      }
      else {
        if (i < 0) {
          // killer phase: reply of the last move, then killer moves
          if (depth > 0) {
            m = null;
            if (i == -1) {
              // The reply stored with the previous move by an earlier search is used only if it is
              // still legal here.
              if (last_m.m != null) {
                m = last_m.m;
                if (!ml.legal_move(board,m,side)) m=null;
              }
              ml.killer_start();
            }
            if (m2 == null) {
              if (m==null && !quiescence) {
                m = ml.next_killer(board, side);
                if (m!=null && m.equals(last_m.m))
                  m= ml.next_killer(board, side);
              }
              // With no reply or killer, the list is generated in this same pass.
              if (m==null) i=0;
              m2 = m;
            }
          }
          else
            i ++;
        }
        if (i==0) {
          // generate the move list
          if (quiescence) {
            mlq.generate_quiescence_movelist(4*side - 4,engev.empty_count);
            mlq.start();
            max_i= mlq.length();
            m = mlq.next();
          }
          else {
            if (depth == 0 && depth_max > 0) {
              gen_value_movelist(side);
            }
            else
              gen_movelist(side, true);
            int select = selectivity;
            // Beyond depth_max the count is capped at 42.
            if (depth > depth_max) // QUIESCENCE
              max_i = 42;
            else
            if (depth > 1) {
              // Example: select 10 and last_f 0.5 give 2.75 - 1.175 = 1.575, so 15 moves; last_f 1
              // gives 4, so the floor of 10 applies.
              max_i= Math.min(222,Math.min(ml.length(),Math.max(select,(int) (select*(2.75f-2.35f*last_f)))));
            }
            else if (depth == 1) {
              // Example: select 10 and last_f 0.5 give a factor of 1.0, so 10 moves.
              max_i= Math.min(ml.length(),Math.max(select,(int) (select*(2f-2f*last_f))));
            }
            else if (depth <= depth_max)  // depth 0 ROOT
              max_i= Math.min(ml.length(), select);

            // Example: max_i 16 at depth 2 gives max(12, 10) = 12.
            ml.start(Math.max(max_i - max_i/4,max_i-depth*3),factor2);

            m = ml.next();
          }

          // No legal moves: the position's own evaluation is returned as a terminal move, and
          // evaluation_c is decremented so it is not counted.
          if (max_i == 0) {
            m = new Move();
            m.depth_m = depth;
            m.depth   = depth_max;
            m.value = evaluate(side, m);
            evaluation_c--;
            return m;
          }
        }
      }
      // skip a move already tried in the killer phase
      if (i>=0 && m!=null && (m.equals(m2) || m.equals(m3) || m.equals(m4))) {
        i++;
        if (quiescence) m=mlq.next();
        else m=ml.next();
      }
      // at the root, the moves that find_book_move forbids are passed over
      if (depth == 0 && m != null && is_forbidden(m)) m = null;
      i ++;

      if (m != null) {
        // In quiescence, the Move object already hashed under this key replaces m, bringing its
        // earlier value and reply.
        if (quiescence && depth <= HASH_DEPTH) {
          Object m_key = create_key(m);
          Object lm = ml.movevalue_hash.get(m_key);
          if (lm != null)
            m = (Move)lm;
        }

        dep_m[depth] = m;
        // Every non-null move is made here and undone at the end of the loop body, before any
        // return.
        engev.do_move(m);
        nodes_c++;
        if (depth < 7) {
          next_eng.mlq.init();
        }

        if (m.completely_evaluated < 5) {
          // A move never evaluated before, taken from the list, gets the narrow window (alpha,
          // big_beta); the other cases use the full window.
          if (m.completely_evaluated == 0 && i > 0)
            m.evaluate_value = evaluate(3 - side, m, alpha, big_beta);
          else {
            if (i > 0)
              evaluation_c--;
            m.evaluate_value = evaluate(3 - side, m, -10000, 10000);
          }
        }

        Move ret;
        if (depth < 7) {
          next_eng.prec_value= m.evaluate_value;
          next_eng.last_m= m;
          int dmax= depth_max2;
          // The child runs in quiescence once this ply reaches depth_max.
          next_eng.quiescence= depth >= depth_max;
          if (!(depth >= dmax && depth < qui_depth)) {
            // quick pre-search with depth_max = depth + 1 when no reply is known
            if ( m.m==null && depth < dmax - 1) {
              next_eng.depth_inc1= next_eng.depth_inc2= 0f;
              int t_d_m = depth_max;
              depth_max= depth + 1;
              next_eng.AlphaBeta_topx_b2(3 - side,-big_beta, -beta, -old_alpha, -top_alpha, -alpha);
              depth_max= t_d_m;
            }
            next_eng.depth_inc1 = depth_inc2 + m.depth_inc;
            next_eng.depth_inc2 = depth_inc1 + m.depth_inc / 2f;
            if (depth < dmax) {
              // Negamax window: the child's alpha is -big_beta and its big_beta is -alpha, with
              // beta and old_alpha swapped in the same way.
              ret = next_eng.AlphaBeta_topx_b2(3 - side,-big_beta, -beta, -old_alpha, -top_alpha, -alpha);
            } else { // Quiescence
              next_eng.quiescence= true;
              // Example: mix 0.64, prec_value 2 and evaluate_value -3 give 0.72 + 1.92 = 2.64.
              if (depth != 0 && m.empty != 0)
                value= (1-mix)*prec_value - mix*m.evaluate_value;
              else
                value= -m.evaluate_value;
              if (value > alpha && m.empty > 0) {
                // Example: value 3 and alpha 1 give three = 1. A child result at or below -3 is
                // dropped; a result of -1 becomes (-1 - 3)/2 = -2.
                float three = value - 2*alpha;
                ret= next_eng.AlphaBeta_topx_b2(3 - side, -value,-value,three,three,three);
                if (ret!=null) {
                  if (-value >= ret.value)
                    ret = null;
                  else if (ret.value < three)
                    ret.value= (ret.value-value)/2f;
                }
              }
              else
                ret = null;
            }
          }
          else
            ret= null;
        }
        else
          ret= null;

        // Results are used only while time remains.
        if (System.currentTimeMillis() - startTime < TimeMax && !breakRequest) {
          if (ret != null) {
            // A result from a shallower tree is pushed high so it is ordered first. Example:
            // big_beta 1 and ret.depth_m 3 give 1 + 500 + 0.001.
            if (ret.depth != depth_max) {
              // evaluate moves at higher level first
              value = Math.max(big_beta,old_beta)
              + (best_info3 - ret.depth_m)*100 + 0.001f;
            }
            else value= -ret.value;
            if (ret.depth_m >= m.depth_m) {
              m.depth_m= ret.depth_m;
              // from == -2 marks the no-move placeholder built at the end of this method.
              if (ret.from != -2) // failed cut-off has little significance
                m.m= ret;
              if (ret.depth + ret.sel_depth > local_depth_m)
                local_depth_m= ret.depth + ret.sel_depth;
              if (ret.depth_m > local_depth_m)
                local_depth_m = ret.depth_m;
            }
          }
          else {
           // Without a child result, a move above the leaves is valued just under the bounds so it
           // cannot enter topx_list; leaves take the blended or exact evaluation.
           if (depth < depth_max)
             value= Math.min(alpha, top_alpha) - 1f;
           else if (depth > 0 && m.empty > 0)
             value= (1 - mix)*prec_value + (-m.evaluate_value)*mix;
           else
             value= -m.evaluate_value; //exact
          }
          if (depth == 0) {
            if (depth_max == 0) m.depth_m= 0;
            if (ret != null) m.depth_m= ret.depth_m;
            if (m.sel_depth > local_depth_m)
              local_depth_m= m.sel_depth;
            if (m.depth_m > depth_m) {
              depth_m = m.depth_m;
            }
            long time = System.currentTimeMillis();
            m.ev_time= (int)(time - startTime);
            m.ev_c   = evaluation_c;
          }
          // depth < 0 marks a move not valued yet; its value is stored and hashed once.
          if (m.depth < 0) {
            if (depth != 0 && (ret != null || m.empty != 0))
              m.value= (1f-mix)*prec_value + (-m.evaluate_value)*mix;
            else
              m.value = -m.evaluate_value;
            m.depth = Math.min(depth, depth_max);
            m.value_exact= 0;
            if (depth <= HASH_DEPTH)
              ml.movevaluehash_put(m, create_key(m));
          }
          if (value > alpha) {
            m.depth = depth_max;
            m.value = value;
            if (ret != null && ret.bb >= 0)
              cut_off_seen = true;
            // The condition amounts to ret != null and ret.bb >= beta0_beat: 1 on the ply before
            // depth_max, 2 higher up.
            if (      depth < depth_max
                      && (ret == null || ret.bb >= beta0_beat)
                      && ret != null) {
              if (depth == depth_max - 1)
                m.value_exact = 1;
              else
                m.value_exact = 2;
            }
            else
              m.value_exact = 0;
            if (value > max_value) {
              max_value = value;
              max_m = m;
            }
            // bb counts moves beyond old_beta; the loop condition compares it with beta0_beat.
            if (value > old_beta)
              bb++;

            // killer statistics
            if (value > top_alpha && depth < depth_max) {
              Twomoves tm2;
              if (depth==0) tm2= null;
              else tm2=new Twomoves(last_m,m);
              ml.killer_put(m,tm2,1);
            }

            // Insert into topx_list ordered by value at current level
            int pos;
            // The list is ordered by value_exact first, then by value in descending order;
            // inserting shifts later entries down and the last one falls off.
            for (pos=0;
            pos < topx && topx_list[pos] != null
            && (m.value_exact > topx_list[pos].value_exact || (m.value_exact == topx_list[pos].value_exact
            && m.value < topx_list[pos].value)); pos++);
            if (pos < topx) {
              for (int j = topx-1; j > pos; j--)
                topx_list[j]= topx_list[j-1];
              topx_list[pos]= m;
            }
            // Example: best 5, topx-th value 2 and Delta 1 give alpha = max(4, 2) = 4.
            old_alpha = topx_list[0].value;
            if (!cut_off_seen)
              top_alpha= old_alpha;
            if (topx_list[topx-1] != null)
              alpha= topx_list[topx-1].value;
            alpha = Math.max(old_alpha - Delta,  alpha);
            if (depth == 0) topc++;
          }
        }
        engev.undo_move(m);
        if (System.currentTimeMillis() - startTime < TimeMax && !breakRequest)
          continue;
        // time out or break: return the best move found before the current one
        if (max_m != m && max_m != null) {
          max_m.depth_m= local_depth_m;
          if (max_m.depth < depth_max)
            max_m.value = alpha - 0.001f;
          return max_m;
        }
        return null;
      }
    }
    // Normal exit: search statistics are recorded on the best move and it is stored as a killer.
    if (max_m!=null) {
      max_m.depth_m= local_depth_m;
      max_m.bb= bb;
      max_m.ev_i= i;
      if (max_m.depth < depth_max)
       max_m.value = alpha - 0.001f;

      if (depth > 0) max_m.depth_m= local_depth_m;
      if (depth >= 1) {
        Twomoves tm2;
        tm2=new Twomoves(last_m,max_m);
        ml.killer_put(max_m,tm2,1);
      }
      else if (depth == 0 && depth_max > 0) {
        ml.killer_put(max_m, null,1);
      }
    }
    else if (depth > 0) {
      // No move beat alpha: this placeholder is valued alpha - 1 and marked with from = -2.
      max_m = new Move(); max_m.depth = -1; max_m.from = -2;
      max_m.value = alpha - 1f;
      max_m.depth_m= local_depth_m;
    }
    return max_m;
  }

  /**
   * Evaluates with the full window.
   */
  public float evaluate(int side, Move m) {
    return evaluate(side, m, -10000, 10000);
  }
  /** Heuristic evaluation for side, with the alpha-beta window adapted to the value mixing.
   * @param side - player
   */
  private float evaluate(int side, Move m, float alpha, float beta) {
    evaluation_c ++;
    if (evaluation_c >= EVALUATION_MAX)
      breakRequest = true;
    float _newalpha = 0f;
    float _newbeta  = 0f;
    if (depth <= 0)
      _newalpha = -beta;
    else
      _newalpha= Math.min(-beta, (prec_value*(1-mix) - beta) / mix);
    if (depth <= 0)
      _newbeta = -alpha;
    else
      _newbeta = Math.max (-alpha,(prec_value*(1-mix) - alpha) / mix);
    Quiescence_Movelist last_qml;
    if (depth >= 7)
      last_qml= null;
    else
      last_qml = next_eng.mlq;
    return engev.evaluate(side, m, last_m, last_qml, _newalpha, _newbeta);
  }


//////////////////////////////////////////////////////////////////////
  public void print_best_n(int p) {
    // Generates the value list and draws at most 12 moves from it; it returns at once if a break
    // was requested.
    if (breakRequest)
      return;
    int i = 0;
    this.gen_value_movelist(p);
    this.ml.start(Math.max(best_n,12), factor2);
    Move m= null;
    while (i < Math.max(best_n,12) && ((m = ml.next()) != null)) {
      i++;
    }
  }

//////////////////////////////////////////////////////////////////////
  protected void gen_movelist(int p, boolean generate) {
    engev.init_neighbors();
    engev.init_analyze(p);
    engev.init_mob_q(p);

    int dmin = engev.determine_dmin();
    float empty= engev.determine_empty2();

    // possibility factors
    factor1= (0.82f * empty)/92f;
    factor2 = (factor1) * empty / 92f;
    // affects move eval, move order
    factor3= factor2 * factor1;
    factorV= (0.5f+style)*factor2 + 3f*factor3;

    // key (built from the path in dep_m) and key2 (the last move) are shared by every move
    // generated in gen_shotlist, which fills in their last slot.
    if (depth > 1 && depth < HASH_DEPTH)
      key = new Nmoves(dep_m, depth);
    key2= new Twomoves(last_m, null);

    int m4x, move_limit2;
    // Fewer empty squares allow more moves: 100 in the endgame, down to a floor based on dmin in
    // the opening.
    if (empty < 20) { // ENDGAME
      m4x = 100;
      move_limit2= m4x;
    }
    else if (empty < 35) { // END/MIDDLEGAME
      m4x = Math.max(20, dmin + 3);
      move_limit2= Math.max(20, dmin + 3);
    }
    else if (empty < 50) { // MIDDLEGAME
      m4x = Math.max(5, dmin + 2);
      move_limit2= Math.max(4, dmin + 1);
    }
    else { // OPENING
      m4x = Math.max(4, dmin + 2);
      move_limit2= Math.max(3, dmin + 1);
    }
    ml.init();
    // For q = 1..4, the index runs from 4p - 1 down to 4p - 4, which are side p's four queens.
    for (int q = 1; q < 5; q++)
      if (!breakRequest)
        gen_qmovelist(EngEval.queens[p*4 - q], m4x, move_limit2);
  }
//////////////////////////////////////////////////////////////////////
  protected void gen_qmovelist(int from, int move_limit, int move_limit2) {
    int to, dir;
    preEval.fastEval1(from,factor1);
    int piece = board[from];
    // Walks stop at the first nonzero square, so every line must end on one.
    board[from] = 0; // lift the queen so its square counts as free
    for (int i = 0; i < 8; i++) {
      dir = queen_direction[i];
      to= from + dir;
      while (board[to] == 0) {
        if (preEval.test_to(to, move_limit))
          gen_shotlist(from, to, move_limit2, piece);
        to += dir;
      }
    }
    board[from] = piece;
    preEval.undofastEval1(from);
  }
//////////////////////////////////////////////////////////////////////
  protected void gen_shotlist(int from, int to, int move_limit2, int piece) {
    int shoot, dir;
    preEval.fastEval2(to);
    for (int i = 0; i < 8; i++) {
      dir= queen_direction[i];
      shoot= to + dir;
      while (board[shoot] == 0) {
        // The vacated start square is always allowed as a shot target, even when test_shoot
        // rejects it.
        if (preEval.test_shoot(shoot, move_limit2) || shoot == from) {
          Move m = new Move(from, to, shoot);
          m.fvalue = preEval.fastEvaluate(shoot,factor2,factor3,factorV);
          // The move-list key depends on depth: Twomoves at depth >= HASH_DEPTH, the path key at
          // 2..8, key2 at depth 1 and the move itself at root; key and key2 are updated in place.
          if (depth >= HASH_DEPTH) {
            ml.put(m, new Twomoves(last_m,m), null);
          }
          else if (depth >= 2) {
            key.mo[depth] = m;
            key2.m2= m;
            ml.put(m, key2, key); // killer_move
          }
          else if (depth == 1) {
            key2.m2= m;
            ml.put(m, key2, key2);
          }
          else if (depth == 0)
            ml.put(m, null, m);
        }
        shoot += dir;
      }
    }
    preEval.undofastEval2(to);
  }


//////////////////////////////////////////////////////////////////////
  protected void gen_value_movelist(int p) {
    engev.init_analyze(p);
    ml.init();
    for (int q = 1; q < 5; q++)
      if (!breakRequest)
        gen_value_qmovelist(EngEval.queens[p*4 - q]);
  }

//////////////////////////////////////////////////////////////////////
  protected void gen_value_qmovelist(int from) {
    int to, dir;
    int piece = board[from];
    board[from] = 0; // lift the queen so its square counts as free
    for (int i = 0; i < 8; i++) {
      dir = queen_direction[i];
      to= from + dir;
      while (board[to] == 0) {
        gen_value_shotlist(from, to, piece);
        to += dir;
      }
    }
    board[from] = piece;
  }

//////////////////////////////////////////////////////////////////////
  protected void gen_value_shotlist(int from, int to, int piece) {
    int shoot, dir;
    for (int i = 0; i < 8; i++) {
      dir = queen_direction[i];
      shoot = to + dir;
      while (board[shoot] == 0) {
        Move m = new Move(from, to, shoot);
        // Only depths 0 and 1 add moves here.
        if (depth == 1) {
          Twomoves tm=new Twomoves(last_m,m);
          ml.put_if_valuable(m,tm);
        }
        else if (depth == 0)
          ml.put_if_valuable(m, m);
        shoot += dir;
      }
    }
  }

  /**
   * Depths 2..HASH_DEPTH use a path key after writing m into dep_m, depth 1 uses a Twomoves key
   * and the other depths use the move itself.
   */
  public Object create_key(Move m) {
    Object key = m;
    if (depth >= 2 && depth <= HASH_DEPTH) {
      dep_m[depth]= m;
      key= new Nmoves(dep_m, depth);
    }
    else if (depth == 1)
      key = new Twomoves(last_m, m);
    return key;
  }
}
