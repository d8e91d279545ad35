/*
 * Scores a position held in a 12×12 array whose outer ring is border: 0 is an empty square, 1 and
 * 2 are the two sides' queens, and 3 is a shot square. The constructor indexes the empty squares
 * and builds DistEval, MobEval, ZoneEval and DistribEval over the same board, queens and analysis
 * arrays. init_neighbors must run first to fill the queen slots and neighbour counts. After that,
 * do_move and undo_move keep the board, empty list, queen slots and neighbour counts in step, and
 * test_neighbors can recheck the counts. evaluate fills both sides' distance maps and blends
 * territory, distance, distribution and mobility terms, weighting them by how much contested space
 * remains.
 */
package Cynolin;

public class EngEval {
	
	static final int size=144;
	static final int size_x=10;
	static final int size_y=10;
	static final float exp2m[]=MyConstants.exp2m;
	static final int exp2[]=MyConstants.exp2;
	/**
	 * Static, so every EngEval instance and every helper built from any of them share one
	 * queen-slot array.
	 */
	static int queens[]=new int[8];
	/**
	 * f and f2 set the mobility weight pf in evaluate, and f3 sets the distribution weight dscale.
	 */
	static float f=0.66f,f2=0.66f; 
	static float f3=0.66f;
	static float fv=0.66f;
	final int ZONE_BONUS_MAX=15;
	static int h1[]=new int[200];
	static int h2[]=new int[200];
	static int h3[]=new int[144];
	static int h4[]=new int[144];
	final static int queen_direction[]=MyConstants.queen_direction;
	/**
	 * Empty squares are packed into slots 0..empty_count-1, and empty_nr is the inverse map from
	 * square to slot, so a square can be removed by moving the last entry into its slot.
	 */
	int empty_list[]= new int[100];
	int empty_nr[]= new int[144];
	/**
	 * Row 0 is for the side being evaluated and row 1 for 3-side. Negative entries mark squares
	 * counted for that side, and evaluate reads only -1 to -6 as graded distances.
	 */
	int b_analyze[][]=new int[2][144];
	int be_analyze[][]=new int[2][144];
	int queen_nr[]= new int[144];
	int dist_analyze[][]=new int[2][144];
	/**
	 * Each square gets 1 per empty neighbour and 0.3 per queen neighbour, while shot and border
	 * neighbours add nothing; 5 empty, 1 queen and 2 shot neighbours give 5.3.
	 */
	float neighbors[]= new float[144];
	float neighb[]= new float[144];
	float n2[]= new float[144];
	int dist1_who[][]=new int[2][144];
	int dist2_who[][]=new int[2][144];
	int dist1_dirwho[][]=new int[2][144];
	int dist1b[][]=new int[2][144];
	int dist1b_dirwho[][]=new int[2][144];
	int dist3[][]=new int[2][144];
	int dist3_dirwho[][]=new int[2][144];
	int dist1_who_count[]=new int[144];
	int dist2_who_count[]=new int[144];
	int zone_analyze[]=new int[144];
	int zone_components_size[]=new int[144];
	float mob_q[]=new float[8];
	int ind_dir[]=new int[8];
	int empty_count=0;
	static float last_empty,mobility_start;

	int board[];
	float style;
	DistEval distEval;
	MobEval mobEval;
	ZoneEval zoneEval;
	DistribEval distribEval;
	
