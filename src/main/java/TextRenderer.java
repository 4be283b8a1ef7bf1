/*
 * Draws strings in two bitmap fonts by drawing the whole font image once per character. For each
 * glyph the clip is set to the intersection of the caller's clip and the glyph's cell, and the
 * image is shifted left by the glyph's offset and up by its row so that only that glyph shows. x
 * then advances by the glyph's width. drawLargeText uses the upper-case tables, while
 * drawSmallText uses fixed six-pixel cells plus the lower-case tables, and each restores the
 * caller's clip at the end. resetMetrics must run before drawing, because spaceWidth, charHeight
 * and letterSpacing start at zero.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
	This class handles all the printing of text within the game. Characters 
	are drawn from a font image, each one clipped to its own cell within 
	the clip that was set when drawing started.
*/
public final class TextRenderer {

	/**
	 * Sets the metrics shared by both draw methods and both width measures. Until this runs all
	 * three are zero, so large glyphs would be clipped to zero height and the gaps between glyphs
	 * would vanish.
	 */
	static void resetMetrics () {

		spaceWidth = 6;
		charHeight = 7;
		letterSpacing = 1;

	}

	/**
		Draws text with the upper-case, digit and symbol glyphs of the font image.
	*/
	static void drawLargeText (final Graphics g, String s, int x, final int y, final int anchor, int orderY, final Image fontImage) {

			// The caller's clip is saved so that each glyph's clip can be intersected with it and
			// so that it can be put back after the loop.
			final int oldclipX	=g.getClipX();
			final int oldclipY	=g.getClipY();
			final int oldclipW	=g.getClipWidth();
			final int oldclipH	=g.getClipHeight();

		int localSpaceWidth;
		int localCharHeight;

			// Centre the string on x when the default top-left anchor is given
			if (anchor == (Graphics.TOP | Graphics.LEFT)) {
				// Get Total Width of string
				final int strtotal	=measureUpperWidth (s);
					// Shifts x left by half the measured width so the text centres on the given x.
					// For "AB" with widths 6 and 6 and spacing 1 the width is 13, and x moves left
					// by 6 because of integer division. Any other anchor leaves x as given.
					final int centerxx	=strtotal /2;
					x =x -centerxx;
			}
		localSpaceWidth = spaceWidth;
		localCharHeight = charHeight;

		// Uppercase letters
		s = s.toUpperCase();

		// Each branch picks an index into upperWidths and upperOffsets: 0 to 25 for letters, 26 to
		// 35 for digits, and fixed indices from 36 to 42 for the symbols.
		for (int i=0 ; i < s.length() ; ++i) {

			final char charAt;

			if ((charAt =s.charAt (i)) >='A' &&charAt <='Z') {

				final int CHARID;

				CHARID =s.charAt (i)-'A';

						// The cell is the glyph's width by charHeight at the pen position,
						// intersected with the caller's clip by makeClipRect, so text never paints
						// outside the caller's area.
						applyClipFromRect (g, makeClipRect (oldclipX, oldclipY, oldclipW, oldclipH,
															x, y, upperWidths [CHARID], localCharHeight));

				// Drawing the whole image at x minus the offset puts the glyph's columns at x. For
				// 'C' (index 2, offset 12, width 6), image columns 12 to 17 land on x to x+5.
				// Subtracting orderY selects the image row the letters are taken from.
				g.drawImage(fontImage,
							x -upperOffsets[CHARID],
							y -orderY,
							anchor);

				// Advances by the glyph's own width plus letterSpacing, so proportional glyphs sit
				// side by side.
				x =x +upperWidths[CHARID] +letterSpacing;

			} else if (charAt > '/'	 &&charAt < ':') {

				final int CHARID;

				// Digits map after the letters, so '0' gives 26 and '9' gives 35.
				CHARID =	charAt +26
							-'0';

						applyClipFromRect (g, makeClipRect (oldclipX, oldclipY, oldclipW, oldclipH,
															x, y, upperWidths [CHARID], localCharHeight));

					// Digits are always taken from the row eight pixels down in the image; orderY
					// is not used here.
					g.drawImage(fontImage,
								x -upperOffsets[CHARID], y -8, anchor);

				x =x +upperWidths[CHARID] +letterSpacing;
					}
					else if (charAt == '%') {
						// '%' and the symbols below use fixed indices and, like the letters, come
						// from the orderY row.
						final int CHARID = 36;
							applyClipFromRect (g, makeClipRect (oldclipX, oldclipY, oldclipW, oldclipH,
																x, y, upperWidths [CHARID], localCharHeight));

						g.drawImage(fontImage,
									x -upperOffsets[CHARID],
									y -orderY,
									anchor);
						x =x +upperWidths[CHARID] +letterSpacing;
					}
					else if (charAt == '.') {
						final int CHARID = 38;
							applyClipFromRect (g, makeClipRect (oldclipX, oldclipY, oldclipW, oldclipH,
																x, y, upperWidths [CHARID], localCharHeight));

						g.drawImage(fontImage,
									x -upperOffsets[CHARID],
									y -orderY,
									anchor);
						x =x +upperWidths[CHARID] +letterSpacing;
					}
					else if (charAt == '+') {
						final int CHARID = 39;
							applyClipFromRect (g, makeClipRect (oldclipX, oldclipY, oldclipW, oldclipH,
																x, y, upperWidths [CHARID], localCharHeight));

						g.drawImage(fontImage,
									x -upperOffsets[CHARID],
									y -orderY,
									anchor);
						x =x +upperWidths[CHARID] +letterSpacing;
					}
					else if (charAt == '-') {
						final int CHARID = 40;
							applyClipFromRect (g, makeClipRect (oldclipX, oldclipY, oldclipW, oldclipH,
																x, y, upperWidths [CHARID], localCharHeight));

						g.drawImage(fontImage,
									x -upperOffsets[CHARID],
									y -orderY,
									anchor);
						x =x +upperWidths[CHARID] +letterSpacing;
					}
					else if (charAt == '?') {
						final int CHARID = 41;
							applyClipFromRect (g, makeClipRect (oldclipX, oldclipY, oldclipW, oldclipH,
																x, y, upperWidths [CHARID], localCharHeight));

						g.drawImage(fontImage,
									x -upperOffsets[CHARID],
									y -orderY,
									anchor);
						x =x +upperWidths[CHARID] +letterSpacing;
					}
					else if (charAt == '!') {
						final int CHARID = 42;
							applyClipFromRect (g, makeClipRect (oldclipX, oldclipY, oldclipW, oldclipH,
																x, y, upperWidths [CHARID], localCharHeight));

						g.drawImage(fontImage,
									x -upperOffsets[CHARID],
									y -orderY,
									anchor);
						x =x +upperWidths[CHARID] +letterSpacing;
					}
					else if (s.indexOf(charAt) >= 0) {
						x =x +localSpaceWidth +letterSpacing;
					}

			}

		    // Restore the original clip
				g.setClip(oldclipX,oldclipY,oldclipW,oldclipH);

	}

