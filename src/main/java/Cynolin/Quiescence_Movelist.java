/*
 * Builds a short move list for quiescence search on a 144-square board. For each of the mover's
 * four queens it keeps the best move under a line-length and arrow-target heuristic. Then, for
 * each of the four opposing queens, it keeps the best move that blocks that queen's rays. The
 * board, queen, neighbour and empty-square arrays are shared with the caller, and queens are
 * briefly lifted off board during scans. Per-square scores are rebuilt in each generate call, and
 * best1 to best3 form a running top three that every search reuses.
 */
package Cynolin;

public class Quiescence_Movelist
{
static final int[] queen_direction = Engine.queen_direction;
static final float[] exp2m = EngEval.exp2m;

/**
 * Moves are kept in insertion order with capacity 1000. put stores the reference it is given, so
 * generation passes a fresh copy of best1.
 */
public Move[] ml = new Move[1000];
/**
 * Running top three, with best1 highest; best3.value is the pruning threshold in every scan, and
 * only best1 is appended to the list.
 */
public Move best1 = new Move(), best2 = new Move(), best3 = new Move();
/**
 * move_max counts the stored moves; move_count is the read cursor used by start and next.
 */
public int move_max, move_count;

/**
 * Scores indexed by board position: to_value is the total length of the open lines through a
 * square, and shot_value weighs what ends those lines.
 */
public int[] to_value = new int[144], shot_value = new int[144];
public float[] block_value = new float[144];
/**
 * Largest shot_value seen in this pass, never below zero; it serves as an optimistic bound for the
 * arrow's share.
 */
public int shot_value_max;
public float block_value_max;
/**
 * For each square on one of the blocked queen's rays, the ray's index 0..7; -1 everywhere else.
 */
public int[] block_ray_nr = new int[144];
public int[] board;
public int[] queens;
public float[] neighbors;
public int[] empty_list;

ZoneEval zoneEval;

/**
 * Keeps the caller's arrays by reference, so changes are shared both ways; nothing is computed
 * here.
 */
public Quiescence_Movelist( int[] board, 
                            int[] queens, 
                            float[] neighbors, 
                            int[] empty_list, 
                            ZoneEval zoneEval )
{
  this.board = board;
  this.queens = queens;
  this.neighbors = neighbors;
  this.empty_list = empty_list;
  this.zoneEval = zoneEval;
}

public void init() { move_max = 0; }

public void put( Move m )
{
 ml[move_max++] = m;
}

public void start() { move_count = 0; }

public boolean isEmpty() { return move_max == 0; }

/**
 * Linear scan over the stored moves comparing from, to and shoot.
 */
public boolean contains( int from, int to, int shoot )
{
 int i = 0;

 while( i < move_max )
   if( ml[i].shoot == shoot && ml[i].to == to && ml[i].from == from ) return true;
   else i++;

 return false;  
}

public int length() { return move_max; }

/**
 * After start(), returns moves in insertion order, then null once all move_max have been returned.
 */
public Move next()
{
 if( move_count < move_max ) return ml[ move_count++ ]; else return null;    
}

/**
 * Each phase appends at most one move per queen, so the list holds at most eight moves. player
 * offsets into queens, and 4-player+i indexes the other group of four.
 */
public void generate_quiescence_movelist( int player, int empty_count )
{
  init();

  // Must run before the first phase, which reads to_value, shot_value and shot_value_max.
  init_toshot_values( player, empty_count );

  // Normal move generation
  for( int i = 0; i < 4; i++ )
  {
    // Setting from to -1 and values to -100 lets the check below tell whether this queen produced
    // any candidate.
    best1.from = best2.from = best3.from = -1;
    best1.value = best2.value = best3.value = -100;
    generate_quiescence_move_to( queens[player+i] );

    if( best1.from != -1 ) put( new Move(best1) );
  }

  // Blocking move generation against each opponent queen
  for( int i = 0; i < 4; i++ )
  {
    // Block values are rebuilt for each opposing queen before all four of the mover's queens are
    // scanned against them.
    init_block_values( 4 - player + i );
    best1.from = best2.from = best3.from = -1;
    best1.value = best2.value = best3.value = -100;
    for( int j = 0; j < 4; j++ )
      generate_quiescence_block_move_to( queens[player+j] );
    if( best1.from != -1 ) put( new Move(best1) );
  }
}

/**
 * Lifting the queen lets rays pass through its vacated square and lets the arrow land there; the
 * square is restored at the end.
 */
private void generate_quiescence_move_to( int from )
{
 int to, to_dir;
 int b = board[from];
 board[from] = 0;

 for( to_dir = 0; to_dir < 8; to_dir++ )
 {
  to = from + queen_direction[to_dir];
  while( board[to] == 0 )
  {
   // A cheap estimate, padded by shot_value_max and 9, filters destinations before the
   // line-scanning correction is computed.
   if( to_value[ to ] + shot_value[to] + shot_value_max + 9 > best3.value )
   {
    float to_value_corrected = correct_toshot_value( from, to, queen_direction[to_dir] ); 
    // Example: to_value 6, a correction of 5 and shot_value 2 give 13.
    float new_to_value = to_value[to]+to_value_corrected+shot_value[to];
    if( new_to_value + shot_value_max > best3.value )
      generate_quiescence_move_shoot( from, to, new_to_value );
   }
   to += queen_direction[to_dir];
  }
 }
 board[from] = b;
}

/**
 * Runs while the origin is still lifted, trying every empty square reachable from the destination
 * as the arrow square.
 */
private void generate_quiescence_move_shoot( int from, int to, float new_to_value )
{
 int shoot, shoot_dir;
 
 for( shoot_dir = 0; shoot_dir < 8; shoot_dir++ )
 {
  shoot = to + queen_direction[shoot_dir];
  while( board[shoot] == 0 )
  {
   float new_value = new_to_value + shot_value[shoot];
   if( new_value > best3.value )
   {
    // Subtracts 1 plus the number of empty squares beyond the arrow in its flight direction, so
    // the threshold is checked again.
    new_value -= correct_shot_value( shoot, queen_direction[shoot_dir] );
    if( new_value > best3.value )
     insert_best( from, to, shoot, new_value );
   }
   shoot += queen_direction[shoot_dir];
  }
 }
}

private void generate_quiescence_block_move_to( int from )
{
 int to, to_dir;
 int b = board[from];
 board[from] = 0;

 for( to_dir = 0; to_dir < 8; to_dir++ )
 {
  to = from + queen_direction[to_dir];
  while( board[to] == 0 )
  {
   // The gain is the destination's block value minus the origin's; the origin has a value only if
   // this queen already ends one of the blocked rays.
   float new_to_value = -block_value[from]+block_value[to];
   if( new_to_value + block_value_max > best3.value )
   {
    generate_quiescence_block_move_shoot( from, to, new_to_value );
   }
   to += queen_direction[to_dir];
  }
 }
 board[from] = b;
}

private void generate_quiescence_block_move_shoot( int from, int to, float new_to_value )
{
 int shoot, shoot_dir;
 
 for( shoot_dir = 0; shoot_dir < 8; shoot_dir++ )
 {
  shoot = to + queen_direction[shoot_dir];
  while( board[shoot] == 0 )
  {
   // Skips arrows on the same ray as the destination, including when both lie off every ray (both
   // -1).
   if( block_ray_nr[to] != block_ray_nr[shoot])
   {
    float new_value = new_to_value + block_value[shoot]; 
    // Avoids listing a move already added by an earlier queen or phase.
    if( new_value > best3.value && !contains( from, to, shoot ) )
       insert_best( from, to, shoot, new_value );
   }
   shoot += queen_direction[shoot_dir];
  }
 }
}

private void generate_quiescence_zoneDefense_move_to( int from, int player )
{
 int to, to_dir;
 int b = board[from];
 board[from] = 0;

 for( to_dir = 0; to_dir < 8; to_dir++ )
 {
  to = from + queen_direction[to_dir];
  while( board[to] == 0 )
  {
   float new_to_value = -block_value[from]+block_value[to];
   if( new_to_value + block_value_max > best3.value )
   {
    generate_quiescence_zoneDefense_move_shoot( from, to, player, new_to_value );
   }
   to += queen_direction[to_dir];
  }
 }
 board[from] = b;
}

private void generate_quiescence_zoneDefense_move_shoot( int from, int to, int player, float new_to_value )
{
 int shoot, shoot_dir;
 
 for( shoot_dir = 0; shoot_dir < 8; shoot_dir++ )
 {
  shoot = to + queen_direction[shoot_dir];
  while( board[shoot] == 0 )
  {
   float new_value = new_to_value + block_value[shoot]; 
   if( new_value > best3.value )
   {
    new_value -= zoneDefense_value_correction( player, to, shoot, queen_direction[shoot_dir] );  
    if( !contains( from, to, shoot ) )
       insert_best( from, to, shoot, new_value );
   }
   shoot += queen_direction[shoot_dir];
  }
 }
}

/**
 * Scores the destination's zone value minus the origin's, using territory colour player+8; the
 * shoot field is set to the destination.
 */
private void generate_quiescence_zoneInvade_move_to( int from, int player )
{
 int to, to_dir;
 float new_value;

 float init_value = -zoneInvade_value( from, player + 8 );

 for( to_dir = 0; to_dir < 8; to_dir++ )
 {
  to = from + queen_direction[to_dir];
  while( board[to] == 0 )
  {
    new_value = init_value + zoneInvade_value( to, player + 8 );
    if( new_value > best3.value )
     insert_best( from, to, to, new_value );
   to += queen_direction[to_dir];
  }
 }
}

/**
 * Keeps best1 >= best2 >= best3 by shifting entries down, and a tie goes below the equal entry.
 * Example: with 10, 5, 1, inserting 7 gives 10, 7, 5.
 */
private void insert_best( int from, int to, int shoot, float value )
{
 if( value > best2.value )
 {
  best_move_copy( best2, best3 );
  if( value > best1.value )
  {
   best_move_copy( best1, best2 );
   best_move_init( best1, from,to,shoot,value );
  }
  else best_move_init( best2, from,to,shoot,value );
 }   
 else
  best_move_init( best3, from,to,shoot,value );
}

/**
 * Copies the first argument's fields into the second.
 */
private void best_move_copy( Move best, Move to )
{
 best_move_init( to, best.from, best.to, best.shoot, best.value ); 
}

private void best_move_init( Move best, int from, int to, int shoot, float value )
{
 best.from = from;
 best.to = to;
 best.shoot = shoot;
 best.value = value;
}

private void init_toshot_values( int player, int empty_count )
{
 int i, k;

 // player becomes the board colour of the mover's first queen, which the shot scoring compares
 // against.
 player = board[ queens[player] ];
 
 shot_value_max = 0;

 for( i = 0; i < empty_count; i++ )
 {
  init_toshot_value( empty_list[i], player );
 }
 
 // Each queen square is scored with its queen lifted, because a moving queen may fire back onto
 // the square it left.
 for( k = 0; k < 8; k++ )
 {
  int from = queens[k]; 
  int b = board[from];
  board[from] = 0;
  init_toshot_value( from, player ); 
  board[from] = b; 
 }
}

/**
 * Looks along four directions and their opposites. A line end that is not 3 adds one plus the run
 * length on the far side, negated if it holds player. Example: two empties ahead ending on another
 * colour and one behind ending on 3 give to_value 3 and shot_value 2.
 */
private void init_toshot_value( int pos, int player )
{
 int to_value = 0, shot_value = 0, dir, step, next, prev, prev_steps;

 for( dir = 0; dir < 4; dir++ )
 {
   step = 0;
   next = pos + queen_direction[dir];
   while( board[next] == 0 ) { step++; next += queen_direction[dir]; } 
   prev_steps = 0;
   prev = pos - queen_direction[dir];
   while( board[prev] == 0 ) { prev_steps++; prev -= queen_direction[dir]; }
   to_value += step + prev_steps;
   if( board[next] != 3 )
   {
    byte p = (byte) ( board[next] == player ? -1 : 1 );
    shot_value += (prev_steps + 1) * p;
   }
   if( board[prev] != 3 )
   {
    byte p = (byte) ( board[prev] == player ? -1 : 1 );
    shot_value += (step + 1) * p;
   }
 }

 this.to_value[pos] = to_value;
 this.shot_value[pos] = shot_value;
 if( shot_value > shot_value_max ) shot_value_max = shot_value;
}

/**
 * Counts empty squares behind the origin and beyond the destination along the move line, plus 2.
 * Example: one behind and two beyond return 5.
 */
private int correct_toshot_value( int from, int to, int dir )
{
 int i = 0;
 
 int j = from - dir;
 while( board[j] == 0 ) { j -= dir; i++; }
 
 j = to + dir;
 while( board[j] == 0 ) { j += dir; i++; }
 
 return 2+i;
}

private int correct_shot_value( int from, int dir )
{
 int i = 0;
 
 int j = from + dir;
 while( board[j] == 0 ) { j += dir; i++; }
 
 return 1 + i;
}

/**
 * opponent is the colour opposite queen z. Each empty square on a ray of z gets the summed weights
 * from itself out to the ray's end. A ray ending on that colour also includes the squares past the
 * stopper, and its sum is stored on the stopper. Example: two empties ending elsewhere give the
 * far square w2 and the near square w2+w1.
 */
private float init_block_values( int z )
{
 int opponent = 3 - board[this.queens[z]];
 int i, j, dir, d;
 float threat_sum;
 float max_value = 0;

 // Cleared on every call, since each call scores a different queen.
 for( i = 0; i < 144; i++ ) { block_value[i] = 0; block_ray_nr[i] = -1; }
 
 for( dir = 0; dir < 8; dir++ ) 
 {
  i = this.queens[z] + queen_direction[dir];
  j = 0;
  while( board[i] == 0 )
  {
   block_ray_nr[i] = dir;
   i += queen_direction[dir];
   j++;
  }
  threat_sum = 0;
  if( board[i] == opponent ) 
  {
   int step = j; 
   d = i;
   do 
   {
    threat_sum += block_value( d, step++ );
    d += queen_direction[dir];
   } while( board[d] == 0 );
   block_value[i] = threat_sum;
  }
  i -= queen_direction[dir];
  while( board[i] == 0 )
  {
   threat_sum += block_value( i, j-- );
   block_value[i] = threat_sum;
   i -= queen_direction[dir];
  }
  
  if( threat_sum > max_value ) max_value = threat_sum;
 }
 block_value_max = max_value;
 return max_value;
}

/**
 * The weight is neighbors[pos] times the exp2m entry for the step count, halved when the row or
 * column index is 1 or 10.
 */
private float block_value( int pos, int step_nr )
{
 int x = pos % 12, y = pos / 12;

 return ( x == 1 || x == 10 || y == 1 || y == 10 ? 0.5F : 1 ) * neighbors[ pos ] * exp2m[step_nr];
}

/**
 * Scans the other four queens (0..3 when z>=4, otherwise 4..7) over empty squares and squares of
 * z's colour. j rises on each forward step and falls only at that colour on the way back, without
 * being reset between rays. Squares count only while j<=1 and are added at j==0.
 */
private int init_zoneDefense_values( int z )
{
 int i,dir,value,third_value;
 byte queen_nr = (byte) ( z >= 4 ? 0 : 4 );
 int zone_color1 = z + 8;
 int zone_color2 = zone_color1 + 8;
 int[] terri_color = zoneEval.terri_color;
 int max_value = 0;
 
 int player = board[ queens[z] ];
 // counter of own-queen passes, kept across all rays
 int j = 0;
 
 for( i = 0; i < 144; i++ )
  block_value[i] = 0;
 
 for( int q = 0; q < 4; q++ )
 {
  int queen = queens[queen_nr+q];
 
  for( dir = 0; dir < 8; dir++ ) 
  {
   i = queen + queen_direction[dir];
   while( board[i] == 0 || board[i] == player ) { i += queen_direction[dir]; j++; }
   third_value = 0;
   i -= queen_direction[dir];
   while( board[i] == 0 || board[i] == player )
   { 
    if( board[i] == player ) j--;
    if( j <= 1 )
    {
      value = zoneSquare_value( i, zone_color1, zone_color2 );
      third_value += value;
      if( j == 0 ) 
	block_value[i] += third_value;
      else third_value = third_value * 2/3;
    }
    i -= queen_direction[dir];
   } 
   if( third_value > max_value ) max_value = third_value;
  }
 }

 block_value_max = max_value;
 return max_value;
}

/**
 * If the first occupied square past the arrow holds 3 minus board[queen], it scores the squares
 * from just after the first occupied square behind queen up to queen. It returns the total minus a
 * tail that is decayed by two thirds. Example: scores 6 then 3 give 9-4=5.
 */
private int zoneDefense_value_correction( int player, int queen, int shoot, int dir )
{
 int i,d,opponent;
 int value = 0, third_value = 0;

 int[] terri_color = zoneEval.terri_color;
 opponent = 3 - board[queen];
 
 d = shoot + dir;
 while( board[d] == 0 ) d += dir;

 if( board[d] == opponent )
 {
  int zone_color1 = player + 8;
  int zone_color2 = zone_color1 + 8;
  int start = queen;
  do
  {
   queen -= dir;
  }
  while( board[queen] == 0 );
  do
  {
   queen += dir;
   i = zoneSquare_value( queen, zone_color1, zone_color2 );
   value += i;
   third_value = (i+third_value)*2/3;
  }
  while( queen != start );
 }
 
 return value - third_value;
}

/**
 * Sums zoneSquare_value over every empty square reachable from pos in eight directions; player+8
 * is the opposing colour.
 */
private int zoneInvade_value( int pos, int player )
{
 int to_dir;
 int i, opponent = player + 8;
 int value = 0;
 
 for( to_dir = 0; to_dir < 8; to_dir++ )
 {
  i = pos + queen_direction[to_dir];
  while( board[i] == 0 )
  {
    value += zoneSquare_value( i, player, opponent );
   i += queen_direction[to_dir];
  } 
 }
 
 return value;
}

/**
 * Example: a square coloured player, with three player neighbours and one opponent neighbour,
 * scores 3+6+1=10.
 */
private int zoneSquare_value( int pos, int player, int opponent )
{
 int dir, i, value = 0;
 int[] terri = zoneEval.terri_color;

 if( terri[pos] == player ) value += 3; else if( terri[pos] == opponent ) value += 2;
 for( dir = 0; dir < 8; dir++ )
 {
  i = terri[ pos + queen_direction[dir] ];
  if( i == player ) value += 2; else if( i == opponent ) value++;
 }
 
 return value;  
}

}
