/*
 * Static tables: shrinking float weights, a repeating 1-2-4-8 sequence, and queen step offsets for
 * a 12-column board.
 */
package Cynolin;

public class MyConstants {
  public static final float[] exp2m = {
    1,1,(float)0.5,(float)0.25,  1/8.f,1/16.f,1/32.f,1/64.f,
    0.0078f,0.0039f,0.002f,0.001f,0.0f,0.0f
  };
  
  public static final int[] exp2 =   {
     1,   2,   4,   8,   1,   2,   4,   8
  };
  public static final int[] queen_direction =   {
     -1, -13, -12, -11,   1,   13,   12,   11, -1
  };
}