	/**
	 * Sums upperWidths for letters after upper-casing and spaceWidth for every other character,
	 * digits included. With the reset metrics, "HI!" measures 6 + 5 + 6 = 17.
	 */
	private static int measureUpperWidth (String s) {

		int total;

		total =0;
		s =s.toUpperCase();

		for (int i=0 ; i < s.length() ; ++i) {

			final char charAt;

			if ((charAt =s.charAt (i)) >='A' &&charAt <='Z') {

				final int CHARID;

				CHARID =s.charAt (i)-'A';
				total =total +upperWidths[CHARID];
			} else {
				total =total +spaceWidth;
			}
		}
		// Adds one letterSpacing per gap, so "HI!" totals 17 + 2 = 19. An empty string yields
		// minus letterSpacing.
		total =total +((s.length() -1) *letterSpacing);

		return total;
	}


	/**
	 * Estimates the small-font width: lowerWidths for a to z, 3 for a space and 5 for any other
	 * character. With spacing 1, "ab c" gives 5 + 5 + 3 + 5 plus 3 gaps = 21.
	 */
	private static int measureLowerWidth (final String s) {
		int total;

		total =0;

		for (int i=0
			 ; i < s.length()
			 ; ++i) {
			final char charAt;

			if ((charAt =s.charAt (i)) >='a' &&charAt <='z') {
				final int CHARID;

				CHARID =s.charAt (i)
						-'a';
				total =total
						+lowerWidths[CHARID];
			} else if (charAt == ' ') {
				total =total
						+3;
			} else {
				total =total
						+5;
			}
		} // end for (int i=0

		// Adds one gap fewer than the character count; an empty string gives minus letterSpacing.
		total =total
				+((s.length ()
					-1 // end .length ()
				   ) *letterSpacing // end *
				 );

		return total;
	}

