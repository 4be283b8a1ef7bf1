/**
This class holds information about the game board state 
such as the conditions/locations of the tiles.
*/
public final class Board {

	/**
    	State representation bits correspond to shape layout 
    	number encoding. The first four (right most) bits of the integer 
    	contain the layout number. The second four bits 
		contain the rotation number. 
	*/
	public int phase;

	/**
    	Layout of counters on the board at any given time. 
	*/
	public int[][] grid;

	public Board() {
		//Set phase and grid to default values.
		grid = new int[4][4];
		// Masking the sign bit keeps the remainder in 0..8, so a board starts with layout 0..8 and
		// rotation 0.
		phase = (GameLoop.random.nextInt () & 0x7FFFFFFF) % 9;
		//create the tile arrangement
		for (int i = 0; i < grid.length; i++) {
			for (int j = 0; j < grid[i].length; j++) {
				if (ShapeTable.getShape((byte)(phase), (byte)0)[i][j]) {
					// Shape cells get counters 1..9, and cells outside the shape stay 0.
					grid[i][j] = ((GameLoop.random.nextInt () & 0x7FFFFFFF) % 9) + 1;
				}
			}
		}
	}

	public final void rotate(){
		// This uses the current rotation, so it must run before phase advances.
		grid = ShapeTable.rotate((byte)(phase&0x0F), (byte)((phase>>4)&0x0F), grid);
		int k = (((phase>>4)&0x0F)+1)%ShapeTable.rotationCount((byte)(phase&0x0F));
		phase = (phase&0x0F) | (k<<4);
	}

}