	public EngEval (int newBoard [], float newStyle) {
	
	board=newBoard;
	style=newStyle;
	// Scans all 144 cells, zeroing the border counts and appending every cell whose board value is
	// 0 to the empty list.
	for (int x=0;x<12;++x)
		for (int y=0;y<12;++y) {
			int s=x+y*12;
			if (x==0 || x==11 ||
			y==0 || y==11) {
				neighbors[s]=neighb[s]=0;
			}
			if (board[s]==0) {
				empty_nr[s]=empty_count;
				empty_list[empty_count++]=s;
			}
		}
				
	// The helpers get the arrays themselves, so queens and queen_nr filled later by init_neighbors
	// are visible to them.
	distEval= new DistEval(board,queens,queen_nr,empty_list);
	mobEval= new MobEval(distEval,board,queens,b_analyze,neighbors,n2,mob_q,ind_dir,empty_list);
	zoneEval= new ZoneEval(board,queens);
	distribEval= new DistribEval(10,10,queens);	
		
	System.arraycopy(board,0,b_analyze[0],0,size);
	System.arraycopy(board,0,b_analyze[1],0,size);
	System.arraycopy(board,0,be_analyze[0],0,size);
	System.arraycopy(board,0,be_analyze[1],0,size);
	System.arraycopy(board,0,dist_analyze[0],0,size);
	System.arraycopy(board,0,dist_analyze[1],0,size);
	}
	
	
	public float evaluate(int side, Move move, Move parent,Quiescence_Movelist movelist, float beta,float stand_pat) {
	
	float empty=0;
	float eval=0;
	float emptyB=0, emptyW=0;
	
	// A move marked 2 reuses its stored evaluate_value without rebuilding any distance map; the
	// parent's zone bonus is added at weight scale0, then a fresh zone bonus is added at the same
	// weight.
	if (move.completely_evaluated==2) {
		empty=move.empty;
		float scale=(0.82f*empty/92.0f);
		float scale2=scale*empty/92.0f;
		float scale3=scale2*scale;
		float scale0=0.1f*scale2+0.4f*scale3;
		eval=move.evaluate_value+parent.zoneBonus*scale0;
		int zoneBonus=zoneEval.determine_zoneValue(move,side,scale0,-10000,eval);
		move.zoneBonus=zoneBonus;
		eval=eval+scale0*zoneBonus;	
		return eval;
	}

	float kvB=0,kvW=0,kvBd=0,kvWd=0,dW=0,dB=0,emptyDiff=0;
	init_analyze(side);
	distEval.count_who(dist1_who,dist1_who_count,empty_count);
	distEval.count_who(dist2_who,dist2_who_count,empty_count);
	
	for (int i=0;i<empty_count;++i) {
		int s=empty_list[i];
		// With d the gap between the two sides' distances, each square reached by both adds
		// exp2m[d] to empty when d is below 7.
		if (b_analyze[0][s]<0 && b_analyze[1][s]<0) {
			int d=Math.abs(b_analyze[0][s]-b_analyze[1][s]);
			float f;
			if (d>=7) f=0;
			else f=exp2m[d];
			empty+=f;
			int who=dist1_who_count[s];
			int who2=dist2_who_count[s];
			// d1 compares the first-distance maps and d2 the second-distance maps; threshold turns
			// each combination into a value of about -1 to 1.
			int d1=b_analyze[0][s]-b_analyze[1][s];
			int d2=dist_analyze[0][s]-dist_analyze[1][s];
			kvB+=threshold(d1,who,who2);
			kvBd+=threshold(d2,who2,who);
			kvW+=threshold(d1+d2,who2,who);
			kvWd+=threshold(2*d1+d2,who,who2);
			// On an exact first-map tie, the second map decides: -0.17 if d2 is negative, 0.3 if
			// positive.
			if (d1==0 && d2!=0) {
				kvB+=(d2<=0) ? -0.17f : 0.3f;
			}
			d=dist_analyze[0][s];
			if (d>-7) {
				// A value of -1 scores 1.1 and a value of -6 scores 0.1, plus 0.1 when the who2
				// count favours that side.
				dW+=(d+6.5f)/5.0f;
				if (who2>0)
					dW+=0.1f;
			}
			d=dist_analyze[1][s];
			if (d>-7) {
				dB+=(d+6.5f)/5.0f;
				if (who2<0)
					dB+=0.1f;
			}
			d=b_analyze[0][s];
			if (d>-7) {
				// Here -d lies in 1..6, so the indexes exp2m[-d] and exp2m[-d+1] stay within 1..7.
				emptyDiff+=exp2m[-d];
				if (who>0)
					emptyDiff+=exp2m[-d+1];
			}
			d=b_analyze[1][s];
			if (d>-7) {
				emptyDiff-=exp2m[-d];
				if (who<0)
					emptyDiff-=exp2m[-d+1];
			}
		}
		else {
			if (b_analyze[0][s]<0) {emptyB++;}
			else if (b_analyze[1][s]<0) {emptyW++;}
		}
	}
	
	move.empty=empty;
	// Below 30 units of contested space, one-sided squares get a 0.0001 neighbour-count
	// tie-breaker, and queens with 2 or 3 neighbour units are penalised.
	if (empty<30) {
		for (int i=0;i<empty_count;++i) {
			int s=empty_list[i];
			if (b_analyze[0][s]<0 || b_analyze[1][s]<0) {
				if (b_analyze[0][s]<0) {
					emptyB+=neighbors[s]*0.0001;
				}
				else {
					emptyW+=neighbors[s]*0.0001;
				}
			}
		}
		
		for (int i=0;i<8;++i) {
			int z=queens[i];
			int q=board[z];
			if (Math.abs(neighbors[z]-2)<.001f || Math.abs(neighbors[z]-3)<.001f) {
				// A count of 3 risks 2 points and a count of 2 risks 1. The penalty is cancelled
				// if, along any of the first four directions, both adjacent squares are empty or
				// an empty adjacent square has a count above 0.4.
				int sq0=(Math.abs(neighbors[z]-3)<.001f) ? 2 : 1;
				for (int j=0;j<4;++j) {	
					if (board[z+queen_direction[j]]==0 && board[z-queen_direction[j]]==0) {
						sq0=0;
					}
					else if (board[z+queen_direction[j]]==0 && neighbors[z+queen_direction[j]]>0.4) sq0=0;
					else if (board[z-queen_direction[j]]==0 && neighbors[z-queen_direction[j]]>0.4) sq0=0;
				}
				if (board[z]==side) emptyB-=sq0;
				else emptyW-=sq0;
			}	
		}
	}
	// At empty=92 the scales are 0.82, 0.82 and 0.6724; at empty=46 they are 0.41, 0.205 and
	// 0.084. Much space favours the distance terms, and as space shrinks (1-scale3) moves the
	// weight to the threshold sums.
	float scale=(0.82f*empty/92.0f);
	float scale2=scale*empty/92.0f;
	float scale3=scale2*scale;
	// A fixed half point counts against the evaluated side through emptyB-emptyW.
	emptyW+=0.5f;
	float eval1=(emptyDiff/2+(dW-dB)/2)*scale3*0.92f+
	(1-scale3)*((1-scale3)*kvB+((1-scale3)*(kvWd+kvW)/2+scale3*kvBd)*scale3)+emptyB-emptyW;
	float eval2=((1-scale2)*(dW-dB)+scale2*emptyDiff)*scale3*0.92f+
	(1-scale3)*((1-scale3)*kvB+scale3*kvBd)+emptyB-emptyW;
	float mix=0.5f;

	float dscale=f3*scale3/3;

	// Distribution scores for queen slots from 0 and from 4 are subtracted, the sign flips when
	// side is 1, and the result is added at weight f3*scale3/3.
	int distrib=distribEval.determine_distribution(0)-distribEval.determine_distribution(4);
	if (side==1) distrib=-distrib;
	
	eval=mix*eval1+(1-mix)*eval2+distrib*dscale;
	
	// With f=f2=0.66 and scale2=0.82, style 1 gives about 2.49 and style 0 about 0.57.
	float pf=style*(.30f+1.4f*f+2.75f*f2)*scale2+(1-style)*((.1f+.9f*f)*scale2);
	float scale0=0.1f*scale2+0.35f*scale3;
	
	// Mobility is computed first so that the zone pass receives the score with pf*mobilityMalus
	// included; both results are stored on the move.
	float mobilityMalus=mobEval.determine_mobility_c(move,side,f,pf,scale0,-10000,eval,empty_count);
	move.mobilityMalus=mobilityMalus;
	int zoneBonus=zoneEval.determine_zoneValue(move,side,scale0,beta,eval+pf*mobilityMalus);
	move.zoneBonus=zoneBonus;
	
	if (move.completely_evaluated==2)
		eval=eval+pf*mobilityMalus-parent.zoneBonus*scale0;
	else
		eval=eval+pf*mobilityMalus+scale0*zoneBonus;
	
	return eval;
	}
	
