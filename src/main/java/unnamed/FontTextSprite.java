/*
 * Draws a Banner's text glyph by glyph from the FontSprite found under styleId, adding spacing
 * pixels after glyphs and wrapping at spaces when the text is too wide for the screen. setStyle,
 * setText and load keep the cached textWidth in step through measureWidth, which returns 0 while
 * no font is set. paint re-measures anyway, because it may swap the text for a translation while
 * drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontTextSprite extends Banner {
   /**
    * Pixels added after a glyph; measureWidth leaves it off the last character, while paint adds
    * it after every drawn glyph.
    */
   private int spacing;
   /**
    * A value of 1 keeps the first glyph at x 12 or more.
    */
   private int wrapFlag;
   private FontSprite font2;

   public final void load(TextScanner scanner) throws Exception {
      super.load(scanner);
      this.spacing = scanner.nextInt();
      // Integer.MIN_VALUE read here means a spacing of 0.
      if (Integer.MIN_VALUE == this.spacing) {
         this.spacing = 0;
      }

      this.textWidth = this.measureWidth(this.text);

      // The wrap flag is optional; an ArrayIndexOutOfBoundsException from the scanner leaves it at
      // 0.
      try {
         this.wrapFlag = scanner.nextInt();
      } catch (ArrayIndexOutOfBoundsException e) {
      }
   }

   /**
    * Only the font reference is dropped, so paint draws nothing until setStyle supplies a font
    * again.
    */
   public final void unload() throws Exception {
      this.font2 = null;
   }

   public final void paint(Graphics g) {
      // The "LOADING" placeholder is translated only while drawing and restored afterwards.
      boolean restoreLoading = false;
      if (this.visible && null != this.font2 && null != this.text) {
         if (this.text.equals("LOADING")) {
            restoreLoading = true;
            this.text = Localizer.getString(this.text);
         }

         this.textWidth = this.measureWidth(this.text);
         int length = this.text.length();
         int x = super.originX;
         int y = this.originY;
         // Align 17 centres the text on originX and align 24 right-aligns it; other values draw
         // from originX. Example: text 40 wide at originX 100 with align 17 starts at x 80.
         switch(this.align) {
         case 17:
            x -= this.textWidth >> 1;
            break;
         case 24:
            x -= this.textWidth;
         }

         try {
            // A start at or left of 0 is moved to 4.
            if (x <= 0) {
               x = 4;
            }

            if (this.wrapFlag == 1 && x < 12) {
               x = 12;
            }

            int startX = x;

            for(int index = 0; index < length; ++index) {
               char ch = this.text.charAt(index);
               int spaceWidth = this.font2.glyphWidths[this.font2.indexOfChar(' ')];
               int screenWidth = AppHost.screen.getWidth();
               // Wrapping runs only when the whole text is wider than the screen less 10. At each
               // space the following word is measured, and if it would reach that limit, y moves
               // down by the font height plus 3. x then goes to startX minus the space's width, so
               // drawing the space brings x back near startX. Example: on a 176-wide screen with x
               // 150 and a word 20 wide, 170 reaches 166 and the line breaks.
               if (this.textWidth > screenWidth - 10) {
                  int wordWidth = 0;
                  if (' ' == ch) {
                     int offset = 0;
                     char next;
                     int glyphIndex;

                     // The word runs to the next space; characters missing from the font add no
                     // width, as in measureWidth.
                     while(index + offset + 1 < this.text.length() && (next = this.text.charAt(index + offset + 1)) != ' ') {
                        ++offset;
                        if (-1 < (glyphIndex = this.font2.indexOfChar(next))) {
                           wordWidth += this.font2.glyphWidths[glyphIndex] + this.spacing;
                        }
                     }

                     if (x + wordWidth >= screenWidth - 10) {
                        x = startX - spaceWidth;
                        y += this.getFontHeight();
                        y += 3;
                     }
                  }
               }

               Image glyph = null;

               int attempt = 0;

               // Up to three tries; exceptions are dropped, and a character with no glyph is
               // skipped without moving x.
               while(attempt < 3) {
                  if (null != glyph) {
                     break;
                  }

                  try {
                     glyph = this.font2.glyphFor(ch);
                  } catch (Exception e) {
                  }

                  ++attempt;
               }

               if (null != glyph) {
                  // Glyphs whose font index is above 43 are drawn 3 pixels higher, and y is
                  // restored afterwards.
                  if (43 < this.font2.indexOfChar(ch)) {
                     y -= 3;
                  }

                  // Anchor 20 is Graphics.TOP | Graphics.LEFT, so (x, y) is the glyph's top-left
                  // corner.
                  g.drawImage(glyph, x, y, 20);
                  x += this.font2.glyphWidths[this.font2.indexOfChar(ch)] + this.spacing;
                  if (43 < this.font2.indexOfChar(ch)) {
                     y += 3;
                  }
               }
            }
         } catch (Throwable e) {
         }
      }
      if (restoreLoading) {
         this.text = "LOADING";
      }
   }

   public final int getFontHeight() {
      int height = 0;
      if (null != this.font2) {
         height = this.font2.getGlyphHeight();
      }

      return height;
   }

   /**
    * The copy gets id 0 and shares the font and text references.
    */
   public final Object copy() {
      FontTextSprite result = new FontTextSprite();
      result.ready = this.ready;
      result.id = 0;
      result.styleId = this.styleId;
      result.text = this.text;
      result.textWidth = this.textWidth;
      result.originX = super.originX;
      result.originY = this.originY;
      result.align = this.align;
      result.priority = this.priority;
      result.visible = this.visible;
      result.spacing = this.spacing;
      result.wrapFlag = this.wrapFlag;
      result.font2 = this.font2;
      return result;
   }

   public final void setStyle(int styleId) {
      this.styleId = styleId;
      this.font2 = (FontSprite)AppHost.screen.find(styleId);
      this.textWidth = this.measureWidth(this.text);
   }

   /**
    * A count of 0 gives 0, and a count at or past the length gives the cached width; otherwise the
    * first count characters are measured, so count 2 on "ABCD" measures "AB".
    */
   public final int measurePrefix(int count) {
      if (null == this.text || null == this.font2 || 0 == count) {
         return 0;
      } else if (this.text.length() <= count) {
         return this.textWidth;
      } else {
         return this.measureWidth(this.text.substring(0, count));
      }
   }

   public final void setText(String text) {
      this.text = text;
      this.textWidth = this.measureWidth(this.text);
   }

   /**
    * Characters missing from the font add nothing. Example: widths 5 and 6 with spacing 1 give
    * "AB" a width of 5 + 1 + 6 = 12.
    */
   private int measureWidth(String s) {
      int width = 0;
      if (null != this.font2 && null != s) {
         int length = s.length();

         for(int index = 0; index < length; ++index) {
            int glyphIndex;
            if (-1 < (glyphIndex = this.font2.indexOfChar(s.charAt(index)))) {
               width += this.font2.glyphWidths[glyphIndex];
               if (length - 1 > index) {
                  width += this.spacing;
               }
            }
         }
      }

      return width;
   }
}
