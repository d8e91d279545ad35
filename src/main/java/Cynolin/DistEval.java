/*
 * Computes per-square reachability maps for one side's queens on a 12 by 12 padded board array.
 * Each search copies the board into dist, starts from the side's queens and grows breadth-first,
 * writing a falling negative level into every newly reached square. The variants differ in the
 * step taken (whole queen slides, single king steps, or one slide then king steps) and in what
 * they record per square: queen bits, first-move direction codes or nothing. count_who then
 * compares two sides' queen-bit maps over the empty squares.
 */
package Cynolin;

public class DistEval {

   /**
    * Maps queen_nr to a one-bit queen mark; numbers 4 to 7 reuse the bits of 0 to 3, so each
    * side's queens get bits 1, 2, 4 and 8.
    */
   static final int[] exp2 =
         {1, 2, 4, 8, 1, 2, 4, 8};
   /**
    * Gives direction d the bit 1 << d; callers multiply it by 16 so it sits above the four queen
    * bits.
    */
   static final int[] exp2b =
         {
               1, 2, 4, 8,
               1 << 4, 1 << 5, 1 << 6, 1 << 7};
   static final int[] queen_direction =
         EngEval.queen_direction;
   final int size_x = 10;
   final int size_y = 10;
   int[] who = new int[4];
   int[] board, queens, queen_nr, empty_list;

   public DistEval(int[] _board, int[] _queens,
         int[] _queen_nr, int[] _empty_list) {
      board = _board;
      queens = _queens;
      queen_nr = _queen_nr;
      empty_list = _empty_list;
   }

   // copies the board into dist and collects the side's queens as start squares
   private int init_dist_step1(int side, int[] dist, int[]bits, int[] buffer) {
      int count = 0;
      // Empty squares read 0 in the copy, and any nonzero cell blocks a slide unless it equals the
      // current level.
      System.arraycopy(board, 0, dist, 0, (size_x+2)*(size_y+2));
      for (int k = 1; k < 5; k++) {
         // A side owns queen slots side*4-4 to side*4-1, so side counts from 1. A slot is skipped
         // if it is negative or its square no longer holds that side.
         int square = queens[(side*4) - k];
         if (square >= 0 && board[square] == side) {
            if (bits != null)
                bits[square] = exp2[queen_nr[square]];
            buffer[count++] = square;
         }
      }
      return count;
   }

   public void init_dist1(int side, int[] dist, int[] bits,
         int[] moves) 
   {     
         // Breadth-first search over queen moves: buffer is the current frontier and next_buffer the
         // next. Both are shared arrays of EngEval, so these searches must not run concurrently.
         int[] buffer = EngEval.h1, next_buffer = EngEval.h2;
         // Levels count down from -2, so a square's move distance is -1 minus its entry: -2 means
         // one move, -4 three.
         int level = -2, buffer_filled = 0;
         for (buffer_filled = init_dist_step1(side, dist, bits, buffer); buffer_filled > 0;) {
            int next_buffer_filled = 0;
            for (int j = 0; j < buffer_filled; j++) {
               int from = buffer[j];
               for (int d = 0; d < 8; d++) {
                  int delta = queen_direction[d];
                  // A slide runs over empty squares, which take this level, and over squares
                  // already given this level in this round, which only gain the source's bits. Any
                  // other value ends it, including a square of an earlier round, which slides on
                  // from itself.
                  for (int to = from + delta; dist[to] == 0
                        || dist[to] == level;) {
                     for (; dist[to] == 0;) {
                        dist[to] = level;
                        // First arrival copies the source's queen bits; a queen with bit 2 leaving
                        // in direction 3 gives moves 2 + 8*16 = 130.
                        bits[to] = bits[from];
                        // moves holds the queen bit plus the first step's direction in bits 4 to
                        // 11 (exp2b[d] times 16). Later rounds inherit it unchanged.
                        if (level < -2)
                           moves[to] = moves[from];
                        else
                           moves[to] = bits[from]
                                 + (exp2b[d] * (1 << 4));
                        next_buffer[next_buffer_filled++] = to;
                        to += delta;
                     }

                     for (; dist[to]
                           == level; to += delta) {
                        // Ties within a round merge queen bits but keep the first arrival's moves
                        // code.
                        bits[to] |= bits[from];
                     }
                  }

               }

            }

            // The arrays swap so the squares just reached become the frontier; the loop ends after
            // a round that reaches nothing new.
            buffer_filled = next_buffer_filled;
            int swap[] = buffer;
            buffer = next_buffer;
            next_buffer = swap;
            level--;
         }
   }

   /**
    * Here bits comes before dist and is only read, as a reference code per square; moves collects
    * the OR of every code arriving at a square.
    */
   public void init_dist1b(int side, int[] bits,
         int[] dist, int[] moves) 
   {     
         int[] buffer = EngEval.h1, next_buffer = EngEval.h2;
         int level = -2, buffer_filled = 0;
         // moves starts as the board, so 0 marks an empty square not yet reached; init_dist_step1
         // then writes each queen's bit into moves.
         System.arraycopy(board, 0, moves, 0, (size_x+2)*(size_y+2));
         for (buffer_filled = init_dist_step1(side, dist, moves, buffer); buffer_filled > 0;) {
             int next_buffer_filled = 0;
             for (int j = 0; j < buffer_filled; j++) {
               int from = buffer[j];
               for (int d = 0; d < 8; d++) {
                  int delta = queen_direction[d];
                  for (int to = from + delta; dist[to] == 0
                        || dist[to] == level;) {
                     for (; dist[to] == 0; to += delta) {
                         // The first round adds the direction to the queen bit; later rounds pass
                         // on moves[from], which may already be the OR of several codes.
                         int code = level == -2 ? moves[from] + (exp2b[d] * (1 << 4)) : moves[from];
                         // A square joins the next frontier when it is first reached or when the
                         // incoming code differs from bits[to]. It gets a distance only in the
                         // latter case, so matching squares stay open to later rounds.
                         if (moves[to] == 0 || code != bits[to])
                             next_buffer[next_buffer_filled++] = to;
                     	 moves[to] |= code; 
                    	 if (code != bits[to])
                    		 dist[to] = level;
                     }
                     for (; dist[to] == level; to += delta) {
                          int code = level == -2 ? moves[from] + (exp2b[d] * (1 << 4)) : moves[from];
                          moves[to] |= code;  
                     }
                  }

               }

            }

            buffer_filled = next_buffer_filled;
            int swap[] = buffer;
            buffer = next_buffer;
            next_buffer = swap;
            level--;
         }
   }