	/**
	 * Differences above 1 give 1 and below -1 give -1. For 0 the value is 0.135 plus or minus 0.20
	 * by the sign of who and 0.13 by the sign of who2, so who=1 and who2=-1 give 0.205. For 1 it
	 * is 1, minus 0.20 if who<0 and minus 0.13 if who2<0. For -1 it is -0.975 with the same
	 * nudges, clamped at -1.
	 */
	public float threshold(int dist,int who, int who2) {
		
		float value=0;
		if (dist>1) value=1.0f;
		else if (dist>=-1) {
			if (dist==0) {
				value=0.135f;
				value+=(who!=0)? (who>0)? .20f: -.20f: 0;
				value+=(who2!=0) ?  (who2>0)? .13f: -.13f: 0;
			}
			else if (dist==1) {
				value=1;
				if (who<0) {
					value-=0.20f;
				}
				if (who2<0) {
					value-=0.13f;
				}
			}
			else {
				value=-.975f;
				value+=(who!=0)? (who>0)? .20f: -.20f: 0;
				value+=(who2!=0) ?  (who2>0)? .13f: -.13f: 0;
				value= value<-1.0f ? -1.0f : value;
			}
		}
		else value=-1f;
		return value;
	}
	
	public void init_neighbors() {
		// side 1 queens take slots 0-3, side 2 queens take slots 4-7
		int nb=0,nw=4; 
		// Only playable squares are scanned, with x as the outer loop, so queens get their slots
		// column by column. evaluate and do_move rely on the queens, queen_nr and neighbors this
		// fills.
		for (int x=1;x<11;++x) 
			for (int y=1;y<11;++y) {
				int s=x+y*12;
				float count;
				switch (board[s]) {
				case 1: 
					queen_nr[s]=nb;
					queens[nb++]=s;
					count=0;
					for (int i=0;i<8;++i) {
					switch (board[s+queen_direction[i]]) {
							case 0: count++; break;
							case 1: count+=0.3f; break;
							case 2: count+=0.3f; break;
					}
				}
				neighbors[s]=count;
				break;	
				case 2:
					queen_nr[s]=nw;
					queens[nw++]=s;
					count=0;
					for (int i=0;i<8;++i) {
					switch (board[s+queen_direction[i]]) {
							case 0: count++; break;
							case 1: count+=0.3f; break;
							case 2: count+=0.3f; break;
					}
				}
				neighbors[s]=count;
				break;	
				case 0:
					count=0.0f;
				for (int i=0;i<8;++i) {
					switch (board[s+queen_direction[i]]) {
							case 0: count++; break;
							case 1: count+=0.3f; break;
							case 2: count+=0.3f; break;
					}
				}
				neighbors[s]=count;
				break;
				default: neighbors[s]=0;
				}
		}
		// Runs only once neighbors is complete, since mobEval holds that array.
		mobEval.init_neighbors2(empty_count,n2);
	}
	
