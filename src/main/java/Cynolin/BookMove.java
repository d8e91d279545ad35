/*
 * Parses one space-separated text entry into three square codes, a float value, a count n and n
 * follow-up integers, and matches its squares against a Move.
 */
package Cynolin;

public class BookMove {
   public int from, to, shoot;
   public int n, next[];
   public float value;

   public BookMove(String s) {
         from = Move.code(s.substring(0, 2));
         to = Move.code(s.substring(2, 4));
         shoot = Move.code(s.substring(4, 6));
         int i, j;
         // Characters 0 to 5 hold the three two-character squares and character 6 is skipped; the
         // value runs from index 7 to the next space or the line end.
         for (j = i = 7; j < s.length() && s.charAt(j) != ' '; j++);
         Float f = new Float(s.substring(i, j));
         value = f.floatValue();
         // skip ten fields to reach the number of follow-up entries
         for (int k = 0; k < 10; k++) {
            for (j++, i = j; j < s.length() && s.charAt(j) != ' ';
                  j++);
         }
         // After ten passes, i and j bound the tenth token after the value; the n integers follow
         // it, one per space.
         Integer I = new Integer(s.substring(i, j));
         n = I.intValue();
         j++;
         i = j;
         if (n > 0) {
            next = new int[n];
            for (int l = 0; l < n; l++) {
               for (; j < s.length() && s.charAt(j) != ' '; j++);
               I = new Integer(s.substring(i, j));
               next[l] = I.intValue();
               j++;
               i = j;
            }
         }

   }

   public boolean equals(Move m) {
         if (m.shoot == shoot && m.to == to && m.from
               == from)
            return true;
         else
            return false;
   }

}