	/**
	 * Judging by the vertical shifts below, the small font image is laid out in rows: capitals at
	 * the top, digits eight pixels down, symbols sixteen down and lower case twenty-four down.
	 */
	static void drawSmallText (final Graphics g, final String s, int x, final int y, final int anchor, final Image fontImage) {

			final int oldclipX	=g.getClipX();
			final int oldclipY	=g.getClipY();
			final int oldclipW	=g.getClipWidth();
			final int oldclipH	=g.getClipHeight();

			// Centre the string on x when the default top-left anchor is given
			if (anchor == (Graphics.TOP | Graphics.LEFT)) {
				// Get Total Width of string
				final int strtotal	=measureLowerWidth (s);
					// Uses the same centring as drawLargeText, but measured with
					// measureLowerWidth. For "ab" at spacing 1 the width is 11, so x moves left by
					// 5.
					final int centerxx	=strtotal /2;
					x =x -centerxx;
			}

		for (int i=0 ; i < s.length(); ++i) {
			final char charAt;

			if ((charAt =s.charAt (i)) >= '0' &&charAt <= '9') {
					// Digits sit in fixed six-pixel cells. The clip is five wide and eight tall,
					// and the image shifts six pixels left per step from '0', so '7' draws the
					// image at x-42, y-8. The pen advances six with no letterSpacing.
					g.setClip (((oldclipX >x) ?oldclipX :x),
							   ((oldclipY >y) ?oldclipY :y),
							   ((((x +5)<(oldclipX +oldclipW)) ?(x +5):(oldclipX +oldclipW)) -((oldclipX >x) ?oldclipX :x)),
							   ((((y +8)<(oldclipY +oldclipH)) ?(y +8):(oldclipY +oldclipH)) -((oldclipY >y) ?oldclipY :y))
						   );
					g.drawImage (fontImage, (x -((charAt-'0')*6)), (y -8), 0);
					x =x +6;
			} else if (charAt >'@' && charAt <'[') {
					g.setClip (((oldclipX >x) ?oldclipX :x),
							   ((oldclipY >y) ?oldclipY :y),
							   ((((x +5)<(oldclipX +oldclipW)) ?(x +5):(oldclipX +oldclipW)) -((oldclipX >x) ?oldclipX :x)),
							   ((((y +8)<(oldclipY +oldclipH)) ?(y +8):(oldclipY +oldclipH)) -((oldclipY >y) ?oldclipY :y))
						   );
					g.drawImage (fontImage, (x -((charAt-'A')*6)), y, 0);
					x =x +6;
			} else if (charAt >'`' &&charAt <'{') {
				final int CHARID;

				// The exclusive bounds '`' and '{' matched exactly 'a' to 'z', so this index runs
				// from 0 to 25.
				CHARID =s.charAt (i)
							-'a';

						// Lower-case glyphs have their own widths, so the clip width comes from
						// lowerWidths. For 'i' (index 8) the clip is one pixel wide and the shift
						// is 38.
						g.setClip (((oldclipX >x) ?oldclipX :x),
								   ((oldclipY >y) ?oldclipY :y),
								   ((((x +lowerWidths[CHARID])<(oldclipX +oldclipW)) ?(x +lowerWidths[CHARID]):(oldclipX +oldclipW)) -((oldclipX >x) ?oldclipX :x)),
								   ((((y +8)<(oldclipY +oldclipH)) ?(y +8):(oldclipY +oldclipH)) -((oldclipY >y) ?oldclipY :y))
							   );

				// Unlike the other branches of this method, this one passes the caller's anchor to
				// drawImage instead of 0.
				g.drawImage (fontImage,
							 x -lowerOffsets[CHARID],
							 y -24,
							 anchor
						   );

				// Lower case alone advances by the glyph width plus letterSpacing; the fixed-cell
				// branches add no spacing.
				x =x 
					+lowerWidths[CHARID]
					+letterSpacing;
			} else if (charAt ==' ') { // Check for Space
						// A space draws nothing and advances three pixels, the same amount
						// measureLowerWidth counts for it.
						x =x +3;
			} else { // Switch for all symbols
					// Each symbol is drawn from the row sixteen pixels down, at its own fixed
					// column, with the usual five-by-eight clip. Most advance six pixels; '.' and
					// the apostrophe advance two.
					switch (charAt) {
						case '.':
							g.setClip (((oldclipX >x) ?oldclipX :x),
									   ((oldclipY >y) ?oldclipY :y),
									   ((((x +5)<(oldclipX +oldclipW)) ?(x +5):(oldclipX +oldclipW)) -((oldclipX >x) ?oldclipX :x)),
									   ((((y +8)<(oldclipY +oldclipH)) ?(y +8):(oldclipY +oldclipH)) -((oldclipY >y) ?oldclipY :y))
								   );
							g.drawImage (fontImage, (x), (y -16), 0);

							x =x + 2;
							break;
						case ',':
							g.setClip (((oldclipX >x) ?oldclipX :x),
									   ((oldclipY >y) ?oldclipY :y),
									   ((((x +5)<(oldclipX +oldclipW)) ?(x +5):(oldclipX +oldclipW)) -((oldclipX >x) ?oldclipX :x)),
									   ((((y +8)<(oldclipY +oldclipH)) ?(y +8):(oldclipY +oldclipH)) -((oldclipY >y) ?oldclipY :y))
								   );
							g.drawImage (fontImage, (x -6), (y -16), 0);
							x =x + 6;
							break;
						case '?':
							g.setClip (((oldclipX >x) ?oldclipX :x),
									   ((oldclipY >y) ?oldclipY :y),
									   ((((x +5)<(oldclipX +oldclipW)) ?(x +5):(oldclipX +oldclipW)) -((oldclipX >x) ?oldclipX :x)),
									   ((((y +8)<(oldclipY +oldclipH)) ?(y +8):(oldclipY +oldclipH)) -((oldclipY >y) ?oldclipY :y))
								   );
							g.drawImage (fontImage, (x -12), (y -16), 0);
							x =x + 6;
							break;
						case '!':
							g.setClip (((oldclipX >x) ?oldclipX :x),
									   ((oldclipY >y) ?oldclipY :y),
									   ((((x +5)<(oldclipX +oldclipW)) ?(x +5):(oldclipX +oldclipW)) -((oldclipX >x) ?oldclipX :x)),
									   ((((y +8)<(oldclipY +oldclipH)) ?(y +8):(oldclipY +oldclipH)) -((oldclipY >y) ?oldclipY :y))
								   );
							g.drawImage (fontImage, (x -18), (y -16), 0);
							x =x + 6;
							break;
						case '#':
							g.setClip (((oldclipX >x) ?oldclipX :x),
									   ((oldclipY >y) ?oldclipY :y),
									   ((((x +5)<(oldclipX +oldclipW)) ?(x +5):(oldclipX +oldclipW)) -((oldclipX >x) ?oldclipX :x)),
									   ((((y +8)<(oldclipY +oldclipH)) ?(y +8):(oldclipY +oldclipH)) -((oldclipY >y) ?oldclipY :y))
								   );
							g.drawImage (fontImage, (x -96), (y -16), 0);
							x =x + 6;
							break;
						case '$':
							g.setClip (((oldclipX >x) ?oldclipX :x),
									   ((oldclipY >y) ?oldclipY :y),
									   ((((x +5)<(oldclipX +oldclipW)) ?(x +5):(oldclipX +oldclipW)) -((oldclipX >x) ?oldclipX :x)),
									   ((((y +8)<(oldclipY +oldclipH)) ?(y +8):(oldclipY +oldclipH)) -((oldclipY >y) ?oldclipY :y))
								   );
							g.drawImage (fontImage, (x -132), (y -16), 0);
							x =x + 6;
							break;
						case '*':
							g.setClip (((oldclipX >x) ?oldclipX :x),
									   ((oldclipY >y) ?oldclipY :y),
									   ((((x +5)<(oldclipX +oldclipW)) ?(x +5):(oldclipX +oldclipW)) -((oldclipX >x) ?oldclipX :x)),
									   ((((y +8)<(oldclipY +oldclipH)) ?(y +8):(oldclipY +oldclipH)) -((oldclipY >y) ?oldclipY :y))
								   );
							g.drawImage (fontImage, (x -90), (y -16), 0);
							x =x + 6;
							break;
						case ':':
							g.setClip (((oldclipX >x) ?oldclipX :x),
									   ((oldclipY >y) ?oldclipY :y),
									   ((((x +5)<(oldclipX +oldclipW)) ?(x +5):(oldclipX +oldclipW)) -((oldclipX >x) ?oldclipX :x)),
									   ((((y +8)<(oldclipY +oldclipH)) ?(y +8):(oldclipY +oldclipH)) -((oldclipY >y) ?oldclipY :y))
								   );
							g.drawImage (fontImage, (x -66), (y -16), 0);
							x =x + 6;
							break;
						case ';':
							g.setClip (((oldclipX >x) ?oldclipX :x),
									   ((oldclipY >y) ?oldclipY :y),
									   ((((x +5)<(oldclipX +oldclipW)) ?(x +5):(oldclipX +oldclipW)) -((oldclipX >x) ?oldclipX :x)),
									   ((((y +8)<(oldclipY +oldclipH)) ?(y +8):(oldclipY +oldclipH)) -((oldclipY >y) ?oldclipY :y))
								   );
							g.drawImage (fontImage, (x -72), (y -16), 0);
							x =x + 6;
							break;
						case '-':
							g.setClip (((oldclipX >x) ?oldclipX :x),
									   ((oldclipY >y) ?oldclipY :y),
									   ((((x +5)<(oldclipX +oldclipW)) ?(x +5):(oldclipX +oldclipW)) -((oldclipX >x) ?oldclipX :x)),
									   ((((y +8)<(oldclipY +oldclipH)) ?(y +8):(oldclipY +oldclipH)) -((oldclipY >y) ?oldclipY :y))
								   );
							g.drawImage (fontImage, (x -42), (y -16), 0);
							x =x + 6;
							break;
						case '_':
							g.setClip (((oldclipX >x) ?oldclipX :x),
									   ((oldclipY >y) ?oldclipY :y),
									   ((((x +5)<(oldclipX +oldclipW)) ?(x +5):(oldclipX +oldclipW)) -((oldclipX >x) ?oldclipX :x)),
									   ((((y +8)<(oldclipY +oldclipH)) ?(y +8):(oldclipY +oldclipH)) -((oldclipY >y) ?oldclipY :y))
								   );
							g.drawImage (fontImage, (x -42), (y -16), 0);
							x =x + 6;
							break;
						case '(':
							g.setClip (((oldclipX >x) ?oldclipX :x),
									   ((oldclipY >y) ?oldclipY :y),
									   ((((x +5)<(oldclipX +oldclipW)) ?(x +5):(oldclipX +oldclipW)) -((oldclipX >x) ?oldclipX :x)),
									   ((((y +8)<(oldclipY +oldclipH)) ?(y +8):(oldclipY +oldclipH)) -((oldclipY >y) ?oldclipY :y))
								   );
							g.drawImage (fontImage, (x -53), (y -16), 0);
							x =x + 6;
							break;
						case ')':
							g.setClip (((oldclipX >x) ?oldclipX :x),
									   ((oldclipY >y) ?oldclipY :y),
									   ((((x +5)<(oldclipX +oldclipW)) ?(x +5):(oldclipX +oldclipW)) -((oldclipX >x) ?oldclipX :x)),
									   ((((y +8)<(oldclipY +oldclipH)) ?(y +8):(oldclipY +oldclipH)) -((oldclipY >y) ?oldclipY :y))
								   );
							g.drawImage (fontImage, (x -58), (y -16), 0);
							x =x + 6;
							break;
						case '/':
							g.setClip (((oldclipX >x) ?oldclipX :x),
									   ((oldclipY >y) ?oldclipY :y),
									   ((((x +5)<(oldclipX +oldclipW)) ?(x +5):(oldclipX +oldclipW)) -((oldclipX >x) ?oldclipX :x)),
									   ((((y +8)<(oldclipY +oldclipH)) ?(y +8):(oldclipY +oldclipH)) -((oldclipY >y) ?oldclipY :y))
								   );
							g.drawImage (fontImage, (x -78), (y -16), 0);
							x =x + 6;
							break;
						case '\'':
							g.setClip (((oldclipX >x) ?oldclipX :x),
									   ((oldclipY >y) ?oldclipY :y),
									   ((((x +5)<(oldclipX +oldclipW)) ?(x +5):(oldclipX +oldclipW)) -((oldclipX >x) ?oldclipX :x)),
									   ((((y +8)<(oldclipY +oldclipH)) ?(y +8):(oldclipY +oldclipH)) -((oldclipY >y) ?oldclipY :y))
								   );
							g.drawImage (fontImage, (x -36), (y -16), 0);
							x =x + 2;
							break;
						case '=':
							g.setClip (((oldclipX >x) ?oldclipX :x),
									   ((oldclipY >y) ?oldclipY :y),
									   ((((x +5)<(oldclipX +oldclipW)) ?(x +5):(oldclipX +oldclipW)) -((oldclipX >x) ?oldclipX :x)),
									   ((((y +8)<(oldclipY +oldclipH)) ?(y +8):(oldclipY +oldclipH)) -((oldclipY >y) ?oldclipY :y))
								   );
							g.drawImage (fontImage, (x -114), (y -16), 0);
							x =x + 6;
							break;
						case '+':
							g.setClip (((oldclipX >x) ?oldclipX :x),
									   ((oldclipY >y) ?oldclipY :y),
									   ((((x +5)<(oldclipX +oldclipW)) ?(x +5):(oldclipX +oldclipW)) -((oldclipX >x) ?oldclipX :x)),
									   ((((y +8)<(oldclipY +oldclipH)) ?(y +8):(oldclipY +oldclipH)) -((oldclipY >y) ?oldclipY :y))
								   );
							g.drawImage (fontImage, (x -102), (y -16), 0);
							x =x + 6;
							break;
						case '&':
							g.setClip (((oldclipX >x) ?oldclipX :x),
									   ((oldclipY >y) ?oldclipY :y),
									   ((((x +5)<(oldclipX +oldclipW)) ?(x +5):(oldclipX +oldclipW)) -((oldclipX >x) ?oldclipX :x)),
									   ((((y +8)<(oldclipY +oldclipH)) ?(y +8):(oldclipY +oldclipH)) -((oldclipY >y) ?oldclipY :y))
								   );
							g.drawImage (fontImage, (x -138), (y -16), 0);
							x =x + 6;
							break;
						case '>':
							g.setClip (((oldclipX >x) ?oldclipX :x),
									   ((oldclipY >y) ?oldclipY :y),
									   ((((x +5)<(oldclipX +oldclipW)) ?(x +5):(oldclipX +oldclipW)) -((oldclipX >x) ?oldclipX :x)),
									   ((((y +8)<(oldclipY +oldclipH)) ?(y +8):(oldclipY +oldclipH)) -((oldclipY >y) ?oldclipY :y))
								   );
							g.drawImage (fontImage, (x -120), (y -16), 0);
							x =x + 6;
							break;
						case '@':
							g.setClip (((oldclipX >x) ?oldclipX :x),
									   ((oldclipY >y) ?oldclipY :y),
									   ((((x +5)<(oldclipX +oldclipW)) ?(x +5):(oldclipX +oldclipW)) -((oldclipX >x) ?oldclipX :x)),
									   ((((y +8)<(oldclipY +oldclipH)) ?(y +8):(oldclipY +oldclipH)) -((oldclipY >y) ?oldclipY :y))
								   );
							g.drawImage (fontImage, (x -24), (y -16), 0);
							x =x + 6;
							break;
						case '|':
							g.setClip (((oldclipX >x) ?oldclipX :x),
									   ((oldclipY >y) ?oldclipY :y),
									   ((((x +5)<(oldclipX +oldclipW)) ?(x +5):(oldclipX +oldclipW)) -((oldclipX >x) ?oldclipX :x)),
									   ((((y +8)<(oldclipY +oldclipH)) ?(y +8):(oldclipY +oldclipH)) -((oldclipY >y) ?oldclipY :y))
								   );
							g.drawImage (fontImage, (x -144), (y -16), 0);
							x =x + 6;
							break;
						case '\u00e8':
							g.setClip (((oldclipX >x) ?oldclipX :x),
									   ((oldclipY >y) ?oldclipY :y),
									   ((((x +5)<(oldclipX +oldclipW)) ?(x +5):(oldclipX +oldclipW)) -((oldclipX >x) ?oldclipX :x)),
									   ((((y +8)<(oldclipY +oldclipH)) ?(y +8):(oldclipY +oldclipH)) -((oldclipY >y) ?oldclipY :y))
								   );
							g.drawImage (fontImage, (x -108), (y -16), 0);
							x =x + 6;
							break;
						case '\u00f9':
							g.setClip (((oldclipX >x) ?oldclipX :x),
									   ((oldclipY >y) ?oldclipY :y),
									   ((((x +5)<(oldclipX +oldclipW)) ?(x +5):(oldclipX +oldclipW)) -((oldclipX >x) ?oldclipX :x)),
									   ((((y +8)<(oldclipY +oldclipH)) ?(y +8):(oldclipY +oldclipH)) -((oldclipY >y) ?oldclipY :y))
								   );
							g.drawImage (fontImage, (x -126), (y -16), 0);
							x =x + 6;
							break;
						case '%':
										g.setClip (((oldclipX >x) ?oldclipX :x),
												   ((oldclipY >y) ?oldclipY :y),
												   ((((x +5)<(oldclipX +oldclipW)) ?(x +5):(oldclipX +oldclipW)) -((oldclipX >x) ?oldclipX :x)),
												   ((((y +8)<(oldclipY +oldclipH)) ?(y +8):(oldclipY +oldclipH)) -((oldclipY >y) ?oldclipY :y))
											   );
							g.drawImage (fontImage, (x -84), (y -16), 0);
							x =x + 6;
							break;
						// The braces use an eight-by-four clip at column 149. Taking rows nineteen
						// and fourteen down shows a four-pixel strip from a different part of the
						// image for each brace.
						case '{':
							g.setClip (((oldclipX >x) ?oldclipX :x),
									   ((oldclipY >y) ?oldclipY :y),
									   ((((x +8)<(oldclipX +oldclipW)) ?(x +8):(oldclipX +oldclipW)) -((oldclipX >x) ?oldclipX :x)),
									   ((((y +4)<(oldclipY +oldclipH)) ?(y +4):(oldclipY +oldclipH)) -((oldclipY >y) ?oldclipY :y))
								   );
							g.drawImage (fontImage, (x -149), (y -19), 0);
							x =x + 6;
							break;
						case '}':
							g.setClip (((oldclipX >x) ?oldclipX :x),
									   ((oldclipY >y) ?oldclipY :y),
									   ((((x +8)<(oldclipX +oldclipW)) ?(x +8):(oldclipX +oldclipW)) -((oldclipX >x) ?oldclipX :x)),
									   ((((y +4)<(oldclipY +oldclipH)) ?(y +4):(oldclipY +oldclipH)) -((oldclipY >y) ?oldclipY :y))
								   );
							g.drawImage (fontImage, (x -149), (y -14), 0);
							x =x + 6;
							break;
						// Any other character draws nothing and advances three pixels.
						default:
							x =x + 3;
							break;
					}
			} // end else for all symbols

		} // end for

		// Restore the original clip
			g.setClip(oldclipX,oldclipY,oldclipW,oldclipH);
	}