	public void init_mob_q(int side) {
		mobEval.init_mob_q(side);
	}
	
	/**
	 * Rebuilds only the first and second distance maps; dist1b and dist3 change only on their own
	 * calls.
	 */
	public void init_analyze(int side) {
		init_dist1(side);
		init_dist2(side);
	}
	
	public void init_dist1(int side) {
		distEval.init_dist1(side,b_analyze[0],dist1_who[0],dist1_dirwho[0]);
		distEval.init_dist1(3-side,b_analyze[1],dist1_who[1],dist1_dirwho[1]);
	}
	
	public void init_dist1b(int side) {
		distEval.init_dist1b(side,dist1_dirwho[0],dist1b[0],dist1b_dirwho[0]);
		distEval.init_dist1b(3-side,dist1_dirwho[1],dist1b[1],dist1b_dirwho[1]);
	}
	
	public void init_dist2(int side) {
		distEval.init_dist2(side,dist_analyze[0],dist2_who[0]);
		distEval.init_dist2(3-side,dist_analyze[1],dist2_who[1]);
	}
	
	public void init_dist3(int side) {
		distEval.init_dist3(side,dist3[0],dist3_dirwho[0]);
		distEval.init_dist3(3-side,dist3[1],dist3_dirwho[1]);
	}
	
	public float determine_empty() {
		float empty=0;
		for (int x=1;x<11;++x) 
			for (int y=1;y<11;++y) {
				int s=x+y*12;
				if (be_analyze[0][s]<0 && be_analyze[1][s]<0) {
					int d=Math.abs(be_analyze[0][s]-be_analyze[1][s]);
					if (d<7) empty+=exp2m[d];
				}
			}
			return empty;
	}
	
	/**
	 * Recomputes evaluate's empty total from b_analyze, so the result is current only after
	 * init_analyze.
	 */
	public float determine_empty2() {
		float empty=0;
		for (int x=1;x<11;++x) 
			for (int y=1;y<11;++y) {
				int s=x+y*12;
				if (b_analyze[0][s]<0 && b_analyze[1][s]<0) {
					int d=Math.abs(b_analyze[0][s]-b_analyze[1][s]);
					if (d<7) empty+=exp2m[d];
				}
			}
			return empty;
	}
	
	
	/**
	 * Among squares where the side's first map is exactly -2, finds the opponent's negative value
	 * closest to zero and returns it negated, so -3 and -5 give 3. With no such square it returns
	 * 100.
	 */
	public int determine_dmin() {
		int min=-100;
		for (int y=1;y<11;++y) 
			for (int x=1;x<11;++x) {
				int s=x+y*12;
				if (b_analyze[0][s]==-2) {
					int d=b_analyze[1][s];
					if (d<0 && d>min) min=d;
				}	
			}
			return -min;
	}
	
	
	public void do_move(Move move) {
		board[move.to]=board[move.from];
		board[move.from]=0;
		// When shoot equals to, no square is blocked and the empty count is unchanged.
		if (move.to!=move.shoot) board[move.shoot]=3;
		// from takes over to's slot in the empty list. This must come first because, when shoot
		// equals from, the removal below reads the slot just given to from.
		empty_list[empty_nr[move.to]]=move.from;
		empty_nr[move.from]=empty_nr[move.to];
		if (move.to!=move.shoot) {
			// The last listed square moves into the shot square's slot, and the count shrinks by
			// one.
			empty_list[empty_nr[move.shoot]]=empty_list[--empty_count];
			empty_nr[empty_list[empty_count]]=empty_nr[move.shoot];
		}
		
		int s=queen_nr[move.from];
		queens[s]=move.to;
		// 0 is also a real slot, so queen_nr entries mean something only on queen squares.
		queen_nr[move.from]=0;
		queen_nr[move.to]=s;
		
		// Neighbours of from gain 0.7 (queen 0.3 to empty 1), neighbours of to lose 0.7, and
		// neighbours of a shot lose 1. With shoot equal to from, the net change is -0.3, from a
		// queen's 0.3 to a shot's 0.
		for (int i=0;i<8;++i) {
		int d=queen_direction[i];	
		if (board[move.from+d]!=3) neighbors[move.from+d]+=0.7f;
		if (board[move.to+d]!=3) neighbors[move.to+d]-=0.7f;
		if (move.to!=move.shoot)
			if (board[move.shoot+d]!=3) neighbors[move.shoot+d]-=1.0f;
		}
		if (move.to!=move.shoot) neighbors[move.shoot]=0.0f;
	}
	
