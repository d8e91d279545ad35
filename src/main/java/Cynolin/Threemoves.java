/*
 * Wraps three moves as one value, equal when each pair matches by Move.equals, hashed from m3, m2
 * and m1.shoot/5.
 */
package Cynolin;

public class Threemoves
{
 public Move m1, m2, m3;

 public Threemoves( Move si, Move se, Move t ) { m1 = si; m2 = se; m3 = t; }

 @Override
 public boolean equals(Object obj) 
 {
   Threemoves tm = (Threemoves) obj;
   return m1.equals(tm.m1) && m2.equals(tm.m2) && m3.equals(tm.m3);
 }

 @Override
 public int hashCode() 
 {
  return m3.shoot + 100 * m3.to + 10000 * m2.shoot + 1000000 * m2.to + 100000000 * (m1.shoot/5);
 }
}