	//##########Clip helpers##########//
		//Creates a 4 element int array to store clipping info
			//result[0]: Final x origin
			//result[1]: Final y origin
			//result[2]: Final width
			//result[3]: Final height
		private static int[] makeClipRect (final int curX, final int curY, final int curW, final int curH,
						 final int newX, final int newY, final int newW, final int newH) {
				// Returns the intersection of the current clip and the new cell: the larger
				// origin, and the smaller far edge minus that origin. A clip of (0,0,100,50) with
				// a cell of (95,10,6,7) gives (95,10,5,7). When the two do not overlap, the width
				// or height comes out zero or negative.
				int[] result;

				result=new int[4];
				result[0]=((curX > newX) ?curX :newX);
				result[1]=((curY > newY) ?curY :newY);
				result[2]=(((curX+curW < newX+newW) ?curX+curW :newX+newW) - result[0]);
				result[3]=(((curY+curH < newY+newH) ?curY+curH :newY+newH) - result[1]);

				return result;

			}

		//Applies the clip made in makeClipRect
		private static void applyClipFromRect (final Graphics g, final int[] result) {
				// Expects the array in the x, y, width, height order built by makeClipRect.
				g.setClip(result[0],result[1],result[2],result[3]);

		}
	//################################//
		/**
			Advance for characters without a glyph, glyph height and the gap 
			between characters.
		*/
		static int spaceWidth, charHeight, letterSpacing;