	public void undo_move(Move move) {
		// Pushing the shot back before returning from's slot to to keeps the case where shoot
		// equals from correct. The list order may differ from before, but it holds the same set of
		// squares.
		if (move.to!=move.shoot) board[move.shoot]=0;
		board[move.from]=board[move.to];
		board[move.to]=0;
		if (move.to!=move.shoot) {
			empty_nr[move.shoot]=empty_count;
			empty_list[empty_count++]=move.shoot;
		}
		empty_list[empty_nr[move.from]]=move.to;
		empty_nr[move.to]=empty_nr[move.from];
		int s=queen_nr[move.to];
		queens[s]=move.from;
		queen_nr[move.to]=0;
		queen_nr[move.from]=s;
		for (int i=0;i<8;++i) {
			int d=queen_direction[i];	
			if (board[move.from+d]!=3) neighbors[move.from+d]-=0.7f;
			if (board[move.to+d]!=3) neighbors[move.to+d]+=0.7f;
			if (move.to!=move.shoot)
				if (board[move.shoot+d]!=3) neighbors[move.shoot+d]+=1.0f;
		}
		// do_move zeroed this count without saving it, so it is rebuilt from the eight neighbours:
		// 1 per empty square and 0.3 per other square that is not 3.
		neighbors[move.shoot]=0.0f;
		for (int i=0;i<8;++i)
			if (board[move.shoot+queen_direction[i]]==0)
				neighbors[move.shoot]+=1.0f;
			else if (board[move.shoot+queen_direction[i]]!=3)
				neighbors[move.shoot]+=0.3f;
	}
	
	/**
	 * Rebuilds the counts from scratch into neighb and returns false at the first of the 144 cells
	 * that differs from neighbors by more than 0.001, which checks the incremental updates.
	 */
	public boolean test_neighbors() {
	for (int y=1;y<11;++y) 
			for (int x=1;x<11;++x) {
				int s=x+y*12;
				float count;
				switch (board[s]) {
				case 1:
					count=0;
					for (int i=0;i<8;++i) {
					switch (board[s+queen_direction[i]]) {
							case 0: count++; break;
							case 1: count+=0.3f; break;
							case 2: count+=0.3f; break;
					}
				}
				neighb[s]=count;
				break;
				case 2:
					count=0;
					for (int i=0;i<8;++i) {
					switch (board[s+queen_direction[i]]) {
							case 0: count++; break;
							case 1: count+=0.3f; break;
							case 2: count+=0.3f; break;
					}
				}
				neighb[s]=count;
				break;	
				case 0:
					count=0;
				for (int i=0;i<8;++i) {
					switch (board[s+queen_direction[i]]) {
							case 0: count++; break;
							case 1: count+=0.3f; break;
							case 2: count+=0.3f; break;
					}
				}	
					neighb[s]=count;
					break;
				default: neighb[s]=0;
				}
		}
		for (int s=0;s<144;++s) {
			if (Math.abs(neighbors[s]-neighb[s])>0.001f) return false;
		}
		return true;
	}
	
	public PreEval new_preEval() {
		return new PreEval(board,b_analyze,be_analyze,queens,queen_nr,mob_q,ind_dir,distEval,distribEval);
	}
	
}
