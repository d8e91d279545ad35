package Cynolin;

public class DistEval {

   /**
    * Queen numbers 4 to 7 wrap onto the same four bits as 0 to 3, so each side's queens fit in
    * bits 0 to 3.
    */
   static final int[] exp2 =
         {1, 2, 4, 8, 1, 2, 4, 8};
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
   private int init_dist_step1(int i, int[] dist, int[]bits, int[] h1) {
      int l = 0;
      // dist starts as a copy of the board. Empty squares are 0 and any other square, including
      // the border ring, stops a slide. Distance levels are negative: -2 for one move, -3 for two,
      // and so on.
      System.arraycopy(board, 0, dist, 0, (size_x+2)*(size_y+2));
      for (int k = 1; k < 5; k++) {
         // Side i owns queen slots i*4-4 to i*4-1, so i counts from 1. A slot is skipped if it is
         // negative or its square no longer holds side i.
         int l1 = queens[(i*4) - k];
         if (l1 >= 0 && board[l1] == i) {
            if (bits != null)
                bits[l1] = exp2[queen_nr[l1]];
            h1[l++] = l1;
         }
      }
      return l;
   }

   public void init_dist1(int i, int[] dist, int[] bits,
         int[] moves) 
   {     
         // Breadth-first search over queen moves: h1 is the current frontier and h2 the next. Both
         // are shared arrays of EngEval, so these searches must not run concurrently.
         int[] h1 = EngEval.h1, h2 = EngEval.h2;
         int k1 = -2, l = 0;
         for (l = init_dist_step1(i, dist, bits, h1); l > 0;) {
            int i2 = 0;
            for (int j2 = i2; j2 < l; j2++) {
               int l1 = h1[j2];
               for (int k = 0; k < 8; k++) {
                  int i1 = queen_direction[k];
                  // A slide continues through empty squares and through squares reached earlier in
                  // this same round. It stops at any square that is closer or occupied.
                  for (int j1 = l1 + i1; dist[j1] == 0
                        || dist[j1] == k1;) {
                     for (; dist[j1] == 0;) {
                        dist[j1] = k1;
                        bits[j1] = bits[l1];
                        // moves holds the queen bit plus the first step's direction in bits 4 to
                        // 11 (exp2b[k] times 16). Later rounds inherit it unchanged.
                        if (k1 < -2)
                           moves[j1] = moves[l1];
                        else
                           moves[j1] = bits[l1]
                                 + (exp2b[k] * (1 << 4));
                        h2[i2++] = j1;
                        j1 += i1;
                     }

                     for (; dist[j1]
                           == k1; j1 += i1) {
                        // A square that several queens reach equally fast collects all of their
                        // queen bits.
                        bits[j1] |= bits[l1];
                     }
                  }

               }

            }

            // Swap the frontiers and go one level deeper; the search ends when a round adds no
            // square.
            l = i2;
            int ai[] = h1;
            h1 = h2;
            h2 = ai;
            k1--;
         }
   }

   public void init_dist1b(int i, int[] bits,
         int[] dist, int[] moves) 
   {     
         int[] h1 = EngEval.h1, h2 = EngEval.h2;
         int k1 = -2, l = 0;
         System.arraycopy(board, 0, moves, 0, (size_x+2)*(size_y+2));
         for (l = init_dist_step1(i, dist, moves, h1); l > 0;) {
             int i2 = 0;
             for (int j2 = i2; j2 < l; j2++) {
               int l1 = h1[j2];
               for (int k = 0; k < 8; k++) {
                  int i1 = queen_direction[k];
                  for (int j1 = l1 + i1; dist[j1] == 0
                        || dist[j1] == k1;) {
                     for (; dist[j1] == 0; j1 += i1) {
                         int i3 = k1 == -2 ? moves[l1] + (exp2b[k] * (1 << 4)) : moves[l1];
                         // A square joins the next frontier when it is first reached or when the
                         // incoming code differs from bits[j1]. It gets a distance only in the
                         // latter case, so matching squares stay open to later rounds.
                         if (moves[j1] == 0 || i3 != bits[j1])
                             h2[i2++] = j1;
                     	 moves[j1] |= i3; 
                    	 if (i3 != bits[j1])
                    		 dist[j1] = k1;
                     }
                     for (; dist[j1] == k1; j1 += i1) {
                          int i3 = k1 == -2 ? moves[l1] + (exp2b[k] * (1 << 4)) : moves[l1];
                          moves[j1] |= i3;  
                     }
                  }

               }

            }

            l = i2;
            int ai[] = h1;
            h1 = h2;
            h2 = ai;
            k1--;
         }
   }

