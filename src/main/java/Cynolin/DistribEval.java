/*
 * Measures how closely four queens can be matched to the four corners: the constructor tabulates
 * every inner square's distance to each corner and all 24 orderings of four indices, and
 * determine_distribution takes the cheapest queen-to-corner assignment.
 */
package Cynolin;

public class DistribEval {

   int size_x, size_y, center_x, center_y;
   int[] queens;
   int[][] perm = 
      new int[4*3*2*1][4];
   int[][] delta = new int[4][4]; 
   int[][] dist_to_corner;
   
   public DistribEval(int _size_x, int _size_y, int[] _queens) {
	   size_x = _size_x;
	   size_y = _size_y;
	   queens = _queens;
	   center_x = size_x / 2;
	   center_y = size_y / 2;
	   dist_to_corner = new int[4][(size_x+2)*(size_y+2)];
	   for (int corner = 0; corner < 4; corner++) 
		   for (int y = 0; y < size_y; y++)
			   for (int x = 0; x < size_x; x++) 
				   dist_to_corner[corner][(x+1)+(size_x+2)*(y+1)] = determine_dist_to_corner(corner, x, y);
	   init_perm(4);
   }
   
   public int determine_distribution(int color) {
	   for (int i = 0; i < 4; i++) {
		   int sq = queens[color + i];
		   for (int corner = 0; corner < 4; corner++)
			   delta[corner][i] = dist_to_corner[corner][sq];
	   }
	   // smallest total distance over all assignments of queens to corners
	   int min_dist = 1000;
	   // Row pnr sends queen perm[pnr][i] to corner i, so the 24 rows try every one-to-one
	   // assignment; the result is never below 5.
	   for (int pnr = 0; pnr < 4*3*2*1; pnr++) {
		   int sum = 0;
		   for (int i = 0; i < 4; i++) 
			   sum += delta[i][perm[pnr][i]];
		   if (sum < min_dist)
			   min_dist = sum;
	   }
	   return Math.max(5, min_dist);           
   }
   
   private int determine_dist_to_corner(int corner, int x, int y) {
	   // Corner bit 0 mirrors x and bit 1 mirrors y, and the doubled coordinate is compared with
	   // the undoubled centre: on a 10 by 10 board corner 0 gives 3 at (0,0) and 11 at (9,9).
	   int xx = (x * 2);
	   int yy = (y * 2);
	   if ((corner & 1) == 1)
		   xx = (size_x-1-x) * 2;
	   if ((corner & 2) == 2)
		   yy = (size_y-1-y) * 2;
	   int dist = 
		   Math.max(
			Math.max(0, Math.abs(xx - center_x)-2),
			Math.max(0, Math.abs(yy - center_y)-2)
		   );
	   return dist;
   }
   
   private int init_perm(int n) {
	   if (n == 1) {
		   perm[0][0] = 0;
		   return 1;
	   } else {
		   // Blocks 1 to n-1 copy the p orderings of 0 to n-2, then block i puts n-1 at column i
		   // and moves that column's value to column n-1; for n=2 this gives [1,0] and [0,1].
		   int p = init_perm(n-1);
		   for (int i = 1; i < n; i++)
			   for (int j = 0; j < p; j++)
				   copy_perm(j, i*p+j, n-1);
		   for (int i = 0; i < n; i++)
			   for (int j = 0; j < p; j++)
				   insert_into_perm(n-1, i*p+j, i);
		   return n * p;
	   }
   }
   
   private void insert_into_perm(int number, int nr, int pos) {
	   perm[nr][number] = perm[nr][pos];
	   perm[nr][pos] = number;
   }
   
   private void copy_perm(int nr, int to, int l) {
	   for (int i = 0; i < l; i++)
		   perm[to][i] = perm[nr][i];
   }
   
}
