/*
 * Orders moves roughly by value: init sets the range and clears the buckets, put files each move
 * by value, and start then repeated next return them highest value first until null.
 */
package Cynolin;

public class BucketList {

  public int[] tc;
  int buckets;
  public Move[][] toplist;
  public int bc;
  public int[] ji;
  float delta;
  float vmin, vmax;

  public BucketList(int _buckets) {
    buckets = _buckets;
    toplist = new Move[buckets][3001];
    tc = new int[buckets];
    ji = new int[buckets];
  }

  public void init(float _min, float _max) {
    vmin = _min;
    vmax = _max;
    for (int i = 0; i < buckets; i++)
      tc[i] = 0;
    delta = (vmax - vmin) / buckets;
  }

  public void put(Move m, float value) {
	// Range 0 to 100 with 10 buckets sends 95 to bucket 0 and 5 to bucket 9; out-of-range values
	// clamp to an end bucket, and a bucket keeps only its first 1000 moves.
	int i = (int)((vmax - value) / delta);
	if (i >= buckets)
		i = buckets-1;
	if (i <= 0)
		i = 0;
	if (tc[i] < 1000) {
		toplist[i][tc[i]] = m;
		tc[i]++;
	}
  }
  
  public int length() {
	  int s = 0;
	  for (int i = 0; i < buckets; i++)
		  s += tc[i];
	  return s;
  }

  public void start() {
    for (int i = 0; i < (buckets); i++)
      ji[i] = 0;
    bc = 0;
  }
  
  public Move next() {
    while (bc < (buckets) && ji[bc] >= tc[bc])
      bc++;
    if (bc >= (buckets))
      return null;
    else
    	return toplist[bc][ji[bc]++];
  }

}