		/**
		 * Pixel widths of the large glyphs in 43 entries: 0 to 25 for A to Z, 26 to 35 for the
		 * digits, then symbols from 36 to 42.
		 */
		static final int[] upperWidths=
			{
				6,6,6,6,6,
				6,6,6,5,3,
				5,5,7,5,6,
				6,6,6,6,5,
				6,6,7,7,7,
				7,5,1,5,5,
				5,5,5,5,5,
				5,5,5,5,5,
				5,5,5
			};
		/**
		 * The column where each large glyph starts in the font image, parallel to upperWidths. A
		 * glyph covers columns offset to offset plus width minus one.
		 */
		static final int[] upperOffsets=
			{
				0,6,12,18,24,
				30,36,42,48,53,
				56,61,66,73,78,
				84,90,96,102,108,
				113,119,125,132,139,
				146,0,5,6,11,
				16,21,26,31,36,
				41,84,78,0,102,
				42,12,18
			};

		/**
		 * The column where each lower-case glyph starts in the small font image, indexed by letter
		 * minus 'a'. It has 26 entries, parallel to lowerWidths.
		 */
		static final int[] lowerOffsets=
			{
				0,5,10,15,20,
				25,29,34,38,39,
				42,46,48,53,57,
				62,67,72,77,82,
				86,90,95,100,104,
				108
			};
		/**
		 * Pixel width of each lower-case glyph. drawSmallText uses it for both the clip and the
		 * advance, and measureLowerWidth uses it for the estimate.
		 */
		static final int[] lowerWidths=
			{
				5,5,5,5,5,
				4,5,4,1,3,
				4,2,5,4,5,
				5,5,5,5,4,
				4,5,5,4,4,
				4
			};

}