   public void init_dist1(int i, int[] dist) {
       int[] h1 = EngEval.h1, h2 = EngEval.h2;
       int k1 = -2, l = 0;
       for (l = init_dist_step1(i, dist, null, h1); l > 0;) {
           int i2 = 0;
           for (int j2 = i2; j2 < l; j2++) {
               int l1 = h1[j2];
               for (int k = 0; k < 8; k++) {
            	   int i1 = queen_direction[k];
                   for (int j1 = l1 + i1; dist[j1] == 0
                           || dist[j1] == k1;) {
                       for (; dist[j1] == 0;) {
                           dist[j1] = k1;
                           h2[i2++] = j1;
                           j1 += i1;
                       }
                       for (; dist[j1] == k1; j1 += i1) {}
                   }
               }
           }
           l = i2;
           int ai[] = h1;
           h1 = h2;
           h2 = ai;
           k1--;
       }
   }

   /**
    * Same search as init_dist1, but with single king steps instead of slides.
    */
   public void init_dist2(int i, int[] dist,
         int[] bits) 
{

      int[] h1 = EngEval.h1, h2 = EngEval.h2;
      int k1 = -2, l = 0;
      for (l = init_dist_step1(i, dist, bits, h1); l > 0;) {
         int i2 = 0, j2 = i2;
         for (int l1 = j2; l1 < l; l1++) {
            int k = h1[l1];
            int j1 = 0;
            for (int j = j1; j < 8; j++) {
               int k2 = k
                     + queen_direction[j];
                  if (dist[k2] == 0) {
                     dist[k2] = k1;
                     bits[k2] = bits[k];
                     h2[i2++] = k2;
                  } else if (dist[k2] == k1) {
                    	  bits[k2] |= bits[k]; 
                  }
            }

         }

         l = i2;
         int ai[] = h1;
         h1 = h2;
         h2 = ai;
         k1--;
      }
   }

   public void init_dist3(int i, int[] dist,
         int[] bits) {
       int[] h1 = EngEval.h1, h2 = EngEval.h2;
       int k1 = -2, l = 0;
       for (l = init_dist_step1(i, dist, bits, h1); l > 0;) {
         int i2 = 0;
         for (int j2 = i2; j2 < l; j2++) {
            int l1 = h1[j2];
             for (int k = 0; k < 8; k++) {
               int i1 = queen_direction[k];
               // The first round (k1 == -2) slides along whole lines. Later rounds take one step
               // per direction, so each level counts one queen move followed by king steps.
               for (int j1 = l1 + i1, k2 = 0; (dist[j1] == 0 || dist[j1] == k1)
            		   && (k1 == -2 ||  k2 < 1)
            		   ; k2++
            		   ) 
               {                    	 
                  for (; dist[j1] == 0  && (k1 == -2 || k2 < 1); ) {
                     dist[j1] = k1;
                     if (k1 < -2)
                        bits[j1] = bits[l1];
                     else
                        bits[j1] = bits[l1]
                              + (exp2b[k] * (1 << 4));
                     h2[i2++] = j1;
                     j1 += i1;
                     k2++;
                  }
                  for (; dist[j1] == k1  && k1 == -2; j1 += i1) {
                  }
               }

            }

         }

         l = i2;
         int ai[] = h1;
         h1 = h2;
         h2 = ai;
         k1--;
      }

   }

   public void count_who(int[][] who_bits,
         int[] who, int n) 
{

      // Only the first n entries of empty_list are visited; all other entries of who keep their
      // old values.
      for (int j = 0; j < n; j++) {
         int i1 = empty_list[j];
         int i = 0;
         int k = who_bits[0][i1];
         int k1 = who_bits[1][i1];
         int j1 = 1;
         // balance of the four queen bits of each side
         for (j1 = 1; j1 < 16; j1 += j1) {
            // Example: bits 0101 for side 0 and 0001 for side 1 give 2 - 1 = 1. The result always
            // lies between -4 and 4.
            if ((k & j1) > 0)
               i++;
            if ((k1 & j1) > 0)
               i--;
         }

         who[i1] = i;
      }

   }
}
