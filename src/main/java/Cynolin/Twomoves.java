/*
 * Wraps two moves as one value, equal when both match by Move.equals, hashed from m1, m2 and
 * m2.from/5.
 */
package Cynolin;

public class Twomoves
{
 public Move m1, m2;

 public Twomoves( Move si, Move se ) { m1 = si; m2 = se; }

 @Override
 public boolean equals(Object obj) 
 {
   Twomoves tm = (Twomoves) obj;
   return m1.equals(tm.m1) && m2.equals(tm.m2);
 }

 @Override
 public int hashCode() 
 {
  return m2.shoot + 100 * m2.to + 10000 * m1.shoot + 1000000 * m1.to + 100000000 * (m2.from/5);
 }
}
