/**
This class holds the layouts of the pieces and their turns. 
Every layout stands packed into the top-left corner of its 4x4 box 
at each of its rotations.
*/
public final class ShapeTable {

    /**
        Cells of the nine layouts at rotation 0, a string a row: 
        I, O, T, S, Z, J, L, a one-tile and a two-tile piece.
    */
    private static final String[][] LAYOUTS = {
        {"XXXX"}, {"XX", "XX"}, {"XXX", ".X"}, {".XX", "XX"}, {"XX", ".XX"},
        {"X", "XXX"}, {"..X", "XXX"}, {"X"}, {"XX"}
    };

    /**
        Cells of each layout at each of its distinct rotations.
    */
    private static final boolean[][][][] shapes = new boolean[LAYOUTS.length][][][];

    static {
        for (int layout = 0; layout < LAYOUTS.length; ++layout) {
            int[][] cells = new int[4][4];
            for (int row = 0; row < LAYOUTS[layout].length; ++row) {
                for (int col = 0; col < LAYOUTS[layout][row].length(); ++col) {
                    if (LAYOUTS[layout][row].charAt(col) == 'X') {
                        cells[row][col] = 1;
                    }
                }
            }
            int count = 1;
            for (int[][] next = turn(cells); !sameCells(next, cells); next = turn(next)) {
                ++count;
            }
            shapes[layout] = new boolean[count][4][4];
            for (int rotation = 0; rotation < count; ++rotation) {
                for (int row = 0; row < 4; ++row) {
                    for (int col = 0; col < 4; ++col) {
                        shapes[layout][rotation][row][col] = cells[row][col] != 0;
                    }
                }
                cells = turn(cells);
            }
        }
    }

    public static boolean[][] getShape(byte layout, byte rotation) {
        return shapes[layout][rotation];
    }

    public static boolean[][] shape(byte layout, byte rotation) {
        return getShape(layout, rotation);
    }

    public static boolean[][] rotatedShape(byte layout, byte rotation) {
        return shapes[layout][(rotation + 1) % rotationCount(layout)];
    }

    public static int rotationCount(byte layout) {
        return shapes[layout].length;
    }

    /**
        Turns the tiles of the layout at the given rotation a quarter, 
        onto the cells of its next rotation.
    */
    public static int[][] rotate(byte layout, byte rotation, int[][] grid) {
        return turn(grid);
    }

    // Turns a quarter clockwise and packs into the top-left corner.
    private static int[][] turn(int[][] grid) {
        int top = 3;
        int left = 3;
        for (int row = 0; row < 4; ++row) {
            for (int col = 0; col < 4; ++col) {
                if (grid[row][col] != 0) {
                    top = Math.min(top, col);
                    left = Math.min(left, 3 - row);
                }
            }
        }
        int[][] turned = new int[4][4];
        for (int row = 0; row < 4; ++row) {
            for (int col = 0; col < 4; ++col) {
                if (grid[row][col] != 0) {
                    turned[col - top][3 - row - left] = grid[row][col];
                }
            }
        }
        return turned;
    }

    private static boolean sameCells(int[][] a, int[][] b) {
        for (int row = 0; row < 4; ++row) {
            for (int col = 0; col < 4; ++col) {
                if ((a[row][col] != 0) != (b[row][col] != 0)) {
                    return false;
                }
            }
        }
        return true;
    }
}
