/*
 * Holds one move's from, to and shoot squares plus two integer fields.
 */
package Cynolin;

public class Move_nt {

	public int from, to, shoot,value,qn;
  
	public Move_nt(int from, int to, int shoot, int value, int qn) {
		this.from = from;
		this.to = to;
		this.shoot = shoot;
    this.value = value;
    this.qn = qn;
	}
}