   /**
    * Distance only: the same slide rules as the four-array version, with no bits or direction
    * codes.
    */
   public void init_dist1(int side, int[] dist) {
       int[] buffer = EngEval.h1, next_buffer = EngEval.h2;
       int level = -2, buffer_filled = 0;
       for (buffer_filled = init_dist_step1(side, dist, null, buffer); buffer_filled > 0;) {
           int next_buffer_filled = 0;
           for (int j = 0; j < buffer_filled; j++) {
               int from = buffer[j];
               for (int d = 0; d < 8; d++) {
            	   int delta = queen_direction[d];
                   for (int to = from + delta; dist[to] == 0
                           || dist[to] == level;) {
                       for (; dist[to] == 0;) {
                           dist[to] = level;
                           next_buffer[next_buffer_filled++] = to;
                           to += delta;
                       }
                       for (; dist[to] == level; to += delta) {}
                   }
               }
           }
           buffer_filled = next_buffer_filled;
           int swap[] = buffer;
           buffer = next_buffer;
           next_buffer = swap;
           level--;
       }
   }

   /**
    * One king step per direction per round, so -2 marks the eight neighbours of a queen; squares
    * reached in the same round by several sources OR their queen bits.
    */
   public void init_dist2(int side, int[] dist,
         int[] bits) 
{

      int[] buffer = EngEval.h1, next_buffer = EngEval.h2;
      int level = -2, buffer_filled = 0;
      for (buffer_filled = init_dist_step1(side, dist, bits, buffer); buffer_filled > 0;) {
         int next_buffer_filled = 0;
         for (int j = 0; j < buffer_filled; j++) {
            int from = buffer[j];
            for (int d = 0; d < 8; d++) {
               int to = from
                     + queen_direction[d];
                  if (dist[to] == 0) {
                     dist[to] = level;
                     bits[to] = bits[from];
                     next_buffer[next_buffer_filled++] = to;
                  } else if (dist[to] == level) {
                    	  bits[to] |= bits[from]; 
                  }
            }

         }

         buffer_filled = next_buffer_filled;
         int swap[] = buffer;
         buffer = next_buffer;
         next_buffer = swap;
         level--;
      }
   }

   public void init_dist3(int side, int[] dist,
         int[] bits) {
       int[] buffer = EngEval.h1, next_buffer = EngEval.h2;
       int level = -2, buffer_filled = 0;
       for (buffer_filled = init_dist_step1(side, dist, bits, buffer); buffer_filled > 0;) {
         int next_buffer_filled = 0;
         for (int j = 0; j < buffer_filled; j++) {
            int from = buffer[j];
             for (int d = 0; d < 8; d++) {
               int delta = queen_direction[d];
               // The first round (level == -2) slides along whole lines. Later rounds take one
               // step per direction, so each level counts one queen move followed by king steps.
               for (int to = from + delta, steps = 0; (dist[to] == 0 || dist[to] == level)
            		   && (level == -2 ||  steps < 1)
            		   ; steps++
            		   ) 
               {                    	 
                  // In later rounds steps is 0 on entry, so at most one square is filled; a
                  // neighbour already at this level is left alone and the outer update ends the
                  // loop.
                  for (; dist[to] == 0  && (level == -2 || steps < 1); ) {
                     dist[to] = level;
                     if (level < -2)
                        bits[to] = bits[from];
                     else
                        bits[to] = bits[from]
                              + (exp2b[d] * (1 << 4));
                     next_buffer[next_buffer_filled++] = to;
                     to += delta;
                     steps++;
                  }
                  // Only the first round slides past squares it already reached; unlike
                  // init_dist1, ties here do not merge bits.
                  for (; dist[to] == level  && level == -2; to += delta) {
                  }
               }

            }

         }

         buffer_filled = next_buffer_filled;
         int swap[] = buffer;
         buffer = next_buffer;
         next_buffer = swap;
         level--;
      }

   }

   /**
    * For the first n squares of empty_list, writes into the who argument, not the field, how many
    * of the first map's queens minus the second map's reach the square.
    */
   public void count_who(int[][] who_bits,
         int[] who, int n) 
{

      for (int j = 0; j < n; j++) {
         int square = empty_list[j];
         int balance = 0;
         int bits0 = who_bits[0][square];
         int bits1 = who_bits[1][square];
         // balance of the four queen bits of each side
         for (int bit = 1; bit < 16; bit += bit) {
            // Only bits 1 to 8 are tested, so direction codes above them are ignored: bits0 = 5
            // and bits1 = 49 give balance 2 - 1 = 1.
            if ((bits0 & bit) > 0)
               balance++;
            if ((bits1 & bit) > 0)
               balance--;
         }

         who[square] = balance;
      }

   }
}
